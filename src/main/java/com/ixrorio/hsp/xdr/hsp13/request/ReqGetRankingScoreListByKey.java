/*
 * Builds and parses a score request for one member over several rankings. The wire order is the
 * optional message id, header, member number, game number, then the factor list and the period
 * list, each as its own count followed by its ints. Both Save overloads and both Load overloads
 * keep that order, and GetLength accounts for every count and element so Save() can fill an
 * exactly sized array.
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
 * Request message for a member's scores in the rankings that the keys name, each key a factor and
 * a period code at the same index. Field order is the wire order; the answer is
 * AnsGetRankingScoreListByKey.
 */
public class ReqGetRankingScoreListByKey implements IMessage {

	public static final int nMsgID = 302000006;
	public ReqHeader header = new ReqHeader();
	/**
	 * Comes before gameNo, so it is read right after the header.
	 */
	public long memberNo;
	public int gameNo;
	public Vector<Integer> factorList = new Vector<Integer>();
	/**
	 * Written with its own count; the code neither compares its size with factorList nor pads the
	 * shorter list.
	 */
	public Vector<Integer> periodList = new Vector<Integer>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(factorList.size());
		// Each list costs one int count plus one int per element, e.g. two factors and two periods
		// add six int sizes.
		for (int i = 0; i < factorList.size(); i++) nLength += Serializer.GetIntLength(factorList.get(i));
		nLength += Serializer.GetIntLength(periodList.size());
		for (int i = 0; i < periodList.size(); i++) nLength += Serializer.GetIntLength(periodList.get(i));

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		// No strings, so the maximum is the exact length.
		return GetLength();
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetRankingScoreListByKey.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, gameNo);
		// Example: factors [5, 7] and periods [1, 1] write 2, 5, 7, then 2, 1, 1 after gameNo.
		Serializer.SaveInt(dos, factorList.size());
		for (int i = 0; i < factorList.size(); i++) Serializer.SaveInt(dos, factorList.get(i));
		Serializer.SaveInt(dos, periodList.size());
		for (int i = 0; i < periodList.size(); i++) Serializer.SaveInt(dos, periodList.get(i));
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetRankingScoreListByKey.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, factorList.size());
		for (int i = 0; i < factorList.size(); i++) Serializer.SaveInt(bb, factorList.get(i));
		Serializer.SaveInt(bb, periodList.size());
		for (int i = 0; i < periodList.size(); i++) Serializer.SaveInt(bb, periodList.get(i));

		// No trim follows, since GetMaxLength returns GetLength for these fields.
		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListByKey.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRankingScoreListByKey.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.gameNo = Serializer.LoadInt(dis);
		// Each list is cleared right before its count is read, so a reused object ends up with
		// exactly the loaded elements.
		factorList.clear();
		int factorList_size = Serializer.LoadInt(dis);
		for (int i = 0; i < factorList_size; i++) factorList.add(Serializer.LoadInt(dis));
		periodList.clear();
		// A zero count gives an empty periodList; a negative one does too, since the loop
		// condition fails at once.
		int periodList_size = Serializer.LoadInt(dis);
		for (int i = 0; i < periodList_size; i++) periodList.add(Serializer.LoadInt(dis));
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Any offset outside 0 to buf.length minus one throws; an empty buffer always fails here.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRankingScoreListByKey.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRankingScoreListByKey.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRankingScoreListByKey.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.gameNo = Serializer.LoadInt(bb);
		factorList.clear();
		int factorList_size = Serializer.LoadInt(bb);
		for (int i = 0; i < factorList_size; i++) factorList.add(Serializer.LoadInt(bb));
		periodList.clear();
		int periodList_size = Serializer.LoadInt(bb);
		for (int i = 0; i < periodList_size; i++) periodList.add(Serializer.LoadInt(bb));

		// Bytes consumed from offset, covering both lists and their counts.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRankingScoreListByKey.nMsgID;
	}

	public String GetName() {
		return "ReqGetRankingScoreListByKey";
	}
}
