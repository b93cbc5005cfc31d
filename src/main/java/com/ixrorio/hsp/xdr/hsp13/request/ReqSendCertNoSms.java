/*
 * Encodes and decodes a request for a certification-number SMS, in stream form and in byte-array
 * form. The field order is identical in every method: optional message ID, header, member number,
 * phone number, telecom, cmail, OS number and OS version. If the counting, writing and reading
 * lists fall out of step, the peer misreads every later field. GetLength gives the exact encoded
 * size. GetMaxLength gives the bound that Save() allocates from before trimming. The sub-message
 * flag decides in all six methods whether the leading ID is present.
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
 * Request that the server send a certification number by SMS to a phone number. The
 * phone number is masked (EncryptUtil) and sent as its decimal string; cmail is an optional
 * e-mail address. Field order is the wire order.
 */
public class ReqSendCertNoSms implements IMessage {

	/**
	 * Compared against the first int on load; a different value makes Load throw before header or
	 * fields change.
	 */
	public static final int nMsgID = 301000002;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public String phoneNo;
	public String telecom;
	public String cmail;
	public int osNo;
	public String osVer;
	/**
	 * When true, the leading ID is skipped in the length sums, in both Save methods and in both
	 * Load checks; the encoded bytes then start with the header.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringLength(phoneNo, "");
		nLength += Serializer.GetStringLength(telecom, "");
		nLength += Serializer.GetStringLength(cmail, "");
		nLength += Serializer.GetIntLength(osNo);
		nLength += Serializer.GetStringLength(osVer, "");

		return nLength;
	}

	/**
	 * Differs from GetLength only in measuring the four strings by their maximum; the header, the
	 * long and the int are counted the same way in both.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetStringMaxLength(phoneNo, "");
		nLength += Serializer.GetStringMaxLength(telecom, "");
		nLength += Serializer.GetStringMaxLength(cmail, "");
		nLength += Serializer.GetIntLength(osNo);
		nLength += Serializer.GetStringMaxLength(osVer, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			// DataOutputStream.writeInt writes the ID as four big-endian bytes, the same layout
			// bb.putInt gives in Save() because a freshly wrapped ByteBuffer is big-endian.
			dos.writeInt(ReqSendCertNoSms.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveString(dos, phoneNo, "");
		Serializer.SaveString(dos, telecom, "");
		Serializer.SaveString(dos, cmail, "");
		Serializer.SaveInt(dos, osNo);
		Serializer.SaveString(dos, osVer, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSendCertNoSms.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveString(bb, phoneNo, "");
		Serializer.SaveString(bb, telecom, "");
		Serializer.SaveString(bb, cmail, "");
		Serializer.SaveInt(bb, osNo);
		Serializer.SaveString(bb, osVer, "");

		// Trims the array when the strings came out shorter than their maximum, returning exactly
		// the bytes written.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// The ID is checked before any field is read, so bytes of another message type fail here
		// while this object's fields keep their old values.
		if (false == bSubMessageFlag) {
			if (ReqSendCertNoSms.nMsgID != dis.readInt())
				throw new XDRException("ReqSendCertNoSms.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.phoneNo = Serializer.LoadString(dis, "");
		this.telecom = Serializer.LoadString(dis, "");
		this.cmail = Serializer.LoadString(dis, "");
		this.osNo = Serializer.LoadInt(dis);
		this.osVer = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Accepts offsets from 0 to buf.length - 1 only; an empty array always fails, since no
		// offset is both at least 0 and below a length of 0.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSendCertNoSms.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSendCertNoSms.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSendCertNoSms.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.phoneNo = Serializer.LoadString(bb, "");
		this.telecom = Serializer.LoadString(bb, "");
		this.cmail = Serializer.LoadString(bb, "");
		this.osNo = Serializer.LoadInt(bb);
		this.osVer = Serializer.LoadString(bb, "");

		// The number of bytes this message occupied from offset; a caller continues reading at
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
		return ReqSendCertNoSms.nMsgID;
	}

	public String GetName() {
		return "ReqSendCertNoSms";
	}
}
