/*
 * Encodes and decodes a request for a slice of a member's relation list, through Java streams or a
 * byte array. A ReqHeader goes first, then memberNo, relationType, offset and count, and each Load
 * reads them back in that same order. The private sub-message flag decides whether the int message
 * ID leads the data. Writer and reader must set the flag the same way. Otherwise the reader either
 * takes the header's first bytes as the ID or reads the ID as header data.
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
 * Request for a window (offset, count) of one of the sender's relation lists.
 */
public class ReqGetRelationList implements IMessage {

	/**
	 * Written as the leading int when the message stands alone and compared on load; a peer using
	 * another value gets an XDRException.
	 */
	public static final int nMsgID = 305000007;
	/**
	 * Created with the object so Save and Load never meet a null header; Load hands this instance
	 * to the Serializer and never reassigns the field.
	 */
	public ReqHeader header = new ReqHeader();
	/**
	 * Serialized separately from header.memberNo; nothing here copies one into the other, so each
	 * must be set on its own.
	 */
	public long memberNo;
	public int relationType;
	/**
	 * The Load(byte[], int) parameter of the same name shadows this field, which is why that
	 * method assigns it through this.offset.
	 */
	public int offset;
	public int count;
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(relationType);
		nLength += Serializer.GetIntLength(offset);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	/**
	 * Repeats GetLength term for term, because no field here, header included, has a variable
	 * size; Save() sizes its buffer from this sum.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(relationType);
		nLength += Serializer.GetIntLength(offset);
		nLength += Serializer.GetIntLength(count);

		return nLength;
	}

	/**
	 * Wraps the caller's stream without closing it, so the caller keeps ownership of output.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetRelationList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, relationType);
		Serializer.SaveInt(dos, offset);
		Serializer.SaveInt(dos, count);
	}

	/**
	 * Writes into a GetMaxLength-sized array through a ByteBuffer. If the final position falls
	 * short it returns a trimmed copy, for example a 40-byte array written up to position 36
	 * yields a new 36-byte array.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetRelationList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, relationType);
		Serializer.SaveInt(bb, offset);
		Serializer.SaveInt(bb, count);

		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// The header is never read if the leading int differs from nMsgID.
		if (false == bSubMessageFlag) {
			if (ReqGetRelationList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetRelationList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.relationType = Serializer.LoadInt(dis);
		this.offset = Serializer.LoadInt(dis);
		this.count = Serializer.LoadInt(dis);
	}

	/**
	 * An offset below zero, or at or beyond the array end, is rejected before anything is read;
	 * reading then starts at that offset.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetRelationList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetRelationList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetRelationList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.relationType = Serializer.LoadInt(bb);
		this.offset = Serializer.LoadInt(bb);
		this.count = Serializer.LoadInt(bb);

		// Uses the parameter offset, not the field just loaded, so the result is the count of
		// bytes consumed: starting at 8 and ending at position 40 returns 32.
		return bb.position() - offset;
	}

	/**
	 * Set this before Save or Load, since it changes both the byte layout and the lengths both
	 * length methods report.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetRelationList.nMsgID;
	}

	public String GetName() {
		return "ReqGetRelationList";
	}
}
