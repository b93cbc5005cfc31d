/*
 * Encodes and decodes a reply made of an AnsHeader, a counted list of GameMailInfo sub-messages,
 * and a trailing currentPage int. Every writer and reader keeps the order optional ID, header,
 * count, mails, page, and the page comes only after the last mail. The length methods add the same
 * parts so that Save() can reserve its array before writing. The sub-message flag decides whether
 * the ID leads the encoding.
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
 * Response message with a page of game mails and its page number.
 */
public class AnsGetGameMailList implements IMessage {

	/**
	 * Written as a big-endian int ahead of everything else and checked on load while the flag is
	 * off.
	 */
	public static final int nMsgID = 303000032;
	public AnsHeader header = new AnsHeader();
	public Vector<GameMailInfo> gameMailList = new Vector<GameMailInfo>();
	/**
	 * Sent after the mail entries, so a reader reaches it only after consuming all of them; it is
	 * not tied to the list size in this code.
	 */
	public int currentPage;
	/**
	 * When set, the ID is left out on writing and not expected on reading, and the header comes
	 * first.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameMailList.size());
		for (GameMailInfo item : gameMailList) {
			nLength += Serializer.GetMessageLength(item);
		}
		nLength += Serializer.GetIntLength(currentPage);

		return nLength;
	}

	/**
	 * Counts the same parts as GetLength, currentPage included, which sets the size of the array
	 * reserved in Save().
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameMailList.size());
		for (GameMailInfo item : gameMailList) {
			nLength += Serializer.GetMessageLength(item);
		}
		nLength += Serializer.GetIntLength(currentPage);

		return nLength;
	}

	/**
	 * Writes straight through to the caller's stream and leaves flushing and closing to the
	 * caller.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetGameMailList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameMailList.size());
		for (GameMailInfo item : gameMailList) {
			Serializer.SaveMessage(dos, item);
		}
		Serializer.SaveInt(dos, currentPage);
	}

	/**
	 * Fills an array of GetMaxLength bytes in the same order as the stream form, with currentPage
	 * last.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetGameMailList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameMailList.size());
		for (GameMailInfo item : gameMailList) {
			Serializer.SaveMessage(bb, item);
		}
		Serializer.SaveInt(bb, currentPage);

		// Drops any unused tail, so the result is exactly as long as what was written.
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
			if (AnsGetGameMailList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetGameMailList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Cleared before reading, so old mails on a reused instance are discarded.
		gameMailList.clear();
		// The loop runs exactly this many times, and not at all if the value is zero or negative.
		int gameMailListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < gameMailListSize; i++) {
			GameMailInfo item = new GameMailInfo();
			Serializer.LoadMessage(dis, item);
			gameMailList.add(item);
		}
		// Read only after the loop, matching where the writers put it; reading it earlier would
		// shift every later field.
		this.currentPage = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Refuses offsets outside the array before any decoding, including any offset into a
		// zero-length buf.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetGameMailList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetGameMailList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetGameMailList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		gameMailList.clear();
		int gameMailListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < gameMailListSize; i++) {
			GameMailInfo item = new GameMailInfo();
			Serializer.LoadMessage(bb, item);
			gameMailList.add(item);
		}
		this.currentPage = Serializer.LoadInt(bb);

		// Bytes consumed starting at offset, currentPage included; offset 0 and position 96 return
		// 96.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetGameMailList.nMsgID;
	}

	public String GetName() {
		return "AnsGetGameMailList";
	}
}
