/*
 * Encodes and decodes a fixed-size ranking request: optional message id, header, game number and
 * factor, in that order on every path. Because no field varies in count, GetMaxLength defers to
 * GetLength and Save() returns its array without trimming.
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
 * Request message for one ranking of a game, by its factor. Field order is the wire order; the
 * answer is AnsGetRanking.
 */
public class ReqGetRanking implements IMessage {

	public static final int nMsgID = 302000004;
	public ReqHeader header = new ReqHeader();
	/**
	 * Sent as an int right after the header, before factor; swapping the two save or load lines
	 * would swap their meaning on the wire.
	 */
	public int gameNo;
	public int factor;
	private boolean bSubMessageFlag = false;

	/**
	 * Sizes come from Serializer per field; with the sub-message flag set the id's size is left
	 * out, shortening the message by that much.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(factor);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		// No strings, so the maximum is the exact length.
		return GetLength();
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetRanking.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveInt(dos, factor);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			// ByteBuffer.putInt fills the first four bytes with the id, then Serializer continues
			// at the buffer's position.
			bb.putInt(ReqGetRanking.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, factor);

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			// The id is checked before the header, so a different message type fails without
			// overwriting header fields.
			if (ReqGetRanking.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRanking.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.gameNo = Serializer.LoadInt(dis);
		this.factor = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRanking.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRanking.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRanking.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNo = Serializer.LoadInt(bb);
		this.factor = Serializer.LoadInt(bb);

		// The returned length lets a caller parse the next message from offset plus this value.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRanking.nMsgID;
	}

	public String GetName() {
		return "ReqGetRanking";
	}
}
