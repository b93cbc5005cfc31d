/*
 * Reads and writes one product record in a fixed field order. It can write to an OutputStream or
 * to a byte array sized for the purpose, and read from a stream or from a byte array at an offset.
 * The two length methods, the two Save methods and the two Load methods walk the same sequence:
 * five strings, a double, two longs, an item count, then each ItemInfo through Serializer's
 * message calls. A field reordered in one of the six and not the others misaligns every later
 * field. The private flag decides whether an int message identifier leads the fields, and it is
 * read each time one of these methods runs.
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
 * A product of a store, a sub-message of ProductInfoResult: its id, name, description and
 * information, its price in its currency, the period it is sold in (epoch milliseconds), then a
 * count and the ItemInfo sub-messages of the items it gives. Field order is the wire order.
 */
public class ProductInfo implements IMessage {

	/**
	 * Written as the first int when the record stands alone, and compared with the first int read
	 * by both Load methods.
	 */
	public static final int nMsgID = 306000004;
	public String productId;
	public String productName;
	public String productDescription;
	public String productInformation;
	public String currency;
	public double price;
	public long validStartDate;
	public long validEndDate;
	/**
	 * Raw Vector: each element is cast to ItemInfo when sized or saved, so an element of any other
	 * type fails there with a ClassCastException.
	 */
	public Vector itemInfoList = new Vector();
	/**
	 * False by default, so a standalone object carries its identifier. A parent that nests this
	 * record sets it true, and then the identifier is neither counted, written nor expected.
	 */
	private boolean bSubMessageFlag = false;

	/**
	 * Sums each field's encoded size from Serializer in wire order, with strings at their current
	 * length.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringLength(productId, "");
		nLength += Serializer.GetStringLength(productName, "");
		nLength += Serializer.GetStringLength(productDescription, "");
		nLength += Serializer.GetStringLength(productInformation, "");
		nLength += Serializer.GetStringLength(currency, "");
		nLength += Serializer.GetDoubleLength(price);
		nLength += Serializer.GetLongLength(validStartDate);
		nLength += Serializer.GetLongLength(validEndDate);
		nLength += Serializer.GetIntLength(itemInfoList.size());
		for (int i = 0; i < itemInfoList.size(); i++) {
			nLength += Serializer.GetMessageLength((ItemInfo) itemInfoList.elementAt(i));
		}

		return nLength;
	}

	/**
	 * Matches GetLength except that the five strings are counted at Serializer's maximum for them.
	 * Save() uses this bound to allocate its buffer.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringMaxLength(productId, "");
		nLength += Serializer.GetStringMaxLength(productName, "");
		nLength += Serializer.GetStringMaxLength(productDescription, "");
		nLength += Serializer.GetStringMaxLength(productInformation, "");
		nLength += Serializer.GetStringMaxLength(currency, "");
		nLength += Serializer.GetDoubleLength(price);
		nLength += Serializer.GetLongLength(validStartDate);
		nLength += Serializer.GetLongLength(validEndDate);
		nLength += Serializer.GetIntLength(itemInfoList.size());
		for (int i = 0; i < itemInfoList.size(); i++) {
			nLength += Serializer.GetMessageLength((ItemInfo) itemInfoList.elementAt(i));
		}

		return nLength;
	}

	/**
	 * The stream is wrapped but not closed, so the caller keeps ownership of it.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ProductInfo.nMsgID);
		}

		Serializer.SaveString(dos, productId, "");
		Serializer.SaveString(dos, productName, "");
		Serializer.SaveString(dos, productDescription, "");
		Serializer.SaveString(dos, productInformation, "");
		Serializer.SaveString(dos, currency, "");
		Serializer.SaveDouble(dos, price);
		Serializer.SaveLong(dos, validStartDate);
		Serializer.SaveLong(dos, validEndDate);
		// The count goes ahead of the items so that Load knows how many ItemInfo records to read
		// back.
		Serializer.SaveInt(dos, itemInfoList.size());
		for (int i = 0; i < itemInfoList.size(); i++) {
			Serializer.SaveMessage(dos, (ItemInfo) itemInfoList.elementAt(i));
		}
	}

	/**
	 * Fills a buffer of GetMaxLength bytes and returns only what was written. If the bound is 120
	 * and the fields take 75, a 75-byte copy comes back; if they fill it exactly, the buffer
	 * itself is returned.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ProductInfo.nMsgID);
		}

		Serializer.SaveString(bb, productId, "");
		Serializer.SaveString(bb, productName, "");
		Serializer.SaveString(bb, productDescription, "");
		Serializer.SaveString(bb, productInformation, "");
		Serializer.SaveString(bb, currency, "");
		Serializer.SaveDouble(bb, price);
		Serializer.SaveLong(bb, validStartDate);
		Serializer.SaveLong(bb, validEndDate);
		Serializer.SaveInt(bb, itemInfoList.size());
		for (int i = 0; i < itemInfoList.size(); i++) {
			Serializer.SaveMessage(bb, (ItemInfo) itemInfoList.elementAt(i));
		}

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Reads in the exact Save order. If a read fails partway, fields already assigned keep their
	 * new values and the rest keep their old ones.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ProductInfo.nMsgID != dis.readInt())
				throw new XDRException("ProductInfo.Load() - Invalid message identifier");
		}

		this.productId = Serializer.LoadString(dis, "");
		this.productName = Serializer.LoadString(dis, "");
		this.productDescription = Serializer.LoadString(dis, "");
		this.productInformation = Serializer.LoadString(dis, "");
		this.currency = Serializer.LoadString(dis, "");
		this.price = Serializer.LoadDouble(dis);
		this.validStartDate = Serializer.LoadLong(dis);
		this.validEndDate = Serializer.LoadLong(dis);
		// Clearing first means a reused object ends with only the loaded items instead of
		// appending them to old ones.
		itemInfoList.clear();
		int itemInfoList_size = Serializer.LoadInt(dis);
		for (int i = 0; i < itemInfoList_size; i++) {
			ItemInfo itemInfo = new ItemInfo();
			Serializer.LoadMessage(dis, itemInfo);
			itemInfoList.add(itemInfo);
		}
	}

	/**
	 * Reads from buf at offset and returns the bytes consumed, so a caller can step to the next
	 * record. Starting at 10 and ending at position 58 returns 48.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Offsets outside the array are rejected, so an empty array always throws here.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ProductInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ProductInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ProductInfo.Load() - Invalid message identifier");
			}
		}

		this.productId = Serializer.LoadString(bb, "");
		this.productName = Serializer.LoadString(bb, "");
		this.productDescription = Serializer.LoadString(bb, "");
		this.productInformation = Serializer.LoadString(bb, "");
		this.currency = Serializer.LoadString(bb, "");
		this.price = Serializer.LoadDouble(bb);
		this.validStartDate = Serializer.LoadLong(bb);
		this.validEndDate = Serializer.LoadLong(bb);
		itemInfoList.clear();
		int itemInfoList_size = Serializer.LoadInt(bb);
		for (int i = 0; i < itemInfoList_size; i++) {
			ItemInfo itemInfo = new ItemInfo();
			Serializer.LoadMessage(bb, itemInfo);
			itemInfoList.add(itemInfo);
		}

		return bb.position() - offset;
	}

	/**
	 * Only affects calls made after it, since each method checks the flag when it runs.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ProductInfo.nMsgID;
	}

	public String GetName() {
		return "ProductInfo";
	}
}
