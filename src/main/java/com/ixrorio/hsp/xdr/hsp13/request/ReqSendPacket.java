/*
 * Encodes and decodes a send-packet request whose payload is a counted list of bytes. On the wire
 * it is an optional message ID, the header, the receiver member number, the packet tag, then an
 * int count followed by one byte entry per element. Save and Load exist in stream and ByteBuffer
 * forms, and the count is always written just before the elements it describes. Because no field
 * has a separate maximum, GetLength and GetMaxLength sum the same terms.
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
import java.util.Vector;

/**
 * Request message that sends a packet (a tag the game defines and the contents) from the header's
 * member to another member, who gets it as an AnsServerPushPacket.
 */
public class ReqSendPacket implements IMessage {

	public static final int nMsgID = 303000057;
	public ReqHeader header = new ReqHeader();
	public long receiverMemberNo;
	public int packetTag;
	/**
	 * Held as boxed Byte values; the count written on the wire is contents.size() at the moment of
	 * saving.
	 */
	public Vector<Byte> contents = new Vector<Byte>();
	/**
	 * When true, the message ID is not counted, written or checked, so the bytes begin with the
	 * header.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(packetTag);
		// Counts the int length prefix before the elements, matching the SaveInt of
		// contents.size() in both Save methods.
		nLength += Serializer.GetIntLength(contents.size());
		for (Byte item : contents) {
			nLength += Serializer.GetByteLength(item);
		}

		return nLength;
	}

	/**
	 * Sums the same terms as GetLength, because every field here has a single fixed measure with
	 * no separate maximum.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(packetTag);
		nLength += Serializer.GetIntLength(contents.size());
		for (Byte item : contents) {
			nLength += Serializer.GetByteLength(item);
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSendPacket.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, receiverMemberNo);
		Serializer.SaveInt(dos, packetTag);
		// The count goes before the bytes so Load knows how many elements to read; for 3 contents
		// it writes 3 and then three byte entries.
		Serializer.SaveInt(dos, contents.size());
		for (Byte item : contents) {
			Serializer.SaveByte(dos, item);
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSendPacket.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, receiverMemberNo);
		Serializer.SaveInt(bb, packetTag);
		Serializer.SaveInt(bb, contents.size());
		for (Byte item : contents) {
			Serializer.SaveByte(bb, item);
		}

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
			if (ReqSendPacket.nMsgID != dis.readInt())
				throw new XDRException("ReqSendPacket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.receiverMemberNo = Serializer.LoadLong(dis);
		this.packetTag = Serializer.LoadInt(dis);
		// Cleared first, so loading into a reused object replaces the earlier bytes instead of
		// appending to them.
		contents.clear();
		// A count of 0 or below reads no elements; otherwise elements are appended in wire order.
		int contentsSize = Serializer.LoadInt(dis);
		for (int i = 0; i < contentsSize; i++) {
			contents.add(Serializer.LoadByte(dis));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSendPacket.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSendPacket.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSendPacket.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.receiverMemberNo = Serializer.LoadLong(bb);
		this.packetTag = Serializer.LoadInt(bb);
		// Cleared before reading for the same reason as in the stream Load.
		contents.clear();
		int contentsSize = Serializer.LoadInt(bb);
		for (int i = 0; i < contentsSize; i++) {
			contents.add(Serializer.LoadByte(bb));
		}

		// Bytes consumed, including the count and every element read.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSendPacket.nMsgID;
	}

	public String GetName() {
		return "ReqSendPacket";
	}
}
