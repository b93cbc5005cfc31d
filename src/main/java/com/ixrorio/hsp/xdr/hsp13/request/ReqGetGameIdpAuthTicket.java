/*
 * Encodes and decodes a request made of a header, a game number, a member number and an IdP code
 * string, preceded by the message ID unless the sub-message flag is set. The string is sized
 * through two different Serializer calls: GetStringLength in GetLength and GetStringMaxLength in
 * GetMaxLength. Save() allocates the larger figure and trims the array to the bytes actually
 * written. The stream and array paths keep one field order.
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
 * Request for the IdP id and auth ticket linked to the member in one game for an IdP code.
 */
public class ReqGetGameIdpAuthTicket implements IMessage {

	public static final int nMsgID = 305000036;
	public ReqHeader header = new ReqHeader();
	public int gameNo;
	public long memberNo;
	/**
	 * Written last, after the fixed-size fields, so its variable size never shifts where another
	 * field starts.
	 */
	public String idpCode;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(idpCode, "");

		return nLength;
	}

	/**
	 * Uses GetStringMaxLength for idpCode where GetLength uses GetStringLength, so this result can
	 * exceed GetLength and serves as the upper bound for Save().
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(idpCode, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, idpCode, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, idpCode, "");

		// Trims when the string took less room than its maximum. For example, 60 bytes reserved
		// and 52 written returns a new 52-byte array holding that prefix.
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
			if (ReqGetGameIdpAuthTicket.nMsgID != dis.readInt())
				throw new XDRException("ReqGetGameIdpAuthTicket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.gameNo = Serializer.LoadInt(dis);
		this.memberNo = Serializer.LoadLong(dis);
		// The last field read. Load does not check that the stream ends here, so any trailing
		// bytes stay unread in the stream.
		this.idpCode = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetGameIdpAuthTicket.Load() - Invalid value of offset");
		}

		// ByteBuffer.wrap uses buf directly. Only the buffer's position moves; the contents of buf
		// are not changed.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetGameIdpAuthTicket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetGameIdpAuthTicket.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNo = Serializer.LoadInt(bb);
		this.memberNo = Serializer.LoadLong(bb);
		this.idpCode = Serializer.LoadString(bb, "");

		// The byte count includes the string, so it varies with the idpCode that was read.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetGameIdpAuthTicket.nMsgID;
	}

	public String GetName() {
		return "ReqGetGameIdpAuthTicket";
	}
}
