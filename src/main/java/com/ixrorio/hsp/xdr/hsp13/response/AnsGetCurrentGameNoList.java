/*
 * Encodes and decodes an answer made of an AnsHeader followed by a counted set of pairs, each a
 * long key and an int value held in a HashMap. Sizing, both Save methods and both Load methods
 * follow the same sequence: optional ID, header, pair count, then key and value for each pair. The
 * pairs come from a HashMap, so their order on the wire follows the map's iteration order. That
 * order is not fixed, and readers must not depend on it.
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
import java.util.HashMap;
import java.util.Map;

/**
 * Answer to ReqGetCurrentGameNoList: the header, then the count and the (member
 * number, game number) pairs of the members that play a game now.
 */
public class AnsGetCurrentGameNoList implements IMessage {

	public static final int nMsgID = 301000023;
	public AnsHeader header = new AnsHeader();
	/**
	 * Keys and values are unboxed when sized and written, so neither may be null; a key can appear
	 * only once.
	 */
	public HashMap<Long, Integer> gameNoMap = new HashMap<Long, Integer>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		// Each pair adds one long and one int; example: three pairs add three long lengths and
		// three int lengths after the count.
		nLength += Serializer.GetIntLength(gameNoMap.size());
		for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetIntLength(entry.getValue());
		}

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNoMap.size());
		for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetIntLength(entry.getValue());
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetCurrentGameNoList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		// The map size written here equals the number of pairs the loop then writes.
		Serializer.SaveInt(dos, gameNoMap.size());
		for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
			Serializer.SaveLong(dos, entry.getKey());
			Serializer.SaveInt(dos, entry.getValue());
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetCurrentGameNoList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNoMap.size());
		for (Map.Entry<Long, Integer> entry : gameNoMap.entrySet()) {
			Serializer.SaveLong(bb, entry.getKey());
			Serializer.SaveInt(bb, entry.getValue());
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
			if (AnsGetCurrentGameNoList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetCurrentGameNoList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Cleared so a reused instance holds only the pairs just loaded.
		this.gameNoMap.clear();
		int nGameNoMapCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nGameNoMapCount; i++) {
			long key = Serializer.LoadLong(dis);
			// If the input repeats a key, the later value replaces the earlier one and the map
			// ends up smaller than the count read.
			this.gameNoMap.put(key, Serializer.LoadInt(dis));
		}
	}

	/**
	 * Returns the bytes consumed from offset; offset must be from 0 to buf.length - 1.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetCurrentGameNoList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetCurrentGameNoList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetCurrentGameNoList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNoMap.clear();
		int nGameNoMapCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nGameNoMapCount; i++) {
			long key = Serializer.LoadLong(bb);
			this.gameNoMap.put(key, Serializer.LoadInt(bb));
		}

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetCurrentGameNoList.nMsgID;
	}

	public String GetName() {
		return "AnsGetCurrentGameNoList";
	}
}
