/*
 * Encodes and decodes a profile response: an optional message ID, then the header and profile as
 * nested messages, a phone number, a boolean flag and an ID string. Save() sizes a byte array from
 * GetMaxLength, writes into it and trims it to what was written. Each Load overload fills the
 * fields in the same sequence that the writers use. For all of these methods, the sub-message flag
 * decides whether the ID comes first.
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
 * Response message holding header, profile, phoneNo, allowedPhoneBook and ixrorioId, serialized in
 * that order. Every Save, Load and length method must follow that exact order.
 */
public class AnsGetMyProfile implements IMessage
{
	static public final int nMsgID = 102838874;

	public AnsHeader header;

	public Profile profile;

	public String phoneNo;

	public boolean allowedPhoneBook;

	public String ixrorioId;

	public AnsGetMyProfile()
	{
		// Header and profile are created here because the length, Save and Load methods hand them
		// straight to Serializer. phoneNo and ixrorioId start out null.
		header = new AnsHeader();
		profile = new Profile();
	}

	public int GetLength() throws XDRException
	{
		int nLength = 0;
		if (!bSubMessageFlag) nLength += Serializer.GetIntLength(nMsgID);
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetMessageLength(profile);
		nLength += Serializer.GetStringLength(phoneNo, "");
		nLength += Serializer.GetBooleanLength(allowedPhoneBook);
		nLength += Serializer.GetStringLength(ixrorioId, "");
		return nLength;
	}

	public int GetMaxLength() throws XDRException
	{
		int nMaxLength = 0;
		if (!bSubMessageFlag) nMaxLength += Serializer.GetIntLength(nMsgID);
		nMaxLength += Serializer.GetMessageLength(header);
		nMaxLength += Serializer.GetMessageLength(profile);
		// Both string fields use their maximum encoded size here, so this bound can be larger than
		// GetLength.
		nMaxLength += Serializer.GetStringMaxLength(phoneNo, "");
		nMaxLength += Serializer.GetBooleanLength(allowedPhoneBook);
		nMaxLength += Serializer.GetStringMaxLength(ixrorioId, "");
		return nMaxLength;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		// DataOutputStream writes the ID as a 4-byte big-endian int, which is the form both Load
		// overloads expect to read back.
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		Serializer.SaveMessage(dout, header);
		Serializer.SaveMessage(dout, profile);
		Serializer.SaveString(dout, phoneNo, "");
		Serializer.SaveBoolean(dout, allowedPhoneBook);
		Serializer.SaveString(dout, ixrorioId, "");
	}

	public byte[] Save() throws IOException, XDRException
	{
		int nMaxLength = GetMaxLength();
		byte[] data = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bb.putInt(nMsgID);
		Serializer.SaveMessage(bb, header);
		Serializer.SaveMessage(bb, profile);
		Serializer.SaveString(bb, phoneNo, "");
		Serializer.SaveBoolean(bb, allowedPhoneBook);
		Serializer.SaveString(bb, ixrorioId, "");

		// The copy happens only when the strings encode shorter than their bound. Otherwise the
		// full buffer is returned as is.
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
		// Reading the ID first rejects a different message type before the header or profile is
		// overwritten.
		if (!bSubMessageFlag && (nMsgID != din.readInt())) {
			throw new XDRException("AnsGetMyProfile.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(din, header);
		// The profile has to be read right after the header and before the phone number, to match
		// the order that Save writes.
		Serializer.LoadMessage(din, profile);
		phoneNo = Serializer.LoadString(din, "");
		allowedPhoneBook = Serializer.LoadBoolean(din);
		ixrorioId = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Offsets outside 0 to data.length - 1 are refused before the array is wrapped.
		if ( offset >= data.length || offset < 0)
        {
            throw new XDRException("AnsGetMyProfile.Load() - Invalid value of offset");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		((Buffer) bb).position(offset);
		if (!bSubMessageFlag && (nMsgID != bb.getInt())) {
			throw new XDRException("AnsGetMyProfile.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(bb, header);
		Serializer.LoadMessage(bb, profile);
		phoneNo = Serializer.LoadString(bb, "");
		allowedPhoneBook = Serializer.LoadBoolean(bb);
		ixrorioId = Serializer.LoadString(bb, "");
		// The result is the number of bytes this message took, counted from offset.
		return bb.position() - offset;
	}

	private boolean bSubMessageFlag = false;
	public void SetSubMessageFlag(boolean bSubMessageFlag)
	{ this.bSubMessageFlag = bSubMessageFlag; }
	public boolean GetSubMessageFlag()
	{ return this.bSubMessageFlag; }
	public int GetID()
	{ return nMsgID; }
	public String GetName()
	{ return "AnsGetMyProfile"; }
}
