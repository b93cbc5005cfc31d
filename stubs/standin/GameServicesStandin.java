/*
 * Serves the older game-service requests over the mashup connection through handlers that its
 * constructor registers on PlatformStandin, together with a login listener that records each
 * member's played games. Each handler loads its XDR request, asks the platform for the session's
 * member, answers INVALID_SESSION when there is none, and then reads or changes its maps while
 * holding this object's lock. Mail, log and achievement records go into answers as copies made by
 * Save and Load, so later changes to the kept records do not reach an answer already built.
 * Messages and packets are also pushed to the receiver through the platform, and that call is made
 * after this lock is released. The public methods let tests register achievements and games, send
 * mail and messages, and read back what each member received.
 */
package standin;

import com.ixrorio.hsp.xdr.hsp13.request.ReqGetAchievementList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameLogList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameMailList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMsgList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewGameMailCount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqModifyGameMail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRemoveGameMail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendGameMail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetAchievement;
import com.ixrorio.hsp.xdr.hsp13.response.AchievementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetAchievementList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameLogList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameMailList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMsgList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewGameMailCount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsHeader;
import com.ixrorio.hsp.xdr.hsp13.response.AnsModifyGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRemoveGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetAchievement;
import com.ixrorio.hsp.xdr.hsp13.response.GameInfo;
import com.ixrorio.hsp.xdr.hsp13.response.GameLogInfo;
import com.ixrorio.hsp.xdr.hsp13.response.GameMailInfo;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushMsg;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;

import XDR.IMessage;
import XDR.XDRException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the platform's older game services on the mashup server: per game its
 * achievements (registered by tests) and each member's achieved ones; the platform's games
 * (registered by tests) and each member's played-game log, which every login adds to; the game
 * mail boxes of each member in each game; and messages between members (a notice is a message from
 * a game's admin member) and packets, which it pushes to the receiver's mashup connection.
 */
public final class GameServicesStandin {

	/** Picked here: the achievement, mail or member that a request names is unknown. */
	public static final int NOT_FOUND = 1310740;

	private static final class Mail {
		final int gameNo;
		final GameMailInfo info;
		boolean removedBySender;
		boolean removedByReceiver;

		Mail(int gameNo, GameMailInfo info) {
			this.gameNo = gameNo;
			this.info = info;
		}
	}

	private final PlatformStandin platform;

	// State; guarded by this. The platform's lock comes first: nothing here calls it while holding this.
	private final Map<Integer, List<AchievementInfo>> achievements = new HashMap<Integer, List<AchievementInfo>>();
	/** Each member's achieved achievements, as "gameNo/achievementId". */
	private final Map<Long, Set<String>> achieved = new HashMap<Long, Set<String>>();
	private final Map<Integer, GameInfo> games = new LinkedHashMap<Integer, GameInfo>();
	private final Map<Long, Map<Integer, GameLogInfo>> playedGames = new HashMap<Long, Map<Integer, GameLogInfo>>();
	private final List<Mail> mails = new ArrayList<Mail>();
	private final List<MsgInfo> messages = new ArrayList<MsgInfo>();
	private final Set<Long> readMessages = new HashSet<Long>();
	private final Map<Long, List<AnsServerPushPacket>> packets = new HashMap<Long, List<AnsServerPushPacket>>();
	private long nextMailNo = 1;
	private long nextMsgNo = 1;

	GameServicesStandin(PlatformStandin platform) {
		this.platform = platform;
		platform.loginListener = this::played;
		platform.onMashup(ReqGetAchievementList.nMsgID, this::achievements);
		platform.onMashup(ReqSetAchievement.nMsgID, this::setAchievement);
		platform.onMashup(ReqGetGameList.nMsgID, this::games);
		platform.onMashup(ReqGetGameLogList.nMsgID, this::gameLogs);
		platform.onMashup(ReqGetGameMailList.nMsgID, this::gameMails);
		platform.onMashup(ReqGetNewGameMailCount.nMsgID, this::newGameMailCount);
		platform.onMashup(ReqSendGameMail.nMsgID, this::sendGameMail);
		platform.onMashup(ReqModifyGameMail.nMsgID, this::modifyGameMail);
		platform.onMashup(ReqRemoveGameMail.nMsgID, this::removeGameMail);
		platform.onMashup(ReqGetMsgList.nMsgID, this::messages);
		platform.onMashup(ReqGetNewMsg.nMsgID, this::newMessageCount);
		platform.onMashup(ReqSendMsg.nMsgID, this::sendMessage);
		platform.onMashup(ReqSendPacket.nMsgID, this::sendPacket);
	}

	public synchronized void addAchievement(int gameNo, AchievementInfo achievement) {
		achievements.computeIfAbsent(gameNo, k -> new ArrayList<AchievementInfo>()).add(achievement);
	}

	public synchronized void addGame(GameInfo game) {
		games.put(game.gameNo, game);
	}

	/** A game mail from one member to another, as the mail request makes one; gives its number. */
	public synchronized long sendGameMail(int gameNo, long sender, long receiver, int contentType, String content) {
		return newMail(gameNo, sender, receiver, contentType, content).mailNo;
	}

	/** A text message from one member to another, pushed to the receiver; gives its number. */
	public long sendTextMessage(long sender, long receiver, String content) {
		return newMessage(sender, receiver, content).msgNo;
	}

	/** The messages the member received, oldest first. */
	public synchronized List<MsgInfo> messagesTo(long receiver) {
		List<MsgInfo> list = new ArrayList<MsgInfo>();
		for (MsgInfo m : messages) {
			if (m.receiverMemberNo == receiver) {
				list.add(m);
			}
		}
		return list;
	}

	/** The packets sent to the member, as they were pushed to it. */
	public synchronized List<AnsServerPushPacket> packetsTo(long receiver) {
		return new ArrayList<AnsServerPushPacket>(packets.getOrDefault(receiver, new ArrayList<AnsServerPushPacket>()));
	}

	private synchronized void played(long memberNo, int gameNo) {
		long now = System.currentTimeMillis();
		GameLogInfo log = playedGames.computeIfAbsent(memberNo, k -> new LinkedHashMap<Integer, GameLogInfo>()).get(gameNo);
		if (log == null) {
			log = new GameLogInfo();
			log.gameNo = gameNo;
			log.firstPlayedTime = now;
			playedGames.get(memberNo).put(gameNo, log);
		}
		log.lastPlayedTime = now;
	}

	private GameMailInfo newMail(int gameNo, long sender, long receiver, int contentType, String content) {
		GameMailInfo info = new GameMailInfo();
		info.mailNo = nextMailNo++;
		info.senderMemberNo = sender;
		info.receiverMemberNo = receiver;
		info.senderAdmin = isAdmin(sender);
		info.receiverAdmin = isAdmin(receiver);
		info.contentType = contentType;
		info.content = content;
		info.sentTime = System.currentTimeMillis();
		mails.add(new Mail(gameNo, info));
		return info;
	}

	/** Keeps the message, which does not change afterwards, and pushes it to the receiver. */
	private MsgInfo newMessage(long sender, long receiver, String content) {
		MsgInfo info = new MsgInfo();
		synchronized (this) {
			info.msgNo = nextMsgNo++;
			info.senderMemberNo = sender;
			info.receiverMemberNo = receiver;
			info.contentType = 1;
			info.content = content;
			info.sentTime = System.currentTimeMillis();
			info.senderAdmin = isAdmin(sender);
			info.receiverAdmin = isAdmin(receiver);
			messages.add(info);
		}
		AnsServerPushMsg push = new AnsServerPushMsg();
		push.senderMemberNo = sender;
		push.message = content;
		platform.pushTo(receiver, push);
		return info;
	}

	private boolean isAdmin(long memberNo) {
		for (GameInfo g : games.values()) {
			if (g.adminMemberNo == memberNo) {
				return true;
			}
		}
		return false;
	}

	// ---- achievements ----

	private IMessage achievements(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetAchievementList req = new ReqGetAchievementList();
		req.Load(payload, offset);
		AnsGetAchievementList ans = new AnsGetAchievementList();
		if (platform.memberOf(req.header) < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			Set<String> done = achieved.getOrDefault(req.memberNo, new HashSet<String>());
			for (AchievementInfo a : achievements.getOrDefault(req.gameNo, new ArrayList<AchievementInfo>())) {
				AchievementInfo item = copy(a, new AchievementInfo());
				item.achieved = done.contains(req.gameNo + "/" + a.achievementId);
				ans.achievementList.add(item);
				if (item.achieved) {
					ans.achievedCount++;
				} else {
					ans.unachievedCount++;
				}
			}
		}
		// One page holds the whole list.
		ans.currentPage = 1;
		ans.maxPage = 1;
		return ans;
	}

	private IMessage setAchievement(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetAchievement req = new ReqSetAchievement();
		req.Load(payload, offset);
		AnsSetAchievement ans = new AnsSetAchievement();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			for (AchievementInfo a : achievements.getOrDefault(req.header.gameNo, new ArrayList<AchievementInfo>())) {
				if (a.achievementId.equals(req.achievementId)) {
					achieved.computeIfAbsent(m, k -> new HashSet<String>()).add(req.header.gameNo + "/" + req.achievementId);
					return ans;
				}
			}
		}
		return refuse(ans, ans.header, NOT_FOUND);
	}

	// ---- games and game logs ----

	private IMessage games(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetGameList req = new ReqGetGameList();
		req.Load(payload, offset);
		AnsGetGameList ans = new AnsGetGameList();
		if (platform.memberOf(req.header) < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			if (req.gameNoList.isEmpty()) {
				List<GameInfo> all = new ArrayList<GameInfo>(games.values());
				int from = Math.min(Math.max(req.offset, 0), all.size());
				ans.gameList.addAll(all.subList(from, Math.max(from, Math.min(from + req.limit, all.size()))));
			} else {
				for (Integer gameNo : req.gameNoList) {
					if (games.containsKey(gameNo)) {
						ans.gameList.add(games.get(gameNo));
					}
				}
			}
		}
		return ans;
	}

	private IMessage gameLogs(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetGameLogList req = new ReqGetGameLogList();
		req.Load(payload, offset);
		AnsGetGameLogList ans = new AnsGetGameLogList();
		if (platform.memberOf(req.header) < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			for (GameLogInfo log : playedGames.getOrDefault(req.memberNo, new HashMap<Integer, GameLogInfo>()).values()) {
				if (req.gameNoList.isEmpty() || req.gameNoList.contains(log.gameNo)) {
					ans.gameLogList.add(copy(log, new GameLogInfo()));
				}
			}
		}
		return ans;
	}

	// ---- game mail ----

	private IMessage gameMails(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetGameMailList req = new ReqGetGameMailList();
		req.Load(payload, offset);
		AnsGetGameMailList ans = new AnsGetGameMailList();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		boolean incoming = req.boxType == 1;
		synchronized (this) {
			List<Mail> box = new ArrayList<Mail>();
			for (int i = mails.size() - 1; i >= 0; i--) {
				Mail mail = mails.get(i);
				if (inBox(mail, m, req.header.gameNo, incoming) && (req.baseTime == 0 || mail.info.sentTime <= req.baseTime)
						&& (!req.newOnly || mail.info.receivedTime == 0)) {
					box.add(mail);
				}
			}
			int from = Math.min(Math.max(req.fromIndex + (req.pageNo - 1) * req.tail, 0), box.size());
			for (Mail mail : box.subList(from, Math.max(from, Math.min(from + req.tail, box.size())))) {
				if (incoming && mail.info.receivedTime == 0) {
					mail.info.receivedTime = System.currentTimeMillis();
				}
				ans.gameMailList.add(copy(mail.info, new GameMailInfo()));
			}
		}
		ans.currentPage = req.pageNo;
		return ans;
	}

	private IMessage newGameMailCount(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetNewGameMailCount req = new ReqGetNewGameMailCount();
		req.Load(payload, offset);
		AnsGetNewGameMailCount ans = new AnsGetNewGameMailCount();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			for (Mail mail : mails) {
				if (inBox(mail, m, req.header.gameNo, req.boxType == 1) && mail.info.receivedTime == 0) {
					ans.mailCount++;
				}
			}
		}
		return ans;
	}

	private IMessage sendGameMail(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendGameMail req = new ReqSendGameMail();
		req.Load(payload, offset);
		AnsSendGameMail ans = new AnsSendGameMail();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		if (!platform.isMember(req.receiverMemberNo)) {
			return refuse(ans, ans.header, NOT_FOUND);
		}
		synchronized (this) {
			ans.gameMail = copy(newMail(req.header.gameNo, m, req.receiverMemberNo, req.contentType, req.content), new GameMailInfo());
		}
		return ans;
	}

	private IMessage modifyGameMail(byte[] payload, int offset) throws IOException, XDRException {
		ReqModifyGameMail req = new ReqModifyGameMail();
		req.Load(payload, offset);
		AnsModifyGameMail ans = new AnsModifyGameMail();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			Mail mail = find(req.mailNo, m, req.header.gameNo, false);
			if (mail == null) {
				return refuse(ans, ans.header, NOT_FOUND);
			}
			mail.info.contentType = req.contentType;
			mail.info.content = req.content;
		}
		return ans;
	}

	private IMessage removeGameMail(byte[] payload, int offset) throws IOException, XDRException {
		ReqRemoveGameMail req = new ReqRemoveGameMail();
		req.Load(payload, offset);
		AnsRemoveGameMail ans = new AnsRemoveGameMail();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			Mail mail = find(req.mailNo, m, req.header.gameNo, req.boxType == 1);
			if (mail == null) {
				return refuse(ans, ans.header, NOT_FOUND);
			}
			if (req.boxType == 1) {
				mail.removedByReceiver = true;
			} else {
				mail.removedBySender = true;
			}
		}
		return ans;
	}

	/** Whether the mail is in the member's incoming or outgoing box of the game. */
	private static boolean inBox(Mail mail, long memberNo, int gameNo, boolean incoming) {
		if (mail.gameNo != gameNo) {
			return false;
		}
		return incoming ? mail.info.receiverMemberNo == memberNo && !mail.removedByReceiver
				: mail.info.senderMemberNo == memberNo && !mail.removedBySender;
	}

	private Mail find(long mailNo, long memberNo, int gameNo, boolean incoming) {
		for (Mail mail : mails) {
			if (mail.info.mailNo == mailNo && inBox(mail, memberNo, gameNo, incoming)) {
				return mail;
			}
		}
		return null;
	}

	// ---- messages and packets ----

	private IMessage messages(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetMsgList req = new ReqGetMsgList();
		req.Load(payload, offset);
		AnsGetMsgList ans = new AnsGetMsgList();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			boolean forward = req.forward > 0;
			int count = Math.abs(req.forward);
			for (int i = 0; i < messages.size() && ans.msgList.size() < count; i++) {
				MsgInfo msg = messages.get(forward ? i : messages.size() - 1 - i);
				if ((msg.senderMemberNo == m || msg.receiverMemberNo == m)
						&& (forward ? msg.msgNo >= req.msgNo : msg.msgNo <= req.msgNo)) {
					ans.msgList.add(msg);
					if (msg.receiverMemberNo == m) {
						readMessages.add(msg.msgNo);
					}
				}
			}
		}
		return ans;
	}

	private IMessage newMessageCount(byte[] payload, int offset) throws IOException, XDRException {
		ReqGetNewMsg req = new ReqGetNewMsg();
		req.Load(payload, offset);
		AnsGetNewMsg ans = new AnsGetNewMsg();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		synchronized (this) {
			for (MsgInfo msg : messages) {
				if (msg.receiverMemberNo == m && msg.senderAdmin == req.notice && !readMessages.contains(msg.msgNo)) {
					ans.msgCount++;
				}
			}
		}
		return ans;
	}

	private IMessage sendMessage(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendMsg req = new ReqSendMsg();
		req.Load(payload, offset);
		AnsSendMsg ans = new AnsSendMsg();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		if (!platform.isMember(req.receiverMemberNo)) {
			return refuse(ans, ans.header, NOT_FOUND);
		}
		ans.msg = newMessage(m, req.receiverMemberNo, req.content);
		return ans;
	}

	private IMessage sendPacket(byte[] payload, int offset) throws IOException, XDRException {
		ReqSendPacket req = new ReqSendPacket();
		req.Load(payload, offset);
		AnsSendPacket ans = new AnsSendPacket();
		long m = platform.memberOf(req.header);
		if (m < 0) {
			return refuse(ans, ans.header, PlatformStandin.INVALID_SESSION);
		}
		if (!platform.isMember(req.receiverMemberNo)) {
			return refuse(ans, ans.header, NOT_FOUND);
		}
		AnsServerPushPacket push = new AnsServerPushPacket();
		push.senderMemberNo = m;
		push.packetTag = req.packetTag;
		push.contents.addAll(req.contents);
		synchronized (this) {
			packets.computeIfAbsent(req.receiverMemberNo, k -> new ArrayList<AnsServerPushPacket>()).add(push);
		}
		platform.pushTo(req.receiverMemberNo, push);
		return ans;
	}

	// ---- helpers ----

	private static IMessage refuse(IMessage ans, AnsHeader header, int status) {
		header.status = status;
		return ans;
	}

	/** A copy of the kept record for an answer, so that later changes do not reach it. */
	private static <T extends IMessage> T copy(T from, T to) throws IOException, XDRException {
		from.SetSubMessageFlag(true);
		to.SetSubMessageFlag(true);
		to.Load(from.Save(), 0);
		return to;
	}
}
