/*
 * Serializes a login session record: a long session id followed by two byte lists for the AES IV
 * and key. GetLength counts each list's size prefix plus one entry per element. Save() writes into
 * an array of GetLength size and returns the whole array, since GetMaxLength is the same
 * computation. Load clears both lists before refilling them from the counts it reads, and the
 * message id leads only when the sub-message flag is clear.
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
 * Session data of a login answer, a sub-message: the session id and the session's AES IV and key.
 * Each byte list goes out as a count, then the bytes.
 */
public class LoginAnsEncryptData implements IMessage
{
	/**
	 * Creates both lists up front so GetLength and Save work on a new object whose lists were
	 * never filled; an empty list is written as just its count.
	 */
	public LoginAnsEncryptData()
	{
		aesIv = new Vector<Byte>();
		aesKey = new Vector<Byte>();
	}

	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetLongLength(sessionID);
		length += Serializer.GetIntLength(aesIv.size());
		for (int i = 0; i < aesIv.size(); i++) length += Serializer.GetByteLength(aesIv.get(i));
		length += Serializer.GetIntLength(aesKey.size());
		for (int i = 0; i < aesKey.size(); i++) length += Serializer.GetByteLength(aesKey.get(i));
		return length;
	}

	/**
	 * Returns GetLength directly, so Save() sizes its array from the current list contents.
	 */
	public int GetMaxLength() throws XDRException
	{
		return GetLength();
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveLong(dout, sessionID);
		Serializer.SaveInt(dout, aesIv.size());
		for (int i = 0; i < aesIv.size(); i++) Serializer.SaveByte(dout, aesIv.get(i));
		Serializer.SaveInt(dout, aesKey.size());
		for (int i = 0; i < aesKey.size(); i++) Serializer.SaveByte(dout, aesKey.get(i));
	}

	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveLong(bbuf, sessionID);
		Serializer.SaveInt(bbuf, aesIv.size());
		for (int i = 0; i < aesIv.size(); i++) Serializer.SaveByte(bbuf, aesIv.get(i));
		Serializer.SaveInt(bbuf, aesKey.size());
		for (int i = 0; i < aesKey.size(); i++) Serializer.SaveByte(bbuf, aesKey.get(i));
		return data;
	}

	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (LoginAnsEncryptData.nMsgID != imsgid) throw new XDRException("LoginAnsEncryptData.Load() - Invalid message identifier");
		}

		sessionID = Serializer.LoadLong(din);
		// Clearing before the count is read keeps a reused object from appending to the previous
		// IV. A count of 0 or below leaves the list empty, since the loop never runs.
		aesIv.clear();
		int aesIv_size = Serializer.LoadInt(din);
		for (int i = 0; i < aesIv_size; i++) aesIv.add(Serializer.LoadByte(din));
		aesKey.clear();
		int aesKey_size = Serializer.LoadInt(din);
		for (int i = 0; i < aesKey_size; i++) aesKey.add(Serializer.LoadByte(din));
	}

	/**
	 * For example, a 16-element IV and a 32-element key give a consumed count made of the id (when
	 * not a sub-message), the session id, two count prefixes and 48 byte entries.
	 */
	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		if (offset >= data.length || offset < 0) throw new XDRException("LoginAnsEncryptData.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (LoginAnsEncryptData.nMsgID != imsgid) throw new XDRException("LoginAnsEncryptData.Load() - Invalid message identifier");
		}

		sessionID = Serializer.LoadLong(bbuf);
		aesIv.clear();
		int aesIv_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < aesIv_size; i++) aesIv.add(Serializer.LoadByte(bbuf));
		aesKey.clear();
		int aesKey_size = Serializer.LoadInt(bbuf);
		for (int i = 0; i < aesKey_size; i++) aesKey.add(Serializer.LoadByte(bbuf));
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
		return LoginAnsEncryptData.nMsgID;
	}

	public String GetName()
	{
		return "LoginAnsEncryptData";
	}

	public long sessionID;

	public Vector<Byte> aesIv;

	public Vector<Byte> aesKey;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 63415578;
}
