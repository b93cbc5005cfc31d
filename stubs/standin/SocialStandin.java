package standin;

import com.ixrorio.hsp.xdr.hsp13.request.ReqAddInRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqDeleteInRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetFollowerList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameUserList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetIdpIdOnWhiteList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMemberPhoneNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRelationCount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetRelationList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetSuggestedWhiteList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetWhiteListInGame;
import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSearchNickname;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendRecommendEmail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendRecommendSms;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsAddInRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsDeleteInRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetFollowerList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameUserList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetIdpIdOnWhiteList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberNoListByOauthIdList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMemberPhoneNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetOAuthIdListByMemberNoList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRelationCount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetRelationList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetSuggestedWhiteList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetWhiteListInGame;
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSearchNickname;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendRecommendEmail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendRecommendSms;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetGameIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetIdpAuthTicket;
import com.ixrorio.hsp.xdr.hsp13.response.IdpAuthTicketItem;
import com.ixrorio.hsp.xdr.hsp13.response.Profile;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import XDR.IMessage;
import XDR.XDRException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Stand-in for the platform's social service (the relation, member search, recommendation, OAuth
 * id and SNS ticket messages of the mashup server) and for the two friends APIs that the SDK names,
 * served over HTTPS on 127.0.0.1:443 where the test run maps their host names: Facebook's Graph API
 * (graph.facebook.com, GET /me/friends, paged by offset and limit) and Google's people API
 * (www.googleapis.com, GET /plus/v1/people/me/people/visible, pages of maxResults linked by
 * pageToken). It keeps each member's following and blocking lists (a member is in at most one of
 * them; followers are the members that follow one), the IdP accounts that members linked with
 * their auth tickets (normal and per game for the Facebook game app), the recommending SMS and
 * e-mails it "sends", and the IdP accounts with their access tokens and friends. Nicknames are
 * PlatformStandin's; phone numbers, played games and profiles are ProfileStandin's.
 */
public final class SocialStandin {

	static final String FACEBOOK_HOST = "graph.facebook.com";
	static final String GOOGLE_HOST = "www.googleapis.com";
	private static final String FACEBOOK_FRIENDS = "/me/friends";
	private static final String GOOGLE_PEOPLE = "/plus/v1/people/me/people/visible";
	private static final int FOLLOW = 1;
	private static final int BLOCK = 2;

	/** An account at an IdP's friends API. */
	private static final class Account {
		final String idpId;
		final String accessToken;
		final String name;
		final String photoUrl;
		final Set<String> friends = new LinkedHashSet<String>();

		Account(String idpId, String accessToken, String name, String photoUrl) {
			this.idpId = idpId;
			this.accessToken = accessToken;
			this.name = name;
			this.photoUrl = photoUrl;
		}
	}

	private final PlatformStandin platform;
	// State; guarded by this.
	/** Member, then relation type, then the members in that list in the order added. */
	private final Map<Long, Map<Integer, Set<Long>>> relations = new HashMap<Long, Map<Integer, Set<Long>>>();
	/** "idpCode\nidpId" of each linked IdP account, to its member. */
	private final Map<String, Long> linkedAccounts = new LinkedHashMap<String, Long>();
	/** "memberNo\nidpCode", or "memberNo\ngameNo\nidpCode" for the game app, to {idpId, ticket}. */
	private final Map<String, String[]> tickets = new HashMap<String, String[]>();
	private final List<List<String>> sentSms = new ArrayList<List<String>>();
	private final List<List<String>> sentEmails = new ArrayList<List<String>>();
	/** "idpCode\nidpId" to the account at that IdP's friends API. */
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** While set, the friends APIs answer 503 without a body. */
	private volatile boolean friendsApisDown;

	SocialStandin(PlatformStandin platform) {
		this.platform = platform;
		platform.onMashup(ReqAddInRelationList.nMsgID, this::addInRelationList);
		platform.onMashup(ReqDeleteInRelationList.nMsgID, this::deleteInRelationList);
		platform.onMashup(ReqGetRelationCount.nMsgID, this::getRelationCount);
		platform.onMashup(ReqGetRelationList.nMsgID, this::getRelationList);
		platform.onMashup(ReqGetFollowerList.nMsgID, this::getFollowerList);
		platform.onMashup(ReqGetSuggestedWhiteList.nMsgID, this::getSuggestedWhiteList);
		platform.onMashup(ReqSearchNickname.nMsgID, this::searchNickname);
		platform.onMashup(ReqGetGameUserList.nMsgID, this::getGameUserList);
		platform.onMashup(ReqGetWhiteListInGame.nMsgID, this::getWhiteListInGame);
		platform.onMashup(ReqGetIdpIdOnWhiteList.nMsgID, this::getIdpIdOnWhiteList);
		platform.onMashup(ReqGetMemberPhoneNoList.nMsgID, this::getMemberPhoneNoList);
		platform.onMashup(ReqSendRecommendSms.nMsgID, this::sendRecommendSms);
		platform.onMashup(ReqSendRecommendEmail.nMsgID, this::sendRecommendEmail);
		platform.onMashup(ReqGetMemberNoListByOauthIdList.nMsgID, this::getMemberNoListByOauthIdList);
		platform.onMashup(ReqGetOAuthIdListByMemberNoList.nMsgID, this::getOAuthIdListByMemberNoList);
		platform.onMashup(ReqSetIdpAuthTicket.nMsgID, this::setIdpAuthTicket);
		platform.onMashup(ReqSetGameIdpAuthTicket.nMsgID, this::setGameIdpAuthTicket);
		platform.onMashup(ReqGetIdpAuthTicket.nMsgID, this::getIdpAuthTicket);
		platform.onMashup(ReqGetGameIdpAuthTicket.nMsgID, this::getGameIdpAuthTicket);
		platform.onHttps(FACEBOOK_FRIENDS, this::facebookFriends);
		platform.onHttps(GOOGLE_PEOPLE, this::googlePeople);
	}

	// ---- for tests: what other members did, and what arrived ----

	/** The member follows the others, as followMembers would. */
	public synchronized void follow(long memberNo, Long... others) {
		add(memberNo, FOLLOW, Arrays.asList(others));
	}

	public synchronized List<Long> following(long memberNo) {
		return new ArrayList<Long>(list(memberNo, FOLLOW));
	}

	public synchronized List<Long> blocking(long memberNo) {
		return new ArrayList<Long>(list(memberNo, BLOCK));
	}

	/** The member links an IdP account with its auth ticket, as HSPSns.reportIdpAuthTicket would. */
	public synchronized void reportIdpAuthTicket(long memberNo, String idpCode, String idpId, String idpAuthTicket) {
		tickets.put(memberNo + "\n" + idpCode, new String[] { idpId, idpAuthTicket });
		linkedAccounts.put(idpCode + "\n" + idpId, memberNo);
	}

	/** The ticket {idpId, idpAuthTicket} the member linked for the code, or null. */
	public synchronized String[] ticket(long memberNo, String idpCode) {
		return tickets.get(memberNo + "\n" + idpCode);
	}

	/** The recommending SMS sent, each {senderPhoneNo, receiverPhoneNo, receiverName}, masked. */
	public synchronized List<List<String>> sentSms() {
		return new ArrayList<List<String>>(sentSms);
	}

	/** The recommending e-mails sent, each {senderEmailAddress, receiverEmailAddress}. */
	public synchronized List<List<String>> sentEmails() {
		return new ArrayList<List<String>>(sentEmails);
	}

	/** An account at the IdP ("facebook" or "google") whose user holds the access token. */
	public synchronized void putIdpAccount(String idpCode, String idpId, String accessToken, String name,
			String photoUrl) {
		accounts.put(idpCode + "\n" + idpId, new Account(idpId, accessToken, name, photoUrl));
	}

	/** The friends APIs are down (answering 503 without a body) or up again. */
	public void setFriendsApisDown(boolean down) {
		friendsApisDown = down;
	}

	/** The accounts become friends at the IdP, both ways. */
	public synchronized void befriend(String idpCode, String idpId, String... friendIdpIds) {
		for (String friend : friendIdpIds) {
			accounts.get(idpCode + "\n" + idpId).friends.add(friend);
			accounts.get(idpCode + "\n" + friend).friends.add(idpId);
		}
	}

	/** The relation of memberNo to other: 0 none, 1 following, 2 blocking. */
	synchronized int relation(long memberNo, long other) {
		for (int type : new int[] { FOLLOW, BLOCK }) {
			if (list(memberNo, type).contains(other)) {
				return type;
			}
		}
		return 0;
	}

	// ---- mashup ----

	private IMessage addInRelationList(byte[] payload, int offset) throws IOException, XDRException {
		ReqAddInRelationList req = new ReqAddInRelationList();
		req.Load(payload, offset);
		AnsAddInRelationList ans = new AnsAddInRelationList();
		List<Long> added = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && relationType(req.relationType, ans.header)) {
				for (long memberNo : req.memberNoList) {
					if (memberNo != req.memberNo && platform.isMember(memberNo)) {
						added.add(memberNo);
					}
				}
				add(req.memberNo, req.relationType, added);
			}
		}
		ans.profileList = profiles(added);
		return ans;
	}

	private IMessage deleteInRelationList(byte[] payload, int offset) throws IOException, XDRException {
		ReqDeleteInRelationList req = new ReqDeleteInRelationList();
		req.Load(payload, offset);
		AnsDeleteInRelationList ans = new AnsDeleteInRelationList();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && relationType(req.relationType, ans.header)) {
				list(req.memberNo, req.relationType).removeAll(req.memberNoList);
			}
		}
		return ans;
	}

	private IMessage getRelationCount(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRelationCount req = new ReqGetRelationCount();
		req.Load(payload, offset);
		AnsGetRelationCount ans = new AnsGetRelationCount();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && relationType(req.relationType, ans.header)) {
				ans.count = list(req.memberNo, req.relationType).size();
			}
		}
		return ans;
	}

	private IMessage getRelationList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetRelationList req = new ReqGetRelationList();
		req.Load(payload, offset);
		AnsGetRelationList ans = new AnsGetRelationList();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && relationType(req.relationType, ans.header)) {
				found.addAll(list(req.memberNo, req.relationType));
			}
		}
		ans.profileList = profiles(window(found, req.offset, req.count));
		return ans;
	}

	private IMessage getFollowerList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetFollowerList req = new ReqGetFollowerList();
		req.Load(payload, offset);
		AnsGetFollowerList ans = new AnsGetFollowerList();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				for (long memberNo : platform.memberNos()) {
					if (list(memberNo, FOLLOW).contains(req.memberNo)) {
						found.add(memberNo);
					}
				}
			}
		}
		ans.profileList = profiles(window(found, req.offset, req.count));
		return ans;
	}

	/** Suggested: the other players of the game that the member neither follows nor blocks. */
	private IMessage getSuggestedWhiteList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetSuggestedWhiteList req = new ReqGetSuggestedWhiteList();
		req.Load(payload, offset);
		AnsGetSuggestedWhiteList ans = new AnsGetSuggestedWhiteList();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				for (long memberNo : platform.memberNos()) {
					if (memberNo != req.memberNo && relation(req.memberNo, memberNo) == 0) {
						found.add(memberNo);
					}
				}
			}
		}
		ans.profileList = profiles(window(players(found, req.gameNo), req.offset, req.count));
		return ans;
	}

	/** The other members whose nickname contains the searched text, in any case. */
	private IMessage searchNickname(byte[] payload, int offset) throws IOException, XDRException {
		ReqSearchNickname req = new ReqSearchNickname();
		req.Load(payload, offset);
		AnsSearchNickname ans = new AnsSearchNickname();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			String text = req.searchNickname.toLowerCase(Locale.ROOT);
			if (sender(req.header, req.memberNo, ans.header) && text.isEmpty()) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (ans.header.status == 0) {
				for (long memberNo : platform.memberNos()) {
					if (memberNo != req.memberNo && platform.nickname(memberNo).toLowerCase(Locale.ROOT).contains(text)) {
						found.add(memberNo);
					}
				}
			}
		}
		ans.profileList = profiles(window(found, req.offset, req.count));
		return ans;
	}

	/** The other members that played the game. */
	private IMessage getGameUserList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetGameUserList req = new ReqGetGameUserList();
		req.Load(payload, offset);
		AnsGetGameUserList ans = new AnsGetGameUserList();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.requesterMemberNo, ans.header)) {
				found.addAll(platform.memberNos());
				found.remove(req.requesterMemberNo);
			}
		}
		ans.profileList = profiles(window(players(found, req.gameNo), req.offset, req.count));
		return ans;
	}

	private IMessage getWhiteListInGame(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetWhiteListInGame req = new ReqGetWhiteListInGame();
		req.Load(payload, offset);
		AnsGetWhiteListInGame ans = new AnsGetWhiteListInGame();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				found.addAll(list(req.memberNo, FOLLOW));
			}
		}
		ans.profileList = profiles(window(players(found, req.gameNo), req.offset, req.count));
		return ans;
	}

	/** The followed members with the id of the account each linked at the IdP, "" for none. */
	private IMessage getIdpIdOnWhiteList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetIdpIdOnWhiteList req = new ReqGetIdpIdOnWhiteList();
		req.Load(payload, offset);
		AnsGetIdpIdOnWhiteList ans = new AnsGetIdpIdOnWhiteList();
		List<Long> found = new ArrayList<Long>();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				found = window(new ArrayList<Long>(list(req.memberNo, FOLLOW)), req.offset, req.count);
				for (long memberNo : found) {
					String[] ticket = tickets.get(memberNo + "\n" + req.idpCode);
					ans.idpIdList.add(ticket != null ? ticket[0] : "");
				}
			}
		}
		ans.profileList = profiles(found);
		return ans;
	}

	private IMessage getMemberPhoneNoList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetMemberPhoneNoList req = new ReqGetMemberPhoneNoList();
		req.Load(payload, offset);
		AnsGetMemberPhoneNoList ans = new AnsGetMemberPhoneNoList();
		if (!sender(req.header, req.header.memberNo, ans.header)) {
			return ans;
		}
		for (long memberNo : req.memberNoList) {
			if (platform.isMember(memberNo)) {
				ans.memberNoList.add(memberNo);
				ans.phoneNoMap.put(memberNo, platform.profiles.phoneNo(memberNo));
			}
		}
		return ans;
	}

	private IMessage sendRecommendSms(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendRecommendSms req = new ReqSendRecommendSms();
		req.Load(payload, offset);
		AnsSendRecommendSms ans = new AnsSendRecommendSms();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && (req.receiverPhoneNo.isEmpty() || req.receiverPhoneNo.equals("0"))) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (ans.header.status == 0) {
				sentSms.add(Arrays.asList(req.senderPhoneNo, req.receiverPhoneNo, req.receiverName));
			}
		}
		return ans;
	}

	private IMessage sendRecommendEmail(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendRecommendEmail req = new ReqSendRecommendEmail();
		req.Load(payload, offset);
		AnsSendRecommendEmail ans = new AnsSendRecommendEmail();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && !req.receiverEmailAddress.contains("@")) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (ans.header.status == 0) {
				sentEmails.add(Arrays.asList(req.senderEmailAddress, req.receiverEmailAddress));
			}
		}
		return ans;
	}

	private IMessage getMemberNoListByOauthIdList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetMemberNoListByOauthIdList req = new ReqGetMemberNoListByOauthIdList();
		req.Load(payload, offset);
		AnsGetMemberNoListByOauthIdList ans = new AnsGetMemberNoListByOauthIdList();
		synchronized (this) {
			if (sender(req.header, req.header.memberNo, ans.header)) {
				for (String oauthId : req.oauthIdList) {
					Long memberNo = linkedAccounts.get(req.oauthProvider + "\n" + oauthId);
					if (memberNo != null) {
						ans.memberNoMap.put(oauthId, memberNo);
					}
				}
			}
		}
		return ans;
	}

	/** Each member's first linked IdP account. */
	private IMessage getOAuthIdListByMemberNoList(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetOAuthIdListByMemberNoList req = new ReqGetOAuthIdListByMemberNoList();
		req.Load(payload, offset);
		AnsGetOAuthIdListByMemberNoList ans = new AnsGetOAuthIdListByMemberNoList();
		synchronized (this) {
			if (sender(req.header, req.header.memberNo, ans.header)) {
				for (Map.Entry<String, Long> e : linkedAccounts.entrySet()) {
					if (req.memberNoList.contains(e.getValue()) && !ans.oauthIdMap.containsKey(e.getValue())) {
						ans.oauthIdMap.put(e.getValue(), e.getKey().substring(e.getKey().indexOf('\n') + 1));
					}
				}
			}
		}
		return ans;
	}

	private IMessage setIdpAuthTicket(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetIdpAuthTicket req = new ReqSetIdpAuthTicket();
		req.Load(payload, offset);
		AnsSetIdpAuthTicket ans = new AnsSetIdpAuthTicket();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && (req.idpCode.isEmpty() || req.idpId.isEmpty())) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (ans.header.status == 0) {
				reportIdpAuthTicket(req.memberNo, req.idpCode, req.idpId, req.idpAuthTicket);
			}
		}
		return ans;
	}

	private IMessage setGameIdpAuthTicket(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetGameIdpAuthTicket req = new ReqSetGameIdpAuthTicket();
		req.Load(payload, offset);
		AnsSetGameIdpAuthTicket ans = new AnsSetGameIdpAuthTicket();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header) && (req.idpCode.isEmpty() || req.idpId.isEmpty())) {
				ans.header.status = PlatformStandin.MISSING_FIELD;
			} else if (ans.header.status == 0) {
				tickets.put(req.memberNo + "\n" + req.gameNo + "\n" + req.idpCode,
						new String[] { req.idpId, req.idpAuthTicket });
			}
		}
		return ans;
	}

	private IMessage getIdpAuthTicket(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetIdpAuthTicket req = new ReqGetIdpAuthTicket();
		req.Load(payload, offset);
		AnsGetIdpAuthTicket ans = new AnsGetIdpAuthTicket();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				ticketItem(ans.idpAuthTicketItemList, req.memberNo + "\n" + req.idpCode);
			}
		}
		return ans;
	}

	private IMessage getGameIdpAuthTicket(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetGameIdpAuthTicket req = new ReqGetGameIdpAuthTicket();
		req.Load(payload, offset);
		AnsGetGameIdpAuthTicket ans = new AnsGetGameIdpAuthTicket();
		synchronized (this) {
			if (sender(req.header, req.memberNo, ans.header)) {
				ticketItem(ans.idpAuthTicketItemList, req.memberNo + "\n" + req.gameNo + "\n" + req.idpCode);
			}
		}
		return ans;
	}

	private void ticketItem(Vector<IdpAuthTicketItem> items, String key) {
		String[] ticket = tickets.get(key);
		if (ticket != null) {
			IdpAuthTicketItem item = new IdpAuthTicketItem();
			item.idpId = ticket[0];
			item.idpAuthTicket = ticket[1];
			items.add(item);
		}
	}

	/** Whether the header carries memberNo's valid session; sets the answer's status if not. */
	private boolean sender(ReqHeader header, long memberNo, AnsHeader ansHeader) {
		long m = platform.memberOf(header);
		if (m < 0 || m != memberNo) {
			ansHeader.status = PlatformStandin.INVALID_SESSION;
			return false;
		}
		return true;
	}

	private static boolean relationType(int relationType, AnsHeader ansHeader) {
		if (relationType != FOLLOW && relationType != BLOCK) {
			ansHeader.status = PlatformStandin.MISSING_FIELD;
			return false;
		}
		return true;
	}

	private Set<Long> list(long memberNo, int relationType) {
		return relations.computeIfAbsent(memberNo, m -> new HashMap<Integer, Set<Long>>())
				.computeIfAbsent(relationType, t -> new LinkedHashSet<Long>());
	}

	/** Adds to one list; a member followed is no longer blocked, and the other way round. */
	private void add(long memberNo, int relationType, List<Long> others) {
		list(memberNo, relationType).addAll(others);
		list(memberNo, relationType == FOLLOW ? BLOCK : FOLLOW).removeAll(others);
	}

	private static List<Long> window(List<Long> list, int offset, int count) {
		if (offset < 0 || count <= 0 || offset >= list.size()) {
			return new ArrayList<Long>();
		}
		return new ArrayList<Long>(list.subList(offset, Math.min(list.size(), offset + count)));
	}

	/** Those of the members that played the game. Called without holding this. */
	private List<Long> players(List<Long> memberNos, int gameNo) {
		List<Long> found = new ArrayList<Long>();
		for (long memberNo : memberNos) {
			if (platform.profiles.played(memberNo, gameNo)) {
				found.add(memberNo);
			}
		}
		return found;
	}

	/** Called without holding this, since ProfileStandin asks this for relations. */
	private Vector<Profile> profiles(List<Long> memberNos) {
		Vector<Profile> list = new Vector<Profile>();
		for (long memberNo : memberNos) {
			list.add(platform.profiles.profile(memberNo));
		}
		return list;
	}

	// ---- friends APIs ----

	private void facebookFriends(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex, FACEBOOK_HOST);
		Account account = params != null ? account("facebook", params.get("access_token")) : null;
		try {
			if (params == null) {
				reply(ex, 404, "");
			} else if (friendsApisDown) {
				reply(ex, 503, "");
			} else if (account == null) {
				reply(ex, 400, new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token.")
						.put("type", "OAuthException").put("code", 190)).toString());
			} else {
				// All friends of the account are listed here. Facebook's Graph API lists only
				// those friends who have also authorized the same app.
				List<Account> friends = friends("facebook", account, number(params.get("offset"), 0), number(params.get("limit"), 25));
				JSONArray data = new JSONArray();
				for (Account friend : friends) {
					// The fields query parameter is ignored, so every friend always carries id,
					// name and picture. Facebook's Graph API returns only id and name unless
					// fields asks for more.
					data.put(new JSONObject().put("id", friend.idpId).put("name", friend.name)
							.put("picture", new JSONObject().put("data", new JSONObject().put("url", friend.photoUrl))));
				}
				// The answer holds only data. Facebook's Graph API also sends a paging object with
				// cursors and a next link, so a client of this stub can page only by the offset it
				// sends.
				reply(ex, 200, new JSONObject().put("data", data).toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The pageToken is the offset of the page, as a decimal. */
	private void googlePeople(HttpExchange ex) throws IOException {
		Map<String, String> params = params(ex, GOOGLE_HOST);
		Account account = params != null ? account("google", params.get("access_token")) : null;
		try {
			if (params == null) {
				reply(ex, 404, "");
			} else if (friendsApisDown) {
				reply(ex, 503, "");
			} else if (account == null) {
				// The error object carries only code and message. Google's APIs also put an errors
				// array, with domain and reason, beside them.
				reply(ex, 401, new JSONObject().put("error", new JSONObject().put("code", 401)
						.put("message", "Invalid Credentials")).toString());
			} else {
				int offset = number(params.get("pageToken"), 0);
				// maxResults is used as given, with no bound and no rejection. Google's people API
				// accepts only 1 to 100 and answers 400 for other values.
				int maxResults = number(params.get("maxResults"), 100);
				List<Account> friends = friends("google", account, offset, maxResults);
				JSONArray items = new JSONArray();
				for (Account friend : friends) {
					items.put(new JSONObject().put("id", friend.idpId).put("displayName", friend.name)
							.put("image", new JSONObject().put("url", friend.photoUrl)));
				}
				// Google's people API puts kind, etag and title in the feed, and kind and
				// objectType in each person; this answer leaves all of these out.
				JSONObject answer = new JSONObject().put("items", items).put("totalItems", account.friends.size());
				if (offset + maxResults < account.friends.size()) {
					answer.put("nextPageToken", String.valueOf(offset + maxResults));
				}
				reply(ex, 200, answer.toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The query's parameters, or null when the request is not for this host. */
	private static Map<String, String> params(HttpExchange ex, String host) {
		String requestHost = ex.getRequestHeaders().getFirst("Host");
		log(ex.getRequestMethod() + " " + requestHost + ex.getRequestURI());
		if (requestHost == null || !host.equals(requestHost.replaceFirst(":\\d+$", "")) || !ex.getRequestMethod().equals("GET")) {
			return null;
		}
		return PlatformStandin.form(ex.getRequestURI().getRawQuery());
	}

	private synchronized Account account(String idpCode, String accessToken) {
		for (Map.Entry<String, Account> e : accounts.entrySet()) {
			if (e.getKey().startsWith(idpCode + "\n") && e.getValue().accessToken.equals(accessToken)) {
				return e.getValue();
			}
		}
		return null;
	}

	private synchronized List<Account> friends(String idpCode, Account account, int offset, int count) {
		List<Account> page = new ArrayList<Account>();
		List<String> ids = new ArrayList<String>(account.friends);
		for (int i = Math.max(offset, 0); i < ids.size() && i < offset + count; i++) {
			page.add(accounts.get(idpCode + "\n" + ids.get(i)));
		}
		return page;
	}

	private static int number(String value, int dflt) {
		try {
			return value != null ? Integer.parseInt(value) : dflt;
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static void reply(HttpExchange ex, int code, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		PlatformStandin.reply(ex, code, body);
	}

	private static void log(String msg) {
		System.out.println("[standin] social " + msg);
	}
}
