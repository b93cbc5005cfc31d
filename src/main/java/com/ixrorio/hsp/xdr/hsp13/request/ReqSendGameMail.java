/*
 * Serializes and deserializes a game-mail request as: optional message ID, header, receiver member
 * number, content type int, then the content string. The two length methods, two Save methods and
 * two Load methods all list these fields in the same order. Save() allocates from GetMaxLength and
 * returns the written prefix. Load(byte[], int) reports the bytes consumed, so a caller can step
 * past this message.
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
 * Request message that sends a game mail from the header's member to another member.
 */
public class ReqSendGameMail implements IMessage {

	public static final int nMsgID = 303000035;
	public ReqHeader header = new ReqHeader();
	public long receiverMemberNo;
	public int contentType;
	public String content;
	/**
	 * When true, the message ID is left out of the size, the output and the load check, so the
	 * bytes begin with the header.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(contentType);
		nLength += Serializer.GetStringLength(content, "");

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(receiverMemberNo);
		nLength += Serializer.GetIntLength(contentType);
		// The content string is the only field measured by its maximum, so it alone can make
		// GetMaxLength exceed GetLength.
		nLength += Serializer.GetStringMaxLength(content, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSendGameMail.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, receiverMemberNo);
		Serializer.SaveInt(dos, contentType);
		Serializer.SaveString(dos, content, "");
	}

	public byte[] Save() throws IOException, XDRException {
		// Allocated at the upper bound before writing, so the ByteBuffer has room for every field.
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSendGameMail.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, receiverMemberNo);
		Serializer.SaveInt(bb, contentType);
		Serializer.SaveString(bb, content, "");

		// Example: a bound of 120 with 95 bytes written returns a new 95-byte array; a full buffer
		// is returned as is.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// A leading int that is not this message's ID throws before the header is read.
		if (false == bSubMessageFlag) {
			if (ReqSendGameMail.nMsgID != dis.readInt())
				throw new XDRException("ReqSendGameMail.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.receiverMemberNo = Serializer.LoadLong(dis);
		this.contentType = Serializer.LoadInt(dis);
		this.content = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// A negative offset or one at or past the end of buf throws before any read.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSendGameMail.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSendGameMail.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSendGameMail.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.receiverMemberNo = Serializer.LoadLong(bb);
		this.contentType = Serializer.LoadInt(bb);
		this.content = Serializer.LoadString(bb, "");

		// Returns the bytes read from offset, including the ID when the flag is off.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSendGameMail.nMsgID;
	}

	public String GetName() {
		return "ReqSendGameMail";
	}
}
