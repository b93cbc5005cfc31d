/*
 * Holds a response that maps string account ids to long member numbers, and converts it to and
 * from bytes through the XDR Serializer. GetLength and GetMaxLength add up the same fields that
 * Save writes, in the same order: the message id unless the sub-message flag is set, then the
 * header, the pair count, and each key followed by its value. Save() sizes its array from
 * GetMaxLength. Both Load overloads read the fields back in that order, so a field that is added
 * or moved must be changed in all six methods together.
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
 * Answer to ReqGetMemberNoListByOauthIdList: the header, then the count and the (account id,
 * member number) pairs of the accounts that have a member.
 */
public class AnsGetMemberNoListByOauthIdList implements IMessage {

	/**
	 * Save writes this first as a 4-byte int, and Load compares it with the first int it reads;
	 * any other value makes Load throw XDRException.
	 */
	public static final int nMsgID = 305000028;
	public AnsHeader header = new AnsHeader();
	/**
	 * Pairs are written in HashMap iteration order, which is unspecified, so their order on the
	 * wire can change from run to run.
	 */
	public HashMap<String, Long> memberNoMap = new HashMap<String, Long>();
	/**
	 * When true, the id is not counted, written or expected, as for a message embedded in another;
	 * writer and reader must agree on this, or every later field is misread by 4 bytes.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoMap.size());
		for (Map.Entry<String, Long> entry : memberNoMap.entrySet()) {
			nLength += Serializer.GetStringLength(entry.getKey(), "");
			nLength += Serializer.GetLongLength(entry.getValue());
		}

		return nLength;
	}

	/**
	 * Sums the same fields as GetLength but uses GetStringMaxLength for each key, so the total can
	 * exceed what is written; Save() uses it as its buffer capacity.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoMap.size());
		for (Map.Entry<String, Long> entry : memberNoMap.entrySet()) {
			nLength += Serializer.GetStringMaxLength(entry.getKey(), "");
			nLength += Serializer.GetLongLength(entry.getValue());
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetMemberNoListByOauthIdList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, memberNoMap.size());
		for (Map.Entry<String, Long> entry : memberNoMap.entrySet()) {
			Serializer.SaveString(dos, entry.getKey(), "");
			Serializer.SaveLong(dos, entry.getValue());
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetMemberNoListByOauthIdList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, memberNoMap.size());
		for (Map.Entry<String, Long> entry : memberNoMap.entrySet()) {
			Serializer.SaveString(bb, entry.getKey(), "");
			Serializer.SaveLong(bb, entry.getValue());
		}

		// For example, if GetMaxLength gave 120 and the fields filled 96 bytes, a 96-byte copy is
		// returned so the unwritten tail is not sent.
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
			if (AnsGetMemberNoListByOauthIdList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetMemberNoListByOauthIdList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// The map is cleared first so that a reused instance holds only the loaded pairs; a key
		// repeated in the input overwrites the earlier value, leaving fewer entries than the count
		// that was read.
		this.memberNoMap.clear();
		int nMemberNoMapCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nMemberNoMapCount; i++) {
			String key = Serializer.LoadString(dis, "");
			this.memberNoMap.put(key, Serializer.LoadLong(dis));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// An offset equal to the array length is also rejected, because at least one byte must
		// remain to be read.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetMemberNoListByOauthIdList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetMemberNoListByOauthIdList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetMemberNoListByOauthIdList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNoMap.clear();
		int nMemberNoMapCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nMemberNoMapCount; i++) {
			String key = Serializer.LoadString(bb, "");
			this.memberNoMap.put(key, Serializer.LoadLong(bb));
		}

		// Returns the number of bytes consumed: with offset 10 and a 30-byte message the result is
		// 30, so a caller reading several messages from one array continues at offset 40.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetMemberNoListByOauthIdList.nMsgID;
	}

	public String GetName() {
		return "AnsGetMemberNoListByOauthIdList";
	}
}
