/*
 * Encodes and decodes a recommend-by-SMS request in stream and byte-array forms. The shared field
 * order is: optional message ID, header, member number, game number, sender phone, receiver phone,
 * receiver name. GetLength sums exact sizes. GetMaxLength sums upper bounds for the three strings,
 * and Save() allocates from that bound before trimming. Both Load forms check the ID first when
 * the sub-message flag is off, then read fields in the same order the Save forms wrote them.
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
 * Request that the server send an SMS recommending the game; the phone numbers go masked, as
 * decimal strings.
 */
public class ReqSendRecommendSms implements IMessage {

	/**
	 * Written as the first int and compared on load; a mismatch throws before any field is read.
	 */
	public static final int nMsgID = 305000023;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public int gameNo;
	public String senderPhoneNo;
	public String receiverPhoneNo;
	public String receiverName;
	/**
	 * When true, the ID is dropped from length, output and load check, so the bytes begin with the
	 * header.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringLength(senderPhoneNo, "");
		nLength += Serializer.GetStringLength(receiverPhoneNo, "");
		nLength += Serializer.GetStringLength(receiverName, "");

		return nLength;
	}

	/**
	 * Three strings are measured by their maximum here, so the result can exceed GetLength by
	 * however much those strings fall short of it.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringMaxLength(senderPhoneNo, "");
		nLength += Serializer.GetStringMaxLength(receiverPhoneNo, "");
		nLength += Serializer.GetStringMaxLength(receiverName, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSendRecommendSms.nMsgID);
		}

		// Header first, then member and game numbers, then the two phone strings and the name;
		// both Load methods read in this same order.
		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveString(dos, senderPhoneNo, "");
		Serializer.SaveString(dos, receiverPhoneNo, "");
		Serializer.SaveString(dos, receiverName, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		// Sized by the upper bound so that no write overruns the wrapped array.
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSendRecommendSms.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveString(bb, senderPhoneNo, "");
		Serializer.SaveString(bb, receiverPhoneNo, "");
		Serializer.SaveString(bb, receiverName, "");

		// Trims the array to the written length when any string came out below its maximum.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// A leading int other than this message's ID throws with the fields untouched.
		if (false == bSubMessageFlag) {
			if (ReqSendRecommendSms.nMsgID != dis.readInt())
				throw new XDRException("ReqSendRecommendSms.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.gameNo = Serializer.LoadInt(dis);
		this.senderPhoneNo = Serializer.LoadString(dis, "");
		this.receiverPhoneNo = Serializer.LoadString(dis, "");
		this.receiverName = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Offsets below 0 or at or beyond buf.length throw before the buffer is wrapped.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSendRecommendSms.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSendRecommendSms.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSendRecommendSms.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.gameNo = Serializer.LoadInt(bb);
		this.senderPhoneNo = Serializer.LoadString(bb, "");
		this.receiverPhoneNo = Serializer.LoadString(bb, "");
		this.receiverName = Serializer.LoadString(bb, "");

		// Bytes consumed from offset: starting at 0 and ending at 90 returns 90.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSendRecommendSms.nMsgID;
	}

	public String GetName() {
		return "ReqSendRecommendSms";
	}
}
