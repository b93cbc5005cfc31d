/*
 * Encodes and decodes a paging request: a header, a member number, then the window start offset
 * and size count, preceded by the message ID unless the sub-message flag is set. All four Save and
 * Load methods share one field order. GetMaxLength sets the size of the array that Save() fills.
 * In Load(byte[], int), a parameter named offset hides the field of the same name.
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

/**
 * Request for a window (offset, count) of the members that follow the sender.
 */
public class ReqGetFollowerList implements IMessage {

	public static final int nMsgID = 305000009;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	/**
	 * The start of the window, saved and loaded as an int. Unlike the parameter of the same name
	 * in Load(byte[], int), this is a field that goes on the wire.
	 */
	public int offset;
	/**
	 * The number of entries asked for, written right after offset.
	 */
	public int count;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(offset);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(offset);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetFollowerList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, offset);
		Serializer.SaveInt(dos, count);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetFollowerList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, offset);
		Serializer.SaveInt(bb, count);

		// When the array came out exactly full, b itself is returned without copying.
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
			if (ReqGetFollowerList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetFollowerList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.offset = Serializer.LoadInt(dis);
		this.count = Serializer.LoadInt(dis);
	}

	/**
	 * The parameter offset hides the field here. The range check and the returned byte count use
	 * the parameter, while this.offset receives the decoded window start.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetFollowerList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetFollowerList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetFollowerList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		// This must go through this., or the decoded value would overwrite the parameter and
		// corrupt the byte count returned below.
		this.offset = Serializer.LoadInt(bb);
		this.count = Serializer.LoadInt(bb);

		// Uses the parameter, not the decoded field. A call at offset 12 that ends at position 44
		// returns 32, whatever window start was read.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetFollowerList.nMsgID;
	}

	public String GetName() {
		return "ReqGetFollowerList";
	}
}
