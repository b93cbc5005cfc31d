/*
 * Reads and writes a request made of a header and one member number, after an optional message id.
 * The stream and array versions of Save and Load run the same steps in the same order. The
 * sub-message flag decides for all of them whether the id step happens.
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
 * Request for the member's own profile: the request header and the member number.
 * Field order is the wire order.
 */
public class ReqGetMyProfile implements IMessage {

	public static final int nMsgID = 301000001;
	public ReqHeader header = new ReqHeader();
	/**
	 * Sent as one long after the header, with no check on its value.
	 */
	public long memberNo;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		// The id goes first, and only for a top-level message; a nested one starts directly with
		// the header.
		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetMyProfile.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetMyProfile.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);

		// When the written length equals the reserved length, the backing array itself is returned
		// with no copy.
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
			// A stream holding another message's id fails here, after its four id bytes have
			// already been read from the stream.
			if (ReqGetMyProfile.nMsgID != dis.readInt())
				throw new XDRException("ReqGetMyProfile.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// offset must point inside buf; a value equal to buf.length is rejected even though no
		// bytes would follow it.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetMyProfile.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetMyProfile.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetMyProfile.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);

		// Bytes read from offset, including the id when the flag is false.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetMyProfile.nMsgID;
	}

	public String GetName() {
		return "ReqGetMyProfile";
	}
}
