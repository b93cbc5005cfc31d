/*
 * Serializes a ranking-score request: optional message id, header, factor as an int, score as a
 * double, then the extra-data string. GetLength() gives the exact size, and GetMaxLength() gives
 * an upper bound that Save() uses to allocate its array. The stream-based Save and Load write and
 * read the same sequence directly. Both Load overloads assign every field, so after a successful
 * load a reused instance keeps nothing from a previous message.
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
 * Request message that reports the member's score, with its extra data, to a ranking (by its
 * factor) of the header's game. Field order is the wire order; the answer is AnsSetRankingScore.
 */
public class ReqSetRankingScore implements IMessage {

	public static final int nMsgID = 302000001;
	public ReqHeader header = new ReqHeader();
	/**
	 * Written and read before score, so changing their order on only one side would misread both
	 * values.
	 */
	public int factor;
	public double score;
	public String extraData;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(factor);
		nLength += Serializer.GetDoubleLength(score);
		nLength += Serializer.GetStringLength(extraData, "");

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(factor);
		nLength += Serializer.GetDoubleLength(score);
		nLength += Serializer.GetStringMaxLength(extraData, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetRankingScore.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, factor);
		Serializer.SaveDouble(dos, score);
		Serializer.SaveString(dos, extraData, "");
	}

	/**
	 * Allocates from GetMaxLength(). The int and double terms are the same in both length methods,
	 * so only the extra-data string decides how much is trimmed afterwards.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetRankingScore.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, factor);
		Serializer.SaveDouble(bb, score);
		Serializer.SaveString(bb, extraData, "");

		// Trims the trailing unused space when the strings encoded shorter than their maximum.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	/**
	 * When standalone, the stream must start at the message id; as a sub-message, it must start at
	 * the header. readInt throws EOFException if the stream ends before the id.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqSetRankingScore.nMsgID != dis.readInt())
				throw new XDRException("ReqSetRankingScore.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.factor = Serializer.LoadInt(dis);
		this.score = Serializer.LoadDouble(dis);
		this.extraData = Serializer.LoadString(dis, "");
	}

	/**
	 * Reads from the caller's array without copying it, since ByteBuffer.wrap shares it, starting
	 * at offset and returning how many bytes this message used.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetRankingScore.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetRankingScore.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetRankingScore.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.factor = Serializer.LoadInt(bb);
		this.score = Serializer.LoadDouble(bb);
		this.extraData = Serializer.LoadString(bb, "");

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetRankingScore.nMsgID;
	}

	public String GetName() {
		return "ReqSetRankingScore";
	}
}
