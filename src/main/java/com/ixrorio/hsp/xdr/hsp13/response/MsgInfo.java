/*
 * Converts one member-to-member message between object and bytes: three numbers, a content type,
 * text, a send time and two admin flags. Unlike GameMailInfo, the admin flags come last, after
 * sentTime, so the two layouts are not interchangeable. Every size, save and load method walks the
 * fields in that order, with the message id first when the flag is clear.
 */
package com.ixrorio.hsp.xdr.hsp13.response;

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
 * One message between members, a sub-message of the message answers. contentType is 1 for text
 * and 2 for an image; sentTime is milliseconds since the epoch.
 */
public class MsgInfo implements IMessage {

	public static final int nMsgID = 303000053;
	public long msgNo;
	public long senderMemberNo;
	public long receiverMemberNo;
	public int contentType;
	public String content;
	public long sentTime;
	public boolean senderAdmin;
	public boolean receiverAdmin;
	/**
	 * Both ends must use the same setting; otherwise the reader treats the first four bytes of
	 * msgNo as the id, or the id as part of msgNo.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetLongLength(msgNo);
		nLength += Serializer.GetLongLength(senderMemberNo);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringLength(content, "");
		nLength += Serializer.GetLongLength(sentTime);
		nLength += Serializer.GetBooleanLength(senderAdmin);
		nLength += Serializer.GetBooleanLength(receiverAdmin);

		return nLength;
	}

	/**
	 * Only content has a variable size; its maximum estimate makes this value the allocation size
	 * for Save().
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetLongLength(msgNo);
		nLength += Serializer.GetLongLength(senderMemberNo);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringMaxLength(content, "");
		nLength += Serializer.GetLongLength(sentTime);
		nLength += Serializer.GetBooleanLength(senderAdmin);
		nLength += Serializer.GetBooleanLength(receiverAdmin);

		return nLength;
	}

	/**
	 * Writes to the caller's stream without flushing or closing it.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(MsgInfo.nMsgID);
		}

		Serializer.SaveLong(dos, msgNo);
		Serializer.SaveLong(dos, senderMemberNo);
		Serializer.SaveLong(dos, receiverMemberNo);
		Serializer.SaveInt(dos, contentType);
		Serializer.SaveString(dos, content, "");
		Serializer.SaveLong(dos, sentTime);
		Serializer.SaveBoolean(dos, senderAdmin);
		Serializer.SaveBoolean(dos, receiverAdmin);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(MsgInfo.nMsgID);
		}

		Serializer.SaveLong(bb, msgNo);
		Serializer.SaveLong(bb, senderMemberNo);
		Serializer.SaveLong(bb, receiverMemberNo);
		Serializer.SaveInt(bb, contentType);
		Serializer.SaveString(bb, content, "");
		Serializer.SaveLong(bb, sentTime);
		Serializer.SaveBoolean(bb, senderAdmin);
		Serializer.SaveBoolean(bb, receiverAdmin);

		// For example, if content's estimate was 64 bytes but only 20 were written, the result is
		// 44 bytes shorter than the allocation and is copied out exactly.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * The id check happens before any assignment, so a mismatched message leaves every field of
	 * this object unchanged.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (MsgInfo.nMsgID != dis.readInt())
				throw new XDRException("MsgInfo.Load() - Invalid message identifier");
		}

		this.msgNo = Serializer.LoadLong(dis);
		this.senderMemberNo = Serializer.LoadLong(dis);
		this.receiverMemberNo = Serializer.LoadLong(dis);
		this.contentType = Serializer.LoadInt(dis);
		this.content = Serializer.LoadString(dis, "");
		this.sentTime = Serializer.LoadLong(dis);
		this.senderAdmin = Serializer.LoadBoolean(dis);
		this.receiverAdmin = Serializer.LoadBoolean(dis);
	}

	/**
	 * Returns the bytes consumed from offset, so a caller walking a list of messages adds it to
	 * offset for the next one. An offset below 0 or at or past buf.length throws before any read.
	 * A buffer that ends mid-message leaves the fields read so far already updated.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"MsgInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (MsgInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"MsgInfo.Load() - Invalid message identifier");
			}
		}

		this.msgNo = Serializer.LoadLong(bb);
		this.senderMemberNo = Serializer.LoadLong(bb);
		this.receiverMemberNo = Serializer.LoadLong(bb);
		this.contentType = Serializer.LoadInt(bb);
		this.content = Serializer.LoadString(bb, "");
		this.sentTime = Serializer.LoadLong(bb);
		this.senderAdmin = Serializer.LoadBoolean(bb);
		this.receiverAdmin = Serializer.LoadBoolean(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return MsgInfo.nMsgID;
	}

	public String GetName() {
		return "MsgInfo";
	}
}
