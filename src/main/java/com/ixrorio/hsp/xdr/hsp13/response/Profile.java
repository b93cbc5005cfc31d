/*
 * Reads and writes a member profile as a fixed sequence: a long member number, the nickname, a
 * boolean, an int game number, then three more strings, optionally led by an int identifier. Every
 * sizing, saving and loading method lists these fields in the same order. Load assigns them
 * straight to the public fields, so changing the order in one method misaligns every field after
 * the change.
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
 * A member's public profile, a sub-message of the profile and relation answers. validCode "D"
 * marks a deleted member; lastLoginTime is "yyyyMMddHHmmss"; reserved is JSON text.
 */
public class Profile implements IMessage
{
	/**
	 * The exact encoded size, with each string at its current length.
	 */
	public int GetLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetStringLength(nickname, "");
		length += Serializer.GetBooleanLength(exposeOnline);
		length += Serializer.GetIntLength(recentlyPlayedGameNo);
		length += Serializer.GetStringLength(reserved, "");
		length += Serializer.GetStringLength(validCode, "");
		length += Serializer.GetStringLength(lastLoginTime, "");
		return length;
	}

	/**
	 * The upper bound that Save() allocates from. It differs from GetLength only for the four
	 * strings.
	 */
	public int GetMaxLength() throws XDRException
	{
		int length = 0;
		if (!bSubMessageFlag) length += Serializer.GetIntLength(nMsgID);
		length += Serializer.GetLongLength(memberNo);
		length += Serializer.GetStringMaxLength(nickname, "");
		length += Serializer.GetBooleanLength(exposeOnline);
		length += Serializer.GetIntLength(recentlyPlayedGameNo);
		length += Serializer.GetStringMaxLength(reserved, "");
		length += Serializer.GetStringMaxLength(validCode, "");
		length += Serializer.GetStringMaxLength(lastLoginTime, "");
		return length;
	}

	/**
	 * The wrapped stream is left open for the caller.
	 */
	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);

		Serializer.SaveLong(dout, memberNo);
		Serializer.SaveString(dout, nickname, "");
		Serializer.SaveBoolean(dout, exposeOnline);
		Serializer.SaveInt(dout, recentlyPlayedGameNo);
		Serializer.SaveString(dout, reserved, "");
		Serializer.SaveString(dout, validCode, "");
		Serializer.SaveString(dout, lastLoginTime, "");
	}

	/**
	 * If the bound is 90 bytes and the fields fill 52, those 52 bytes are copied into a new array;
	 * when they fill all 90, the allocated array is returned as is.
	 */
	public byte[] Save() throws IOException, XDRException
	{
		int maxLength = GetMaxLength();
		byte[] data = new byte[maxLength];
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bbuf.putInt(nMsgID);

		Serializer.SaveLong(bbuf, memberNo);
		Serializer.SaveString(bbuf, nickname, "");
		Serializer.SaveBoolean(bbuf, exposeOnline);
		Serializer.SaveInt(bbuf, recentlyPlayedGameNo);
		Serializer.SaveString(bbuf, reserved, "");
		Serializer.SaveString(bbuf, validCode, "");
		Serializer.SaveString(bbuf, lastLoginTime, "");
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
	 * Throws XDRException when the leading int is not this class's identifier, before any field
	 * changes. A failure after that point leaves the earlier fields updated.
	 */
	public void Load(InputStream in) throws IOException, XDRException
	{
		DataInputStream din = new DataInputStream(in);
		if (!bSubMessageFlag)
		{
			int imsgid = din.readInt();
			if (Profile.nMsgID != imsgid) throw new XDRException("Profile.Load() - Invalid message identifier");
		}

		memberNo = Serializer.LoadLong(din);
		nickname = Serializer.LoadString(din, "");
		exposeOnline = Serializer.LoadBoolean(din);
		recentlyPlayedGameNo = Serializer.LoadInt(din);
		reserved = Serializer.LoadString(din, "");
		validCode = Serializer.LoadString(din, "");
		lastLoginTime = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// An empty array always fails here, because offset 0 is not below length 0.
		if (offset >= data.length || offset < 0) throw new XDRException("Profile.Load() - Invalid value of offset");
		ByteBuffer bbuf = ByteBuffer.wrap(data);
		((Buffer) bbuf).position(offset);
		if (!bSubMessageFlag)
		{
			int imsgid = bbuf.getInt();
			if (Profile.nMsgID != imsgid) throw new XDRException("Profile.Load() - Invalid message identifier");
		}

		memberNo = Serializer.LoadLong(bbuf);
		nickname = Serializer.LoadString(bbuf, "");
		exposeOnline = Serializer.LoadBoolean(bbuf);
		recentlyPlayedGameNo = Serializer.LoadInt(bbuf);
		reserved = Serializer.LoadString(bbuf, "");
		validCode = Serializer.LoadString(bbuf, "");
		lastLoginTime = Serializer.LoadString(bbuf, "");
		// Bytes consumed from offset. Starting at 16 and ending at 73 gives 57, which lets a
		// parent continue at 73.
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
		return Profile.nMsgID;
	}

	public String GetName()
	{
		return "Profile";
	}

	public long memberNo;

	public String nickname;

	public boolean exposeOnline;

	public int recentlyPlayedGameNo;

	public String reserved;

	public String validCode;

	public String lastLoginTime;

	/**
	 * True when a parent nests this profile; then no identifier is counted, written or checked.
	 */
	private boolean bSubMessageFlag = false;

	/**
	 * Compared with the leading int of standalone input in both Load methods.
	 */
	public static final int nMsgID = 114669514;
}
