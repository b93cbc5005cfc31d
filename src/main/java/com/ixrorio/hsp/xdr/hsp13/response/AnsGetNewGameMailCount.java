/*
 * Carries a response made of a header and one int count, written and read after an optional
 * message ID. GetLength and GetMaxLength add the same terms, so Save() returns its buffer uncopied
 * when the bytes written match that total. The sub-message flag, set through SetSubMessageFlag,
 * decides for every method whether the ID is included.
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

public class AnsGetNewGameMailCount implements IMessage
{
	static public final int nMsgID = 34743370;

	public AnsHeader header;

	public int mailCount;

	public AnsGetNewGameMailCount()
	{
		header = new AnsHeader();
	}

	public int GetLength() throws XDRException
	{
		int nLength = 0;
		if (!bSubMessageFlag) nLength += Serializer.GetIntLength(nMsgID);
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(mailCount);
		return nLength;
	}

	public int GetMaxLength() throws XDRException
	{
		int nMaxLength = 0;
		if (!bSubMessageFlag) nMaxLength += Serializer.GetIntLength(nMsgID);
		nMaxLength += Serializer.GetMessageLength(header);
		// Unlike string fields, an int has no separate maximum, so this total equals GetLength.
		nMaxLength += Serializer.GetIntLength(mailCount);
		return nMaxLength;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		Serializer.SaveMessage(dout, header);
		Serializer.SaveInt(dout, mailCount);
	}

	public byte[] Save() throws IOException, XDRException
	{
		int nMaxLength = GetMaxLength();
		byte[] data = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bb.putInt(nMsgID);
		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, mailCount);

		// Copying happens only if the number of bytes written differs from the computed size.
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
		// A stream whose first int is not nMsgID is rejected before the header is read.
		if (!bSubMessageFlag && (nMsgID != din.readInt())) {
			throw new XDRException("AnsGetNewGameMailCount.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(din, header);
		mailCount = Serializer.LoadInt(din);
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Offsets from 0 to data.length - 1 pass. For a 4-byte array, an offset of 4 or -1 throws.
		if ( offset >= data.length || offset < 0)
        {
            throw new XDRException("AnsGetNewGameMailCount.Load() - Invalid value of offset");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		((Buffer) bb).position(offset);
		if (!bSubMessageFlag && (nMsgID != bb.getInt())) {
			throw new XDRException("AnsGetNewGameMailCount.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(bb, header);
		mailCount = Serializer.LoadInt(bb);
		// Returns the bytes consumed from offset, so a caller can continue reading after this
		// message.
		return bb.position() - offset;
	}

	/**
	 * Set it to true to leave out the ID on write and skip the ID check on read.
	 */
	private boolean bSubMessageFlag = false;
	public void SetSubMessageFlag(boolean bSubMessageFlag)
	{ this.bSubMessageFlag = bSubMessageFlag; }
	public boolean GetSubMessageFlag()
	{ return this.bSubMessageFlag; }
	public int GetID()
	{ return nMsgID; }
	public String GetName()
	{ return "AnsGetNewGameMailCount"; }
}
