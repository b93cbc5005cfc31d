/*
 * Encodes and decodes one request as a fixed sequence: a 4-byte message id unless the instance is
 * a sub-message, then the header sub-message, then the achievement id string. The two length
 * methods size the output, and Save() fills a buffer of the maximum size and trims it. The two
 * Load overloads read the same sequence back from a stream or from an array at an offset. Writer
 * and reader must use the same sub-message flag, since it alone decides whether the id is present.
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
 * Request message that marks an achievement of the header's game achieved for the header's member.
 */
public class ReqSetAchievement implements IMessage {

	/**
	 * Written first on the wire and checked first on load; a mismatch makes both Load overloads
	 * throw before any field is read.
	 */
	public static final int nMsgID = 303000004;
	public ReqHeader header = new ReqHeader();
	public String achievementId;
	/**
	 * When true, the id is neither counted, written nor expected, so an enclosing message must
	 * supply its own framing.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringLength(achievementId, "");

		return nLength;
	}

	/**
	 * Differs from GetLength only in asking for the string's maximum encoded size, which Save()
	 * uses to allocate a buffer that cannot be too small.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringMaxLength(achievementId, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetAchievement.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveString(dos, achievementId, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetAchievement.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveString(bb, achievementId, "");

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
			if (ReqSetAchievement.nMsgID != dis.readInt())
				throw new XDRException("ReqSetAchievement.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.achievementId = Serializer.LoadString(dis, "");
	}

	/**
	 * Returns the number of bytes consumed so a caller can step to the next message in the same
	 * array. For example, starting at offset 10 and ending at position 42 gives 32.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetAchievement.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetAchievement.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetAchievement.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.achievementId = Serializer.LoadString(bb, "");

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetAchievement.nMsgID;
	}

	public String GetName() {
		return "ReqSetAchievement";
	}
}
