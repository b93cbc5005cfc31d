/*
 * Wraps a request holding a header and one boolean, notice, and converts it to and from bytes in
 * the order id, header, boolean. Each length, save and load method follows that order, and all of
 * them skip the id when the sub-message flag is set. A nested copy is therefore read back
 * correctly only by an object with the same flag.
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
 * Request message for the number of unread messages the header's member received: notices (sent by
 * an admin) when notice is set, other messages otherwise. The answer is AnsGetNewMsg.
 */
public class ReqGetNewMsg implements IMessage {

	public static final int nMsgID = 303000054;
	public ReqHeader header = new ReqHeader();
	/**
	 * Sent through SaveBoolean and read through LoadBoolean, so its encoded size is whatever
	 * GetBooleanLength reports.
	 */
	public boolean notice;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetBooleanLength(notice);

		return nLength;
	}

	/**
	 * Computed the same way as GetLength, since the header and a boolean are the only fields.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetBooleanLength(notice);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetNewMsg.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveBoolean(dos, notice);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetNewMsg.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveBoolean(bb, notice);

		// Returns a copy cut to the written length if the Serializer wrote fewer bytes than were
		// reserved.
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
			// A wrong id stops the load with XDRException, and header and notice keep their
			// earlier values.
			if (ReqGetNewMsg.nMsgID != dis.readInt())
				throw new XDRException("ReqGetNewMsg.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.notice = Serializer.LoadBoolean(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetNewMsg.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetNewMsg.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetNewMsg.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.notice = Serializer.LoadBoolean(bb);

		// Length read from offset, covering the id when present, the header and the boolean.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetNewMsg.nMsgID;
	}

	public String GetName() {
		return "ReqGetNewMsg";
	}
}
