/*
 * Carries a pair of strings, an IdP id followed by its ticket, and converts them to and from the
 * XDR byte layout. The length queries, both writers and both readers handle the two strings in
 * that order. The message id goes in front only when the object is not embedded as a sub-message.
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
 * An IdP id and the auth ticket linked to it; a sub-message of AnsGetIdpAuthTicket and
 * AnsGetGameIdpAuthTicket.
 */
public class IdpAuthTicketItem implements IMessage {

	public static final int nMsgID = 305000038;
	public String idpId;
	public String idpAuthTicket;
	/**
	 * Set by the container before Save or Load; both ends must agree, or the two strings are read
	 * from the wrong offset.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringLength(idpId, "");
		nLength += Serializer.GetStringLength(idpAuthTicket, "");

		return nLength;
	}

	/**
	 * Uses the string maximum estimates, so it can exceed GetLength; Save() relies on it as the
	 * upper bound on the bytes it writes.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringMaxLength(idpId, "");
		nLength += Serializer.GetStringMaxLength(idpAuthTicket, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(IdpAuthTicketItem.nMsgID);
		}

		Serializer.SaveString(dos, idpId, "");
		Serializer.SaveString(dos, idpAuthTicket, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(IdpAuthTicketItem.nMsgID);
		}

		Serializer.SaveString(bb, idpId, "");
		Serializer.SaveString(bb, idpAuthTicket, "");

		// Trims the buffer to the bytes actually written when the maximum estimate was larger than
		// needed.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * The id is checked before the strings, so a wrong id throws with idpId and idpAuthTicket left
	 * as they were.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (IdpAuthTicketItem.nMsgID != dis.readInt())
				throw new XDRException("IdpAuthTicketItem.Load() - Invalid message identifier");
		}

		this.idpId = Serializer.LoadString(dis, "");
		this.idpAuthTicket = Serializer.LoadString(dis, "");
	}

	/**
	 * Returns the bytes consumed from offset: with the flag clear the count includes the leading
	 * 4-byte id, and with it set it covers only the two strings.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"IdpAuthTicketItem.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (IdpAuthTicketItem.nMsgID != bb.getInt()) {
				throw new XDRException(
						"IdpAuthTicketItem.Load() - Invalid message identifier");
			}
		}

		this.idpId = Serializer.LoadString(bb, "");
		this.idpAuthTicket = Serializer.LoadString(bb, "");

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return IdpAuthTicketItem.nMsgID;
	}

	public String GetName() {
		return "IdpAuthTicketItem";
	}
}
