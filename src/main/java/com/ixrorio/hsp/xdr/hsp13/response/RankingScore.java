/*
 * Reads and writes one member's score entry: a long member number, a double score, two ints for
 * grade and grade change, and one string, optionally led by an int identifier. The sizing, saving
 * and loading methods each walk these five fields in the same order. Only the string makes
 * GetMaxLength differ from GetLength, which is why Save() may cut its buffer to the bytes actually
 * written.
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
 * A member's score in a ranking period, a sub-message of the score answers: grade 1 is the highest
 * score, and changeGrade is how many grades the member rose since the previous period.
 */
public class RankingScore implements IMessage
{
	/**
	 * The exact size, with extraData at its current length.
	 */
	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetDoubleLength(score);
		length += Serializer.GetIntLength(grade);
		length += Serializer.GetIntLength(changeGrade);
		length += Serializer.GetStringLength(extraData, "");
		return length;
	}

	/**
	 * The bound Save() allocates from, with extraData counted at Serializer's maximum for it.
	 */
	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetDoubleLength(score);
		length += Serializer.GetIntLength(grade);
		length += Serializer.GetIntLength(changeGrade);
		length += Serializer.GetStringMaxLength(extraData, "");
		return length;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveLong(dout, memberNo);
		Serializer.SaveDouble(dout, score);
		Serializer.SaveInt(dout, grade);
		Serializer.SaveInt(dout, changeGrade);
		Serializer.SaveString(dout, extraData, "");
	}

	/**
	 * If the bound is 50 and the fields write 36, a 36-byte copy is returned; an exact fill
	 * returns the buffer itself.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveLong(bbuf, memberNo);
		Serializer.SaveDouble(bbuf, score);
		Serializer.SaveInt(bbuf, grade);
		Serializer.SaveInt(bbuf, changeGrade);
		Serializer.SaveString(bbuf, extraData, "");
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
	 * Rejects input whose first int is not this class's identifier before assigning any field. A
	 * failure after that leaves the earlier fields updated.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (RankingScore.nMsgID != imsgid) throw new XDRException("RankingScore.Load() - Invalid message identifier");
		}

		memberNo = Serializer.LoadLong(din);
		score = Serializer.LoadDouble(din);
		grade = Serializer.LoadInt(din);
		changeGrade = Serializer.LoadInt(din);
		extraData = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// A negative offset, or one at or past the end, throws before anything is read, so an
		// empty array always fails.
		if (offset >= data.length || offset < 0) throw new XDRException("RankingScore.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (RankingScore.nMsgID != imsgid) throw new XDRException("RankingScore.Load() - Invalid message identifier");
		}

		memberNo = Serializer.LoadLong(bbuf);
		score = Serializer.LoadDouble(bbuf);
		grade = Serializer.LoadInt(bbuf);
		changeGrade = Serializer.LoadInt(bbuf);
		extraData = Serializer.LoadString(bbuf, "");
		// The bytes read from offset, for example 8 when starting at 12 and ending at 20, which
		// tells a parent where the next record begins.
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
		return RankingScore.nMsgID;
	}

	public String GetName()
	{
		return "RankingScore";
	}

	public long memberNo;

	public double score;

	public int grade;

	/**
	 * Stored as a plain int, so whatever sign the sender writes is kept.
	 */
	public int changeGrade;

	public String extraData;

	/**
	 * Set true by a parent that nests this entry, so that no identifier is counted, written or
	 * checked.
	 */
	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 302000013;
}
