package standin;

import com.ixrorio.hsp.xdr.hsp13.request.ExposeIdpOption;
import com.ixrorio.hsp.xdr.hsp13.request.ExposePropertyOption;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetCurrentGameNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetDetailedProfile;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMyProfile;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetProfileList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendCertNoSms;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetAllowedPhoneBook;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetBirthDate;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetExposeOption;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGameUserData;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGender;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetIdpId;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetPhoneNo;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetTodayWord;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetCurrentGameNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetDetailedProfile;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMyProfile;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetProfileList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendCertNoSms;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetAllowedPhoneBook;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetBirthDate;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetExposeOption;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGameUserData;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGender;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetIdpId;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetPhoneNo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetTodayWord;
import com.ixrorio.hsp.xdr.hsp13.response.IdpInfo;
import com.ixrorio.hsp.xdr.hsp13.response.Profile;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import XDR.IMessage;
import XDR.XDRException;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the platform's profile service (the profile messages of the mashup server) and its
 * image server (the PHOTO address of the launching answer, /photo/&lt;memberNo&gt;/&lt;photoNo&gt;: GET
 * serves the stored bytes, POST stores the body and DELETE removes it, both for the member of
 * the ?sessionId). It keeps each member's profile values, the certification numbers it "sends by
 * SMS", the game each member was last seen in and the photos, and answers from them. Nicknames
 * are PlatformStandin's. Others see a member's age, gender and IdP ids only where the member
 * exposes them; outside the Ixrorio domain the profile's reserved JSON carries the photo URLs.
 */
public final class ProfileStandin {

	/** Picked here: the certification number is not the one sent. */
	public static final int WRONG_CERTIFICATION_NO = 1310723;
	/** Picked here: no such member. */
	public static final int UNKNOWN_MEMBER = 1310724;

	private static final DateTimeFormatter DATE_14 = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private static final class Member {
		String todayWords = "";
		String birthDate = "";
		String gender = "U";
		final Map<Integer, String> gameUserData = new HashMap<Integer, String>();
		boolean exposeOnline = true;
		boolean exposeAge;
		boolean exposeGender;
		boolean allowedPhoneBook;
		/** Masked, as the client sends it; "" for none. */
		String phoneNo = "";
		String pendingPhoneNo;
		int certificationNo;
		final Map<String, String> idpIds = new LinkedHashMap<String, String>();
		final Map<String, Boolean> idpExposed = new HashMap<String, Boolean>();
		int currentGameNo;
		final Set<Integer> playedGameNos = new LinkedHashSet<Integer>();
		String lastLoginTime = "";
	}

	private final PlatformStandin platform;
	private final String photoAddress;
	// State; guarded by this.
	private final Map<Long, Member> members = new HashMap<Long, Member>();
	private final Map<String, byte[]> photos = new HashMap<String, byte[]>();

	ProfileStandin(PlatformStandin platform) {
		this.platform = platform;
		photoAddress = platform.baseUrl() + "/photo";
		platform.setServerAddress("PHOTO", photoAddress);
		platform.onHttp("/photo/", this::photo);
		platform.onMashup(ReqGetMyProfile.nMsgID, this::getMyProfile);
		platform.onMashup(ReqSendCertNoSms.nMsgID, this::sendCertNoSms);
		platform.onMashup(ReqSetPhoneNo.nMsgID, this::setPhoneNo);
		platform.onMashup(ReqSetAllowedPhoneBook.nMsgID, this::setAllowedPhoneBook);
		platform.onMashup(ReqSetBirthDate.nMsgID, this::setBirthDate);
		platform.onMashup(ReqSetGender.nMsgID, this::setGender);
		platform.onMashup(ReqSetExposeOption.nMsgID, this::setExposeOption);
		platform.onMashup(ReqSetGameUserData.nMsgID, this::setGameUserData);
		platform.onMashup(ReqSetTodayWord.nMsgID, this::setTodayWord);
		platform.onMashup(ReqSetIdpId.nMsgID, this::setIdpId);
		platform.onMashup(ReqGetProfileList.nMsgID, this::getProfileList);
		platform.onMashup(ReqGetDetailedProfile.nMsgID, this::getDetailedProfile);
		platform.onMashup(ReqGetCurrentGameNoList.nMsgID, this::getCurrentGameNoList);
	}

	// ---- for tests: what other members did, and what arrived ----

	/** The member logs in to the game now. */
	public synchronized void play(long memberNo, int gameNo) {
		Member s = member(memberNo);
		s.currentGameNo = gameNo;
		s.playedGameNos.add(gameNo);
		s.lastLoginTime = LocalDateTime.now().format(DATE_14);
	}

	/** The member sets these values, birthDate as "yyyyMMddHHmmss" and gender "M", "F" or "U". */
	public synchronized void setDetails(long memberNo, String todayWords, String birthDate, String gender,
			boolean exposeAge, boolean exposeGender) {
		Member s = member(memberNo);
		s.todayWords = todayWords;
		s.birthDate = birthDate;
		s.gender = gender;
		s.exposeAge = exposeAge;
		s.exposeGender = exposeGender;
	}

	/** The member uploads a photo, as the image server would keep it. */
	public synchronized void putPhoto(long memberNo, int photoNo, byte[] image) {
		photos.put(memberNo + "/" + photoNo, image);
	}

	/** The stored photo, or null. */
	public synchronized byte[] photo(long memberNo, int photoNo) {
		return photos.get(memberNo + "/" + photoNo);
	}

	/** The member certifies the phone number, masked as the SDK masks it. */
	public synchronized void setPhoneNo(long memberNo, String phoneNo) {
		member(memberNo).phoneNo = phoneNo;
	}

	synchronized String phoneNo(long memberNo) {
		return member(memberNo).phoneNo;
	}

	synchronized boolean played(long memberNo, int gameNo) {
		return member(memberNo).playedGameNos.contains(gameNo);
	}

	/** The certification number last sent to the member's phone, or 0. */
	public synchronized int certificationNo(long memberNo) {
		return member(memberNo).certificationNo;
	}

	// ---- mashup ----

	private IMessage getMyProfile(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetMyProfile req = new ReqGetMyProfile();
		req.Load(payload, offset);
		AnsGetMyProfile ans = new AnsGetMyProfile();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				ans.profile = profile(req.memberNo);
				ans.phoneNo = s.phoneNo;
				ans.allowedPhoneBook = s.allowedPhoneBook;
				ans.ixrorioId = "";
			}
		}
		return ans;
	}

	private IMessage sendCertNoSms(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendCertNoSms req = new ReqSendCertNoSms();
		req.Load(payload, offset);
		AnsSendCertNoSms ans = new AnsSendCertNoSms();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null && (req.phoneNo.isEmpty() || req.phoneNo.equals("0"))) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (s != null) {
				s.pendingPhoneNo = req.phoneNo;
				s.certificationNo = ThreadLocalRandom.current().nextInt(100000, 1000000);
			}
		}
		return ans;
	}

	private IMessage setPhoneNo(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetPhoneNo req = new ReqSetPhoneNo();
		req.Load(payload, offset);
		AnsSetPhoneNo ans = new AnsSetPhoneNo();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null && (s.pendingPhoneNo == null || req.certificationNo != s.certificationNo)) {
				ans.header.status = WRONG_CERTIFICATION_NO;
			} else if (s != null) {
				s.phoneNo = s.pendingPhoneNo;
				s.pendingPhoneNo = null;
				s.certificationNo = 0;
				ans.phoneNo = s.phoneNo;
			}
		}
		return ans;
	}

	private IMessage setAllowedPhoneBook(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetAllowedPhoneBook req = new ReqSetAllowedPhoneBook();
		req.Load(payload, offset);
		AnsSetAllowedPhoneBook ans = new AnsSetAllowedPhoneBook();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				s.allowedPhoneBook = req.allow;
			}
		}
		return ans;
	}

	private IMessage setBirthDate(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetBirthDate req = new ReqSetBirthDate();
		req.Load(payload, offset);
		AnsSetBirthDate ans = new AnsSetBirthDate();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null && age(req.birthDate) < 0) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (s != null) {
				s.birthDate = req.birthDate;
				ans.age = age(s.birthDate);
			}
		}
		return ans;
	}

	private IMessage setGender(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetGender req = new ReqSetGender();
		req.Load(payload, offset);
		AnsSetGender ans = new AnsSetGender();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				s.gender = req.gender;
			}
		}
		return ans;
	}

	private IMessage setExposeOption(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetExposeOption req = new ReqSetExposeOption();
		req.Load(payload, offset);
		AnsSetExposeOption ans = new AnsSetExposeOption();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				for (ExposePropertyOption option : req.exposePropList) {
					if (option.exposeCode.equals("online")) {
						s.exposeOnline = option.expose;
					} else if (option.exposeCode.equals("age")) {
						s.exposeAge = option.expose;
					} else if (option.exposeCode.equals("gender")) {
						s.exposeGender = option.expose;
					}
				}
				for (ExposeIdpOption option : req.exposeIdpList) {
					s.idpExposed.put(option.idpCode, option.expose);
				}
			}
		}
		return ans;
	}

	private IMessage setGameUserData(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetGameUserData req = new ReqSetGameUserData();
		req.Load(payload, offset);
		AnsSetGameUserData ans = new AnsSetGameUserData();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				s.gameUserData.put(req.gameNo, req.gameUserData);
			}
		}
		return ans;
	}

	private IMessage setTodayWord(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetTodayWord req = new ReqSetTodayWord();
		req.Load(payload, offset);
		AnsSetTodayWord ans = new AnsSetTodayWord();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				s.todayWords = req.todayWord;
			}
		}
		return ans;
	}

	private IMessage setIdpId(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetIdpId req = new ReqSetIdpId();
		req.Load(payload, offset);
		AnsSetIdpId ans = new AnsSetIdpId();
		synchronized (this) {
			Member s = sender(req.header, req.memberNo, ans.header);
			if (s != null) {
				s.idpIds.put(req.idpCode, req.idpId);
			}
		}
		return ans;
	}

	private IMessage getProfileList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetProfileList req = new ReqGetProfileList();
		req.Load(payload, offset);
		AnsGetProfileList ans = new AnsGetProfileList();
		synchronized (this) {
			if (sender(req.header, req.header.memberNo, ans.header) != null) {
				for (long memberNo : req.memberNoList) {
					ans.profileList.add(profile(memberNo));
				}
			}
		}
		return ans;
	}

	private IMessage getDetailedProfile(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetDetailedProfile req = new ReqGetDetailedProfile();
		req.Load(payload, offset);
		AnsGetDetailedProfile ans = new AnsGetDetailedProfile();
		synchronized (this) {
			if (sender(req.header, req.header.memberNo, ans.header) == null) {
				return ans;
			}
			if (!platform.isMember(req.memberNo)) {
				ans.header.status = UNKNOWN_MEMBER;
				return ans;
			}
			Member s = member(req.memberNo);
			boolean self = req.memberNo == req.header.memberNo;
			ans.memberNo = req.memberNo;
			ans.relationTypeFromMe = platform.social.relation(req.header.memberNo, req.memberNo);
			ans.relationTypeToMe = platform.social.relation(req.memberNo, req.header.memberNo);
			ans.nicknameChanged = !platform.nickname(req.memberNo).isEmpty();
			ans.age = self || s.exposeAge ? age(s.birthDate) : -1;
			ans.gender = self || s.exposeGender ? s.gender : "U";
			ans.todayWord = s.todayWords;
			ans.exposeAge = s.exposeAge;
			ans.exposeGender = s.exposeGender;
			ans.gameUserData = s.gameUserData.getOrDefault(req.header.gameNo, "");
			ans.playedGameNoList.addAll(s.playedGameNos);
			for (Map.Entry<String, String> e : s.idpIds.entrySet()) {
				boolean exposed = s.idpExposed.getOrDefault(e.getKey(), true);
				if (self || exposed) {
					IdpInfo info = new IdpInfo();
					info.idpCode = e.getKey();
					info.idpId = e.getValue();
					info.expose = exposed;
					ans.idpInfoList.add(info);
				}
			}
		}
		return ans;
	}

	private IMessage getCurrentGameNoList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetCurrentGameNoList req = new ReqGetCurrentGameNoList();
		req.Load(payload, offset);
		AnsGetCurrentGameNoList ans = new AnsGetCurrentGameNoList();
		synchronized (this) {
			if (sender(req.header, req.header.memberNo, ans.header) != null) {
				for (long memberNo : req.memberNoList) {
					Member s = members.get(memberNo);
					if (s != null && s.currentGameNo != 0) {
						ans.gameNoMap.put(memberNo, s.currentGameNo);
					}
				}
			}
		}
		return ans;
	}

	/**
	 * The state of the member whose session the header carries, who must be memberNo; the
	 * request shows that member in the header's game. Null, with the answer's status set, for
	 * anyone else.
	 */
	private Member sender(ReqHeader header, long memberNo, AnsHeader ansHeader) {
		long m = platform.memberOf(header);
		if (m < 0 || m != memberNo) {
			ansHeader.status = PlatformStandin.INVALID_SESSION;
			return null;
		}
		play(m, header.gameNo);
		return member(m);
	}

	private Member member(long memberNo) {
		Member s = members.get(memberNo);
		if (s == null) {
			s = new Member();
			members.put(memberNo, s);
		}
		return s;
	}

	/** A member that does not exist comes back with validCode "D". */
	synchronized Profile profile(long memberNo) {
		Profile p = new Profile();
		p.memberNo = memberNo;
		if (!platform.isMember(memberNo)) {
			p.validCode = "D";
			return p;
		}
		Member s = member(memberNo);
		p.nickname = platform.nickname(memberNo);
		p.exposeOnline = s.exposeOnline;
		p.recentlyPlayedGameNo = s.currentGameNo;
		p.lastLoginTime = s.lastLoginTime;
		p.validCode = "";
		JSONObject reserved = new JSONObject();
		if (photos.containsKey(memberNo + "/1")) {
			try {
				String url = photoAddress + "/" + memberNo + "/1";
				reserved.put("pho", url).put("thm", url + "?type=thumbnail");
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		p.reserved = reserved.toString();
		return p;
	}

	/** The age in whole years today, or -1 for a date that is not "yyyyMMdd...". */
	private static int age(String birthDate) {
		try {
			LocalDate birth = LocalDate.parse(birthDate.substring(0, 8), DateTimeFormatter.BASIC_ISO_DATE);
			return Period.between(birth, LocalDate.now()).getYears();
		} catch (DateTimeParseException | IndexOutOfBoundsException e) {
			return -1;
		}
	}

	// ---- image server ----

	private void photo(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().split("/");
		String method = ex.getRequestMethod();
		long memberNo;
		int photoNo;
		try {
			memberNo = Long.parseLong(parts[2]);
			photoNo = Integer.parseInt(parts[3]);
		} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			PlatformStandin.reply(ex, 404, new byte[0]);
			return;
		}
		if (method.equals("GET")) {
			byte[] image = photo(memberNo, photoNo);
			PlatformStandin.reply(ex, image != null ? 200 : 404, image != null ? image : new byte[0]);
			return;
		}
		String query = ex.getRequestURI().getQuery();
		ReqHeader header = new ReqHeader();
		header.memberNo = memberNo;
		try {
			header.sessionId = Long.parseLong(query != null && query.startsWith("sessionId=") ? query.substring(10) : "");
		} catch (NumberFormatException e) {
			header.sessionId = -1;
		}
		if (platform.memberOf(header) != memberNo) {
			PlatformStandin.reply(ex, 403, new byte[0]);
			return;
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		int status;
		synchronized (this) {
			if (method.equals("POST") && body.length > 0) {
				photos.put(memberNo + "/" + photoNo, body);
				status = 200;
			} else if (method.equals("DELETE")) {
				status = photos.remove(memberNo + "/" + photoNo) != null ? 200 : 404;
			} else {
				status = 400;
			}
		}
		PlatformStandin.reply(ex, status, new byte[0]);
	}
}
