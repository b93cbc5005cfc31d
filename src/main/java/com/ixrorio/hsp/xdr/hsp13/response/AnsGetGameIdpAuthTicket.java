/*
 * Turns a reply of an AnsHeader plus a counted list of IdpAuthTicketItem sub-messages into bytes
 * and rebuilds it. Both Save forms write, in this order, the message ID unless the sub-message
 * flag is set, the header, the item count and each item. Both Load forms read in the same order
 * and check the ID when the flag is off. GetMaxLength sizes the array that Save() fills, and the
 * array is trimmed afterwards if fewer bytes were used.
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
 * Answer to ReqGetGameIdpAuthTicket: the header, then the count and the IdpAuthTicketItem
 * sub-messages (none when no ticket is linked).
 */
public class AnsGetGameIdpAuthTicket implements IMessage {

	/**
	 * Leads the encoding as a big-endian int on both the stream path and the array path; a reader
	 * with the flag off compares it and throws on any other value.
	 */
	public static final int nMsgID = 305000037;
	public AnsHeader header = new AnsHeader();
	public Vector<IdpAuthTicketItem> idpAuthTicketItemList = new Vector<IdpAuthTicketItem>();
	/**
	 * Set by the caller, through SetSubMessageFlag, before a Save or Load; it must match on both
	 * sides, otherwise the reader takes the header's first bytes for an ID or the reverse.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(idpAuthTicketItemList.size());
		for (int i = 0; i < idpAuthTicketItemList.size(); i++) {
			nLength += Serializer.GetMessageLength(idpAuthTicketItemList.get(i));
		}

		return nLength;
	}

	/**
	 * Adds the same terms as GetLength, in the same order as the writes, so the reserved array has
	 * room for every part Save() puts down.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(idpAuthTicketItemList.size());
		for (int i = 0; i < idpAuthTicketItemList.size(); i++) {
			nLength += Serializer.GetMessageLength(idpAuthTicketItemList.get(i));
		}

		return nLength;
	}

	/**
	 * Wraps the caller's stream without flushing or closing it, so the caller still owns output
	 * and must flush any buffering underneath.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, idpAuthTicketItemList.size());
		for (int i = 0; i < idpAuthTicketItemList.size(); i++) {
			Serializer.SaveMessage(dos, idpAuthTicketItemList.get(i));
		}
	}

	/**
	 * Fills a buffer whose size comes from GetMaxLength; the ID, header, count and items go in
	 * exactly as on the stream path.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetGameIdpAuthTicket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, idpAuthTicketItemList.size());
		for (int i = 0; i < idpAuthTicketItemList.size(); i++) {
			Serializer.SaveMessage(bb, idpAuthTicketItemList.get(i));
		}

		// A shorter write leaves unused bytes at the end, so only bb.position() bytes are copied
		// out; when everything was used, the array itself is returned.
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
			if (AnsGetGameIdpAuthTicket.nMsgID != dis.readInt())
				throw new XDRException("AnsGetGameIdpAuthTicket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Empties the list before filling it, so calling Load again on the same object replaces
		// the items rather than appending to them.
		this.idpAuthTicketItemList.clear();
		int nIdpAuthTicketItemListCount = Serializer.LoadInt(dis);
		// Each item is a fresh object read in full before the next one; with a count of 3, three
		// items are read one after another and added in wire order.
		for (int i = 0; i < nIdpAuthTicketItemListCount; i++) {
			IdpAuthTicketItem item = new IdpAuthTicketItem();
			Serializer.LoadMessage(dis, item);
			this.idpAuthTicketItemList.add(item);
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Fails early on a negative offset or on one that does not point inside buf; a one-byte
		// array accepts only offset 0.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetGameIdpAuthTicket.Load() - Invalid value of offset");
		}

		// The cast to Buffer makes the position call resolve to Buffer.position(int), whose
		// signature is the same on every Java version.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetGameIdpAuthTicket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetGameIdpAuthTicket.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.idpAuthTicketItemList.clear();
		int nIdpAuthTicketItemListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nIdpAuthTicketItemListCount; i++) {
			IdpAuthTicketItem item = new IdpAuthTicketItem();
			Serializer.LoadMessage(bb, item);
			this.idpAuthTicketItemList.add(item);
		}

		// Gives the length of this message within buf; for example, offset 4 and a final position
		// of 36 return 32.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetGameIdpAuthTicket.nMsgID;
	}

	public String GetName() {
		return "AnsGetGameIdpAuthTicket";
	}
}
