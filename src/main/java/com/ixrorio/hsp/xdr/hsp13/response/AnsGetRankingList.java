/*
 * Holds a response made of a header, a list of RankingInfo sub-messages and two trailing ints, and
 * converts it to and from bytes through the XDR Serializer. The fields go in one order everywhere:
 * the optional message id, the header, the list count and its items, totalCount, then resetPeriod.
 * GetMaxLength returns GetLength, and Save() allocates that many bytes before writing.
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
 * Response message with the rankings of a game, their total count and the period by which the
 * game's rankings are reset (a period code).
 */
public class AnsGetRankingList implements IMessage
{
	public AnsGetRankingList()
	{
		header = new AnsHeader();
		rankingList = new Vector<RankingInfo>();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		// The list's count comes before its items so that Load knows how many RankingInfo messages
		// to read before the two trailing ints.
		length += Serializer.GetIntLength(rankingList.size());
		for (int i = 0; i < rankingList.size(); i++) length += Serializer.GetMessageLength(rankingList.get(i));
		// totalCount is sent as its own field and is not derived from rankingList.size(), so it
		// can differ from the number of rankings carried here.
		length += Serializer.GetIntLength(totalCount);
		length += Serializer.GetIntLength(resetPeriod);
		return length;
	}

	public int GetMaxLength() throws XDRException
	{
		return GetLength();
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveMessage(dout, header);
		Serializer.SaveInt(dout, rankingList.size());
		for (int i = 0; i < rankingList.size(); i++) Serializer.SaveMessage(dout, rankingList.get(i));
		// These two ints must stay after the list here and in both Load methods, because the
		// reader finds them only after consuming every ranking.
		Serializer.SaveInt(dout, totalCount);
		Serializer.SaveInt(dout, resetPeriod);
	}

	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveInt(bbuf, rankingList.size());
		for (int i = 0; i < rankingList.size(); i++) Serializer.SaveMessage(bbuf, rankingList.get(i));
		Serializer.SaveInt(bbuf, totalCount);
		Serializer.SaveInt(bbuf, resetPeriod);
		// Trims the unused tail left by strings shorter than their maximum.
		if (bbuf.position() != maxLength)
		{
			byte[] finalData = new byte[bbuf.position()];
			System.arraycopy(data, 0, finalData, 0, bbuf.position());
			return finalData;
		}
		else
		{
			return data;
		}
	}

	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsGetRankingList.nMsgID != imsgid) throw new XDRException("AnsGetRankingList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(din, header);
		// The list is cleared before reading so a reused instance holds only the loaded rankings;
		// a new RankingInfo is built for each item.
		rankingList.clear();
		int rankingList_size = Serializer.LoadInt(din);
		for (int i = 0; i < rankingList_size; i++)
		{
			RankingInfo item = new RankingInfo();
			Serializer.LoadMessage(din, item);
			rankingList.add(item);
		}
		// These are read only after the last ranking, because where they start depends on how many
		// bytes the items took.
		totalCount = Serializer.LoadInt(din);
		resetPeriod = Serializer.LoadInt(din);
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Rejects negative offsets and any offset equal to or past the array length.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsGetRankingList.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsGetRankingList.nMsgID != imsgid) throw new XDRException("AnsGetRankingList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		rankingList.clear();
		int rankingList_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < rankingList_size; i++)
		{
			RankingInfo item = new RankingInfo();
			Serializer.LoadMessage(bbuf, item);
			rankingList.add(item);
		}
		totalCount = Serializer.LoadInt(bbuf);
		resetPeriod = Serializer.LoadInt(bbuf);
		// Returns the number of bytes consumed from offset, so the caller can move on to the next
		// message.
		return (bbuf.position() - offset);
	}

	public void SetSubMessageFlag(boolean flag)
	{
		bSubMessageFlag = flag;
	}

	public boolean GetSubMessageFlag()
	{
		return bSubMessageFlag;
	}

	public int GetID()
	{
		return AnsGetRankingList.nMsgID;
	}

	public String GetName()
	{
		return "AnsGetRankingList";
	}

	public AnsHeader header;

	public Vector<RankingInfo> rankingList;

	/**
	 * Set by the caller and passed through unchanged; no method here computes it.
	 */
	public int totalCount;

	/**
	 * Sent and read as a plain int; nothing here checks its range.
	 */
	public int resetPeriod;

	/**
	 * When true, the message id is skipped when sizing, saving and loading; writer and reader must
	 * agree.
	 */
	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 302000003;
}
