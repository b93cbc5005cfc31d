/*
 * Converts a recommend-by-e-mail request to and from bytes. Every method uses one field order:
 * optional message ID, header, member number, game number, OS number, sender address, receiver
 * address. The length methods, both Save forms and both Load forms must keep that order in step,
 * or the peer reads shifted values. Save() allocates the size GetMaxLength reports and trims to
 * the bytes actually written. Load(byte[], int) returns its consumed length so the caller can
 * advance.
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
 * Request that the server send an e-mail recommending the game.
 */
public class ReqSendRecommendEmail implements IMessage {

	/**
	 * Checked against the first int read; any other value makes Load throw.
	 */
	public static final int nMsgID = 305000025;
	public ReqHeader header = new ReqHeader();
	public long memberNo;
	public int gameNo;
	public int osNo;
	public String senderEmailAddress;
	public String receiverEmailAddress;
	/**
	 * When true, all six serialization methods skip the leading ID and the encoding starts at the
	 * header; both sides must agree on it.
	 */
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(osNo);
		nLength += Serializer.GetStringLength(senderEmailAddress, "");
		nLength += Serializer.GetStringLength(receiverEmailAddress, "");

		return nLength;
	}

	/**
	 * Same sum as GetLength except that the two address strings use their maximum measure, giving
	 * a bound Save() can allocate from before writing.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(osNo);
		nLength += Serializer.GetStringMaxLength(senderEmailAddress, "");
		nLength += Serializer.GetStringMaxLength(receiverEmailAddress, "");

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqSendRecommendEmail.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveInt(dos, osNo);
		Serializer.SaveString(dos, senderEmailAddress, "");
		Serializer.SaveString(dos, receiverEmailAddress, "");
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			// ByteBuffer.putInt writes four big-endian bytes, the same layout
			// DataOutputStream.writeInt uses in the stream Save.
			bb.putInt(ReqSendRecommendEmail.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, osNo);
		Serializer.SaveString(bb, senderEmailAddress, "");
		Serializer.SaveString(bb, receiverEmailAddress, "");

		// Example: a bound of 200 with 140 bytes written returns a 140-byte copy; at exactly 200
		// the original array is returned.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			return c;
		}

		return b;
	}

	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		// The ID is verified before the header, so a stream holding another message fails before
		// any field changes.
		if (false == bSubMessageFlag) {
			if (ReqSendRecommendEmail.nMsgID != dis.readInt())
				throw new XDRException("ReqSendRecommendEmail.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.gameNo = Serializer.LoadInt(dis);
		this.osNo = Serializer.LoadInt(dis);
		this.senderEmailAddress = Serializer.LoadString(dis, "");
		this.receiverEmailAddress = Serializer.LoadString(dis, "");
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		// An empty buf always throws, since no offset is at least 0 and below a length of 0.
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqSendRecommendEmail.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqSendRecommendEmail.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqSendRecommendEmail.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.gameNo = Serializer.LoadInt(bb);
		this.osNo = Serializer.LoadInt(bb);
		this.senderEmailAddress = Serializer.LoadString(bb, "");
		this.receiverEmailAddress = Serializer.LoadString(bb, "");

		// Bytes this message took from offset, so the next read starts at offset plus this value.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqSendRecommendEmail.nMsgID;
	}

	public String GetName() {
		return "ReqSendRecommendEmail";
	}
}
