/*
 * Reads and writes a pushed text message: a nested AnsHeader, the sender's long member number and
 * the text, optionally led by an int identifier. The constructor creates the header, so an object
 * can be sized, saved or loaded at once. The header goes through Serializer's message calls, and
 * Load fills it in place. Every sizing, saving and loading method keeps the order header, sender,
 * text.
 */
package com.ixrorio.hsp.xdr.serverpush;

import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;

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
 * Text message that the server pushes unasked on the mashup channel, with its sender.
 */
public class AnsServerPushMsg implements IMessage
{
	/**
	 * Creates the header object that every other method hands to Serializer. Load writes into this
	 * same object and never replaces it.
	 */
	public AnsServerPushMsg()
	{
		header = new AnsHeader();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetLongLength(senderMemberNo);
		length += Serializer.GetStringLength(message, "");
		return length;
	}

	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		// The header is counted with GetMessageLength in both length methods, so only the text is
		// at its maximum here.
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetLongLength(senderMemberNo);
		length += Serializer.GetStringMaxLength(message, "");
		return length;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveMessage(dout, header);
		Serializer.SaveLong(dout, senderMemberNo);
		Serializer.SaveString(dout, message, "");
	}

	/**
	 * Allocates at the bound and cuts to the bytes written. A bound of 80 with 48 bytes written
	 * returns a 48-byte copy.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveLong(bbuf, senderMemberNo);
		Serializer.SaveString(bbuf, message, "");
		// Trims the unused tail left by a message shorter than its maximum.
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
			if (AnsServerPushMsg.nMsgID != imsgid) throw new XDRException("AnsServerPushMsg.Load() - Invalid message identifier");
		}

		// Loads into the object the field already holds; this method never reassigns header.
		Serializer.LoadMessage(din, header);
		senderMemberNo = Serializer.LoadLong(din);
		message = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// A negative offset, or one at or past the end, throws before the header is touched.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsServerPushMsg.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsServerPushMsg.nMsgID != imsgid) throw new XDRException("AnsServerPushMsg.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		senderMemberNo = Serializer.LoadLong(bbuf);
		message = Serializer.LoadString(bbuf, "");
		// The bytes consumed from offset, header included.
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
		return AnsServerPushMsg.nMsgID;
	}

	public String GetName()
	{
		return "AnsServerPushMsg";
	}

	/**
	 * Load writes into whatever object this field holds at the time of the call.
	 */
	public AnsHeader header;

	public long senderMemberNo;

	public String message;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 225332890;
}
