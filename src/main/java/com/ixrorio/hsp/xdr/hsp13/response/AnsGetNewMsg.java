/*
 * Encodes and decodes a response holding a header and an int message count, preceded by the
 * message ID unless the sub-message flag is set. Both Save overloads write the fields in the same
 * order that both Load overloads read them. Save() allocates GetMaxLength bytes and trims the
 * array only if fewer were written. The two length methods add identical terms, because no field
 * here has a variable size.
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

public class AnsGetNewMsg implements IMessage
{
	static public final int nMsgID = 124241722;

	public AnsHeader header;

	public int msgCount;

	public AnsGetNewMsg()
	{
		header = new AnsHeader();
	}

	public int GetLength() throws XDRException
	{
		int nLength = 0;
		if (!bSubMessageFlag) nLength += Serializer.GetIntLength(nMsgID);
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(msgCount);
		return nLength;
	}

	public int GetMaxLength() throws XDRException
	{
		int nMaxLength = 0;
		if (!bSubMessageFlag) nMaxLength += Serializer.GetIntLength(nMsgID);
		nMaxLength += Serializer.GetMessageLength(header);
		nMaxLength += Serializer.GetIntLength(msgCount);
		return nMaxLength;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		Serializer.SaveMessage(dout, header);
		Serializer.SaveInt(dout, msgCount);
	}

	public byte[] Save() throws IOException, XDRException
	{
		// The header and the count have no variable-size maximum, so this equals GetLength.
		int nMaxLength = GetMaxLength();
		byte[] data = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bb.putInt(nMsgID);
		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, msgCount);

		// Any shortfall between position and size is copied into an exactly sized array.
		if (bb.position() != nMaxLength) {
			byte[] dataToSend = new byte[bb.position()];
			System.arraycopy(data, 0, dataToSend, 0, bb.position());
			return dataToSend;
		} else {
			return data;
		}
	}

	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		// When the flag is clear, the stream must begin with nMsgID, or an XDRException is thrown
		// and no field is touched.
		if (!bSubMessageFlag && (nMsgID != din.readInt())) {
			throw new XDRException("AnsGetNewMsg.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(din, header);
		msgCount = Serializer.LoadInt(din);
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// For an 8-byte array, offsets 0 to 7 are allowed and 8 throws. An empty array is always
		// rejected.
		if ( offset >= data.length || offset < 0)
        {
            throw new XDRException("AnsGetNewMsg.Load() - Invalid value of offset");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		((Buffer) bb).position(offset);
		if (!bSubMessageFlag && (nMsgID != bb.getInt())) {
			throw new XDRException("AnsGetNewMsg.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(bb, header);
		msgCount = Serializer.LoadInt(bb);
		// Returns how many bytes were read, starting at offset.
		return bb.position() - offset;
	}

	/**
	 * When true, the ID is neither written, counted nor expected, and encoding starts at the
	 * header.
	 */
	private boolean bSubMessageFlag = false;
	public void SetSubMessageFlag(boolean bSubMessageFlag)
	{ this.bSubMessageFlag = bSubMessageFlag; }
	public boolean GetSubMessageFlag()
	{ return this.bSubMessageFlag; }
	public int GetID()
	{ return nMsgID; }
	public String GetName()
	{ return "AnsGetNewMsg"; }
}
