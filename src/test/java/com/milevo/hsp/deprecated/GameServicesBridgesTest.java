package com.milevo.hsp.deprecated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.xdr.hsp13.response.AchievementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.GameInfo;
import com.ixrorio.hsp.xdr.serverpush.AnsServerPushPacket;
import com.milevo.hsp.unity.HspUnity;
import com.milevo.hsp.unity.UnityLog;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import standin.GameServicesStandin;
import standin.PlatformStandin;

/**
 * The older game services through their Unity bridges, called as Unity calls them. A reply is read
 * from the Unity stand-in's log as [cbHandle, isSuccess, code, detail, values...].
 */
@RunWith(RobolectricTestRunner.class)
public class GameServicesBridgesTest {
	/**
	 * The game the SDK logs in to; achievements, logs and the admin's game are added under this
	 * number.
	 */
	private static final int GAME_NO = SdkFixture.GAME_NO;

	private Activity activity;
	private PlatformStandin standin;
	private long me;

	@Before
	public void logIn() {
		activity = SdkFixture.startGame();
		standin = SdkFixture.startStandin(activity);
		HSPCore core = SdkFixture.createSdk(activity);
		assertTrue(SdkFixture.login(core).isSuccess());
		me = core.getMemberNo();
		// Without this name the bridges would send their replies to a game object the log is not
		// keyed on.
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
	}

	@After
	public void stopStandin() {
		standin.stop();
	}

	@Test
	public void reportedAchievementLoadsAsAchievedWithTheCounts() throws Exception {
		// Both achievements exist before the report, so the load can show one achieved and one
		// not.
		standin.games.addAchievement(GAME_NO, achievement("first-win", 10));
		standin.games.addAchievement(GAME_NO, achievement("ten-wins", 50));

		HspAchievement.hspReportAchievement("first-win", 11);
		// Index 1 of a reply is its success flag.
		assertTrue(UnityLog.reply("onAchievementReport", 11).getBoolean(1));

		HspAchievement.hspLoadAchievements(GAME_NO, me, 12);
		JSONArray loaded = UnityLog.reply("onAchievementsLoad", 12);
		// Index 4 holds the count, and the object handles follow from index 5.
		assertEquals(2, loaded.getInt(4));
		// A handle from the reply builds a bridge object that reads that achievement's fields.
		HspAchievement first = new HspAchievement(loaded.getInt(5));
		assertEquals("first-win", first.getAchievementID());
		assertEquals(10, first.getScore());
		assertTrue(first.isAchieved());
		assertFalse(new HspAchievement(loaded.getInt(6)).isAchieved());
		// achieved, unachieved, current page, max page
		assertEquals("[1,1,1,1]", new JSONArray(Arrays.asList(loaded.get(7), loaded.get(8), loaded.get(9), loaded.get(10))).toString());

		HspAchievement.hspLoadAchievedInfo(GAME_NO, me, 13);
		JSONArray info = UnityLog.reply("onAchievedInfoLoad", 13);
		assertEquals(1, info.getInt(4));
		// The achieved-info reply holds 1 and then 2, matching one achievement reached out of the
		// two added.
		assertEquals(2, info.getInt(5));
	}

	@Test
	public void gamesLoadAndStartTheirAppOrStorePageAndTheLoginIsInTheGameLog() throws Exception {
		standin.games.addGame(game(201, "Puzzle", "com.example.puzzle"));
		standin.games.addGame(game(202, "Racer", "com.example.racer"));
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName puzzleMain = new ComponentName("com.example.puzzle", "com.example.puzzle.Main");
		// Only the puzzle gets a launcher activity, so it counts as installed and the racer does
		// not.
		packages.addActivityIfNotPresent(puzzleMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(puzzleMain, launcher);

		HspGame.hspLoadGames(0, 10, 21);
		JSONArray all = UnityLog.reply("onGamesLoad", 21);
		assertEquals(2, all.getInt(4));
		HspGame puzzle = new HspGame(all.getInt(5));
		assertEquals("Puzzle", puzzle.getGameName());
		assertEquals("com.example.puzzle", puzzle.getBundleID());
		assertTrue(puzzle.isInstalled());
		// Loads just the listed game numbers; here one game, 202.
		HspGame.hspLoadGames2(new int[] {202}, 22);
		JSONArray some = UnityLog.reply("onGamesLoad", 22);
		assertEquals(1, some.getInt(4));
		HspGame racer = new HspGame(some.getInt(5));
		assertEquals(202, racer.getGameNo());
		assertFalse(racer.isInstalled());

		// A game that is not installed opens the store page built from its bundle id.
		assertTrue(racer.launchAppOrStore("from-test"));
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.racer"), store.getData());
		assertTrue(puzzle.launchAppOrStore("from-test"));
		// An installed game starts its launcher activity by component.
		assertEquals(puzzleMain, shadowOf(activity).getNextStartedActivity().getComponent());

		// An empty game list loads this member's logs; the login left one log for `GAME_NO`.
		HspGameLog.hspLoadGameLogs(new int[0], me, 23);
		JSONArray logs = UnityLog.reply("onGameLogsLoad", 23);
		assertEquals(1, logs.getInt(4));
		int log = logs.getInt(5);
		assertEquals(GAME_NO, HspGameLog.hspGetGameLogGameNo(log));
		String firstPlayed = HspGameLog.hspGetGameLogFirstPlayedDate(log);
		// The dates use the same 14-digit form as `page`, so comparing the strings orders them by
		// time.
		assertEquals(14, firstPlayed.length());
		assertTrue(firstPlayed.compareTo(HspGameLog.hspGetGameLogLastPlayedDate(log)) <= 0);
	}

	@Test
	public void gameMailIsSentReceivedAsNewModifiedAndRemoved() throws Exception {
		long rival = standin.addMember("Rival");
		// The send arguments are the receiver, content type 3 and the text.
		HspGameMail.hspMailCall(2, 31, "[" + rival + ",3,\"Need a hand?\"]");
		assertTrue(UnityLog.reply("onGameMailSend", 31).getBoolean(1));
		HspGameMail.hspMailCall(0, 32, page(0, false));
		JSONArray outgoing = UnityLog.reply("onGameMailsLoad", 32);
		assertEquals(1, outgoing.getInt(4));
		// Index 6 is checked to be 1 as well as the count at index 4.
		assertEquals(1, outgoing.getInt(6));
		HspGameMail mine = new HspGameMail(outgoing.getInt(5));
		assertEquals(rival, mine.getReceiverMemberNo());
		assertEquals("Need a hand?", mine.getContent());

		standin.games.sendGameMail(GAME_NO, rival, me, 5, "Gift: 100 gold");
		// Counts mails in box 1, the incoming box.
		HspGameMail.hspMailCall(1, 33, "[1]");
		assertEquals(1, UnityLog.reply("onGameMailCountLoad", 33).getInt(4));
		// Loads only the new incoming mails; the gift is the one there.
		HspGameMail.hspMailCall(0, 34, page(1, true));
		JSONArray incoming = UnityLog.reply("onGameMailsLoad", 34);
		assertEquals(1, incoming.getInt(4));
		HspGameMail gift = new HspGameMail(incoming.getInt(5));
		assertEquals(rival, gift.getSenderMemberNo());
		assertEquals(5, gift.getContentType());
		assertEquals("Gift: 100 gold", gift.getContent());
		assertEquals(14, gift.getSentDate().length());
		assertEquals(14, gift.getReceivedDate().length());

		// Changes the outgoing mail to content type 4 with new text.
		mine.modifyGameMail(4, "Still need a hand?", 36);
		assertTrue(UnityLog.reply("onGameMailModify", 36).getBoolean(1));
		gift.removeGameMail(1, 37);
		assertTrue(UnityLog.reply("onGameMailRemove", 37).getBoolean(1));
		HspGameMail.hspMailCall(0, 38, page(0, false));
		// The outgoing box now shows the changed text at the first handle.
		assertEquals("Still need a hand?", new HspGameMail(UnityLog.reply("onGameMailsLoad", 38).getInt(5)).getContent());
		HspGameMail.hspMailCall(0, 39, page(1, false));
		// After the removal the incoming box holds no mails.
		assertEquals(0, UnityLog.reply("onGameMailsLoad", 39).getInt(4));
	}

	@Test
	public void textsAndPacketsReachTheReceiverAndReceivedTextsCountAsNew() throws Exception {
		long rival = standin.addMember("Rival");
		// Op 3 sends a text; index 4 of the reply is the sent message's handle.
		HspMessage.hspMsgCall(3, 41, "[" + rival + ",\"gg\"]");
		HspMessage sent = new HspMessage(UnityLog.reply("onMessageSend", 41).getInt(4));
		assertEquals("gg", standin.games.messagesTo(rival).get(0).content);
		assertEquals(me, standin.games.messagesTo(rival).get(0).senderMemberNo);

		// A text from the rival, so the new-message count below is 1.
		standin.games.sendTextMessage(rival, me, "Rematch?");
		HspMessage.hspMsgCall(1, 42, "[]");
		assertEquals(1, UnityLog.reply("onNewMessageCountLoad", 42).getInt(4));
		// Loads up to 10 messages from the sent one's number; the reply holds two, with the
		// received text at the second handle.
		HspMessage.hspMsgCall(0, 43, "[" + sent.getMessageNo() + ",10]");
		JSONArray list = UnityLog.reply("onMessageLoad", 43);
		assertEquals(2, list.getInt(4));
		HspMessage received = new HspMessage(list.getInt(6));
		assertEquals(rival, received.getSenderMemberNo());
		assertEquals("Rematch?", received.getContent());
		assertEquals(1, received.getContentType());

		HspMessage.hspSendPacket(rival, 7, new byte[] {1, -2, 3}, 44);
		assertTrue(UnityLog.reply("onPacketSend", 44).getBoolean(1));
		AnsServerPushPacket packet = standin.games.packetsTo(rival).get(0);
		assertEquals(me, packet.senderMemberNo);
		assertEquals(7, packet.packetTag);
		// Bytes reach the receiver unchanged, with -2 kept as a signed value.
		assertEquals(Arrays.asList((byte) 1, (byte) -2, (byte) 3), packet.contents);
	}

	@Test
	public void refusedRequestsFailWithTheServersStatusAndAdminMessagesAreNotices() throws Exception {
		HspAchievement.hspReportAchievement("no-such-achievement", 51);
		JSONArray refused = UnityLog.reply("onAchievementReport", 51);
		assertFalse(refused.getBoolean(1));
		assertEquals(GameServicesStandin.NOT_FOUND, refused.getInt(2));
		HspMessage.hspMsgCall(3, 52, "[987654321,\"anyone?\"]");
		// The same code comes back for a text to a member who does not exist.
		assertEquals(GameServicesStandin.NOT_FOUND, UnityLog.reply("onMessageSend", 52).getInt(2));

		long admin = standin.addMember("GM");
		GameInfo ownGame = game(GAME_NO, "Own", "com.example.own");
		// Making the GM this game's admin turns the GM's texts into notices.
		ownGame.adminMemberNo = admin;
		standin.games.addGame(ownGame);
		standin.games.sendTextMessage(admin, me, "Maintenance at 3");
		HspMessage.hspMsgCall(2, 53, "[]");
		assertEquals(1, UnityLog.reply("onNewNoticeCountLoad", 53).getInt(4));
		HspMessage.hspMsgCall(1, 54, "[]");
		// The admin's text counts as a notice and not as a new message.
		assertEquals(0, UnityLog.reply("onNewMessageCountLoad", 54).getInt(4));
	}

	/** Page 1 of ten mails of the box (0 outgoing, 1 incoming) sent before 2099. */
	private static String page(int box, boolean newOnly) {
		// `newOnly` is spliced in as Java's "true" or "false", which is also valid JSON.
		return "[1," + box + ",\"20990101000000\",0,10," + newOnly + "]";
	}

	private static AchievementInfo achievement(String id, int score) {
		AchievementInfo a = new AchievementInfo();
		a.achievementId = id;
		a.title = id;
		a.detail = "";
		a.score = score;
		// Icon URLs are local addresses, so nothing outside the test is fetched.
		a.achievedIconUrl = "http://127.0.0.1/" + id + "-on.png";
		a.unachievedIconUrl = "http://127.0.0.1/" + id + "-off.png";
		return a;
	}

	private static GameInfo game(int gameNo, String name, String bundleId) {
		GameInfo g = new GameInfo();
		g.gameNo = gameNo;
		// Upper-cases the name for the game id, so "Puzzle" becomes "PUZZLE".
		g.gameId = name.toUpperCase();
		g.gameName = name;
		g.statusCode = "ON";
		g.bundleId = bundleId;
		g.supported = true;
		return g;
	}
}
