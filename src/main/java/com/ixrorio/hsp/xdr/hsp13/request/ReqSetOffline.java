/*
 * Encodes and decodes a request whose only payload is its header, preceded by an int message id
 * unless the sub-message flag is set. Length, save and load all follow that two-part layout, so
 * the encoded size is the header's size plus 4 bytes when the id is written.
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

public class ReqSetOffline implements IMessage {

	public static final int nMsgID = 125478970;
	public ReqHeader header = new ReqHeader();
	/**
	 * When true, the header alone is written and read.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);

		return nLength;
	}

	/**
	 * Uses the same terms as GetLength, because the header is the only field.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetOffline.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetOffline.nMsgID);
		}

		Serializer.SaveMessage(bb, header);

		// Trims the array when the header wrote fewer bytes than GetMaxLength reported.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// Checks the id before loading the header, so a wrong id leaves the header unchanged.
		if (false == bSubMessageFlag) {
			if (ReqSetOffline.nMsgID != dis.readInt())
				throw new XDRException("ReqSetOffline.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// A negative offset, or one at or past buf.length, is refused.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetOffline.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetOffline.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetOffline.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);

		// Number of bytes read starting at offset: the header's size, plus 4 when the id was read.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetOffline.nMsgID;
	}

	public String GetName() {
		return "ReqSetOffline";
	}
}
