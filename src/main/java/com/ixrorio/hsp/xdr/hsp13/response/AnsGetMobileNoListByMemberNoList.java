/*
 * Carries a response whose body maps Long keys to String values, encoding and decoding it in a
 * fixed order: an optional message ID, the header, an entry count, the key/value pairs, then the
 * reserved string. Save() sizes its buffer from GetMaxLength before writing, so the length methods
 * must add up the same fields that the Save methods write. Both Save overloads write this layout
 * and both Load overloads read it back, so a field change needs the same change in all six
 * methods. The sub-message flag, shared by every method, decides whether the ID is written and
 * checked.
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
import java.util.HashMap;
import java.util.Vector;

public class AnsGetMobileNoListByMemberNoList implements IMessage
{
	static public final int nMsgID = 164082490;

	public AnsHeader header;

	/**
	 * Raw HashMap in which every key must be a Long and every value a String. Otherwise the length
	 * and Save methods throw XDRException, and this includes null keys and values, since
	 * instanceof is false for null.
	 */
	public HashMap mobileNoMap;

	public String reserved;

	public AnsGetMobileNoListByMemberNoList()
	{
		header = new AnsHeader();
		mobileNoMap = new HashMap();
	}

	public int GetLength() throws XDRException
	{
		int nLength = 0;
		if (!bSubMessageFlag) nLength += Serializer.GetIntLength(nMsgID);
		nLength += Serializer.GetMessageLength(header);
		// entry count
		nLength += 4;
		// Snapshotting the key set gives a list that can be indexed. HashMap order is unspecified,
		// so the pairs may appear in any order on the wire.
		Vector keys = new Vector(mobileNoMap.keySet());
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.elementAt(i);
			Object value = mobileNoMap.get(key);
			if(key instanceof Long){
				nLength += Serializer.GetLongLength(((Long)key).longValue());
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.GetLength() - Invalid key type. Key must be Long.");
			}
			if(value instanceof String){
				nLength += Serializer.GetStringLength((String)value, "");
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.GetLength() - Invalid value type. Value must be String.");
			}
		}
		nLength += Serializer.GetStringLength(reserved, "");
		return nLength;
	}

	public int GetMaxLength() throws XDRException
	{
		int nMaxLength = 0;
		if (!bSubMessageFlag) nMaxLength += Serializer.GetIntLength(nMsgID);
		nMaxLength += Serializer.GetMessageLength(header);
		// entry count
		nMaxLength += 4;
		Vector keys = new Vector(mobileNoMap.keySet());
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.elementAt(i);
			Object value = mobileNoMap.get(key);
			if(key instanceof Long){
				nMaxLength += Serializer.GetLongLength(((Long)key).longValue());
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.GetLength() - Invalid key type. Key must be Long.");
			}
			if(value instanceof String){
				// Values use their maximum encoded size here, so this total can exceed GetLength
				// for the same map.
				nMaxLength += Serializer.GetStringMaxLength((String)value, "");
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.GetLength() - Invalid value type. Value must be String.");
			}
		}
		nMaxLength += Serializer.GetStringMaxLength(reserved, "");
		return nMaxLength;
	}

	public void Save(OutputStream out) throws IOException, XDRException
	{
		DataOutputStream dout = new DataOutputStream(out);
		if (!bSubMessageFlag) dout.writeInt(nMsgID);
		Serializer.SaveMessage(dout, header);
		Vector keys = new Vector(mobileNoMap.keySet());
		// The count comes from the same snapshot that the loop walks, so the number written
		// matches the number of pairs written.
		Serializer.SaveInt(dout, keys.size());
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.elementAt(i);
			Object value = mobileNoMap.get(key);
			if(key instanceof Long){
				Serializer.SaveLong(dout, ((Long)key).longValue());
			}else{
				// A bad entry stops the write partway, and the bytes already written stay in the
				// stream.
				throw new XDRException("AnsGetMobileNoListByMemberNoList.Save() - Invalid key type. Key must be Long.");
			}
			if(value instanceof String){
				Serializer.SaveString(dout, (String)value, "");
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.Save() - Invalid value type. Value must be String.");
			}
		}
		Serializer.SaveString(dout, reserved, "");
	}

	public byte[] Save() throws IOException, XDRException
	{
		// The buffer is sized to the upper bound so the writes below fit in it. If a type check
		// throws, the buffer is abandoned and nothing is returned.
		int nMaxLength = GetMaxLength();
		byte[] data = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(data);
		if (!bSubMessageFlag) bb.putInt(nMsgID);
		Serializer.SaveMessage(bb, header);
		Vector keys = new Vector(mobileNoMap.keySet());
		Serializer.SaveInt(bb, keys.size());
		for (int i = 0; i < keys.size(); i++) {
			Object key = keys.elementAt(i);
			Object value = mobileNoMap.get(key);
			if(key instanceof Long){
				Serializer.SaveLong(bb, ((Long)key).longValue());
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.Save() - Invalid key type. Key must be Long.");
			}
			if(value instanceof String){
				Serializer.SaveString(bb, (String)value, "");
			}else{
				throw new XDRException("AnsGetMobileNoListByMemberNoList.Save() - Invalid value type. Value must be String.");
			}
		}
		Serializer.SaveString(bb, reserved, "");

		// Strings may encode shorter than their maximum, so a shorter result is copied out. For
		// example, a 120-byte bound with 100 bytes written returns a new 100-byte array.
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
		// When the flag is clear, the first 4 bytes must equal nMsgID, and a mismatch throws
		// before any field changes.
		if (!bSubMessageFlag && (nMsgID != din.readInt())) {
			throw new XDRException("AnsGetMobileNoListByMemberNoList.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(din, header);
		// Clearing first stops entries from an earlier load from surviving. If the input repeats a
		// key, the later value replaces the earlier one, so the map can end up with fewer entries
		// than the count read.
		mobileNoMap.clear();
		int mobileNoMap_size = Serializer.LoadInt(din);
		for(int i = 0; i < mobileNoMap_size; i++){
			Long key1 = new Long(Serializer.LoadLong(din));
			String value1 = Serializer.LoadString(din, "");
			mobileNoMap.put(key1, value1);
		}
		reserved = Serializer.LoadString(din, "");
	}

	public int Load(byte[] data, int offset) throws IOException, XDRException
	{
		// Only offsets from 0 to data.length - 1 are accepted, so an empty array always fails.
		// With a 10-byte array, offset 10 throws.
		if ( offset >= data.length || offset < 0)
        {
            throw new XDRException("AnsGetMobileNoListByMemberNoList.Load() - Invalid value of offset");
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
		((Buffer) bb).position(offset);
		if (!bSubMessageFlag && (nMsgID != bb.getInt())) {
			throw new XDRException("AnsGetMobileNoListByMemberNoList.Load() - Invalid message identifier");
		}
		Serializer.LoadMessage(bb, header);
		mobileNoMap.clear();
		int mobileNoMap_size = Serializer.LoadInt(bb);
		for(int i = 0; i < mobileNoMap_size; i++){
			Long key1 = new Long(Serializer.LoadLong(bb));
			String value1 = Serializer.LoadString(bb, "");
			mobileNoMap.put(key1, value1);
		}
		reserved = Serializer.LoadString(bb, "");
		// Returns the number of bytes consumed from offset, which lets a caller step past this
		// message in a larger buffer.
		return bb.position() - offset;
	}

	/**
	 * When true, the message ID is not written, counted or checked, and the encoding starts at the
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
	{ return "AnsGetMobileNoListByMemberNoList"; }
}
