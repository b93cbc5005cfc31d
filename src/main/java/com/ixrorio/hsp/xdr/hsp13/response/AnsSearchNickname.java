/*
 * Converts a reply holding a response header and a list of Profile records to and from bytes.
 * After the optional int identifier, the layout is the header, an int count, then that many
 * Profile messages, and the length, save and load methods all follow that order. Loading replaces
 * the list's contents: it clears profileList, reads the count, and creates a new Profile for each
 * entry before appending it.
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
 * Answer to ReqSearchNickname: the header, then the count and the Profile sub-messages.
 */
public class AnsSearchNickname implements IMessage {

	public static final int nMsgID = 305000014;
	public AnsHeader header = new AnsHeader();
	/**
	 * The order in the Vector is the wire order. size() is written as the count, so an empty list
	 * saves as a count of 0 and nothing more.
	 */
	public Vector<Profile> profileList = new Vector<Profile>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		// The count int is counted even when the list is empty, because Save writes it in every
		// case.
		nLength += Serializer.GetIntLength(profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			nLength += Serializer.GetMessageLength(profileList.get(i));
		}

		return nLength;
	}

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

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsSearchNickname.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		// The count goes before the items so that Load knows how many Profile messages to read.
		Serializer.SaveInt(dos, profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			Serializer.SaveMessage(dos, profileList.get(i));
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsSearchNickname.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, profileList.size());
		for (int i = 0; i < profileList.size(); i++) {
			Serializer.SaveMessage(bb, profileList.get(i));
		}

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
			if (AnsSearchNickname.nMsgID != dis.readInt())
				throw new XDRException("AnsSearchNickname.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		// Clearing first stops a reused object from appending to profiles left over from an
		// earlier load.
		this.profileList.clear();
		// A count of 0 or less runs the loop zero times and leaves the list empty. Each entry is a
		// fresh Profile, so no two entries share an object.
		int nProfileListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nProfileListCount; i++) {
			Profile item = new Profile();
			Serializer.LoadMessage(dis, item);
			this.profileList.add(item);
		}
	}

	/**
	 * Same layout as the stream form, read from a ByteBuffer that starts at offset. A negative
	 * offset, or one at or past buf.length, is rejected before any byte is read.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsSearchNickname.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsSearchNickname.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsSearchNickname.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		// Also cleared here, so this form and the stream form leave the list in the same state for
		// the same bytes.
		this.profileList.clear();
		int nProfileListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nProfileListCount; i++) {
			Profile item = new Profile();
			Serializer.LoadMessage(bb, item);
			this.profileList.add(item);
		}

		// The bytes consumed span the identifier, header, count and every profile. For example, an
		// offset of 4 and a final position of 60 return 56.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return AnsSearchNickname.nMsgID;
	}

	public String GetName() {
		return "AnsSearchNickname";
	}
}
