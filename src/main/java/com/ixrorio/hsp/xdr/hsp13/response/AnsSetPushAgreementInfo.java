/*
 * Carries a response made of an AnsHeader followed by a string field named reserved, optionally
 * preceded by the class identifier. Saving writes the identifier, header and string in that order,
 * and loading reads them back in the same order after checking the identifier. The sub-message
 * flag removes the identifier from sizing, writing and reading alike. GetMaxLength exists so that
 * the byte-array Save can allocate once and trim afterwards.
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

public class AnsSetPushAgreementInfo implements IMessage
{
	public AnsSetPushAgreementInfo()
	{
		header = new AnsHeader();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		// GetLength uses the current string length, whereas GetMaxLength below uses the maximum,
		// so the two totals can differ for this class.
		length += Serializer.GetStringLength(reserved, "");
		return length;
	}

	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetStringMaxLength(reserved, "");
		return length;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		
		Serializer.SaveMessage(dout, header);
		// The same empty-string argument as in the length and load calls keeps the encoding of
		// reserved symmetric.
		Serializer.SaveString(dout, reserved, "");
	}

	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveString(bbuf, reserved, "");
		// Trimming matters here because the buffer is sized from the string's maximum length,
		// which can exceed what SaveString actually writes.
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
			// An identifier mismatch throws before either the header or reserved is read, leaving
			// both fields as they were.
			if (AnsSetPushAgreementInfo.nMsgID != imsgid) throw new XDRException("AnsSetPushAgreementInfo.Load() - Invalid message identifier");
		}
	
		Serializer.LoadMessage(din, header);
		reserved = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// The offset must lie in [0, data.length); otherwise parsing is refused with an
		// XDRException.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsSetPushAgreementInfo.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		bbuf.position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsSetPushAgreementInfo.nMsgID != imsgid) throw new XDRException("AnsSetPushAgreementInfo.Load() - Invalid message identifier");
		}
	
		Serializer.LoadMessage(bbuf, header);
		// reserved is overwritten on every load, so any value set before Load is discarded.
		reserved = Serializer.LoadString(bbuf, "");
		// For example, starting at offset 12 and ending at position 50 reports 38 bytes consumed.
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
		return AnsSetPushAgreementInfo.nMsgID;
	}

	public String GetName()
	{
		return "AnsSetPushAgreementInfo";
	}

    public AnsHeader header;
    /**
     * Travels on the wire after the header; its content is not inspected by this class.
     */
    public String reserved;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 34425498;
}
