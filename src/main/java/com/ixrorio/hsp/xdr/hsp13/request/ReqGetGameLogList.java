/*
 * Encodes and decodes a request made of a header, a member number and a counted list of int game
 * numbers, preceded by the message ID unless the sub-message flag is set. Both the stream and
 * array paths lay out the list as a count followed by the entries, and the loaders rebuild
 * gameNoList from that count. Every size, save and load method reads the sub-message flag, so the
 * flag must be the same on the writing and reading sides.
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
import java.util.Vector;

/**
 * Request message for the games a member has played: those numbered in gameNoList, or all of them
 * when it is empty.
 */
public class ReqGetGameLogList implements IMessage {

	public static final int nMsgID = 303000021;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	/**
	 * An empty list is encoded as a count of zero with no entries, and the loaders then leave the
	 * list empty.
	 */
	public Vector<Integer> gameNoList = new Vector<Integer>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNoList.size());
		for (Integer item : gameNoList) {
			nLength += Serializer.GetIntLength(item);
		}

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNoList.size());
		for (Integer item : gameNoList) {
			nLength += Serializer.GetIntLength(item);
		}

		return nLength;
	}

	/**
	 * Writes in the same order as Save(), so a stream filled here can be read back with
	 * Load(InputStream).
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetGameLogList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, gameNoList.size());
		for (Integer item : gameNoList) {
			Serializer.SaveInt(dos, item);
		}
	}

	/**
	 * With the flag clear, the array starts with the four-byte big-endian ID from putInt, followed
	 * by the header bytes.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetGameLogList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, gameNoList.size());
		for (Integer item : gameNoList) {
			Serializer.SaveInt(bb, item);
		}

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
			// The ID is read and compared before the header, so a message of another type fails
			// here before anything else is read.
			if (ReqGetGameLogList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetGameLogList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		gameNoList.clear();
		// The count comes from the wire, and the loop runs that many LoadInt calls.
		int gameNoListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < gameNoListSize; i++) {
			gameNoList.add(Serializer.LoadInt(dis));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetGameLogList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetGameLogList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetGameLogList.Load() - Invalid message identifier");
			}
		}

		// The header loads into the existing header object before any field of this class.
		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		gameNoList.clear();
		int gameNoListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < gameNoListSize; i++) {
			gameNoList.add(Serializer.LoadInt(bb));
		}

		// Returns the bytes consumed from offset; a call at offset 0 that ends at position 28
		// returns 28.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetGameLogList.nMsgID;
	}

	public String GetName() {
		return "ReqGetGameLogList";
	}
}
