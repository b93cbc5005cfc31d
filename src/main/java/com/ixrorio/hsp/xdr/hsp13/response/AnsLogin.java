/*
 * Encodes and decodes the login answer: an optional message id, an AnsHeader, memberNo as a long,
 * the two strings and a LoginAnsEncryptData sub-message. It is the only class here whose
 * GetMaxLength differs from GetLength, because its strings are measured by their maximum. Save()
 * therefore reserves the maximum and trims to what it wrote. The same second argument, "" for
 * oAuthProvider and null for idpUserId, goes to every length, save and load call for that string.
 * Those arguments must change together everywhere.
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
 * Answer of the login server to a ReqLogin: the member, its IdP provider ("" when none), its user
 * id at the IdP it logged in with (null for a login without an IdP) and the session data.
 */
public class AnsLogin implements IMessage
{
	/**
	 * Builds the two sub-messages. The strings stay null and memberNo stays 0 until set or loaded.
	 */
	public AnsLogin()
	{
		header = new AnsHeader();
		encryptData = new LoginAnsEncryptData();
	}

	/**
	 * Uses each string's current length, so the result depends on the values held at the time of
	 * the call.
	 */
	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetStringLength(oAuthProvider, "");
		length += Serializer.GetStringLength(idpUserId, null);
		length += Serializer.GetMessageLength(encryptData);
		return length;
	}

	/**
	 * Differs from GetLength only in measuring the two strings with GetStringMaxLength. This is
	 * the size Save() reserves before trimming.
	 */
	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetMessageLength(header);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetStringMaxLength(oAuthProvider, "");
		length += Serializer.GetStringMaxLength(idpUserId, null);
		length += Serializer.GetMessageLength(encryptData);
		return length;
	}

	/**
	 * Writes the fields in the order both Load methods read them: header, memberNo, oAuthProvider,
	 * idpUserId, encryptData.
	 */
	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveMessage(dout, header);
		Serializer.SaveLong(dout, memberNo);
		Serializer.SaveString(dout, oAuthProvider, "");
		Serializer.SaveString(dout, idpUserId, null);
		Serializer.SaveMessage(dout, encryptData);
	}

	/**
	 * Reserves the maximum length; with 300 bytes reserved and 140 written, a 140-byte copy is
	 * returned.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveMessage(bbuf, header);
		Serializer.SaveLong(bbuf, memberNo);
		Serializer.SaveString(bbuf, oAuthProvider, "");
		Serializer.SaveString(bbuf, idpUserId, null);
		Serializer.SaveMessage(bbuf, encryptData);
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
	 * A wrong id throws before any field changes.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (AnsLogin.nMsgID != imsgid) throw new XDRException("AnsLogin.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(din, header);
		// memberNo is a long, so it takes its own length on the wire rather than an int's.
		memberNo = Serializer.LoadLong(din);
		oAuthProvider = Serializer.LoadString(din, "");
		idpUserId = Serializer.LoadString(din, null);
		// encryptData is read last and in place, so its object is kept across loads.
		Serializer.LoadMessage(din, encryptData);
	}

	/**
	 * Refuses an empty array and any offset outside the array.
	 */
	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		if (offset >= data.length || offset < 0) throw new XDRException("AnsLogin.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (AnsLogin.nMsgID != imsgid) throw new XDRException("AnsLogin.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(bbuf, header);
		memberNo = Serializer.LoadLong(bbuf);
		oAuthProvider = Serializer.LoadString(bbuf, "");
		idpUserId = Serializer.LoadString(bbuf, null);
		Serializer.LoadMessage(bbuf, encryptData);
		// Bytes consumed from offset, including the id when the flag is clear.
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
		return AnsLogin.nMsgID;
	}

	public String GetName()
	{
		return "AnsLogin";
	}

	public AnsHeader header;

	public long memberNo;

	/**
	 * Each string is passed the same second argument in every length, save and load call, "" here
	 * and null for idpUserId.
	 */
	public String oAuthProvider;

	public String idpUserId;

	public LoginAnsEncryptData encryptData;

	private boolean bSubMessageFlag = false;

	public static final int nMsgID = 187590730;
}
