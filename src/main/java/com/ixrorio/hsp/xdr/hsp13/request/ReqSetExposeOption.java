/*
 * Encodes a request made of the optional message id, the header, a member number and two lists of
 * option sub-messages, each list preceded by its element count as an int. Every conversion method
 * walks the lists in index order, so items go on the wire in Vector order and come back in that
 * order on load. Loading replaces the lists' contents rather than appending to them, so one
 * instance can be reloaded. With no string fields, GetLength and GetMaxLength add up the same
 * terms.
 */
package com.ixrorio.hsp.xdr.hsp13.request;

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
 * Request that sets which properties (online, age, gender) and which IdP ids of the
 * member others may see. Each list goes out as its count, then its items as sub-messages.
 */
public class ReqSetExposeOption implements IMessage {

	public static final int nMsgID = 301000008;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	/**
	 * Sent after memberNo and before exposeIdpList. The reader depends on that order because
	 * nothing on the wire labels which list a count belongs to.
	 */
	public Vector<ExposePropertyOption> exposePropList = new Vector<ExposePropertyOption>();
	public Vector<ExposeIdpOption> exposeIdpList = new Vector<ExposeIdpOption>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		// Each list costs one int count plus the sum of its items' message lengths. For example,
		// two property items and no IdP items add two counts and the two item lengths.
		nLength += Serializer.GetIntLength(exposePropList.size());
		for (int i = 0; i < exposePropList.size(); i++) {
			nLength += Serializer.GetMessageLength(exposePropList.get(i));
		}
		nLength += Serializer.GetIntLength(exposeIdpList.size());
		for (int i = 0; i < exposeIdpList.size(); i++) {
			nLength += Serializer.GetMessageLength(exposeIdpList.get(i));
		}

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(exposePropList.size());
		for (int i = 0; i < exposePropList.size(); i++) {
			nLength += Serializer.GetMessageLength(exposePropList.get(i));
		}
		nLength += Serializer.GetIntLength(exposeIdpList.size());
		for (int i = 0; i < exposeIdpList.size(); i++) {
			nLength += Serializer.GetMessageLength(exposeIdpList.get(i));
		}

		return nLength;
	}

	/**
	 * Writes each list as its size followed by each element via SaveMessage, so an empty list goes
	 * out as a count of zero with no items.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSetExposeOption.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, exposePropList.size());
		for (int i = 0; i < exposePropList.size(); i++) {
			Serializer.SaveMessage(dos, exposePropList.get(i));
		}
		Serializer.SaveInt(dos, exposeIdpList.size());
		for (int i = 0; i < exposeIdpList.size(); i++) {
			Serializer.SaveMessage(dos, exposeIdpList.get(i));
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqSetExposeOption.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, exposePropList.size());
		for (int i = 0; i < exposePropList.size(); i++) {
			Serializer.SaveMessage(bb, exposePropList.get(i));
		}
		Serializer.SaveInt(bb, exposeIdpList.size());
		for (int i = 0; i < exposeIdpList.size(); i++) {
			Serializer.SaveMessage(bb, exposeIdpList.get(i));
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
			if (ReqSetExposeOption.nMsgID != dis.readInt())
				throw new XDRException("ReqSetExposeOption.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		// Cleared before reading so that items from an earlier Load, or ones the caller added, do
		// not remain ahead of the decoded ones.
		this.exposePropList.clear();
		// A count of zero leaves the list empty, and a negative count also adds nothing, because
		// the loop body never runs.
		int nExposePropListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nExposePropListCount; i++) {
			// A fresh item is needed on each pass, since reusing one object would make every
			// Vector slot point to the last decoded element.
			ExposePropertyOption item = new ExposePropertyOption();
			Serializer.LoadMessage(dis, item);
			this.exposePropList.add(item);
		}
		this.exposeIdpList.clear();
		int nExposeIdpListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nExposeIdpListCount; i++) {
			ExposeIdpOption item = new ExposeIdpOption();
			Serializer.LoadMessage(dis, item);
			this.exposeIdpList.add(item);
		}
	}

	/**
	 * Returns the bytes consumed across the header, the member number, both counts and all list
	 * items, so the caller can continue after this message in the same array.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSetExposeOption.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSetExposeOption.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSetExposeOption.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.exposePropList.clear();
		int nExposePropListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nExposePropListCount; i++) {
			ExposePropertyOption item = new ExposePropertyOption();
			Serializer.LoadMessage(bb, item);
			this.exposePropList.add(item);
		}
		this.exposeIdpList.clear();
		int nExposeIdpListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nExposeIdpListCount; i++) {
			ExposeIdpOption item = new ExposeIdpOption();
			Serializer.LoadMessage(bb, item);
			this.exposeIdpList.add(item);
		}

		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSetExposeOption.nMsgID;
	}

	public String GetName() {
		return "ReqSetExposeOption";
	}
}
