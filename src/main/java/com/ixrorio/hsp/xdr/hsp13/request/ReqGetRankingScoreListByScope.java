/*
 * Converts a paged ranking-score request between objects and bytes. All paths use one order:
 * optional message id, header, game number, factor, period, previous as a boolean, scope, the
 * member list as a count then longs, then count and iteration. The member list sits in the middle,
 * so its length shifts where count and iteration fall, and GetLength sums its count and elements
 * so Save() can allocate exactly.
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
 * Request message for a page of a ranking's scores in one period, current or previous: the
 * members of the scope code, or, when memberNoList is not empty, those members. count scores are
 * asked from page iteration (from 0). Field order is the wire order; the answer is
 * AnsGetRankingScoreListByScope.
 */
public class ReqGetRankingScoreListByScope implements IMessage {

	public static final int nMsgID = 302000008;
	public ReqHeader header = new ReqHeader();
	public int gameNo;
	public int factor;
	public int period;
	/**
	 * Sits between period and scope; it is the only field sized by GetBooleanLength.
	 */
	public boolean previous;
	public int scope;
	/**
	 * May be empty; an empty list still writes a zero count, after which count and iteration
	 * follow directly.
	 */
	public Vector<Long> memberNoList = new Vector<Long>();
	/**
	 * A separate int from the member list's size, written after the list elements.
	 */
	public int count;
	public int iteration;
	private boolean bSubMessageFlag = false;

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
		nLength += Serializer.GetIntLength(scope);
		nLength += Serializer.GetIntLength(memberNoList.size());
		// Example: three members add one int size for the count and three long sizes.
		for (int i = 0; i < memberNoList.size(); i++) nLength += Serializer.GetLongLength(memberNoList.get(i));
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
			dos.writeInt(ReqGetRankingScoreListByScope.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveInt(dos, factor);
		Serializer.SaveInt(dos, period);
		Serializer.SaveBoolean(dos, previous);
		Serializer.SaveInt(dos, scope);
		// The size is written before the elements so Load knows how many longs to read before
		// count and iteration.
		Serializer.SaveInt(dos, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) Serializer.SaveLong(dos, memberNoList.get(i));
		Serializer.SaveInt(dos, count);
		Serializer.SaveInt(dos, iteration);
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetRankingScoreListByScope.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, factor);
		Serializer.SaveInt(bb, period);
		Serializer.SaveBoolean(bb, previous);
		Serializer.SaveInt(bb, scope);
		Serializer.SaveInt(bb, memberNoList.size());
		for (int i = 0; i < memberNoList.size(); i++) Serializer.SaveLong(bb, memberNoList.get(i));
		Serializer.SaveInt(bb, count);
		Serializer.SaveInt(bb, iteration);

		// Returned whole: the buffer was sized from the same fields just written.
		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListByScope.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRankingScoreListByScope.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.gameNo = Serializer.LoadInt(dis);
		this.factor = Serializer.LoadInt(dis);
		this.period = Serializer.LoadInt(dis);
		this.previous = Serializer.LoadBoolean(dis);
		this.scope = Serializer.LoadInt(dis);
		// Cleared before reading so earlier members do not survive a reload.
		memberNoList.clear();
		int memberNoList_size = Serializer.LoadInt(dis);
		for (int i = 0; i < memberNoList_size; i++) memberNoList.add(Serializer.LoadLong(dis));
		this.count = Serializer.LoadInt(dis);
		this.iteration = Serializer.LoadInt(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Throws for an offset below 0 or at or past buf.length, before any id or header byte is
		// read.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRankingScoreListByScope.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListByScope.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRankingScoreListByScope.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.gameNo = Serializer.LoadInt(bb);
		this.factor = Serializer.LoadInt(bb);
		this.period = Serializer.LoadInt(bb);
		this.previous = Serializer.LoadBoolean(bb);
		this.scope = Serializer.LoadInt(bb);
		memberNoList.clear();
		int memberNoList_size = Serializer.LoadInt(bb);
		for (int i = 0; i < memberNoList_size; i++) memberNoList.add(Serializer.LoadLong(bb));
		this.count = Serializer.LoadInt(bb);
		this.iteration = Serializer.LoadInt(bb);

		// The result is the message length from offset, which varies with the member list: each
		// extra member adds one long size.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRankingScoreListByScope.nMsgID;
	}

	public String GetName() {
		return "ReqGetRankingScoreListByScope";
	}
}
