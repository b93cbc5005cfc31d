/*
 * Serializes a profile entry made of an IdP code, an IdP id and an expose flag, and restores it
 * from a stream or an array. The two strings come before the boolean on the wire. Every size, save
 * and load method lists the fields in that order, so a change must be made in all six. An id
 * precedes them unless the sub-message flag is set.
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
 * A member's id at an IdP and whether it is shown to others; a sub-message of
 * AnsGetDetailedProfile.
 */
public class IdpInfo implements IMessage {

	public static final int nMsgID = 301000021;
	public String idpCode;
	public String idpId;
	public boolean expose;
	/**
	 * Not part of the payload: it only decides whether the id is written and expected, and it
	 * stays as set across Save and Load calls.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringLength(idpCode, "");
		nLength += Serializer.GetStringLength(idpId, "");
		nLength += Serializer.GetBooleanLength(expose);

		return nLength;
	}

	/**
	 * Only the strings use a maximum estimate; the boolean contributes the same amount as in
	 * GetLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringMaxLength(idpCode, "");
		nLength += Serializer.GetStringMaxLength(idpId, "");
		nLength += Serializer.GetBooleanLength(expose);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(IdpInfo.nMsgID);
		}

		Serializer.SaveString(dos, idpCode, "");
		Serializer.SaveString(dos, idpId, "");
		Serializer.SaveBoolean(dos, expose);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(IdpInfo.nMsgID);
		}

		Serializer.SaveString(bb, idpCode, "");
		Serializer.SaveString(bb, idpId, "");
		Serializer.SaveBoolean(bb, expose);

		// A shorter copy is returned when the strings wrote less than estimated, so callers get
		// exactly the written bytes and no trailing unused space.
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
			if (IdpInfo.nMsgID != dis.readInt())
				throw new XDRException("IdpInfo.Load() - Invalid message identifier");
		}

		this.idpCode = Serializer.LoadString(dis, "");
		this.idpId = Serializer.LoadString(dis, "");
		this.expose = Serializer.LoadBoolean(dis);
	}

	/**
	 * The offset must lie in [0, buf.length); for example, a 50-byte buffer accepts 0 through 49,
	 * and the returned count tells how far this entry reached.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"IdpInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (IdpInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"IdpInfo.Load() - Invalid message identifier");
			}
		}

		this.idpCode = Serializer.LoadString(bb, "");
		this.idpId = Serializer.LoadString(bb, "");
		this.expose = Serializer.LoadBoolean(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return IdpInfo.nMsgID;
	}

	public String GetName() {
		return "IdpInfo";
	}
}
