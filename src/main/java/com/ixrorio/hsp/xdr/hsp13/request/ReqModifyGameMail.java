/*
 * Encodes and decodes a request that edits a game mail: a ReqHeader, then mailNo, contentType and
 * the content string. The Save and Load overloads for streams and byte arrays all use this order.
 * The int message ID leads the data only when the private sub-message flag is false. Because
 * content varies in length, GetMaxLength and GetLength can differ, and Save() trims its result to
 * what was actually written.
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
 * Request message that changes the content of a game mail the header's member sent.
 */
public class ReqModifyGameMail implements IMessage {

	/**
	 * Leading int of a standalone message, checked by both Load overloads; any other value throws
	 * XDRException.
	 */
	public static final int nMsgID = 303000037;
	/**
	 * Constructed up front and filled in place by Load, never replaced.
	 */
	public ReqHeader header = new ReqHeader();
	public long mailNo;
	public int contentType;
	/**
	 * The only variable-width field. It comes last, so its size affects the total length but no
	 * other field's position.
	 */
	public String content;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(mailNo);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringLength(content, "");

		return nLength;
	}

	/**
	 * Swaps GetLength's string term for the Serializer's maximum, giving the size Save() allocates
	 * before trimming.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(mailNo);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringMaxLength(content, "");

		return nLength;
	}

	/**
	 * The stream is left open and unflushed for the caller.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqModifyGameMail.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, mailNo);
		Serializer.SaveInt(dos, contentType);
		Serializer.SaveString(dos, content, "");
	}

	/**
	 * Allocates GetMaxLength bytes, writes, then trims. For example, 120 allocated and 70 written
	 * returns a 70-byte copy.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqModifyGameMail.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, mailNo);
		Serializer.SaveInt(bb, contentType);
		Serializer.SaveString(bb, content, "");

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// With a wrong leading int nothing else is read and the fields keep their old values.
		if (false == bSubMessageFlag) {
			if (ReqModifyGameMail.nMsgID != dis.readInt())
				throw new XDRException("ReqModifyGameMail.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.mailNo = Serializer.LoadLong(dis);
		this.contentType = Serializer.LoadInt(dis);
		this.content = Serializer.LoadString(dis, "");
	}

	/**
	 * Rejects an offset below zero or at or beyond the array end before reading from it.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqModifyGameMail.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqModifyGameMail.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqModifyGameMail.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.mailNo = Serializer.LoadLong(bb);
		this.contentType = Serializer.LoadInt(bb);
		this.content = Serializer.LoadString(bb, "");

		// Returns bytes consumed from the start, e.g. 50 for a start of 10 and an end position of
		// 60.
		return bb.position() - offset;
	}

	/**
	 * Set this before computing lengths, saving or loading, since each of them branches on it.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqModifyGameMail.nMsgID;
	}

	public String GetName() {
		return "ReqModifyGameMail";
	}
}
