/*
 * Converts a request made of a header, a member number and three strings, idpCode, idpId and
 * idpAuthTicket, to and from bytes. Both Save overloads and both Load overloads walk the fields in
 * one fixed order: the optional int id, the header, memberNo, then the three strings in
 * declaration order. If one method is reordered and the others are not, decoding breaks, because
 * nothing on the wire labels the fields. GetMaxLength fixes the size of the array that Save()
 * fills, and GetSubMessageFlag tells an enclosing message whether the id is included.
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

public class ReqSetIdpAuthTicket implements IMessage {

	public static final int nMsgID = 60248650;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public String idpCode;
	public String idpId;
	public String idpAuthTicket;
	/**
	 * When set, the leading id is left out of the length sums, the output and the input, which is
	 * what an embedded message needs.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(idpCode, "");
		nLength += Serializer.GetStringLength(idpId, "");
		nLength += Serializer.GetStringLength(idpAuthTicket, "");

		return nLength;
	}

	/**
	 * Upper-bound counterpart of GetLength: the three string terms use the max-length call and the
	 * other terms are the same.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(idpCode, "");
		nLength += Serializer.GetStringMaxLength(idpId, "");
		nLength += Serializer.GetStringMaxLength(idpAuthTicket, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, idpCode, "");
		Serializer.SaveString(dos, idpId, "");
		Serializer.SaveString(dos, idpAuthTicket, "");
	}

	/**
	 * Fills an array of GetMaxLength bytes through a ByteBuffer and trims it afterwards if less
	 * was used.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, idpCode, "");
		Serializer.SaveString(bb, idpId, "");
		Serializer.SaveString(bb, idpAuthTicket, "");

		// Copies out only the bytes actually written when the string encodings came out shorter
		// than their maximum.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// A stream that starts with another message's id is refused before any field is read, so
		// header and strings stay untouched.
		if (false == bSubMessageFlag) {
			if (ReqSetIdpAuthTicket.nMsgID != dis.readInt())
				throw new XDRException(
						"ReqSetIdpAuthTicket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.idpCode = Serializer.LoadString(dis, "");
		this.idpId = Serializer.LoadString(dis, "");
		this.idpAuthTicket = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Offsets below zero or not inside the array are refused up front, before the buffer is
		// positioned.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetIdpAuthTicket.Load() - Invalid value of offset");
		}

		// Wrapping the whole array and then moving the position keeps the bytes before offset out
		// of the read while leaving them in place.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetIdpAuthTicket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetIdpAuthTicket.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.idpCode = Serializer.LoadString(bb, "");
		this.idpId = Serializer.LoadString(bb, "");
		this.idpAuthTicket = Serializer.LoadString(bb, "");

		// Gives the caller the span just decoded, so the next message in the same array begins at
		// offset plus this value.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetIdpAuthTicket.nMsgID;
	}

	public String GetName() {
		return "ReqSetIdpAuthTicket";
	}
}
