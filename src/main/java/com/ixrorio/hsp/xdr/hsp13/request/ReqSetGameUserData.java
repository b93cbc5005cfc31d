/*
 * Moves a request holding the header, a member number, a game number and a free-form user-data
 * string between object and bytes. The order is optional message id, header, memberNo, gameNo,
 * then the string, and every size, save and load method follows it. Save() builds the array in one
 * pass sized by GetMaxLength(). The game data is carried as text, with no interpretation or checks
 * here.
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
 * Request that sets the member's own data for one game. Field order is the wire order.
 */
public class ReqSetGameUserData implements IMessage {

	public static final int nMsgID = 301000012;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public int gameNo;
	public String gameUserData;
	/**
	 * Defaults to false, so a standalone instance writes and expects its message id; an enclosing
	 * message sets it to true to omit the id.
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
		nLength += Serializer.GetStringLength(gameUserData, "");

		return nLength;
	}

	/**
	 * Returns an upper bound, not the exact size, because the string term is its maximum encoded
	 * length. Save() trims whatever the actual string leaves unused.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringMaxLength(gameUserData, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetGameUserData.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveString(dos, gameUserData, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetGameUserData.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveString(bb, gameUserData, "");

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
			if (ReqSetGameUserData.nMsgID != dis.readInt())
				throw new XDRException("ReqSetGameUserData.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.gameNo = Serializer.LoadInt(dis);
		this.gameUserData = Serializer.LoadString(dis, "");
	}

	/**
	 * The check also rules out an empty array, since any offset is then at or past its end.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetGameUserData.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetGameUserData.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetGameUserData.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.gameNo = Serializer.LoadInt(bb);
		this.gameUserData = Serializer.LoadString(bb, "");

		// Returns the bytes read, measured from the offset. For example, a message read from
		// offset 0 whose string ends at position 80 returns 80, and one read from offset 16 that
		// ends at 96 also returns 80.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetGameUserData.nMsgID;
	}

	public String GetName() {
		return "ReqSetGameUserData";
	}
}
