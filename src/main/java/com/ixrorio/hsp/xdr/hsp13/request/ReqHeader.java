/*
 * Encodes and decodes the header that the request messages in this package embed. The data is
 * memberNo, sessionId and gameNo, optionally preceded by the int message ID. Both Save overloads
 * write that sequence and both Load overloads read it back. When this header is nested inside
 * another request, the sub-message flag decides whether the ID appears.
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
 * Common request header, sent as a sub-message at the start of every request: the member, the
 * session and the game. Field order is the wire order.
 */
public class ReqHeader implements IMessage {

	/**
	 * Leading int checked on load when the header stands alone; a mismatch raises XDRException
	 * before any field is read.
	 */
	public static final int nMsgID = 85124026;
	public long memberNo;
	/**
	 * Written between memberNo and gameNo; changing this field's type would change the size every
	 * embedding request computes for the header.
	 */
	public long sessionId;
	public int gameNo;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetLongLength(sessionId);
		nLength += Serializer.GetIntLength(gameNo);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		// No strings, so the maximum is the exact length.
		return GetLength();
	}

	/**
	 * The caller keeps the stream, which is left open and unflushed.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqHeader.nMsgID);
		}

		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveLong(dos, sessionId);
		Serializer.SaveInt(dos, gameNo);
	}

	/**
	 * Unlike the requests that embed it, this has no trim step. It returns the whole array,
	 * relying on GetMaxLength matching what the three writes produce.
	 */
	public byte[] Save() throws IOException, XDRException {
		byte[] b = new byte[GetMaxLength()];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqHeader.nMsgID);
		}

		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveLong(bb, sessionId);
		Serializer.SaveInt(bb, gameNo);

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqHeader.nMsgID != dis.readInt())
				throw new XDRException("ReqHeader.Load() - Invalid message identifier");
		}

		this.memberNo = Serializer.LoadLong(dis);
		this.sessionId = Serializer.LoadLong(dis);
		this.gameNo = Serializer.LoadInt(dis);
	}

	/**
	 * Rejects an offset below zero or at or past the array end, then reads from that position.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqHeader.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqHeader.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqHeader.Load() - Invalid message identifier");
			}
		}

		this.memberNo = Serializer.LoadLong(bb);
		this.sessionId = Serializer.LoadLong(bb);
		this.gameNo = Serializer.LoadInt(bb);

		// Returns the bytes consumed from the start offset, for example 24 when starting at 4 and
		// ending at 28.
		return bb.position() - offset;
	}

	/**
	 * Flip this before length or Save or Load calls; all of them read it to decide on the ID
	 * prefix.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqHeader.nMsgID;
	}

	public String GetName() {
		return "ReqHeader";
	}
}
