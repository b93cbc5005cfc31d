/*
 * Packs an item description, six strings followed by an integer quantity, into bytes and unpacks
 * it. GetLength and GetMaxLength differ only in how each string is sized. Save() allocates the
 * maximum and trims the result to what it wrote. The stream and array variants share one field
 * sequence, preceded by the message id when the item stands alone rather than embedded.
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
 * An item a product gives, a sub-message of ProductInfo: its id and name, its type ("COIN" for
 * coin), how long it lasts ("Single" for one use), its description and information, and how many.
 * Field order is the wire order.
 */
public class ItemInfo implements IMessage {

	/**
	 * Identifies this message type; it is written and checked only while bSubMessageFlag is false.
	 */
	public static final int nMsgID = 306000005;
	public String itemId;
	public String itemName;
	public String itemType;
	public String itemEverlastingType;
	public String itemDescription;
	public String itemInformation;
	public int itemQuantity;
	/**
	 * Must be set the same way when saving and loading, since it alone decides whether the 4-byte
	 * id is present.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringLength(itemId, "");
		nLength += Serializer.GetStringLength(itemName, "");
		nLength += Serializer.GetStringLength(itemType, "");
		nLength += Serializer.GetStringLength(itemEverlastingType, "");
		nLength += Serializer.GetStringLength(itemDescription, "");
		nLength += Serializer.GetStringLength(itemInformation, "");
		nLength += Serializer.GetIntLength(itemQuantity);

		return nLength;
	}

	/**
	 * Each of the six strings adds its own maximum estimate, and the sum is the size Save()
	 * allocates before trimming.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetStringMaxLength(itemId, "");
		nLength += Serializer.GetStringMaxLength(itemName, "");
		nLength += Serializer.GetStringMaxLength(itemType, "");
		nLength += Serializer.GetStringMaxLength(itemEverlastingType, "");
		nLength += Serializer.GetStringMaxLength(itemDescription, "");
		nLength += Serializer.GetStringMaxLength(itemInformation, "");
		nLength += Serializer.GetIntLength(itemQuantity);

		return nLength;
	}

	/**
	 * The quantity is written last, after all six strings, so a reader cannot reach it without
	 * decoding every string first.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ItemInfo.nMsgID);
		}

		Serializer.SaveString(dos, itemId, "");
		Serializer.SaveString(dos, itemName, "");
		Serializer.SaveString(dos, itemType, "");
		Serializer.SaveString(dos, itemEverlastingType, "");
		Serializer.SaveString(dos, itemDescription, "");
		Serializer.SaveString(dos, itemInformation, "");
		Serializer.SaveInt(dos, itemQuantity);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ItemInfo.nMsgID);
		}

		Serializer.SaveString(bb, itemId, "");
		Serializer.SaveString(bb, itemName, "");
		Serializer.SaveString(bb, itemType, "");
		Serializer.SaveString(bb, itemEverlastingType, "");
		Serializer.SaveString(bb, itemDescription, "");
		Serializer.SaveString(bb, itemInformation, "");
		Serializer.SaveInt(bb, itemQuantity);

		// For example, an estimate of 200 bytes with 150 written returns a new 150-byte array; an
		// exact fit returns b itself without copying.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * Overwrites all seven fields in sequence; if the stream ends partway, the earlier fields
	 * already hold new values while the later ones keep their old ones.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ItemInfo.nMsgID != dis.readInt())
				throw new XDRException("ItemInfo.Load() - Invalid message identifier");
		}

		this.itemId = Serializer.LoadString(dis, "");
		this.itemName = Serializer.LoadString(dis, "");
		this.itemType = Serializer.LoadString(dis, "");
		this.itemEverlastingType = Serializer.LoadString(dis, "");
		this.itemDescription = Serializer.LoadString(dis, "");
		this.itemInformation = Serializer.LoadString(dis, "");
		this.itemQuantity = Serializer.LoadInt(dis);
	}

	/**
	 * Rejects an offset outside [0, buf.length) before reading, then returns the consumed byte
	 * count. For example, reading from offset 8 until the position reaches 120 returns 112.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ItemInfo.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ItemInfo.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ItemInfo.Load() - Invalid message identifier");
			}
		}

		this.itemId = Serializer.LoadString(bb, "");
		this.itemName = Serializer.LoadString(bb, "");
		this.itemType = Serializer.LoadString(bb, "");
		this.itemEverlastingType = Serializer.LoadString(bb, "");
		this.itemDescription = Serializer.LoadString(bb, "");
		this.itemInformation = Serializer.LoadString(bb, "");
		this.itemQuantity = Serializer.LoadInt(bb);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ItemInfo.nMsgID;
	}

	public String GetName() {
		return "ItemInfo";
	}
}
