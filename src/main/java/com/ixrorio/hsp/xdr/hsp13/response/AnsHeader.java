/*
 * Encodes and decodes the response header, an optional message id followed by one int status.
 * Every response shown here holds one and passes it to Serializer's message calls. The response
 * classes then fill it in place when they load. The id is written and checked only while the
 * sub-message flag is clear.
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
 * Common response header, a sub-message at the start of every response. A status of 0 means
 * success; any other value is the server's error code.
 */
public class AnsHeader implements IMessage
{
	/**
	 * The id length counts only when the flag is clear, so the result changes with the flag.
	 */
	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetIntLength(status);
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

		Serializer.SaveInt(dout, status);
	}

	/**
	 * Returns the whole buffer without trimming. Its size comes from GetMaxLength, which here is
	 * the same sum as GetLength.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		byte[] data = new byte[GetMaxLength()];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveInt(bbuf, status);
		return data;
	}

	/**
	 * On a wrong id this throws and leaves status unchanged.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsHeader.nMsgID != imsgid) throw new XDRException("AnsHeader.Load() - Invalid message identifier");
		}

		status = Serializer.LoadInt(din);
	}

	/**
	 * An offset of data.length or more, or below 0, throws before the buffer is wrapped.
	 */
	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		if (offset >= data.length || offset < 0) throw new XDRException("AnsHeader.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsHeader.nMsgID != imsgid) throw new XDRException("AnsHeader.Load() - Invalid message identifier");
		}

		status = Serializer.LoadInt(bbuf);
		// Returns the bytes used, id included when read.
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
		return AnsHeader.nMsgID;
	}

	public String GetName()
	{
		return "AnsHeader";
	}

	/**
	 * Keeps its default of 0 until Load or the caller sets it.
	 */
	public int status;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 177455722;
}
