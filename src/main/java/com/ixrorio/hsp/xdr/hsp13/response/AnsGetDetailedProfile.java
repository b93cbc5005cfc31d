/*
 * Encodes and decodes one member's detailed profile. The message holds an AnsHeader, the member
 * number, admin and nickname-change flags, two relation ints, age, gender, a short text and two
 * exposure flags. Then come a game-defined string, a counted list of game numbers and a counted
 * list of IdpInfo sub-messages. All six sizing, saving and loading methods walk these fields in
 * the order they are declared, and the two lists come last, each as its size followed by its
 * items. The special values named in the class comment are not applied here; whatever the fields
 * hold is written and read back unchanged.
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
 * Answer to ReqGetDetailedProfile. relationTypeFromMe/ToMe are 0 none, 1 follow, 2
 * block; age is -1 and gender "U" when not shown to the requester; the lists go out as their
 * count, then their items.
 */
public class AnsGetDetailedProfile implements IMessage {

	public static final int nMsgID = 301000020;
	/**
	 * Filled in place by both Load methods; the same object is kept across loads.
	 */
	public AnsHeader header = new AnsHeader();
	public long memberNo;
	public boolean admin;
	/**
	 * Written and read as plain ints; nothing here limits them to particular values.
	 */
	public int relationTypeFromMe;
	public int relationTypeToMe;
	public boolean nicknameChanged;
	public int age;
	public String gender;
	public String todayWord;
	/**
	 * Carried as separate flags; nothing in this class ties them to the age and gender values.
	 */
	public boolean exposeAge;
	public boolean exposeGender;
	/**
	 * Opaque to this class: sized, written and read as a string.
	 */
	public String gameUserData;
	/**
	 * Holds boxed Integers that are unboxed when sized and saved, so a null element cannot be
	 * written.
	 */
	public Vector<Integer> playedGameNoList = new Vector<Integer>();
	/**
	 * Each element is sized and saved as a nested message; Load fills new IdpInfo objects.
	 */
	public Vector<IdpInfo> idpInfoList = new Vector<IdpInfo>();
	private boolean bSubMessageFlag = false;

	/**
	 * Exact size: the strings use their current length, and each list adds its count int plus each
	 * element.
	 */
	public int GetLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetBooleanLength(admin);
		nLength += Serializer.GetIntLength(relationTypeFromMe);
		nLength += Serializer.GetIntLength(relationTypeToMe);
		nLength += Serializer.GetBooleanLength(nicknameChanged);
		nLength += Serializer.GetIntLength(age);
		nLength += Serializer.GetStringLength(gender, "");
		nLength += Serializer.GetStringLength(todayWord, "");
		nLength += Serializer.GetBooleanLength(exposeAge);
		nLength += Serializer.GetBooleanLength(exposeGender);
		nLength += Serializer.GetStringLength(gameUserData, "");
		nLength += Serializer.GetIntLength(playedGameNoList.size());
		for (int i = 0; i < playedGameNoList.size(); i++) {
			nLength += Serializer.GetIntLength(playedGameNoList.get(i));
		}
		nLength += Serializer.GetIntLength(idpInfoList.size());
		for (int i = 0; i < idpInfoList.size(); i++) {
			nLength += Serializer.GetMessageLength(idpInfoList.get(i));
		}

		return nLength;
	}

	/**
	 * Bound for Save(); only the three strings use a different size call from GetLength,
	 * GetStringMaxLength instead of GetStringLength.
	 */
	public int GetMaxLength() throws XDRException {
		int nLength = 0;

		if (false == bSubMessageFlag) {
			nLength += Serializer.GetIntLength(nMsgID);
		}
		nLength += Serializer.GetMessageLength(header);
		nLength += Serializer.GetLongLength(memberNo);
		nLength += Serializer.GetBooleanLength(admin);
		nLength += Serializer.GetIntLength(relationTypeFromMe);
		nLength += Serializer.GetIntLength(relationTypeToMe);
		nLength += Serializer.GetBooleanLength(nicknameChanged);
		nLength += Serializer.GetIntLength(age);
		nLength += Serializer.GetStringMaxLength(gender, "");
		nLength += Serializer.GetStringMaxLength(todayWord, "");
		nLength += Serializer.GetBooleanLength(exposeAge);
		nLength += Serializer.GetBooleanLength(exposeGender);
		nLength += Serializer.GetStringMaxLength(gameUserData, "");
		nLength += Serializer.GetIntLength(playedGameNoList.size());
		for (int i = 0; i < playedGameNoList.size(); i++) {
			nLength += Serializer.GetIntLength(playedGameNoList.get(i));
		}
		nLength += Serializer.GetIntLength(idpInfoList.size());
		for (int i = 0; i < idpInfoList.size(); i++) {
			nLength += Serializer.GetMessageLength(idpInfoList.get(i));
		}

		return nLength;
	}

	public void Save(OutputStream output) throws IOException, XDRException {
		DataOutputStream dos = new DataOutputStream(output);

		if (false == bSubMessageFlag) {
			dos.writeInt(AnsGetDetailedProfile.nMsgID);
		}

		// Fields are written in declaration order, and both Load methods read them in that order;
		// reordering one method without the others misreads every field that follows.
		Serializer.SaveMessage(dos, header);
		Serializer.SaveLong(dos, memberNo);
		Serializer.SaveBoolean(dos, admin);
		Serializer.SaveInt(dos, relationTypeFromMe);
		Serializer.SaveInt(dos, relationTypeToMe);
		Serializer.SaveBoolean(dos, nicknameChanged);
		Serializer.SaveInt(dos, age);
		Serializer.SaveString(dos, gender, "");
		Serializer.SaveString(dos, todayWord, "");
		Serializer.SaveBoolean(dos, exposeAge);
		Serializer.SaveBoolean(dos, exposeGender);
		Serializer.SaveString(dos, gameUserData, "");
		// Example: a playedGameNoList of two numbers writes a count of 2 and two ints, then an
		// empty idpInfoList writes only a count of 0.
		Serializer.SaveInt(dos, playedGameNoList.size());
		for (int i = 0; i < playedGameNoList.size(); i++) {
			Serializer.SaveInt(dos, playedGameNoList.get(i));
		}
		Serializer.SaveInt(dos, idpInfoList.size());
		for (int i = 0; i < idpInfoList.size(); i++) {
			Serializer.SaveMessage(dos, idpInfoList.get(i));
		}
	}

	public byte[] Save() throws IOException, XDRException {
		int nMaxLength = GetMaxLength();
		byte[] b = new byte[nMaxLength];
		ByteBuffer bb = ByteBuffer.wrap(b);

		if (false == bSubMessageFlag) {
			bb.putInt(AnsGetDetailedProfile.nMsgID);
		}

		Serializer.SaveMessage(bb, header);
		Serializer.SaveLong(bb, memberNo);
		Serializer.SaveBoolean(bb, admin);
		Serializer.SaveInt(bb, relationTypeFromMe);
		Serializer.SaveInt(bb, relationTypeToMe);
		Serializer.SaveBoolean(bb, nicknameChanged);
		Serializer.SaveInt(bb, age);
		Serializer.SaveString(bb, gender, "");
		Serializer.SaveString(bb, todayWord, "");
		Serializer.SaveBoolean(bb, exposeAge);
		Serializer.SaveBoolean(bb, exposeGender);
		Serializer.SaveString(bb, gameUserData, "");
		Serializer.SaveInt(bb, playedGameNoList.size());
		for (int i = 0; i < playedGameNoList.size(); i++) {
			Serializer.SaveInt(bb, playedGameNoList.get(i));
		}
		Serializer.SaveInt(bb, idpInfoList.size());
		for (int i = 0; i < idpInfoList.size(); i++) {
			Serializer.SaveMessage(bb, idpInfoList.get(i));
		}

		// Trims the array to the bytes written when the string bound was larger than the real
		// size.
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
			if (AnsGetDetailedProfile.nMsgID != dis.readInt())
				throw new XDRException("AnsGetDetailedProfile.Load() - Invalid message identifier");
		}

		Serializer.LoadMessage(dis, header);
		this.memberNo = Serializer.LoadLong(dis);
		this.admin = Serializer.LoadBoolean(dis);
		this.relationTypeFromMe = Serializer.LoadInt(dis);
		this.relationTypeToMe = Serializer.LoadInt(dis);
		this.nicknameChanged = Serializer.LoadBoolean(dis);
		this.age = Serializer.LoadInt(dis);
		this.gender = Serializer.LoadString(dis, "");
		this.todayWord = Serializer.LoadString(dis, "");
		this.exposeAge = Serializer.LoadBoolean(dis);
		this.exposeGender = Serializer.LoadBoolean(dis);
		this.gameUserData = Serializer.LoadString(dis, "");
		// Both lists are cleared before their counts are read, so a reused instance never keeps
		// entries from an earlier message.
		this.playedGameNoList.clear();
		// A count of zero or less adds nothing, and reading moves on to the next count.
		int nPlayedGameNoListCount = Serializer.LoadInt(dis);
		for (int i = 0; i < nPlayedGameNoListCount; i++) {
			this.playedGameNoList.add(Serializer.LoadInt(dis));
		}
		this.idpInfoList.clear();
		int nIdpInfoListCount = Serializer.LoadInt(dis);
		// A new IdpInfo for each element keeps the entries independent of each other.
		for (int i = 0; i < nIdpInfoListCount; i++) {
			IdpInfo item = new IdpInfo();
			Serializer.LoadMessage(dis, item);
			this.idpInfoList.add(item);
		}
	}

	/**
	 * Returns the bytes consumed from offset; offset must be from 0 to buf.length - 1. An
	 * exception part way through leaves the earlier fields already updated.
	 */
	public int Load(byte[] buf, int offset) throws IOException, XDRException {
		if (offset >= buf.length || offset < 0) {
			throw new XDRException(
					"AnsGetDetailedProfile.Load() - Invalid value of offset");
		}

		ByteBuffer bb = ByteBuffer.wrap(buf);
		((Buffer) bb).position(offset);

		if (false == bSubMessageFlag) {
			if (AnsGetDetailedProfile.nMsgID != bb.getInt()) {
				throw new XDRException(
						"AnsGetDetailedProfile.Load() - Invalid message identifier");
			}
		}

		Serializer.LoadMessage(bb, header);
		this.memberNo = Serializer.LoadLong(bb);
		this.admin = Serializer.LoadBoolean(bb);
		this.relationTypeFromMe = Serializer.LoadInt(bb);
		this.relationTypeToMe = Serializer.LoadInt(bb);
		this.nicknameChanged = Serializer.LoadBoolean(bb);
		this.age = Serializer.LoadInt(bb);
		this.gender = Serializer.LoadString(bb, "");
		this.todayWord = Serializer.LoadString(bb, "");
		this.exposeAge = Serializer.LoadBoolean(bb);
		this.exposeGender = Serializer.LoadBoolean(bb);
		this.gameUserData = Serializer.LoadString(bb, "");
		this.playedGameNoList.clear();
		int nPlayedGameNoListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nPlayedGameNoListCount; i++) {
			this.playedGameNoList.add(Serializer.LoadInt(bb));
		}
		this.idpInfoList.clear();
		int nIdpInfoListCount = Serializer.LoadInt(bb);
		for (int i = 0; i < nIdpInfoListCount; i++) {
			IdpInfo item = new IdpInfo();
			Serializer.LoadMessage(bb, item);
			this.idpInfoList.add(item);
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
		return AnsGetDetailedProfile.nMsgID;
	}

	public String GetName() {
		return "AnsGetDetailedProfile";
	}
}
