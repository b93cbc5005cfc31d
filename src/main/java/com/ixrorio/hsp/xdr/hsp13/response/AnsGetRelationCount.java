/*
 * Encodes and decodes a relation count reply as an optional message id, an AnsHeader and one int.
 * GetLength and GetMaxLength add up the same parts, and the byte-array Save sizes its buffer from
 * the latter. Both Load methods check the id, fill the header in place and then assign count.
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
 * Answer to ReqGetRelationCount: the header and the count.
 */
public class AnsGetRelationCount implements IMessage {

	/**
	 * Written first and checked on load, unless the sub-message flag is set.
	 */
	public static final int nMsgID = 305000006;
	/**
	 * Created with the instance and filled in place by Load, never replaced.
	 */
	public AnsHeader header = new AnsHeader();
	/**
	 * Stays 0 until set by hand or by Load.
	 */
	public int count;
	private boolean bSubMessageFlag = false;

	/**
	 * Sums the optional id, the header and the count in save order.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	/**
	 * Repeats GetLength's sum, so a new field must be added to both or Save() will size its buffer
	 * wrongly.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetRelationCount.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, count);
	}

	/**
	 * Writes id, header and count in the order both Load methods read them.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetRelationCount.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, count);

		// Copies out only the written prefix. A 12-byte buffer with 8 bytes written gives back 8
		// bytes.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * The readInt inside the comparison consumes four bytes even when the id turns out wrong.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AnsGetRelationCount.nMsgID != dis.readInt())
				throw new XDRException("AnsGetRelationCount.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.count = Serializer.LoadInt(dis);
	}

	/**
	 * Offsets below 0 or at or past buf.length throw, so an empty buffer is always refused.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetRelationCount.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetRelationCount.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetRelationCount.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.count = Serializer.LoadInt(bb);

		// Returns how many bytes this message took, counted from offset.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetRelationCount.nMsgID;
	}

	public String GetName() {
		return "AnsGetRelationCount";
	}
}
