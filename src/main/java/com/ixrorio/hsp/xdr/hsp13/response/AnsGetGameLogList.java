/*
 * Encodes and decodes a reply made of an AnsHeader followed by a counted list of GameLogInfo
 * sub-messages. The same sequence (optional ID, header, count, entries) is used by the stream and
 * array writers and by both readers. The length methods give the size of that sequence, which
 * Save() uses to reserve its array. The sub-message flag, set beforehand, controls whether the ID
 * takes part in writing, reading and sizing.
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
 * Response message with the member's played-game log.
 */
public class AnsGetGameLogList implements IMessage {

	/**
	 * Stored ahead of the header as a big-endian int unless the flag is set; Load throws an
	 * XDRException when the first int differs.
	 */
	public static final int nMsgID = 303000022;
	public AnsHeader header = new AnsHeader();
	public Vector<GameLogInfo> gameLogList = new Vector<GameLogInfo>();
	/**
	 * While this is true, the encoding has no leading ID and a reader with the flag set expects
	 * the header at once.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameLogList.size());
		for (GameLogInfo item : gameLogList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	/**
	 * Returns the same total as GetLength; the array that Save() fills is allocated to this size.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameLogList.size());
		for (GameLogInfo item : gameLogList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	/**
	 * The DataOutputStream is only a wrapper around output; the caller keeps responsibility for
	 * flushing and closing.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetGameLogList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameLogList.size());
		for (GameLogInfo item : gameLogList) {
			Serializer.SaveMessage(dos, item);
		}
	}

	/**
	 * Produces the same bytes as the stream form, collected in an array that is cut to size at the
	 * end.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetGameLogList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameLogList.size());
		for (GameLogInfo item : gameLogList) {
			Serializer.SaveMessage(bb, item);
		}

		// Copies out only the written bytes if the reserved size was not used up, for example 64
		// of 70.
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
			if (AnsGetGameLogList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetGameLogList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Emptied first so that the loaded entries are the only ones left afterwards.
		gameLogList.clear();
		// The count read here controls the loop; a value of zero or less gives an empty
		// gameLogList.
		int gameLogListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < gameLogListSize; i++) {
			GameLogInfo item = new GameLogInfo();
			Serializer.LoadMessage(dis, item);
			gameLogList.add(item);
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Guards the position call: negative offsets and offsets at or past buf.length are refused
		// with an XDRException.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetGameLogList.Load() - Invalid value of offset");
		}

		// Reads start at offset because the position is moved there before the first get.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetGameLogList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetGameLogList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		gameLogList.clear();
		int gameLogListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < gameLogListSize; i++) {
			GameLogInfo item = new GameLogInfo();
			Serializer.LoadMessage(bb, item);
			gameLogList.add(item);
		}

		// Returns how far decoding advanced from offset, for example 12 when offset is 8 and the
		// final position is 20.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetGameLogList.nMsgID;
	}

	public String GetName() {
		return "AnsGetGameLogList";
	}
}
