/*
 * Serializes a reply made of a response header and a MsgInfo record, and parses it back from a
 * stream or a byte array. The private flag decides whether an int identifier precedes both fields,
 * and the length, save and load methods check that flag in the same way. Because reads follow the
 * write order, bytes saved with the flag set must also be loaded with it set.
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
 * Response message with the message that was sent.
 */
public class AnsSendMsg implements IMessage {

	public static final int nMsgID = 303000056;
	public AnsHeader header = new AnsHeader();
	/**
	 * Filled in place by Load, after header.
	 */
	public MsgInfo msg = new MsgInfo();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetMessageLength(msg);

		return nLength;
	}

	/**
	 * Same computation as GetLength. Save() needs a buffer at least this large for the identifier,
	 * header and msg.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetMessageLength(msg);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsSendMsg.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveMessage(dos, msg);
	}

	/**
	 * If the writes stop short of nMaxLength, only the written prefix is copied out; an exact fit
	 * returns b with no copy.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsSendMsg.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveMessage(bb, msg);

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * A stream that holds a different identifier fails here before header or msg changes.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AnsSendMsg.nMsgID != dis.readInt())
				throw new XDRException("AnsSendMsg.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		Serializer.LoadMessage(dis, msg);
	}

	/**
	 * Returns the bytes consumed. For example, an offset of 0 and a final position of 20 return
	 * 20, so the next data starts at index 20.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsSendMsg.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsSendMsg.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsSendMsg.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		Serializer.LoadMessage(bb, msg);

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsSendMsg.nMsgID;
	}

	public String GetName() {
		return "AnsSendMsg";
	}
}
