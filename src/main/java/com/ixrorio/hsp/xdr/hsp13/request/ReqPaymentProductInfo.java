/*
 * Encodes and decodes a product-info request carrying a store ID, a game number and a language
 * string after the common header. One Save and one Load work on Java streams and another pair on
 * byte arrays, all in the same field order. When the private sub-message flag is false, an int
 * message ID leads the data and must match on load. With two variable-length strings, GetLength
 * gives the exact size for the current values. GetMaxLength gives the size Save() allocates before
 * trimming.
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
 * Request message for the products of a store and game, in a language, after the common request
 * header. Field order is the wire order.
 */
public class ReqPaymentProductInfo implements IMessage {

	/**
	 * Written first by a standalone Save and compared by both Load overloads, which throw
	 * XDRException on mismatch.
	 */
	public static final int nMsgID = 306000001;
	/**
	 * Allocated with the object; Load updates it in place through the Serializer.
	 */
	public ReqHeader header = new ReqHeader();
	public String storeId;
	/**
	 * Sits between the two strings on the wire and is separate from header.gameNo, with nothing
	 * here keeping them equal.
	 */
	public int gameNo;
	public String language;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringLength(storeId, "");
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringLength(language, "");

		return nLength;
	}

	/**
	 * Uses the Serializer's maximum for both strings, so the result can exceed GetLength; Save()
	 * allocates exactly this much.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringMaxLength(storeId, "");
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringMaxLength(language, "");

		return nLength;
	}

	/**
	 * Writes directly to the caller's stream and leaves it open.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqPaymentProductInfo.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveString(dos, storeId, "");
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveString(dos, language, "");
	}

	/**
	 * Strings must not change between computing GetMaxLength and the writes, or the buffer size no
	 * longer matches what is written.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqPaymentProductInfo.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveString(bb, storeId, "");
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveString(bb, language, "");

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			// For example, 150 allocated and 90 written returns a new 90-byte array.
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// A wrong leading int throws before the header or any string is read.
		if (false == bSubMessageFlag) {
			if (ReqPaymentProductInfo.nMsgID != dis.readInt())
				throw new XDRException("ReqPaymentProductInfo.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.storeId = Serializer.LoadString(dis, "");
		this.gameNo = Serializer.LoadInt(dis);
		this.language = Serializer.LoadString(dis, "");
	}

	/**
	 * Offsets below zero or not below the array length are refused before the buffer is
	 * positioned.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqPaymentProductInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqPaymentProductInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqPaymentProductInfo.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.storeId = Serializer.LoadString(bb, "");
		this.gameNo = Serializer.LoadInt(bb);
		this.language = Serializer.LoadString(bb, "");

		// Returns bytes consumed, e.g. start 0 and end position 90 returns 90.
		return bb.position() - offset;
	}

	/**
	 * Every length, Save and Load method checks this flag, so set it before calling them.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqPaymentProductInfo.nMsgID;
	}

	public String GetName() {
		return "ReqPaymentProductInfo";
	}
}
