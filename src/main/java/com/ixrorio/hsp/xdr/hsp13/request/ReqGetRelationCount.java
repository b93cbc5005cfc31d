/*
 * Encodes and decodes a relation-count request, made of an optional message id, the header, a
 * member number as a long and a relation type as an int. The stream and array paths share that
 * order; Save() sizes its buffer from GetMaxLength, which sums the same fields as GetLength, and
 * Load(byte[], int) returns the bytes it read.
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
 * Request for the number of members in one of the sender's relation lists.
 */
public class ReqGetRelationCount implements IMessage {

	public static final int nMsgID = 305000005;
	public ReqHeader header = new ReqHeader();
	/**
	 * A long, so it takes GetLongLength; relationType after it is an int.
	 */
	public long memberNo;
	/**
	 * Sent as a plain int; the code accepts any value and leaves its meaning to the receiver.
	 */
	public int relationType;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(relationType);

		return nLength;
	}

	/**
	 * Same sum as GetLength, since no field here varies in size.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(relationType);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetRelationCount.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, relationType);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetRelationCount.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, relationType);

		// Because both sizes match, this branch copies only when the written position differs from
		// the allocation.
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
			// Reads four id bytes first; any other value throws before header, memberNo or
			// relationType change.
			if (ReqGetRelationCount.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRelationCount.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.relationType = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Offsets outside the buffer throw, e.g. a buffer of length 10 with offset 10 or -1.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRelationCount.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRelationCount.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRelationCount.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.relationType = Serializer.LoadInt(bb);

		// The consumed byte count lets a caller continue after this message in a larger buffer.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRelationCount.nMsgID;
	}

	public String GetName() {
		return "ReqGetRelationCount";
	}
}
