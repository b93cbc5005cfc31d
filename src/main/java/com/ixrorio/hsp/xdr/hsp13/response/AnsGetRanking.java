/*
 * Holds a response made of a header and a single RankingInfo sub-message, and converts it to and
 * from bytes through the XDR Serializer. The constructor creates both parts, and every size, save
 * and load method visits them in the same order after the optional message id. GetMaxLength only
 * returns GetLength, so Save() sizes its array from the same message lengths.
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
 * Response message with one ranking; a ranking the server does not know is a non-zero status.
 */
public class AnsGetRanking implements IMessage
{
	/**
	 * Both fields are created here because the methods below use them without null checks.
	 */
	public AnsGetRanking()
	{
		header = new AnsHeader();
		ranking = new RankingInfo();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetMessageLength(ranking);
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
		Serializer.SaveMessage(dout, ranking);
	}

	public byte[] Save() throws IOException, XDRException
	{
		// The capacity comes from GetLength through GetMaxLength; the wrapped array does not grow
		// if the writes need more.
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveMessage(bbuf, ranking);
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
	 * Loads into the existing header and ranking objects instead of replacing them, so any other
	 * references to those objects see the loaded values.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsGetRanking.nMsgID != imsgid) throw new XDRException("AnsGetRanking.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(din, header);
		Serializer.LoadMessage(din, ranking);
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Rejects negative offsets and any offset at or past the end of the array.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsGetRanking.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsGetRanking.nMsgID != imsgid) throw new XDRException("AnsGetRanking.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		Serializer.LoadMessage(bbuf, ranking);
		// Returns the number of bytes consumed from offset.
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
		return AnsGetRanking.nMsgID;
	}

	public String GetName()
	{
		return "AnsGetRanking";
	}

	public AnsHeader header;

	public RankingInfo ranking;

	/**
	 * When true, the 4-byte id is skipped when sizing, saving and loading; both sides must use the
	 * same setting.
	 */
	private boolean bSubMessageFlag = false;

	/**
	 * Save writes this as the leading int, and Load compares the first int it reads against it.
	 */
	public static final int nMsgID = 302000005;
}
