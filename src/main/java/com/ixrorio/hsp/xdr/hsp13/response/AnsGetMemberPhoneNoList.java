/*
 * Holds a response with a list of long member numbers and a separate map from member numbers to
 * phone strings, and converts it to and from bytes through the XDR Serializer. Every size, save
 * and load method handles the fields in one order: the optional message id, the header, the list
 * count and its longs, then the map count and its pairs. The list and the map are sized, written
 * and read independently, and nothing here checks that the map's keys appear in the list. Save()
 * allocates GetMaxLength bytes and returns only the part it filled.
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
import java.util.Vector;

/**
 * Answer to ReqGetMemberPhoneNoList: the header, the member numbers, then the (member
 * number, masked phone number) pairs, "" or "0" for none, each after its count.
 */
public class AnsGetMemberPhoneNoList implements IMessage {

	/**
	 * Load compares this with the first int it reads unless the sub-message flag is set; a
	 * mismatch makes it throw XDRException.
	 */
	public static final int nMsgID = 305000022;
	public AnsHeader header = new AnsHeader();
	/**
	 * A Vector keeps insertion order and duplicates, so the numbers are written and read back in
	 * list order, repeats included.
	 */
	public Vector<Long> memberNoList = new Vector<Long>();
	/**
	 * Pairs are written in HashMap iteration order, which is unspecified.
	 */
	public HashMap<Long, String> phoneNoMap = new HashMap<Long, String>();
	/**
	 * When true, the 4-byte id is neither counted, written nor checked; both sides must use the
	 * same setting, or all later fields are misread.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			nLength += Serializer.GetLongLength(memberNoList.get(i));
		}
		// The map has its own count prefix, separate from the list's, so the reader knows where
		// the list ends and how many pairs follow.
		nLength += Serializer.GetIntLength(phoneNoMap.size());
		for (Map.Entry<Long, String> entry : phoneNoMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetStringLength(entry.getValue(), "");
		}

		return nLength;
	}

	/**
	 * Differs from GetLength only in using GetStringMaxLength for the phone strings, which is what
	 * lets Save() size its buffer before writing.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			nLength += Serializer.GetLongLength(memberNoList.get(i));
		}
		nLength += Serializer.GetIntLength(phoneNoMap.size());
		for (Map.Entry<Long, String> entry : phoneNoMap.entrySet()) {
			nLength += Serializer.GetLongLength(entry.getKey());
			nLength += Serializer.GetStringMaxLength(entry.getValue(), "");
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetMemberPhoneNoList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			Serializer.SaveLong(dos, memberNoList.get(i));
		}
		// The map must come after the list here and in both Load methods; if the two blocks are
		// swapped in only one place, the reader takes the list's count as the map's count.
		Serializer.SaveInt(dos, phoneNoMap.size());
		for (Map.Entry<Long, String> entry : phoneNoMap.entrySet()) {
			Serializer.SaveLong(dos, entry.getKey());
			Serializer.SaveString(dos, entry.getValue(), "");
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetMemberPhoneNoList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) {
			Serializer.SaveLong(bb, memberNoList.get(i));
		}
		Serializer.SaveInt(bb, phoneNoMap.size());
		for (Map.Entry<Long, String> entry : phoneNoMap.entrySet()) {
			Serializer.SaveLong(bb, entry.getKey());
			Serializer.SaveString(bb, entry.getValue(), "");
		}

		// For example, if the estimate was 200 bytes and 170 were written, a 170-byte copy is
		// returned.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// readInt throws EOFException if the stream ends before four bytes arrive.
		if (false == bSubMessageFlag) {
			if (AnsGetMemberPhoneNoList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetMemberPhoneNoList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNoList.clear();
		int nMemberNoListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nMemberNoListCount; i++) {
			this.memberNoList.add(Serializer.LoadLong(dis));
		}
		// Both collections are cleared before filling, so loading into a reused instance replaces
		// its contents instead of appending; a member number repeated in the map section keeps
		// only its last string.
		this.phoneNoMap.clear();
		int nPhoneNoMapCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nPhoneNoMapCount; i++) {
			long key = Serializer.LoadLong(dis);
			this.phoneNoMap.put(key, Serializer.LoadString(dis, ""));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Rejects negative offsets and any offset at or past the end of the array.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetMemberPhoneNoList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetMemberPhoneNoList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetMemberPhoneNoList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNoList.clear();
		int nMemberNoListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nMemberNoListCount; i++) {
			this.memberNoList.add(Serializer.LoadLong(bb));
		}
		this.phoneNoMap.clear();
		int nPhoneNoMapCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nPhoneNoMapCount; i++) {
			long key = Serializer.LoadLong(bb);
			this.phoneNoMap.put(key, Serializer.LoadString(bb, ""));
		}

		// Returns the number of bytes read from offset, which lets the caller move on to the next
		// message in the same array.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetMemberPhoneNoList.nMsgID;
	}

	public String GetName() {
		return "AnsGetMemberPhoneNoList";
	}
}
