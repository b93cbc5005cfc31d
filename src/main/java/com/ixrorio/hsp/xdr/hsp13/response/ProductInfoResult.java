/*
 * Reads and writes a counted list of product records: an int count, then each ProductInfo through
 * Serializer's message calls, optionally led by an int identifier. The length, Save and Load
 * methods walk the same sequence, so the layout of each element is whatever ProductInfo writes for
 * itself.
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
import java.util.Vector;

/**
 * The products found, a sub-message of AnsPaymentProductInfo: a count and the ProductInfo
 * sub-messages. Field order is the wire order.
 */
public class ProductInfoResult implements IMessage {

	public static final int nMsgID = 306000003;
	/**
	 * Raw Vector whose elements are cast to ProductInfo when sized and saved; both Load methods
	 * clear it and then refill it.
	 */
	public Vector productInfoList = new Vector();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetIntLength(productInfoList.size());
		for (int i = 0; i < productInfoList.size(); i++) {
			nLength += Serializer.GetMessageLength((ProductInfo) productInfoList.elementAt(i));
		}

		return nLength;
	}

	/**
	 * Returns the exact length, so Save() allocates from the same sum as GetLength.
	 */
	public int GetMaxLength() throws XDRException {
		return GetLength();
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ProductInfoResult.nMsgID);
		}

		Serializer.SaveInt(dos, productInfoList.size());
		for (int i = 0; i < productInfoList.size(); i++) {
			Serializer.SaveMessage(dos, (ProductInfo) productInfoList.elementAt(i));
		}
	}

	/**
	 * Writes into an array of GetMaxLength bytes and returns a copy cut to the written bytes
	 * whenever the two differ.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ProductInfoResult.nMsgID);
		}

		Serializer.SaveInt(bb, productInfoList.size());
		for (int i = 0; i < productInfoList.size(); i++) {
			Serializer.SaveMessage(bb, (ProductInfo) productInfoList.elementAt(i));
		}

		// The products are counted at their maximum length, so the bytes written may be fewer.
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
			if (ProductInfoResult.nMsgID != dis.readInt())
				throw new XDRException("ProductInfoResult.Load() - Invalid message identifier");
		}

		// Cleared before the count is read, so a read that fails leaves the list empty or partly
		// filled, never holding the old products.
		productInfoList.clear();
		int productInfoList_size = Serializer.LoadInt(dis);
		for (int i = 0; i < productInfoList_size; i++) {
			// Each entry is a fresh object, so loaded products share no state with ones held
			// earlier.
			ProductInfo productInfo = new ProductInfo();
			Serializer.LoadMessage(dis, productInfo);
			productInfoList.add(productInfo);
		}
	}

	/**
	 * Returns the bytes consumed after offset. A negative offset, or one at or past the end,
	 * throws before any field or the list is touched.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ProductInfoResult.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ProductInfoResult.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ProductInfoResult.Load() - Invalid message identifier");
			}
		}

		productInfoList.clear();
		int productInfoList_size = Serializer.LoadInt(bb);
		for (int i = 0; i < productInfoList_size; i++) {
			ProductInfo productInfo = new ProductInfo();
			Serializer.LoadMessage(bb, productInfo);
			productInfoList.add(productInfo);
		}

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ProductInfoResult.nMsgID;
	}

	public String GetName() {
		return "ProductInfoResult";
	}
}
