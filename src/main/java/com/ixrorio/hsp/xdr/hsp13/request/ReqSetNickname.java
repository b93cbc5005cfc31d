/*
 * Encodes and decodes a request made of a header, a member number and a nickname string. The
 * stream and array forms of Save and Load share one field order: an optional int id, the header,
 * memberNo, nickname. Whether the id appears depends on the sub-message flag, which is set per
 * instance and must match on both sides.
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

public class ReqSetNickname implements IMessage {

	/**
	 * Identifier checked on every standalone load; a different leading int makes Load throw.
	 */
	public static final int nMsgID = 27595642;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public String nickname;
	/**
	 * Set when the message travels inside another one, which removes the id from the encoding.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(nickname, "");

		return nLength;
	}

	/**
	 * Only the nickname term differs from GetLength; this maximum sizes the buffer in Save().
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(nickname, "");

		return nLength;
	}

	/**
	 * Stream form: writes the fields in order and returns no length, so callers needing the size
	 * use GetLength.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetNickname.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, nickname, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetNickname.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, nickname, "");

		// Trims the maximum-sized array down to the bytes actually written, so callers never see
		// trailing unused bytes.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// Fails fast on a foreign id before the header is loaded into this instance.
		if (false == bSubMessageFlag) {
			if (ReqSetNickname.nMsgID != dis.readInt())
				throw new XDRException("ReqSetNickname.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.nickname = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Offset must lie inside the array; an empty buffer is always rejected.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetNickname.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetNickname.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetNickname.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.nickname = Serializer.LoadString(bb, "");

		// The return value is a count, not a position: offset 4 ending at 30 returns 26.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetNickname.nMsgID;
	}

	public String GetName() {
		return "ReqSetNickname";
	}
}
