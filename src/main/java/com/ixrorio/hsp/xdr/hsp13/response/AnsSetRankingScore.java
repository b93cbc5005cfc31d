/*
 * Serializes and parses a response whose body is just an AnsHeader, with the class identifier as
 * an optional leading int. The sub-message flag is checked first in every sizing, save and load
 * method and decides whether that int appears. After the identifier, the header is handed to
 * Serializer in both directions. Save() relies on GetMaxLength for its buffer size, then trims to
 * the bytes written.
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
import java.nio.ByteBuffer;

public class AnsSetRankingScore implements IMessage
{
	public AnsSetRankingScore()
	{
		header = new AnsHeader();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		// The identifier's size is included only for standalone messages, matching the conditional
		// writes in both Save overloads.
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		return length;
	}

	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		return length;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		
		// Only the header follows the identifier; no other field is encoded for this response.
		Serializer.SaveMessage(dout, header);
	}

	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		// Returns the original array when it was filled exactly, avoiding a copy.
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
			// The identifier is read and checked before the header so that a different message
			// type is rejected before any field is parsed.
			if (AnsSetRankingScore.nMsgID != imsgid) throw new XDRException("AnsSetRankingScore.Load() - Invalid message identifier");
		}
	
		Serializer.LoadMessage(din, header);
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Rejects an offset that is negative or not less than data.length before positioning the
		// buffer.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsSetRankingScore.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		bbuf.position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsSetRankingScore.nMsgID != imsgid) throw new XDRException("AnsSetRankingScore.Load() - Invalid message identifier");
		}
	
		Serializer.LoadMessage(bbuf, header);
		// The difference between the final position and the starting offset is the encoded size,
		// identifier included when it was read.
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
		return AnsSetRankingScore.nMsgID;
	}

	public String GetName()
	{
		return "AnsSetRankingScore";
	}

    public AnsHeader header;

	/**
	 * Shared by all four I/O methods; it must be set the same way on the writer and the reader.
	 */
	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 224010170;
}
