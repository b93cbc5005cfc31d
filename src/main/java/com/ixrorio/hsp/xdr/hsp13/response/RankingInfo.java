/*
 * Reads and writes a ranking descriptor: an int factor, two strings, then two lists, int period
 * codes followed by long reset dates, optionally led by an int identifier. The constructor creates
 * both lists, and every sizing, saving and loading method walks the fields in the same order. Each
 * list goes out as its own count followed by its elements. The two counts are therefore separate
 * in the bytes, and nothing here forces them to match.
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
 * A ranking, a sub-message of the ranking answers: its factor (its id in the game), name and unit,
 * and its period codes with each period's reset date (milliseconds since 1970) at the same index.
 */
public class RankingInfo implements IMessage
{
	/**
	 * Both lists exist from construction, so a new object can be sized and saved right away,
	 * writing a count of zero for each.
	 */
	public RankingInfo()
	{
		periodList = new Vector<Integer>();
		resetDateList = new Vector<Long>();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetIntLength(factor);
		length += Serializer.GetStringLength(name, "");
		length += Serializer.GetStringLength(unit, "");
		// The count is sized before the elements, in the same order Save writes them.
		length += Serializer.GetIntLength(periodList.size());
		for (int i = 0; i < periodList.size(); i++) length += Serializer.GetIntLength(periodList.get(i));
		length += Serializer.GetIntLength(resetDateList.size());
		for (int i = 0; i < resetDateList.size(); i++) length += Serializer.GetLongLength(resetDateList.get(i));
		return length;
	}

	/**
	 * Only name and unit are counted differently from GetLength; both lists are counted the same
	 * way in the two methods.
	 */
	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetIntLength(factor);
		length += Serializer.GetStringMaxLength(name, "");
		length += Serializer.GetStringMaxLength(unit, "");
		length += Serializer.GetIntLength(periodList.size());
		for (int i = 0; i < periodList.size(); i++) length += Serializer.GetIntLength(periodList.get(i));
		length += Serializer.GetIntLength(resetDateList.size());
		for (int i = 0; i < resetDateList.size(); i++) length += Serializer.GetLongLength(resetDateList.get(i));
		return length;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveInt(dout, factor);
		Serializer.SaveString(dout, name, "");
		Serializer.SaveString(dout, unit, "");
		Serializer.SaveInt(dout, periodList.size());
		for (int i = 0; i < periodList.size(); i++) Serializer.SaveInt(dout, periodList.get(i));
		Serializer.SaveInt(dout, resetDateList.size());
		for (int i = 0; i < resetDateList.size(); i++) Serializer.SaveLong(dout, resetDateList.get(i));
	}

	/**
	 * If the bound is 64 and the fields use 40, a 40-byte copy is returned; otherwise the array is
	 * returned uncopied.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveInt(bbuf, factor);
		Serializer.SaveString(bbuf, name, "");
		Serializer.SaveString(bbuf, unit, "");
		Serializer.SaveInt(bbuf, periodList.size());
		for (int i = 0; i < periodList.size(); i++) Serializer.SaveInt(bbuf, periodList.get(i));
		Serializer.SaveInt(bbuf, resetDateList.size());
		for (int i = 0; i < resetDateList.size(); i++) Serializer.SaveLong(bbuf, resetDateList.get(i));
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
			if (RankingInfo.nMsgID != imsgid) throw new XDRException("RankingInfo.Load() - Invalid message identifier");
		}

		factor = Serializer.LoadInt(din);
		name = Serializer.LoadString(din, "");
		unit = Serializer.LoadString(din, "");
		// Cleared before the count is read, so reloading replaces the periods instead of appending
		// to them.
		periodList.clear();
		// The count drives the loop directly, so a count of zero or less reads no elements.
		int periodList_size = Serializer.LoadInt(din);
		for (int i = 0; i < periodList_size; i++) periodList.add(Serializer.LoadInt(din));
		resetDateList.clear();
		int resetDateList_size = Serializer.LoadInt(din);
		for (int i = 0; i < resetDateList_size; i++) resetDateList.add(Serializer.LoadLong(din));
	}

	/**
	 * Returns the bytes consumed past offset, after the same identifier check as the stream
	 * version.
	 */
	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		if (offset >= data.length || offset < 0) throw new XDRException("RankingInfo.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (RankingInfo.nMsgID != imsgid) throw new XDRException("RankingInfo.Load() - Invalid message identifier");
		}

		factor = Serializer.LoadInt(bbuf);
		name = Serializer.LoadString(bbuf, "");
		unit = Serializer.LoadString(bbuf, "");
		periodList.clear();
		int periodList_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < periodList_size; i++) periodList.add(Serializer.LoadInt(bbuf));
		resetDateList.clear();
		int resetDateList_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < resetDateList_size; i++) resetDateList.add(Serializer.LoadLong(bbuf));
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
		return RankingInfo.nMsgID;
	}

	public String GetName()
	{
		return "RankingInfo";
	}

	public int factor;

	public String name;

	public String unit;

	/**
	 * Period codes; entry i belongs with resetDateList entry i.
	 */
	public Vector<Integer> periodList;

	/**
	 * Reset dates in the same index order as periodList. Save and Load keep each list's order, but
	 * the two lengths are set independently.
	 */
	public Vector<Long> resetDateList;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 302000012;
}
