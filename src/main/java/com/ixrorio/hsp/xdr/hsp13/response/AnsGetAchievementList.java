/*
 * Encodes and decodes an answer made of an AnsHeader, a counted list of AchievementInfo entries,
 * and four trailing ints: the achieved count, the unachieved count, the current page and the last
 * page. All six sizing, saving and loading methods walk the fields in one fixed order: optional
 * message ID, header, list size, each entry, then the four ints. The counts and page numbers
 * travel exactly as set. Nothing here checks them against the list, so achievedCount need not
 * equal the number of entries marked achieved.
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
import java.util.Vector;

/**
 * Response message with the game's achievements, each marked achieved or not for the member,
 * the achieved and unachieved counts and the page of the list.
 */
public class AnsGetAchievementList implements IMessage {

	public static final int nMsgID = 303000002;
	public AnsHeader header = new AnsHeader();
	/**
	 * Each entry is saved as a nested message and loaded into a new AchievementInfo.
	 */
	public Vector<AchievementInfo> achievementList = new Vector<AchievementInfo>();
	/**
	 * Sent as given; it is not derived from achievementList.
	 */
	public int achievedCount;
	public int unachievedCount;
	public int currentPage;
	public int maxPage;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(achievementList.size());
		for (AchievementInfo item : achievementList) {
			nLength += Serializer.GetMessageLength(item);
		}
		nLength += Serializer.GetIntLength(achievedCount);
		nLength += Serializer.GetIntLength(unachievedCount);
		nLength += Serializer.GetIntLength(currentPage);
		nLength += Serializer.GetIntLength(maxPage);

		return nLength;
	}

	/**
	 * Computed exactly like GetLength, since this message has no string fields of its own and
	 * entries add their message length in both.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(achievementList.size());
		for (AchievementInfo item : achievementList) {
			nLength += Serializer.GetMessageLength(item);
		}
		nLength += Serializer.GetIntLength(achievedCount);
		nLength += Serializer.GetIntLength(unachievedCount);
		nLength += Serializer.GetIntLength(currentPage);
		nLength += Serializer.GetIntLength(maxPage);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetAchievementList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, achievementList.size());
		for (AchievementInfo item : achievementList) {
			Serializer.SaveMessage(dos, item);
		}
		// The four ints come after the entries, so a reader must consume every entry before
		// reaching them; an entry read one byte short or long shifts all four.
		Serializer.SaveInt(dos, achievedCount);
		Serializer.SaveInt(dos, unachievedCount);
		Serializer.SaveInt(dos, currentPage);
		Serializer.SaveInt(dos, maxPage);
	}

	/**
	 * Example: with the flag false, an empty list and all four ints zero, the output is the ID
	 * int, the header, a count of zero and four zero ints.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetAchievementList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, achievementList.size());
		for (AchievementInfo item : achievementList) {
			Serializer.SaveMessage(bb, item);
		}
		Serializer.SaveInt(bb, achievedCount);
		Serializer.SaveInt(bb, unachievedCount);
		Serializer.SaveInt(bb, currentPage);
		Serializer.SaveInt(bb, maxPage);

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
			if (AnsGetAchievementList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetAchievementList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Emptied before reading, so loading into a reused instance does not append to old
		// entries.
		achievementList.clear();
		// A size of zero or less reads no entries and goes straight on to the four ints.
		int achievementListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < achievementListSize; i++) {
			AchievementInfo item = new AchievementInfo();
			Serializer.LoadMessage(dis, item);
			achievementList.add(item);
		}
		this.achievedCount = Serializer.LoadInt(dis);
		this.unachievedCount = Serializer.LoadInt(dis);
		this.currentPage = Serializer.LoadInt(dis);
		this.maxPage = Serializer.LoadInt(dis);
	}

	/**
	 * Returns the bytes consumed from offset, which must be a valid index into buf; a caller
	 * chaining messages adds this to offset to find the next one.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetAchievementList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetAchievementList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetAchievementList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		achievementList.clear();
		int achievementListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < achievementListSize; i++) {
			AchievementInfo item = new AchievementInfo();
			Serializer.LoadMessage(bb, item);
			achievementList.add(item);
		}
		this.achievedCount = Serializer.LoadInt(bb);
		this.unachievedCount = Serializer.LoadInt(bb);
		this.currentPage = Serializer.LoadInt(bb);
		this.maxPage = Serializer.LoadInt(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetAchievementList.nMsgID;
	}

	public String GetName() {
		return "AnsGetAchievementList";
	}
}
