/*
 * Encodes and decodes a request made of a header and six paging fields: boxType, pageNo, baseTime,
 * fromIndex, tail and newOnly. The message ID comes first unless the sub-message flag is set.
 * Every method walks these fields in the same order, so adding or reordering a field means editing
 * all six length, save and load methods together. GetMaxLength sizes the array Save() fills, and
 * Load(byte[], int) reports how far it read.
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

/**
 * Request message for a page of the header member's game mail box (boxType 0 outgoing, 1 incoming),
 * newest first: mails sent up to baseTime (milliseconds since the epoch, 0 for no bound), only
 * unread ones when newOnly. Page pageNo (from 1) holds tail mails and page 1 starts at index
 * fromIndex.
 */
public class ReqGetGameMailList implements IMessage {

	public static final int nMsgID = 303000031;
	public ReqHeader header = new ReqHeader();
	/**
	 * Sent as an int. The Serializer calls here do not restrict it to 0 or 1.
	 */
	public int boxType;
	public int pageNo;
	/**
	 * Sent as a long between pageNo and fromIndex. Changing its type shifts every field after it.
	 */
	public long baseTime;
	public int fromIndex;
	public int tail;
	/**
	 * The last field on the wire, written with the Serializer boolean encoding.
	 */
	public boolean newOnly;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(boxType);
		nLength += Serializer.GetIntLength(pageNo);
		nLength += Serializer.GetLongLength(baseTime);
		nLength += Serializer.GetIntLength(fromIndex);
		nLength += Serializer.GetIntLength(tail);
		// The boolean's size comes from Serializer.GetBooleanLength, so the total depends on that
		// encoding rather than on a fixed figure.
		nLength += Serializer.GetBooleanLength(newOnly);

		return nLength;
	}

	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetIntLength(boxType);
		nLength += Serializer.GetIntLength(pageNo);
		nLength += Serializer.GetLongLength(baseTime);
		nLength += Serializer.GetIntLength(fromIndex);
		nLength += Serializer.GetIntLength(tail);
		nLength += Serializer.GetBooleanLength(newOnly);

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetGameMailList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveInt(dos, boxType);
		Serializer.SaveInt(dos, pageNo);
		Serializer.SaveLong(dos, baseTime);
		Serializer.SaveInt(dos, fromIndex);
		Serializer.SaveInt(dos, tail);
		Serializer.SaveBoolean(dos, newOnly);
	}

	/**
	 * With the flag set, the array starts directly with the header bytes and has no ID.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetGameMailList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveInt(bb, boxType);
		Serializer.SaveInt(bb, pageNo);
		Serializer.SaveLong(bb, baseTime);
		Serializer.SaveInt(bb, fromIndex);
		Serializer.SaveInt(bb, tail);
		Serializer.SaveBoolean(bb, newOnly);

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
			if (ReqGetGameMailList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetGameMailList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.boxType = Serializer.LoadInt(dis);
		this.pageNo = Serializer.LoadInt(dis);
		this.baseTime = Serializer.LoadLong(dis);
		this.fromIndex = Serializer.LoadInt(dis);
		this.tail = Serializer.LoadInt(dis);
		// Read last, matching its place in Save. If the stream is cut short before this read, the
		// earlier fields have already been updated.
		this.newOnly = Serializer.LoadBoolean(dis);
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetGameMailList.Load() - Invalid value of offset");
		}

		// The ByteBuffer shares buf, and its position starts at offset, so bytes before offset are
		// never read.
		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetGameMailList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetGameMailList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.boxType = Serializer.LoadInt(bb);
		this.pageNo = Serializer.LoadInt(bb);
		this.baseTime = Serializer.LoadLong(bb);
		this.fromIndex = Serializer.LoadInt(bb);
		this.tail = Serializer.LoadInt(bb);
		this.newOnly = Serializer.LoadBoolean(bb);

		// Counts the bytes from offset through the end of newOnly.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetGameMailList.nMsgID;
	}

	public String GetName() {
		return "ReqGetGameMailList";
	}
}
