/*
 * Holds one achievement's identifier, title, detail text, score, two icon strings and achieved
 * state, and turns them into bytes and back through the Serializer helpers. GetLength and
 * GetMaxLength total the field sizes, the two Save methods write the fields, and the two Load
 * methods read them back in the same order. A field added to the message must therefore go in at
 * the same place in all six methods. The sub-message flag, false by default, decides whether a
 * leading message ID comes before the fields. The side that saves and the side that loads must
 * agree on the flag, or every later field is read four bytes off.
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
 * One achievement of a game, a sub-message of AnsGetAchievementList.
 */
public class AchievementInfo implements IMessage {

	/**
	 * Written first when the message stands alone; both Load methods throw if the first int read
	 * differs.
	 */
	public static final int nMsgID = 303000003;
	public String achievementId;
	public String title;
	public String detail;
	public int score;
	public String achievedIconUrl;
	public String unachievedIconUrl;
	public boolean achieved;
	/**
	 * When true, the leading ID is left out of the length, the output and the expected input.
	 */
	private boolean bSubMessageFlag = false;

	/**
	 * Exact encoded size of the current values; with the flag false it includes the ID int.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringLength(achievementId, "");
		nLength += Serializer.GetStringLength(title, "");
		nLength += Serializer.GetStringLength(detail, "");
		nLength += Serializer.GetIntLength(score);
		nLength += Serializer.GetStringLength(achievedIconUrl, "");
		nLength += Serializer.GetStringLength(unachievedIconUrl, "");
		nLength += Serializer.GetBooleanLength(achieved);

		return nLength;
	}

	/**
	 * Used by Save() to size its array; it differs from GetLength only in the strings, which use
	 * GetStringMaxLength instead of GetStringLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringMaxLength(achievementId, "");
		nLength += Serializer.GetStringMaxLength(title, "");
		nLength += Serializer.GetStringMaxLength(detail, "");
		nLength += Serializer.GetIntLength(score);
		nLength += Serializer.GetStringMaxLength(achievedIconUrl, "");
		nLength += Serializer.GetStringMaxLength(unachievedIconUrl, "");
		nLength += Serializer.GetBooleanLength(achieved);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AchievementInfo.nMsgID);
		}

		Serializer.SaveString(dos, achievementId, "");
		Serializer.SaveString(dos, title, "");
		Serializer.SaveString(dos, detail, "");
		Serializer.SaveInt(dos, score);
		Serializer.SaveString(dos, achievedIconUrl, "");
		Serializer.SaveString(dos, unachievedIconUrl, "");
		Serializer.SaveBoolean(dos, achieved);
	}

	/**
	 * Encodes into an array of GetMaxLength bytes, then keeps only the bytes actually written;
	 * when the bound was exact, the same array is returned without a copy.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AchievementInfo.nMsgID);
		}

		Serializer.SaveString(bb, achievementId, "");
		Serializer.SaveString(bb, title, "");
		Serializer.SaveString(bb, detail, "");
		Serializer.SaveInt(bb, score);
		Serializer.SaveString(bb, achievedIconUrl, "");
		Serializer.SaveString(bb, unachievedIconUrl, "");
		Serializer.SaveBoolean(bb, achieved);

		// Example: a bound of 120 bytes with 96 written gives a new 96-byte array holding the
		// first 96 bytes.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Reads the fields in the order Save writes them. A wrong ID throws before any field changes,
	 * but a failure part way through leaves the earlier fields already replaced.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AchievementInfo.nMsgID != dis.readInt())
				throw new XDRException("AchievementInfo.Load() - Invalid message identifier");
		}

		this.achievementId = Serializer.LoadString(dis, "");
		this.title = Serializer.LoadString(dis, "");
		this.detail = Serializer.LoadString(dis, "");
		this.score = Serializer.LoadInt(dis);
		this.achievedIconUrl = Serializer.LoadString(dis, "");
		this.unachievedIconUrl = Serializer.LoadString(dis, "");
		this.achieved = Serializer.LoadBoolean(dis);
	}

	/**
	 * Decodes from offset and returns the bytes consumed; offset must be from 0 to buf.length - 1,
	 * so an empty array always throws. Example: offset 8 and a final position of 72 return 64,
	 * which a caller reading messages back to back adds to offset.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AchievementInfo.Load() - Invalid value of offset");
		}

		// The array is wrapped, not copied. ByteBuffer reads big-endian by default, as
		// DataOutputStream writes on the stream path.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AchievementInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AchievementInfo.Load() - Invalid message identifier");
			}
		}

		this.achievementId = Serializer.LoadString(bb, "");
		this.title = Serializer.LoadString(bb, "");
		this.detail = Serializer.LoadString(bb, "");
		this.score = Serializer.LoadInt(bb);
		this.achievedIconUrl = Serializer.LoadString(bb, "");
		this.unachievedIconUrl = Serializer.LoadString(bb, "");
		this.achieved = Serializer.LoadBoolean(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AchievementInfo.nMsgID;
	}

	public String GetName() {
		return "AchievementInfo";
	}
}
