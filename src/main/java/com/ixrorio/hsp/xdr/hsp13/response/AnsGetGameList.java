/*
 * Encodes and decodes a reply that holds an AnsHeader and a counted list of GameInfo sub-messages.
 * The writers and readers all follow the same order: an ID unless the sub-message flag is set, the
 * header, the count, then each game. GetLength and GetMaxLength add up those parts in that order,
 * and Save() relies on the maximum to size its array. Loading resets gameList and fills it from
 * the count read off the wire.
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
 * Response message with the games a ReqGetGameList asked for.
 */
public class AnsGetGameList implements IMessage {

	/**
	 * Checked against the first int read whenever the sub-message flag is off; a mismatch throws
	 * before any other field is touched.
	 */
	public static final int nMsgID = 303000012;
	public AnsHeader header = new AnsHeader();
	public Vector<GameInfo> gameList = new Vector<GameInfo>();
	/**
	 * True means this reply is read and written without its ID, with the header first.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameList.size());
		for (GameInfo item : gameList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	/**
	 * Sums the same pieces as GetLength; Save() allocates exactly this many bytes before writing.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameList.size());
		for (GameInfo item : gameList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	/**
	 * Bytes go to output as soon as they are written; nothing here flushes or closes the stream.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetGameList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameList.size());
		for (GameInfo item : gameList) {
			Serializer.SaveMessage(dos, item);
		}
	}

	/**
	 * Writes the same layout as the stream form into a big-endian ByteBuffer over an array that
	 * Save() allocates itself.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetGameList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameList.size());
		for (GameInfo item : gameList) {
			Serializer.SaveMessage(bb, item);
		}

		// Shrinks the result to the bytes actually written; when the reserved size was exact, the
		// original array is returned as is.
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
			if (AnsGetGameList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetGameList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Reset before reading, so games from an earlier load on this object do not stay in the
		// list.
		gameList.clear();
		// A negative or zero count skips the loop and leaves gameList empty.
		int gameListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < gameListSize; i++) {
			GameInfo item = new GameInfo();
			Serializer.LoadMessage(dis, item);
			gameList.add(item);
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Any offset below zero or at buf.length and beyond throws, which also covers a
		// zero-length array.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetGameList.Load() - Invalid value of offset");
		}

		// Position is set to offset so that decoding starts there; earlier bytes of buf are left
		// alone.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetGameList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetGameList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		gameList.clear();
		int gameListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < gameListSize; i++) {
			GameInfo item = new GameInfo();
			Serializer.LoadMessage(bb, item);
			gameList.add(item);
		}

		// Bytes read for this message, measured from offset; an offset of 0 and an end position of
		// 200 return 200.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetGameList.nMsgID;
	}

	public String GetName() {
		return "AnsGetGameList";
	}
}
