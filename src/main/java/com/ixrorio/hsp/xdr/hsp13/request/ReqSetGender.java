/*
 * Encodes and decodes a request holding a header, a member number and a gender string, using
 * either a stream or a byte array. Every save and load path uses the same field order: an optional
 * 4-byte message id, the nested header, memberNo, then gender. The per-instance sub-message flag
 * decides whether that id is present, so writer and reader must set it the same way before Save or
 * Load.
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

public class ReqSetGender implements IMessage {

	/**
	 * Written first on the wire and compared on load, where any other value makes Load throw.
	 */
	public static final int nMsgID = 64635402;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public String gender;
	/**
	 * True when this message is embedded inside another, in which case no id is counted, written
	 * or read.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(gender, "");

		return nLength;
	}

	/**
	 * Same sum as GetLength except for the string term, which uses the max-length call; Save()
	 * sizes its buffer from this result.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(gender, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetGender.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, gender, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetGender.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, gender, "");

		// The buffer was sized for the maximum, so if fewer bytes were written only the first
		// position() bytes are copied out, and the returned array's length equals the encoded
		// size.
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
			if (ReqSetGender.nMsgID != dis.readInt())
				throw new XDRException("ReqSetGender.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.gender = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Rejects a negative offset or one at or past the end, so an empty array always fails
		// here.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetGender.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetGender.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetGender.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.gender = Serializer.LoadString(bb, "");

		// Returns the bytes consumed rather than the end position: starting at offset 8 and
		// stopping at 40 gives 32.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetGender.nMsgID;
	}

	public String GetName() {
		return "ReqSetGender";
	}
}
