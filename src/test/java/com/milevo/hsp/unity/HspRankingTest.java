package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.PlatformStandin;
import standin.RankingStandin;

@RunWith(RobolectricTestRunner.class)
public class HspRankingTest {
	/**
	 * Ranking id registered in setUp; load calls pass it as "[7]" and hspRankingGet field 0 reads
	 * it back as "7".
	 */
	private static final int DISTANCE = 7;
	/**
	 * Reset time of the total period (3), compared through Util.convertDateToString of the same
	 * instant so the test does not depend on the date format.
	 */
	private static final long TOTAL_RESET = 1893456000000L;

	private PlatformStandin standin;
	private HSPCore core;

	@Before
	public void setUp() {
		Activity activity = SdkFixture.startGame();
		standin = SdkFixture.startStandin(activity);
		core = SdkFixture.createSdk(activity);
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
		// daily (0) and total (3) periods; the game's rankings reset weekly (1)
		standin.ranking.addRanking(SdkFixture.GAME_NO, DISTANCE, "Distance", "m", new int[] {0, 3},
				new long[] {1767225600000L, TOTAL_RESET});
		standin.ranking.setResetPeriod(SdkFixture.GAME_NO, 1);
		// Ranking calls run in a logged-in session, so this login must succeed before each test.
		assertTrue(SdkFixture.login(core).isSuccess());
	}

	@After
	public void tearDown() {
		standin.stop();
	}

	/** Calls hspRankingCall and returns the payload of its reply to Unity. */
	private static JSONArray call(int funcKey, int handle, String method, String json) {
		// UnityLog.reply polls until an entry with this method whose payload starts with the
		// handle appears; the log keeps earlier entries, so reusing a handle for the same method
		// would match an old reply.
		HspRanking.hspRankingCall(funcKey, handle, json);
		return UnityLog.reply(method, handle);
	}

	/** "memberNo:grade" of the score handles at payload[from..]. */
	private static List<String> grades(JSONArray payload, int from, int count) throws JSONException {
		List<String> grades = new ArrayList<String>();
		for (int i = from; i < from + count; i++) {
			// Each score handle is wrapped as a one-element array; field 3 gives the member number
			// and field 1 the grade.
			String score = "[" + payload.getInt(i) + "]";
			grades.add(HspRanking.hspRankingScoreGet(3, score) + ":" + HspRanking.hspRankingScoreGet(1, score));
		}
		return grades;
	}

	@Test
	public void reportedScoreAndTheGamesRankingsReadBack() throws Exception {
		// The reply reads handle 1, success true, code 0 and a trailing null.
		assertEquals("[1,true,0,null]", call(3, 1, "onRankingReport", "[1200.5, 7, \"gold\"]").toString());

		JSONArray rankings = call(0, 2, "onRankingsLoad", "[]");
		// Index 4 is the ranking count, 1 here, and index 5 holds that ranking's handle.
		assertEquals(1, rankings.getInt(4));
		assertEquals(1, rankings.getInt(6));
		assertEquals(1, rankings.getInt(7));
		String ranking = "[" + rankings.getInt(5) + "]";
		assertEquals("7", HspRanking.hspRankingGet(0, ranking));
		assertEquals("Distance", HspRanking.hspRankingGet(1, ranking));
		// Periods come back count-first: two periods, daily 0 and total 3.
		assertEquals("[2,0,3]", HspRanking.hspRankingGet(2, ranking));
		assertEquals("m", HspRanking.hspRankingGet(3, ranking));
		// Field 4 takes a period as the second array element; period 3 gives TOTAL_RESET.
		assertEquals(Util.convertDateToString(new Date(TOTAL_RESET)),
				HspRanking.hspRankingGet(4, "[" + rankings.getInt(5) + ", 3]"));

		// The arguments start with my member number; the reply holds one score, counted at index
		// 4, with its handle at 5.
		JSONArray mine = call(2, 3, "onRankingScoresLoad", "[" + core.getMemberNo() + ", 1, 7, 1, 3]");
		assertEquals(1, mine.getInt(4));
		String score = "[" + mine.getInt(5) + "]";
		assertEquals("1200.5", HspRanking.hspRankingScoreGet(0, score));
		assertEquals("1", HspRanking.hspRankingScoreGet(1, score));
		assertEquals("gold", HspRanking.hspRankingScoreGet(4, score));
	}

	@Test
	public void scoresComeInGradeOrderWithMyOwnScoreFirst() throws Exception {
		long me = core.getMemberNo();
		long ann = standin.addMember("Ann");
		long bob = standin.addMember("Bob");
		standin.ranking.reportScore(SdkFixture.GAME_NO, DISTANCE, bob, 900, "yesterday");
		// Bob's 900 belongs to the ended daily period; after it the scores are 300, 200, 100, so
		// the grades run Ann 1, me 2, Bob 3.
		standin.ranking.endPeriod(SdkFixture.GAME_NO, DISTANCE, 0);
		standin.ranking.reportScore(SdkFixture.GAME_NO, DISTANCE, ann, 300, "");
		standin.ranking.reportScore(SdkFixture.GAME_NO, DISTANCE, me, 200, "");
		standin.ranking.reportScore(SdkFixture.GAME_NO, DISTANCE, bob, 100, "slow");
		int ranking = call(1, 10, "onRankingLoad", "[7]").getInt(4);

		JSONArray all = call(4, 11, "onRankingScoresOfUsersLoad", "[" + ranking + ", 0, 0, 10, 0]");
		// This reply places my own score at index 4, the count at 5 and the three scores from
		// index 6.
		assertEquals(Arrays.asList(me + ":2"), grades(all, 4, 1));
		assertEquals(3, all.getInt(5));
		assertEquals(Arrays.asList(ann + ":1", me + ":2", bob + ":3"), grades(all, 6, 3));
		String bobs = "[" + all.getInt(8) + "]";
		assertEquals("100.0", HspRanking.hspRankingScoreGet(0, bobs));
		// Field 2 reads -2 for Bob, who held the only score of the ended period and is third now.
		assertEquals("-2", HspRanking.hspRankingScoreGet(2, bobs));
		assertEquals("slow", HspRanking.hspRankingScoreGet(4, bobs));

		// Around Bob with a size of 2 gives the count at index 4, then the score above his (mine,
		// grade 2) and his own.
		JSONArray around = call(6, 12, "onRankingScoresOfAroundLoad", "[" + ranking + ", " + bob + ", 0, 2, 0]");
		assertEquals(2, around.getInt(4));
		assertEquals(Arrays.asList(me + ":2", bob + ":3"), grades(around, 5, 2));

		// The member list after the ranking handle is count-prefixed, here one member, Bob; the
		// reply still lists my score ahead of his.
		JSONArray members = call(8, 13, "onRankingScoresOfUsersLoad", "[" + ranking + ", 1, " + bob + ", 0, 10, 0]");
		assertEquals(Arrays.asList(me + ":2"), grades(members, 4, 1));
		assertEquals(2, members.getInt(5));
		assertEquals(Arrays.asList(me + ":2", bob + ":3"), grades(members, 6, 2));
	}

	@Test
	public void unknownRankingComesBackAsTheServersFailure() {
		JSONArray unknown = call(1, 20, "onRankingLoad", "[99]");
		// optBoolean defaults to true, so a missing success flag also fails this check.
		assertFalse(unknown.optBoolean(1, true));
		assertEquals(RankingStandin.UNKNOWN_RANKING, unknown.optInt(2));
	}

	@Test
	public void queriesAskNoMoreThanTheMaxRankingSize() throws Exception {
		for (String nickname : new String[] {"Ann", "Bob", "Cid"}) {
			standin.ranking.reportScore(SdkFixture.GAME_NO, DISTANCE, standin.addMember(nickname), 100, "");
		}
		standin.ranking.setMaxRankingSize(2);
		// This login follows the limit change, so the session the query runs in began with a limit
		// of 2.
		assertTrue(SdkFixture.login(core).isSuccess());
		int ranking = call(1, 30, "onRankingLoad", "[7]").getInt(4);

		// Ten scores are asked for and three exist, yet the count at index 5 is 2.
		assertEquals(2, call(4, 31, "onRankingScoresOfUsersLoad", "[" + ranking + ", 0, 3, 10, 0]").getInt(5));
	}
}
