/*
 * Encodes an answer of just an AnsHeader, preceded by an int identifier unless the answer is
 * nested. GetLength and GetMaxLength return the same value, Save() writes into a buffer of that
 * size, and Load(byte[], int) reads at a caller-given offset and returns the length consumed. The
 * flag must match on both sides for the bytes to line up.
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
 * Answer to ReqSetIdpAuthTicket: the header alone.
 */
public class AnsSetIdpAuthTicket implements IMessage {

	/**
	 * The identifier this class writes and expects; messages carrying another value are rejected
	 * by both Load methods.
	 */
	public static final int nMsgID = 305000031;
	public AnsHeader header = new AnsHeader();
	private boolean bSubMessageFlag = false;

	/**
	 * The header is measured by Serializer, and the identifier adds its int length only in the
	 * standalone form.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);

		return nLength;
	}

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
			dos.writeInt(AnsSetIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
	}

	/**
	 * The ByteBuffer advances as it writes, and its final position is the real size of the output,
	 * which decides whether a trimmed copy is returned.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsSetIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Reads from the caller's stream without closing it; on a mismatch, 4 bytes have already been
	 * consumed.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AnsSetIdpAuthTicket.nMsgID != dis.readInt())
				throw new XDRException("AnsSetIdpAuthTicket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// A negative offset or one at or beyond buf.length throws before any read, so the buffer
		// position is never set out of range.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsSetIdpAuthTicket.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsSetIdpAuthTicket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsSetIdpAuthTicket.Load() - Invalid message identifier");
			}
		}

		// The header starts right after the identifier, or at offset itself when the flag is true.
		Serializer.LoadMessage(bb, header);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsSetIdpAuthTicket.nMsgID;
	}

	public String GetName() {
		return "AnsSetIdpAuthTicket";
	}
}
