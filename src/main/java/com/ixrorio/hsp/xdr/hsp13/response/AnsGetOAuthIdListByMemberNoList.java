/*
 * Holds a response that maps long member numbers to account id strings, and converts it to and
 * from bytes through the XDR Serializer. All six size, save and load methods visit the fields in
 * one order: the message id unless the sub-message flag is set, then the header, the pair count,
 * and each key followed by its string. Save() allocates the GetMaxLength estimate and trims the
 * array to the bytes written. A change to the layout must be made in every one of these methods at
 * once.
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
 * Answer to ReqGetOAuthIdListByMemberNoList: the header, then the count and the (member
 * number, account id) pairs of the members that have one.
 */
public class AnsGetOAuthIdListByMemberNoList implements IMessage {

	/**
	 * Save writes this as a leading 4-byte int, and Load throws XDRException if the first int it
	 * reads differs.
	 */
	public static final int nMsgID = 305000030;
	public AnsHeader header = new AnsHeader();
	/**
	 * Pairs are written in HashMap iteration order, which is unspecified; only the set of pairs is
	 * meaningful to the reader.
	 */
	public HashMap<Long, String> oauthIdMap = new HashMap<Long, String>();
	/**
	 * When true, the id is not counted, written or checked, as for a message nested in another;
	 * writer and reader must match.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(oauthIdMap.size());
		for (Map.Entry<Long, String> entry : oauthIdMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetStringLength(entry.getValue(), "");
		}

		return nLength;
	}

	/**
	 * Uses GetStringMaxLength for each value, so the result is an upper bound rather than the
	 * exact size GetLength gives.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(oauthIdMap.size());
		for (Map.Entry<Long, String> entry : oauthIdMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetStringMaxLength(entry.getValue(), "");
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetOAuthIdListByMemberNoList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, oauthIdMap.size());
		// Each key is written before its value, and both Load methods read the long first and then
		// the string, so the two must stay in this order.
		for (Map.Entry<Long, String> entry : oauthIdMap.entrySet()) {
			Serializer.SaveLong(dos, entry.getKey());
			Serializer.SaveString(dos, entry.getValue(), "");
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetOAuthIdListByMemberNoList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, oauthIdMap.size());
		for (Map.Entry<Long, String> entry : oauthIdMap.entrySet()) {
			Serializer.SaveLong(bb, entry.getKey());
			Serializer.SaveString(bb, entry.getValue(), "");
		}

		// For example, an estimate of 80 bytes with 64 actually written returns a new 64-byte
		// array.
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
			if (AnsGetOAuthIdListByMemberNoList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetOAuthIdListByMemberNoList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// The map is cleared first so a reused instance keeps only the loaded pairs; a repeated
		// member number keeps only its last string, and a count of zero or less leaves the map
		// empty.
		this.oauthIdMap.clear();
		int nOauthIdMapCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nOauthIdMapCount; i++) {
			long key = Serializer.LoadLong(dis);
			this.oauthIdMap.put(key, Serializer.LoadString(dis, ""));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Rejects negative offsets and any offset equal to or past the array length.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetOAuthIdListByMemberNoList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetOAuthIdListByMemberNoList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetOAuthIdListByMemberNoList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.oauthIdMap.clear();
		int nOauthIdMapCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nOauthIdMapCount; i++) {
			long key = Serializer.LoadLong(bb);
			this.oauthIdMap.put(key, Serializer.LoadString(bb, ""));
		}

		// Returns the number of bytes consumed: loading from offset 8 a message that ends at
		// position 50 returns 42.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetOAuthIdListByMemberNoList.nMsgID;
	}

	public String GetName() {
		return "AnsGetOAuthIdListByMemberNoList";
	}
}
