/*
 * Holds a response made of a header and a list of MsgInfo sub-messages, and converts it to and
 * from bytes through the XDR Serializer. Each MsgInfo is sized, saved and loaded by the
 * Serializer's message calls, so its own layout is defined in that class. Save writes, and Load
 * reads, the optional message id, the header, the item count and then each item in list order.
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
 * Response message with the messages a ReqGetMsgList asked for.
 */
public class AnsGetMsgList implements IMessage {

	public static final int nMsgID = 303000052;
	public AnsHeader header = new AnsHeader();
	/**
	 * Items keep their list order on the wire, and Load builds a new MsgInfo for each entry
	 * instead of reusing earlier objects.
	 */
	public Vector<MsgInfo> msgList = new Vector<MsgInfo>();
	/**
	 * When true, the 4-byte id is skipped in size, save and load; both sides must use the same
	 * setting.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(msgList.size());
		for (MsgInfo item : msgList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	/**
	 * Computes the same sum as GetLength, since both take each item's size from GetMessageLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(msgList.size());
		for (MsgInfo item : msgList) {
			nLength += Serializer.GetMessageLength(item);
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetMsgList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, msgList.size());
		for (MsgInfo item : msgList) {
			Serializer.SaveMessage(dos, item);
		}
	}

	/**
	 * Allocates exactly GetMaxLength bytes; the wrapped buffer cannot grow if the writes need
	 * more.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetMsgList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, msgList.size());
		for (MsgInfo item : msgList) {
			Serializer.SaveMessage(bb, item);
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
			if (AnsGetMsgList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetMsgList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// The list is cleared before reading so a reused instance holds only the loaded items; a
		// count of zero or less leaves it empty.
		msgList.clear();
		int msgListSize = Serializer.LoadInt(dis);
		for (int i = 0; i < msgListSize; i++) {
			MsgInfo item = new MsgInfo();
			Serializer.LoadMessage(dis, item);
			msgList.add(item);
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// An offset at or past the end of the array, or a negative one, is rejected before any
		// read.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetMsgList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetMsgList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetMsgList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		msgList.clear();
		int msgListSize = Serializer.LoadInt(bb);
		for (int i = 0; i < msgListSize; i++) {
			MsgInfo item = new MsgInfo();
			Serializer.LoadMessage(bb, item);
			msgList.add(item);
		}

		// Returns the number of bytes consumed from offset, so the caller can continue with the
		// next message.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetMsgList.nMsgID;
	}

	public String GetName() {
		return "AnsGetMsgList";
	}
}
