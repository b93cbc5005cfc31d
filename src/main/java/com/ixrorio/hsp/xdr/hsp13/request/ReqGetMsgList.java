/*
 * Holds a message-list query made of a header, a long message number and an int direction-and-size
 * value, and turns it into bytes and back. Both Save methods put the optional id first, then the
 * header, msgNo and forward. Both Load methods read in that order: the stream version from the
 * stream's current place, the array version from a given offset.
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
 * Request message for the header member's messages, sent or received, from message number msgNo:
 * at most forward of them numbered msgNo or later, oldest first, or when forward is negative at
 * most -forward numbered msgNo or earlier, newest first.
 */
public class ReqGetMsgList implements IMessage {

	public static final int nMsgID = 303000051;
	public ReqHeader header = new ReqHeader();
	public long msgNo;
	/**
	 * Written as a plain int; its sign and size pass through unchanged, and no value is checked
	 * here.
	 */
	public int forward;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(msgNo);
		nLength += Serializer.GetIntLength(forward);

		return nLength;
	}

	/**
	 * Apart from the header, no field here varies in size, so this sums the same terms as
	 * GetLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(msgNo);
		nLength += Serializer.GetIntLength(forward);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetMsgList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, msgNo);
		Serializer.SaveInt(dos, forward);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetMsgList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, msgNo);
		Serializer.SaveInt(bb, forward);

		// Copies the written prefix into a shorter array when the writes stopped short of the
		// reserved length.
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
			// If the first int is another message's id, the load stops with an XDRException before
			// any field is touched.
			if (ReqGetMsgList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetMsgList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.msgNo = Serializer.LoadLong(dis);
		this.forward = Serializer.LoadInt(dis);
	}

	/**
	 * Reads into this object's fields. It overwrites msgNo and forward and passes the existing
	 * header to the Serializer to load into.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetMsgList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetMsgList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetMsgList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.msgNo = Serializer.LoadLong(bb);
		this.forward = Serializer.LoadInt(bb);

		// Gives the number of bytes read; for example, starting at offset 0 and ending at position
		// 20 returns 20.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetMsgList.nMsgID;
	}

	public String GetName() {
		return "ReqGetMsgList";
	}
}
