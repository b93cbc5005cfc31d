/*
 * Serializes and parses the reply that carries a response header followed by a product lookup
 * result, to and from a stream or a byte array. Unless the sub-message flag is set, an int
 * identifier comes first. Every length, save and load step walks the same order (identifier,
 * header, productInfoResult), and a reader must use that order. Both fields are created with the
 * object, and Load fills them in place.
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
 * Response message to ReqPaymentProductInfo: the common response header, then the products found.
 * Field order is the wire order.
 */
public class AnsPaymentProductInfo implements IMessage {

	public static final int nMsgID = 306000002;
	public AnsHeader header = new AnsHeader();
	public ProductInfoResult productInfoResult = new ProductInfoResult();
	/**
	 * When true, the identifier is neither counted, written nor checked, so a parent message can
	 * embed this one.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetMessageLength(productInfoResult);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		// Delegates to GetLength, so the array that Save() allocates has the size Serializer
		// reports for the current field values.
		return GetLength();
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsPaymentProductInfo.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveMessage(dos, productInfoResult);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsPaymentProductInfo.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveMessage(bb, productInfoResult);

		// The products are counted at their maximum length, so the bytes written may be fewer.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Reads the identifier first. A different value throws before header or productInfoResult is
	 * touched, and a stream that ends early makes readInt throw EOFException.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AnsPaymentProductInfo.nMsgID != dis.readInt())
				throw new XDRException("AnsPaymentProductInfo.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		Serializer.LoadMessage(dis, productInfoResult);
	}

	/**
	 * Rejects a negative offset or one at or past the end. It then reads from offset and returns
	 * the number of bytes consumed; with an offset of 0 and a final position of 48, it returns 48.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsPaymentProductInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsPaymentProductInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsPaymentProductInfo.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		// productInfoResult can only be read after header, because nothing in the bytes marks
		// where it starts.
		Serializer.LoadMessage(bb, productInfoResult);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsPaymentProductInfo.nMsgID;
	}

	public String GetName() {
		return "AnsPaymentProductInfo";
	}
}
