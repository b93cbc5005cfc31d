/*
 * Converts one game-log record (a game number and two times) to and from bytes, through either
 * streams or byte arrays. Every path writes or reads the same three fields in the same order. The
 * message id comes first unless the sub-message flag is set, so a container that embeds this
 * record can emit only the fields. Load(byte[], int) reports how many bytes it consumed, so a
 * caller can step on to the next record.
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
 * One played game, a sub-message of AnsGetGameLogList. The times are milliseconds since the epoch.
 */
public class GameLogInfo implements IMessage {

	/**
	 * Written as a 4-byte int ahead of the fields only while the object is not a sub-message, and
	 * compared on load; a mismatch aborts the load with XDRException.
	 */
	public static final int nMsgID = 303000023;
	public int gameNo;
	public long firstPlayedTime;
	public long lastPlayedTime;
	/**
	 * Writer and reader must agree on this flag: if one side writes the id and the other skips it,
	 * every later field is read four bytes off.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(firstPlayedTime);
		nLength += Serializer.GetLongLength(lastPlayedTime);

		return nLength;
	}

	/**
	 * Sums exactly the same terms as GetLength, because the record has no string or list field
	 * whose size needs a maximum estimate.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(firstPlayedTime);
		nLength += Serializer.GetLongLength(lastPlayedTime);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(GameLogInfo.nMsgID);
		}

		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveLong(dos, firstPlayedTime);
		Serializer.SaveLong(dos, lastPlayedTime);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(GameLogInfo.nMsgID);
		}

		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveLong(bb, firstPlayedTime);
		Serializer.SaveLong(bb, lastPlayedTime);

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
			if (GameLogInfo.nMsgID != dis.readInt())
				throw new XDRException("GameLogInfo.Load() - Invalid message identifier");
		}

		this.gameNo = Serializer.LoadInt(dis);
		this.firstPlayedTime = Serializer.LoadLong(dis);
		this.lastPlayedTime = Serializer.LoadLong(dis);
	}

	/**
	 * Reads from position offset and returns the bytes consumed; for example, offset 12 with the
	 * buffer position ending at 40 gives 28, which the caller adds to offset to reach the next
	 * item. An offset below 0 or at or past buf.length is rejected before any read, and that
	 * covers every offset into an empty array.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"GameLogInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (GameLogInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"GameLogInfo.Load() - Invalid message identifier");
			}
		}

		this.gameNo = Serializer.LoadInt(bb);
		this.firstPlayedTime = Serializer.LoadLong(bb);
		this.lastPlayedTime = Serializer.LoadLong(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return GameLogInfo.nMsgID;
	}

	public String GetName() {
		return "GameLogInfo";
	}
}
