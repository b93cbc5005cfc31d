/*
 * Serializes and deserializes a request holding a header, a member number and two strings, idpCode
 * and idpId. Every method follows one layout: an optional int message id, the header, memberNo,
 * idpCode, idpId. The private sub-message flag switches the id on or off in all of them at once,
 * and GetMaxLength provides the buffer size that the array form of Save fills and then trims.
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

public class ReqSetIdpId implements IMessage {

	/**
	 * Leads each standalone encoding and must match on load, or the read is rejected with an
	 * XDRException.
	 */
	public static final int nMsgID = 254114698;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public String idpCode;
	public String idpId;
	/**
	 * Defaults to false, so a new instance writes and expects the id until SetSubMessageFlag(true)
	 * is called.
	 */
	private boolean bSubMessageFlag = false;

	/**
	 * Exact encoded size for the current field values; it includes the 4-byte id only when the
	 * flag is false.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(idpCode, "");
		nLength += Serializer.GetStringLength(idpId, "");

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(idpCode, "");
		nLength += Serializer.GetStringMaxLength(idpId, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetIdpId.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, idpCode, "");
		Serializer.SaveString(dos, idpId, "");
	}

	/**
	 * Writes into a fixed array sized by GetMaxLength rather than a growing stream, so the
	 * trimming step below keeps the result exact.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetIdpId.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, idpCode, "");
		Serializer.SaveString(bb, idpId, "");

		// Example: if the maximum is 100 bytes but only 70 were written, a new 70-byte array
		// holding those bytes is returned instead.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// Reads the leading int only when this is a standalone message, since an embedded one
		// begins directly with its header.
		if (false == bSubMessageFlag) {
			if (ReqSetIdpId.nMsgID != dis.readInt())
				throw new XDRException(
						"ReqSetIdpId.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.idpCode = Serializer.LoadString(dis, "");
		this.idpId = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Guards the position call below: an offset equal to buf.length, or a negative one, never
		// reaches the buffer.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetIdpId.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetIdpId.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetIdpId.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.idpCode = Serializer.LoadString(bb, "");
		this.idpId = Serializer.LoadString(bb, "");

		// Bytes consumed from offset onward, with the id included when it was read.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetIdpId.nMsgID;
	}

	public String GetName() {
		return "ReqSetIdpId";
	}
}
