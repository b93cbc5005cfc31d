/*
 * Serializes an answer made of an AnsHeader followed by one int, age, and reads it back. Every
 * method keeps the same wire order: the optional identifier, then the header, then age. The stream
 * and byte-array paths produce the same bytes, and the sub-message flag drops the identifier when
 * the answer is nested.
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
 * Answer to ReqSetBirthDate: the header and the age the server computed from the birth
 * date.
 */
public class AnsSetBirthDate implements IMessage {

	public static final int nMsgID = 301000007;
	public AnsHeader header = new AnsHeader();
	/**
	 * Written right after the header and read back from the same place; this class stores whatever
	 * value it is given, with no range check.
	 */
	public int age;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		// The int's length is added after the header's, matching the write order in both Save
		// methods.
		nLength += Serializer.GetIntLength(age);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(age);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsSetBirthDate.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, age);
	}

	/**
	 * Reserves GetMaxLength bytes, writes the fields in order, then cuts the array down to the
	 * bytes actually written if the two differ.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsSetBirthDate.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		// Must stay after the header write, because Load reads the header first; swapping the two
		// would misread both fields.
		Serializer.SaveInt(bb, age);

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
			if (AnsSetBirthDate.nMsgID != dis.readInt())
				throw new XDRException("AnsSetBirthDate.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Replaces the previous age only when the identifier check and the header load succeed,
		// since an exception leaves the method before this point.
		this.age = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsSetBirthDate.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsSetBirthDate.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsSetBirthDate.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.age = Serializer.LoadInt(bb);

		// The count covers the identifier, the header and age together, measured from offset.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsSetBirthDate.nMsgID;
	}

	public String GetName() {
		return "AnsSetBirthDate";
	}
}
