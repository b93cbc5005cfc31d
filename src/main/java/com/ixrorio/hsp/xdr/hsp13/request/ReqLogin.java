/*
 * Encodes and decodes the login request, a ReqHeader followed by gameNo and eight strings, over
 * Java streams or a byte array. Because the strings vary in length, the two length methods
 * diverge. GetLength reports the current size and GetMaxLength gives the figure Save() allocates
 * before trimming. The private sub-message flag controls whether the int message ID is written
 * first and checked on load. Reads must mirror writes exactly. A misplaced string field would make
 * every later field parse from the wrong bytes, since each string's width depends on its content.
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
 * Request to the login server; the operation is named by the URL path, so one message serves all
 * of them and each uses the fields it needs. Field order is the wire order.
 */
public class ReqLogin implements IMessage {

	/**
	 * Compared against the leading int in both Load overloads when the message is standalone; any
	 * other value raises XDRException.
	 */
	public static final int nMsgID = 133288170;
	/**
	 * Allocated with the object and filled in place by Load, so it is never null after
	 * construction.
	 */
	public ReqHeader header = new ReqHeader();
	/**
	 * Each string field goes through Serializer's string calls with the same extra empty-string
	 * argument, in the length methods as well as in Save and Load.
	 */
	public String serviceDomain;
	/**
	 * Encoded between serviceDomain and machineId, separately from header.gameNo; nothing here
	 * keeps the two equal.
	 */
	public int gameNo;
	public String machineId;
	public String macAddress;
	public String deviceId;
	public String clientId;
	public String oAuthProvider;
	public String accessToken;
	public String guestUUID;
	private boolean bSubMessageFlag = false;

	/**
	 * Asks the Serializer for each string's size from its current value, so the result must be
	 * recomputed after any string field changes.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringLength(serviceDomain, "");
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringLength(machineId, "");
		nLength += Serializer.GetStringLength(macAddress, "");
		nLength += Serializer.GetStringLength(deviceId, "");
		nLength += Serializer.GetStringLength(clientId, "");
		nLength += Serializer.GetStringLength(oAuthProvider, "");
		nLength += Serializer.GetStringLength(accessToken, "");
		nLength += Serializer.GetStringLength(guestUUID, "");

		return nLength;
	}

	/**
	 * Uses the Serializer's maximum string lengths for the eight strings and the fixed sizes
	 * elsewhere; Save() allocates exactly this many bytes before writing.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetStringMaxLength(serviceDomain, "");
		nLength += Serializer.GetIntLength(gameNo);
		nLength += Serializer.GetStringMaxLength(machineId, "");
		nLength += Serializer.GetStringMaxLength(macAddress, "");
		nLength += Serializer.GetStringMaxLength(deviceId, "");
		nLength += Serializer.GetStringMaxLength(clientId, "");
		nLength += Serializer.GetStringMaxLength(oAuthProvider, "");
		nLength += Serializer.GetStringMaxLength(accessToken, "");
		nLength += Serializer.GetStringMaxLength(guestUUID, "");

		return nLength;
	}

	/**
	 * Writes straight to the caller's stream without closing it, in the order Load(InputStream)
	 * expects.
	 */
	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(ReqLogin.nMsgID);
		}

		Serializer.SaveMessage(dos, header);
		Serializer.SaveString(dos, serviceDomain, "");
		Serializer.SaveInt(dos, gameNo);
		Serializer.SaveString(dos, machineId, "");
		Serializer.SaveString(dos, macAddress, "");
		Serializer.SaveString(dos, deviceId, "");
		Serializer.SaveString(dos, clientId, "");
		Serializer.SaveString(dos, oAuthProvider, "");
		Serializer.SaveString(dos, accessToken, "");
		Serializer.SaveString(dos, guestUUID, "");
	}

	/**
	 * The allocation comes from GetMaxLength, computed just before writing, so string fields must
	 * not change while this runs.
	 */
	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(ReqLogin.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveString(bb, serviceDomain, "");
		Serializer.SaveInt(bb, gameNo);
		Serializer.SaveString(bb, machineId, "");
		Serializer.SaveString(bb, macAddress, "");
		Serializer.SaveString(bb, deviceId, "");
		Serializer.SaveString(bb, clientId, "");
		Serializer.SaveString(bb, oAuthProvider, "");
		Serializer.SaveString(bb, accessToken, "");
		Serializer.SaveString(bb, guestUUID, "");

		// Trims the unused tail left by strings shorter than their maximum.
		if (bb.position() != nMaxLength) {
			byte[] c = new byte[bb.position()];
			System.arraycopy(b, 0, c, 0, bb.position());
			// For example, if 300 bytes were allocated and writing stopped at 212, the caller
			// receives a fresh 212-byte array.
			return c;
		}

		return b;
	}

	/**
	 * A mismatched ID throws before the header is touched. After that, strings are read one by
	 * one, so a short stream fails partway and leaves the fields loaded so far changed.
	 */
	public void Load(InputStream input) throws IOException, XDRException {
		DataInputStream dis = new DataInputStream(input);

		if (false == bSubMessageFlag) {
			if (ReqLogin.nMsgID != dis.readInt())
				throw new XDRException("ReqLogin.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.serviceDomain = Serializer.LoadString(dis, "");
		this.gameNo = Serializer.LoadInt(dis);
		this.machineId = Serializer.LoadString(dis, "");
		this.macAddress = Serializer.LoadString(dis, "");
		this.deviceId = Serializer.LoadString(dis, "");
		this.clientId = Serializer.LoadString(dis, "");
		this.oAuthProvider = Serializer.LoadString(dis, "");
		this.accessToken = Serializer.LoadString(dis, "");
		this.guestUUID = Serializer.LoadString(dis, "");
	}

	/**
	 * An offset below zero or not below the array length is rejected up front; reading then begins
	 * there.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"ReqLogin.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (ReqLogin.nMsgID != bb.getInt()) {
				throw new XDRException(
						"ReqLogin.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.serviceDomain = Serializer.LoadString(bb, "");
		this.gameNo = Serializer.LoadInt(bb);
		this.machineId = Serializer.LoadString(bb, "");
		this.macAddress = Serializer.LoadString(bb, "");
		this.deviceId = Serializer.LoadString(bb, "");
		this.clientId = Serializer.LoadString(bb, "");
		this.oAuthProvider = Serializer.LoadString(bb, "");
		this.accessToken = Serializer.LoadString(bb, "");
		this.guestUUID = Serializer.LoadString(bb, "");

		// Returns bytes consumed from the start offset, e.g. start 16 and end position 180 returns
		// 164, which lets a caller locate the next message in the same array.
		return bb.position() - offset;
	}

	/**
	 * Both the length methods and every Save and Load consult this flag, so set it before any of
	 * them.
	 */
	public void SetSubMessageFlag(boolean bFlag) {
		bSubMessageFlag = bFlag;
	}

	public boolean GetSubMessageFlag() {
		return bSubMessageFlag;
	}

	public int GetID() {
		return ReqLogin.nMsgID;
	}

	public String GetName() {
		return "ReqLogin";
	}
}
