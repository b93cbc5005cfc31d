/*
 * Encodes and decodes a request holding a header, a long member number and an int certificationNo.
 * Both Save forms and both Load forms use the same order: an optional int id, the header,
 * memberNo, certificationNo. The private sub-message flag decides whether the id is included and
 * must match on both ends.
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

public class ReqSetPhoneNo implements IMessage {

	/**
	 * Expected as the first int of a standalone encoding; Load rejects any other value.
	 */
	public static final int nMsgID = 19813322;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public int certificationNo;
	/**
	 * When set, the id is skipped so the message can be nested in another.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(certificationNo);

		return nLength;
	}

	/**
	 * Has no string fields, so it adds the same terms as GetLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(certificationNo);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetPhoneNo.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		// certificationNo is written last, so it must also be read last in both Load methods.
		Serializer.SaveInt(dos, certificationNo);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetPhoneNo.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, certificationNo);

		// Copies out only the written bytes whenever the final position falls short of the
		// precomputed size.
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
			// Rejects a stream whose leading int is another message's id before any field is read.
			if (ReqSetPhoneNo.nMsgID != dis.readInt())
				throw new XDRException(
						"ReqSetPhoneNo.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.certificationNo = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// The offset must lie inside the array; an empty array fails this check.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetPhoneNo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetPhoneNo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetPhoneNo.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.certificationNo = Serializer.LoadInt(bb);

		// Bytes consumed from offset onward, used by the caller to advance through a buffer.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetPhoneNo.nMsgID;
	}

	public String GetName() {
		return "ReqSetPhoneNo";
	}
}
