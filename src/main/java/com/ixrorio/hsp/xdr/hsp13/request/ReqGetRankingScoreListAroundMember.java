/*
 * Serializes a ranking-score request centred on one member into bytes and back. Every path uses
 * the same sequence: optional message id, header, game number, factor, period, the previous flag
 * as a boolean, member number as a long, then count and iteration as ints. The sizes are fixed, so
 * GetLength gives the exact buffer Save() fills; Load(byte[], int) reads from a given offset and
 * returns the bytes consumed.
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
 * Request message for count scores of a ranking's period, current or previous, around a member's
 * grade: page iteration 0 holds the member, other pages are counted from it. Field order is the wire
 * order; the answer is AnsGetRankingScoreListAroundMember.
 */
public class ReqGetRankingScoreListAroundMember implements IMessage {

	public static final int nMsgID = 302000010;
	public ReqHeader header = new ReqHeader();
	public int gameNo;
	public int factor;
	public int period;
	/**
	 * Sits between period and memberNo on the wire and is the one boolean in the layout.
	 */
	public boolean previous;
	/**
	 * Sent as a long, so its size comes from GetLongLength rather than the int size used by its
	 * neighbours.
	 */
	public long memberNo;
	public int count;
	/**
	 * Sent unchecked, so negative pages or a count of zero go out as given.
	 */
	public int iteration;
	private boolean bSubMessageFlag = false;

	/**
	 * Adds each field's Serializer size; the sum does not depend on order, but Save and Load must
	 * keep one shared order.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(factor);
		nLength += Serializer.GetIntLength(period);
		nLength += Serializer.GetBooleanLength(previous);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(count);
		nLength += Serializer.GetIntLength(iteration);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		// No strings, so the maximum is the exact length.
		return GetLength();
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetRankingScoreListAroundMember.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveInt(dos, factor);
		Serializer.SaveInt(dos, period);
		// The boolean goes through Serializer, not DataOutputStream directly, so its encoded size
		// follows GetBooleanLength.
		Serializer.SaveBoolean(dos, previous);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, count);
		Serializer.SaveInt(dos, iteration);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetRankingScoreListAroundMember.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, factor);
		Serializer.SaveInt(bb, period);
		Serializer.SaveBoolean(bb, previous);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, count);
		Serializer.SaveInt(bb, iteration);

		// Returned untrimmed: GetMaxLength is GetLength, so the array ends where the last int was
		// written.
		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListAroundMember.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRankingScoreListAroundMember.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.gameNo = Serializer.LoadInt(dis);
		this.factor = Serializer.LoadInt(dis);
		// Reads must follow the write sequence exactly; reading memberNo before previous would
		// shift every later field.
		this.period = Serializer.LoadInt(dis);
		this.previous = Serializer.LoadBoolean(dis);
		this.memberNo = Serializer.LoadLong(dis);
		this.count = Serializer.LoadInt(dis);
		this.iteration = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRankingScoreListAroundMember.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListAroundMember.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRankingScoreListAroundMember.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNo = Serializer.LoadInt(bb);
		this.factor = Serializer.LoadInt(bb);
		this.period = Serializer.LoadInt(bb);
		this.previous = Serializer.LoadBoolean(bb);
		this.memberNo = Serializer.LoadLong(bb);
		this.count = Serializer.LoadInt(bb);
		this.iteration = Serializer.LoadInt(bb);

		// Example: a message starting at offset 4 that ends at position 60 returns 56.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRankingScoreListAroundMember.nMsgID;
	}

	public String GetName() {
		return "ReqGetRankingScoreListAroundMember";
	}
}
