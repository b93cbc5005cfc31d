/*
 * Holds one game's record and converts it to and from bytes. The record has ten fields in a fixed
 * order: an int, four strings, a long, three more strings and a boolean. The identifier comes
 * first only when the sub-message flag is false. GetLength gives the actual size, GetMaxLength the
 * worst case Save() allocates, and the two Load methods read the fields back in the same order
 * they are written. Adding or moving a field means editing GetLength, GetMaxLength, both Save
 * methods and both Load methods together, or the reader and writer fall out of step.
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
 * One game of the platform, a sub-message of AnsGetGameList. customUrl is the game's URL scheme
 * and bundleId its package.
 */
public class GameInfo implements IMessage {

	/**
	 * Checked against the first int by both Load methods only when the flag is false. A parent
	 * that embeds GameInfo must set the flag the same way when writing and when reading.
	 */
	public static final int nMsgID = 303000013;
	public int gameNo;
	public String gameId;
	public String gameName;
	public String gameIconUrl;
	public String statusCode;
	public long adminMemberNo;
	public String redirectionUrl;
	public String bundleId;
	public String customUrl;
	public boolean supported;
	/**
	 * Decides whether the identifier is part of the encoding; it is not itself written.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		// Sums the parts in wire order. Strings go through GetStringLength, while gameNo,
		// adminMemberNo and supported use the fixed-type length helpers.
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringLength(gameId, "");
		nLength += Serializer.GetStringLength(gameName, "");
		nLength += Serializer.GetStringLength(gameIconUrl, "");
		nLength += Serializer.GetStringLength(statusCode, "");
		nLength += Serializer.GetLongLength(adminMemberNo);
		nLength += Serializer.GetStringLength(redirectionUrl, "");
		nLength += Serializer.GetStringLength(bundleId, "");
		nLength += Serializer.GetStringLength(customUrl, "");
		nLength += Serializer.GetBooleanLength(supported);

		return nLength;
	}

	/**
	 * Differs from GetLength only in using GetStringMaxLength for the seven string fields, so it
	 * can exceed the real size. Save() relies on it never being smaller than what is written.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringMaxLength(gameId, "");
		nLength += Serializer.GetStringMaxLength(gameName, "");
		nLength += Serializer.GetStringMaxLength(gameIconUrl, "");
		nLength += Serializer.GetStringMaxLength(statusCode, "");
		nLength += Serializer.GetLongLength(adminMemberNo);
		nLength += Serializer.GetStringMaxLength(redirectionUrl, "");
		nLength += Serializer.GetStringMaxLength(bundleId, "");
		nLength += Serializer.GetStringMaxLength(customUrl, "");
		nLength += Serializer.GetBooleanLength(supported);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(GameInfo.nMsgID);
		}

		// The write order here is the contract the Load methods follow; each field occupies the
		// slot right after the previous one, with no per-field tags.
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveString(dos, gameId, "");
		Serializer.SaveString(dos, gameName, "");
		Serializer.SaveString(dos, gameIconUrl, "");
		Serializer.SaveString(dos, statusCode, "");
		Serializer.SaveLong(dos, adminMemberNo);
		Serializer.SaveString(dos, redirectionUrl, "");
		Serializer.SaveString(dos, bundleId, "");
		Serializer.SaveString(dos, customUrl, "");
		Serializer.SaveBoolean(dos, supported);
	}

	/**
	 * Because the string sizes come from the max-length helpers, the buffer can be larger than the
	 * encoded record, and the trimming branch below then returns only the used part.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(GameInfo.nMsgID);
		}

		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveString(bb, gameId, "");
		Serializer.SaveString(bb, gameName, "");
		Serializer.SaveString(bb, gameIconUrl, "");
		Serializer.SaveString(bb, statusCode, "");
		Serializer.SaveLong(bb, adminMemberNo);
		Serializer.SaveString(bb, redirectionUrl, "");
		Serializer.SaveString(bb, bundleId, "");
		Serializer.SaveString(bb, customUrl, "");
		Serializer.SaveBoolean(bb, supported);

		// For example, if 120 bytes were reserved and the strings filled only 95, a 95-byte copy
		// is returned rather than an array with 25 unused trailing bytes.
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
			if (GameInfo.nMsgID != dis.readInt())
				throw new XDRException("GameInfo.Load() - Invalid message identifier");
		}

		// Fields are assigned one by one as they are read, so an exception partway through leaves
		// the earlier fields updated and the later ones as they were.
		this.gameNo = Serializer.LoadInt(dis);
		this.gameId = Serializer.LoadString(dis, "");
		this.gameName = Serializer.LoadString(dis, "");
		this.gameIconUrl = Serializer.LoadString(dis, "");
		this.statusCode = Serializer.LoadString(dis, "");
		this.adminMemberNo = Serializer.LoadLong(dis);
		this.redirectionUrl = Serializer.LoadString(dis, "");
		this.bundleId = Serializer.LoadString(dis, "");
		this.customUrl = Serializer.LoadString(dis, "");
		this.supported = Serializer.LoadBoolean(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Refuses a negative offset or one at or past buf.length before wrapping; an empty buffer
		// is always refused.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"GameInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (GameInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"GameInfo.Load() - Invalid message identifier");
			}
		}

		// Mirrors the stream version field for field, reading through the ByteBuffer so that the
		// consumed length can be reported.
		this.gameNo = Serializer.LoadInt(bb);
		this.gameId = Serializer.LoadString(bb, "");
		this.gameName = Serializer.LoadString(bb, "");
		this.gameIconUrl = Serializer.LoadString(bb, "");
		this.statusCode = Serializer.LoadString(bb, "");
		this.adminMemberNo = Serializer.LoadLong(bb);
		this.redirectionUrl = Serializer.LoadString(bb, "");
		this.bundleId = Serializer.LoadString(bb, "");
		this.customUrl = Serializer.LoadString(bb, "");
		this.supported = Serializer.LoadBoolean(bb);

		// The count spans the optional identifier and all ten fields from offset, letting the
		// caller continue with the next GameInfo in the same buffer.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return GameInfo.nMsgID;
	}

	public String GetName() {
		return "GameInfo";
	}
}
