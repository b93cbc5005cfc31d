/*
 * Serializes a request of header, game number, member number and three strings (IdP code, IdP id,
 * auth ticket), preceded by a 4-byte message id unless used as a sub-message. GetMaxLength()
 * bounds the string sizes so Save() can write into one pre-sized array and trim it, while the
 * stream forms write and read the same sequence directly. Unlike ReqSetGameUserData, gameNo comes
 * before memberNo here, and any reader must match that order.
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
 * Request that links an IdP id and auth ticket to the member in one game (the Facebook game
 * app).
 */
public class ReqSetGameIdpAuthTicket implements IMessage {

	/**
	 * Compared with the first int read by either Load overload. Any other value throws
	 * XDRException before the header or any field is assigned, leaving the instance as it was.
	 */
	public static final int nMsgID = 305000032;
	public ReqHeader header = new ReqHeader();
	public int gameNo;
	public long memberNo;
	public String idpCode;
	public String idpId;
	public String idpAuthTicket;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(idpCode, "");
		nLength += Serializer.GetStringLength(idpId, "");
		nLength += Serializer.GetStringLength(idpAuthTicket, "");

		return nLength;
	}

	/**
	 * Adds the maximum encoded size of each of the three strings, so a longer ticket raises this
	 * bound and the size of the array Save() allocates.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(idpCode, "");
		nLength += Serializer.GetStringMaxLength(idpId, "");
		nLength += Serializer.GetStringMaxLength(idpAuthTicket, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, idpCode, "");
		Serializer.SaveString(dos, idpId, "");
		Serializer.SaveString(dos, idpAuthTicket, "");
	}

	/**
	 * Both Save forms must emit identical bytes. The wrapped ByteBuffer is big-endian by default,
	 * as DataOutputStream is, so the id and the numbers come out the same.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, idpCode, "");
		Serializer.SaveString(bb, idpId, "");
		Serializer.SaveString(bb, idpAuthTicket, "");

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Wraps input without closing it. The three strings are read in the order idpCode, idpId,
	 * idpAuthTicket, the same order both Save forms write them.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqSetGameIdpAuthTicket.nMsgID != dis.readInt())
				throw new XDRException("ReqSetGameIdpAuthTicket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.gameNo = Serializer.LoadInt(dis);
		this.memberNo = Serializer.LoadLong(dis);
		this.idpCode = Serializer.LoadString(dis, "");
		this.idpId = Serializer.LoadString(dis, "");
		this.idpAuthTicket = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetGameIdpAuthTicket.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetGameIdpAuthTicket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetGameIdpAuthTicket.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNo = Serializer.LoadInt(bb);
		this.memberNo = Serializer.LoadLong(bb);
		this.idpCode = Serializer.LoadString(bb, "");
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
		return ReqSetGameIdpAuthTicket.nMsgID;
	}

	public String GetName() {
		return "ReqSetGameIdpAuthTicket";
	}
}
