/*
 * Frames a request for phone numbers as a header followed by a count and that many longs, one per
 * member number. The size methods, both Save methods and both Load methods walk the same layout.
 * The count written is always the current size of memberNoList, so reading it back tells Load how
 * many longs follow.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

import XDR.IMessage;
import XDR.Translator.Serializer;
import XDR.XDRException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * Request for the phone numbers of members: the header, then the count and the member
 * numbers.
 */
public class ReqGetMemberPhoneNoList implements IMessage {

	public static final int nMsgID = 305000021;
	public ReqHeader header = new ReqHeader();
	/**
	 * Holds boxed Long values. Each one goes through the Serializer's long methods in turn, so the
	 * order on the wire is the list order.
	 */
	public Vector<Long> memberNoList = new Vector<Long>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			nLength += Serializer.GetLongLength(memberNoList.get(i));
		}

		return nLength;
	}

	/**
	 * Matches GetLength term for term, because there is no string field whose reserved size can
	 * differ, so both totals are computed the same way.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			nLength += Serializer.GetLongLength(memberNoList.get(i));
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetMemberPhoneNoList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		// The size must stay in step with the loop that follows, so the list must not change while
		// Save runs.
		Serializer.SaveInt(dos, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			Serializer.SaveLong(dos, memberNoList.get(i));
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetMemberPhoneNoList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			Serializer.SaveLong(bb, memberNoList.get(i));
		}

		// Trims only when the Serializer wrote fewer bytes than GetMaxLength reported.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqGetMemberPhoneNoList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetMemberPhoneNoList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Empties the list before reading, so loading twice into one object gives only the second
		// message's numbers.
		this.memberNoList.clear();
		// Example: a count of 3 makes the loop read three longs; a count of 0 or below leaves the
		// list empty.
		int nMemberNoListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nMemberNoListCount; i++) {
			this.memberNoList.add(Serializer.LoadLong(dis));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetMemberPhoneNoList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetMemberPhoneNoList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetMemberPhoneNoList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNoList.clear();
		int nMemberNoListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nMemberNoListCount; i++) {
			this.memberNoList.add(Serializer.LoadLong(bb));
		}

		// Returns how far the buffer moved; when the sub-message flag is false, this includes the
		// four id bytes.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetMemberPhoneNoList.nMsgID;
	}

	public String GetName() {
		return "ReqGetMemberPhoneNoList";
	}
}
