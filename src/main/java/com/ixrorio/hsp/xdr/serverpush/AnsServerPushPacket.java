/*
 * Reads and writes a pushed binary packet: a nested AnsHeader, the sender's long member number, an
 * int tag, then the contents as a count followed by one Serializer byte per element, optionally
 * led by an int identifier. The constructor creates the header and an empty contents list. The
 * packet holds no strings, so GetMaxLength equals GetLength, and Save() returns its buffer without
 * cutting it.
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
import java.util.Vector;

/**
 * Binary packet that the server pushes unasked on the mashup channel: sender, a tag the game
 * defines and the contents, which go out as a count, then the bytes.
 */
public class AnsServerPushPacket implements IMessage
{
	/**
	 * With the list empty from the start, a fresh packet saves a count of zero and no content
	 * bytes.
	 */
	public AnsServerPushPacket()
	{
		header = new AnsHeader();
		contents = new Vector<Byte>();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetLongLength(senderMemberNo);
		length += Serializer.GetIntLength(packetTag);
		length += Serializer.GetIntLength(contents.size());
		// Each element is sized separately, so the total grows with the element count.
		for (int i = 0; i < contents.size(); i++) length += Serializer.GetByteLength(contents.get(i));
		return length;
	}

	/**
	 * No field has a variable maximum here, so the exact length also serves as the bound.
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
		Serializer.SaveLong(dout, senderMemberNo);
		Serializer.SaveInt(dout, packetTag);
		Serializer.SaveInt(dout, contents.size());
		for (int i = 0; i < contents.size(); i++) Serializer.SaveByte(dout, contents.get(i));
	}

	/**
	 * The array is allocated at the exact length, so it is returned whole with no copy.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		byte[] data = new byte[GetMaxLength()];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveLong(bbuf, senderMemberNo);
		Serializer.SaveInt(bbuf, packetTag);
		Serializer.SaveInt(bbuf, contents.size());
		for (int i = 0; i < contents.size(); i++) Serializer.SaveByte(bbuf, contents.get(i));
		return data;
	}

	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsServerPushPacket.nMsgID != imsgid) throw new XDRException("AnsServerPushPacket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(din, header);
		senderMemberNo = Serializer.LoadLong(din);
		packetTag = Serializer.LoadInt(din);
		// Cleared before the count is read, so a reloaded packet holds only the new bytes; a count
		// of zero or less leaves it empty.
		contents.clear();
		int contents_size = Serializer.LoadInt(din);
		for (int i = 0; i < contents_size; i++) contents.add(Serializer.LoadByte(din));
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// A negative offset, or one at or past the end, throws before anything is read, so an
		// empty array always fails.
		if (offset >= data.length || offset < 0) throw new XDRException("AnsServerPushPacket.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsServerPushPacket.nMsgID != imsgid) throw new XDRException("AnsServerPushPacket.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		senderMemberNo = Serializer.LoadLong(bbuf);
		packetTag = Serializer.LoadInt(bbuf);
		contents.clear();
		int contents_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < contents_size; i++) contents.add(Serializer.LoadByte(bbuf));
		// The bytes consumed from offset, for example 30 when starting at 4 and ending at 34.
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
		return AnsServerPushPacket.nMsgID;
	}

	public String GetName()
	{
		return "AnsServerPushPacket";
	}

	public AnsHeader header;

	public long senderMemberNo;

	public int packetTag;

	/**
	 * Boxed bytes in wire order; each element becomes one Serializer byte on Save.
	 */
	public Vector<Byte> contents;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 235854330;
}
