/*
 * Serializes a request carrying the header, a member number and an allow flag, in that order,
 * after an optional 4-byte message id. The length methods, both Save overloads and both Load
 * overloads all walk the same sequence, so adding or reordering a field means changing all six the
 * same way. With no string fields, GetLength and GetMaxLength sum the same terms.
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

/**
 * Request that sets whether the member allows the use of the address book. Field order
 * is the wire order.
 */
public class ReqSetAllowedPhoneBook implements IMessage {

	public static final int nMsgID = 301000004;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public boolean allow;
	/**
	 * Must match between the sending and receiving side: if one writes the id and the other does
	 * not expect it, every following field is read four bytes off.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetBooleanLength(allow);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetBooleanLength(allow);

		return nLength;
	}

	/**
	 * Writes straight through a DataOutputStream wrapper that is neither flushed nor closed here,
	 * so the caller keeps ownership of output.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetAllowedPhoneBook.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveBoolean(dos, allow);
	}

	/**
	 * Allocates exactly GetMaxLength() bytes. A ByteBuffer from wrap is big-endian by default,
	 * matching DataOutputStream, so both Save forms produce the same bytes for the id.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetAllowedPhoneBook.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveBoolean(bb, allow);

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
			if (ReqSetAllowedPhoneBook.nMsgID != dis.readInt())
				throw new XDRException("ReqSetAllowedPhoneBook.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.allow = Serializer.LoadBoolean(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Rejects a negative offset and one at or past the end of the array, so an empty array
		// always fails here rather than inside the buffer reads.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetAllowedPhoneBook.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetAllowedPhoneBook.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetAllowedPhoneBook.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.allow = Serializer.LoadBoolean(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetAllowedPhoneBook.nMsgID;
	}

	public String GetName() {
		return "ReqSetAllowedPhoneBook";
	}
}
