/*
 * Holds one RankingScore per requested key behind an AnsHeader. On the wire the message id comes
 * first unless the sub-message flag is set, followed by the header, the score count and the
 * scores. Stream and byte-array versions of Save and Load come in pairs, and each pair writes or
 * reads the fields in the order GetLength counts them. Save and Load both walk scoreList by index,
 * so the order of the scores survives a round trip.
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
 * Response message with one score per requested key, in the keys' order; grade 0 means the
 * member has no score there.
 */
public class AnsGetRankingScoreListByKey implements IMessage
{
	/**
	 * Creates the header and an empty list so that length, save and load can run on a new
	 * instance.
	 */
	public AnsGetRankingScoreListByKey()
	{
		header = new AnsHeader();
		scoreList = new Vector<RankingScore>();
	}

	/**
	 * The id is counted only when the flag is clear, matching both Save methods. Otherwise the
	 * buffer in Save() would be four bytes off.
	 */
	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetIntLength(scoreList.size());
		for (int i = 0; i < scoreList.size(); i++) length += Serializer.GetMessageLength(scoreList.get(i));
		return length;
	}

	/**
	 * Returns GetLength, so Save() sizes its buffer from the current contents.
	 */
	public int GetMaxLength() throws XDRException
	{
		return GetLength();
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveMessage(dout, header);
		Serializer.SaveInt(dout, scoreList.size());
		for (int i = 0; i < scoreList.size(); i++) Serializer.SaveMessage(dout, scoreList.get(i));
	}

	/**
	 * Writes into a buffer of GetMaxLength bytes. If 100 bytes are reserved and 92 are written,
	 * the trim below returns a 92-byte copy.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveInt(bbuf, scoreList.size());
		for (int i = 0; i < scoreList.size(); i++) Serializer.SaveMessage(bbuf, scoreList.get(i));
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

	/**
	 * Reads the id first, then the header in place, then the count and the scores, in the order
	 * Save wrote them.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsGetRankingScoreListByKey.nMsgID != imsgid) throw new XDRException("AnsGetRankingScoreListByKey.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(din, header);
		// Emptied before the count is read, so an earlier load's scores never mix with this one's.
		scoreList.clear();
		int scoreList_size = Serializer.LoadInt(din);
		for (int i = 0; i < scoreList_size; i++)
		{
			RankingScore item = new RankingScore();
			Serializer.LoadMessage(din, item);
			scoreList.add(item);
		}
	}

	/**
	 * Rejects a negative offset and any offset at or past the end. A buffer that ends inside the
	 * id makes getInt throw BufferUnderflowException.
	 */
	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		if (offset >= data.length || offset < 0) throw new XDRException("AnsGetRankingScoreListByKey.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsGetRankingScoreListByKey.nMsgID != imsgid) throw new XDRException("AnsGetRankingScoreListByKey.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		scoreList.clear();
		int scoreList_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < scoreList_size; i++)
		{
			RankingScore item = new RankingScore();
			Serializer.LoadMessage(bbuf, item);
			scoreList.add(item);
		}
		// The byte count lets a caller go on to the next message, starting at offset plus this
		// value.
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
		return AnsGetRankingScoreListByKey.nMsgID;
	}

	public String GetName()
	{
		return "AnsGetRankingScoreListByKey";
	}

	public AnsHeader header;

	public Vector<RankingScore> scoreList;

	/**
	 * False by default, so a standalone instance writes and expects its id.
	 */
	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 302000007;
}
