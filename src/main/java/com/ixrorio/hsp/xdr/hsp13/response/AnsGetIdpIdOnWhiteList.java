/*
 * Encodes and decodes a reply made of an AnsHeader, a counted list of Profile sub-messages, and a
 * separately counted list of strings. Every writer and reader uses the order optional ID, header,
 * profile count, profiles, string count, strings. GetLength uses the exact string size and
 * GetMaxLength uses the string maximum, so Save() may reserve more than it writes and then trims
 * the result. The two lists each carry their own count, and each Load form sets their sizes only
 * from what it reads.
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
 * Answer to ReqGetIdpIdOnWhiteList: the header, the Profile sub-messages, then the IdP ids
 * in the same order ("" for a member without one), each list after its count.
 */
public class AnsGetIdpIdOnWhiteList implements IMessage {

	/**
	 * Written as a big-endian int ahead of the header unless the flag is set; on load, a different
	 * first int throws an XDRException.
	 */
	public static final int nMsgID = 305000020;
	public AnsHeader header = new AnsHeader();
	public Vector<Profile> profileList = new Vector<Profile>();
	/**
	 * Strings in the same order as profileList; it is encoded with its own count after the
	 * profiles, so its size is stored independently.
	 */
	public Vector<String> idpIdList = new Vector<String>();
	/**
	 * True drops the leading ID from every Save and Load, so the header is first.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			nLength += Serializer.GetMessageLength(profileList.get(i));
		}
		nLength += Serializer.GetIntLength(idpIdList.size());
		for (int i = 0; i < idpIdList.size(); i++) {
			// Each string is measured with the same second argument that SaveString and LoadString
			// receive, so the size matches what is written.
			nLength += Serializer.GetStringLength(idpIdList.get(i), "");
		}

		return nLength;
	}

	/**
	 * Differs from GetLength only in using GetStringMaxLength for the strings, so this total can
	 * exceed the bytes Save() actually writes.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			nLength += Serializer.GetMessageLength(profileList.get(i));
		}
		nLength += Serializer.GetIntLength(idpIdList.size());
		for (int i = 0; i < idpIdList.size(); i++) {
			nLength += Serializer.GetStringMaxLength(idpIdList.get(i), "");
		}

		return nLength;
	}

	/**
	 * Writes to the caller's stream without flushing or closing it; the profile block must come
	 * before the string block.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetIdpIdOnWhiteList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			Serializer.SaveMessage(dos, profileList.get(i));
		}
		Serializer.SaveInt(dos, idpIdList.size());
		for (int i = 0; i < idpIdList.size(); i++) {
			Serializer.SaveString(dos, idpIdList.get(i), "");
		}
	}

	/**
	 * The array is sized from the maximum string lengths, so the written length can fall short of
	 * nMaxLength.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetIdpIdOnWhiteList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			Serializer.SaveMessage(bb, profileList.get(i));
		}
		Serializer.SaveInt(bb, idpIdList.size());
		for (int i = 0; i < idpIdList.size(); i++) {
			Serializer.SaveString(bb, idpIdList.get(i), "");
		}

		// Trims the unused tail left by the string maximums; for example, 150 reserved and 131
		// written gives a 131-byte copy.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (AnsGetIdpIdOnWhiteList.nMsgID != dis.readInt())
				throw new XDRException("AnsGetIdpIdOnWhiteList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Cleared before reading, so profiles from an earlier load do not remain.
		this.profileList.clear();
		int nProfileListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nProfileListCount; i++) {
			Profile item = new Profile();
			Serializer.LoadMessage(dis, item);
			this.profileList.add(item);
		}
		// Also cleared on its own, so both lists reflect only this load even when the two counts
		// differ.
		this.idpIdList.clear();
		// Read only after every profile has been consumed; a count of zero or below gives an empty
		// idpIdList.
		int nIdpIdListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nIdpIdListCount; i++) {
			this.idpIdList.add(Serializer.LoadString(dis, ""));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// Any offset that is negative or not inside buf fails before the first read, including
		// every offset into an empty array.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetIdpIdOnWhiteList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetIdpIdOnWhiteList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetIdpIdOnWhiteList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.profileList.clear();
		int nProfileListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nProfileListCount; i++) {
			Profile item = new Profile();
			Serializer.LoadMessage(bb, item);
			this.profileList.add(item);
		}
		// The string list is reset and refilled after the profile loop, matching the order used by
		// the writers.
		this.idpIdList.clear();
		int nIdpIdListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nIdpIdListCount; i++) {
			this.idpIdList.add(Serializer.LoadString(bb, ""));
		}

		// Bytes consumed from offset across both lists; offset 0 and final position 140 return
		// 140.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsGetIdpIdOnWhiteList.nMsgID;
	}

	public String GetName() {
		return "AnsGetIdpIdOnWhiteList";
	}
}
