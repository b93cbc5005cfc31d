/*
 * Carries a lookup from OAuth account ids to member numbers: a header, two strings, a game number,
 * then a length-prefixed list of id strings. The list is framed as an int count followed by one
 * string per entry. Both Save paths write the count from the list's current size, and both Load
 * paths read that count back to know how many strings follow. GetMaxLength bounds each string with
 * GetStringMaxLength, so Save() can allocate once and trim afterwards.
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
 * Request for the member numbers of accounts at an OAuth provider: the header, the service
 * domain, the provider, the game number, then the count and the account ids.
 */
public class ReqGetMemberNoListByOauthIdList implements IMessage {

	public static final int nMsgID = 305000027;
	public ReqHeader header = new ReqHeader();
	public String serviceDomain;
	public String oauthProvider;
	public int gameNo;
	/**
	 * Created empty with the object and never replaced, so callers add ids to it and Load refills
	 * this same Vector.
	 */
	public Vector<String> oauthIdList = new Vector<String>();
	private boolean bSubMessageFlag = false;

	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringLength(serviceDomain, "");
		nLength += Serializer.GetStringLength(oauthProvider, "");
		nLength += Serializer.GetIntLength(gameNo);
		// The count takes one int before the strings; an empty list still costs this int and
		// nothing more.
		nLength += Serializer.GetIntLength(oauthIdList.size());
		for (int i = 0; i < oauthIdList.size(); i++) {
			nLength += Serializer.GetStringLength(oauthIdList.get(i), "");
		}

		return nLength;
	}

	/**
	 * Grows with the list: each id adds its own GetStringMaxLength bound, so a list of three ids
	 * adds three bounds plus the count.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringMaxLength(serviceDomain, "");
		nLength += Serializer.GetStringMaxLength(oauthProvider, "");
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetIntLength(oauthIdList.size());
		for (int i = 0; i < oauthIdList.size(); i++) {
			nLength += Serializer.GetStringMaxLength(oauthIdList.get(i), "");
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqGetMemberNoListByOauthIdList.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveString(dos, serviceDomain, "");
		Serializer.SaveString(dos, oauthProvider, "");
		Serializer.SaveInt(dos, gameNo);
		// The size written here must equal the number of strings the loop below writes, so the
		// list must not change while Save runs.
		Serializer.SaveInt(dos, oauthIdList.size());
		for (int i = 0; i < oauthIdList.size(); i++) {
			Serializer.SaveString(dos, oauthIdList.get(i), "");
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqGetMemberNoListByOauthIdList.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveString(bb, serviceDomain, "");
		Serializer.SaveString(bb, oauthProvider, "");
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveInt(bb, oauthIdList.size());
		for (int i = 0; i < oauthIdList.size(); i++) {
			Serializer.SaveString(bb, oauthIdList.get(i), "");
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
			if (ReqGetMemberNoListByOauthIdList.nMsgID != dis.readInt())
				throw new XDRException("ReqGetMemberNoListByOauthIdList.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.serviceDomain = Serializer.LoadString(dis, "");
		this.oauthProvider = Serializer.LoadString(dis, "");
		this.gameNo = Serializer.LoadInt(dis);
		// Cleared first so that a reused object does not keep ids from an earlier load.
		this.oauthIdList.clear();
		// The count comes straight from the input and drives the loop; a count of zero or below
		// reads no entries and leaves the list empty.
		int nOauthIdListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nOauthIdListCount; i++) {
			this.oauthIdList.add(Serializer.LoadString(dis, ""));
		}
	}

	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqGetMemberNoListByOauthIdList.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqGetMemberNoListByOauthIdList.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqGetMemberNoListByOauthIdList.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.serviceDomain = Serializer.LoadString(bb, "");
		this.oauthProvider = Serializer.LoadString(bb, "");
		this.gameNo = Serializer.LoadInt(bb);
		// Same framing as the stream path: clear the list, read the count, then read that many
		// strings from the buffer.
		this.oauthIdList.clear();
		int nOauthIdListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nOauthIdListCount; i++) {
			this.oauthIdList.add(Serializer.LoadString(bb, ""));
		}

		// Length consumed, covering the header, both strings, the game number, the count and every
		// list entry, so a caller can find where the next data starts.
		return bb.position() - offset;
	}

	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqGetMemberNoListByOauthIdList.nMsgID;
	}

	public String GetName() {
		return "ReqGetMemberNoListByOauthIdList";
	}
}
