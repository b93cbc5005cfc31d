/*
 * Encodes one mail record (ids, admin flags, content type, text, two times and a reserved string)
 * as bytes and decodes it back. GetLength gives the size from the Serializer's string lengths,
 * while GetMaxLength uses its string maximum estimates. Save() allocates that maximum, writes, and
 * copies out only the bytes written when it used fewer. Both Save overloads and both Load
 * overloads walk the ten fields in one fixed order, which differs from MsgInfo's, so all four must
 * be edited together.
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
 * One game mail, a sub-message of the game mail answers. The times are milliseconds since the
 * epoch; receivedTime is 0 until the receiver has read the mail.
 */
public class GameMailInfo implements IMessage {

	public static final int nMsgID = 303000033;
	public long mailNo;
	public long senderMemberNo;
	public long receiverMemberNo;
	public boolean senderAdmin;
	public boolean receiverAdmin;
	public int contentType;
	public String content;
	public long sentTime;
	public long receivedTime;
	public String reserved;
	/**
	 * False by default, so a standalone object writes and checks the id; an enclosing message sets
	 * it to true before saving or loading this one.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetLongLength(mailNo);
		nLength += Serializer.GetLongLength(senderMemberNo);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetBooleanLength(senderAdmin);
		nLength += Serializer.GetBooleanLength(receiverAdmin);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringLength(content, "");
		nLength += Serializer.GetLongLength(sentTime);
		nLength += Serializer.GetLongLength(receivedTime);
		nLength += Serializer.GetStringLength(reserved, "");

		return nLength;
	}

	/**
	 * Differs from GetLength only for the two strings, where the maximum estimate is used; this
	 * value is the buffer size Save() allocates, so it must cover everything SaveString writes
	 * into the ByteBuffer.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetLongLength(mailNo);
		nLength += Serializer.GetLongLength(senderMemberNo);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetBooleanLength(senderAdmin);
		nLength += Serializer.GetBooleanLength(receiverAdmin);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringMaxLength(content, "");
		nLength += Serializer.GetLongLength(sentTime);
		nLength += Serializer.GetLongLength(receivedTime);
		nLength += Serializer.GetStringMaxLength(reserved, "");

		return nLength;
	}

	/**
	 * Writes to the caller's stream without flushing or closing it; the caller keeps ownership of
	 * output.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(GameMailInfo.nMsgID);
		}

		Serializer.SaveLong(dos, mailNo);
		Serializer.SaveLong(dos, senderMemberNo);
		Serializer.SaveLong(dos, receiverMemberNo);
		Serializer.SaveBoolean(dos, senderAdmin);
		Serializer.SaveBoolean(dos, receiverAdmin);
		Serializer.SaveInt(dos, contentType);
		Serializer.SaveString(dos, content, "");
		Serializer.SaveLong(dos, sentTime);
		Serializer.SaveLong(dos, receivedTime);
		Serializer.SaveString(dos, reserved, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(GameMailInfo.nMsgID);
		}

		Serializer.SaveLong(bb, mailNo);
		Serializer.SaveLong(bb, senderMemberNo);
		Serializer.SaveLong(bb, receiverMemberNo);
		Serializer.SaveBoolean(bb, senderAdmin);
		Serializer.SaveBoolean(bb, receiverAdmin);
		Serializer.SaveInt(bb, contentType);
		Serializer.SaveString(bb, content, "");
		Serializer.SaveLong(bb, sentTime);
		Serializer.SaveLong(bb, receivedTime);
		Serializer.SaveString(bb, reserved, "");

		// When the strings took fewer bytes than their maximum estimate, the used prefix is copied
		// into an exact-size array; for example, a 100-byte allocation with position 73 yields a
		// 73-byte result.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * DataInputStream adds no read-ahead of its own, so the bytes after this record are left for
	 * the caller to read. A wrong leading id throws before any field is changed.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (GameMailInfo.nMsgID != dis.readInt())
				throw new XDRException("GameMailInfo.Load() - Invalid message identifier");
		}

		this.mailNo = Serializer.LoadLong(dis);
		this.senderMemberNo = Serializer.LoadLong(dis);
		this.receiverMemberNo = Serializer.LoadLong(dis);
		this.senderAdmin = Serializer.LoadBoolean(dis);
		this.receiverAdmin = Serializer.LoadBoolean(dis);
		this.contentType = Serializer.LoadInt(dis);
		this.content = Serializer.LoadString(dis, "");
		this.sentTime = Serializer.LoadLong(dis);
		this.receivedTime = Serializer.LoadLong(dis);
		this.reserved = Serializer.LoadString(dis, "");
	}

	/**
	 * Fields assigned before a failing read keep their new values, so a truncated buffer can leave
	 * the object partly loaded when the exception propagates.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"GameMailInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (GameMailInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"GameMailInfo.Load() - Invalid message identifier");
			}
		}

		this.mailNo = Serializer.LoadLong(bb);
		this.senderMemberNo = Serializer.LoadLong(bb);
		this.receiverMemberNo = Serializer.LoadLong(bb);
		this.senderAdmin = Serializer.LoadBoolean(bb);
		this.receiverAdmin = Serializer.LoadBoolean(bb);
		this.contentType = Serializer.LoadInt(bb);
		this.content = Serializer.LoadString(bb, "");
		this.sentTime = Serializer.LoadLong(bb);
		this.receivedTime = Serializer.LoadLong(bb);
		this.reserved = Serializer.LoadString(bb, "");

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return GameMailInfo.nMsgID;
	}

	public String GetName() {
		return "GameMailInfo";
	}
}
