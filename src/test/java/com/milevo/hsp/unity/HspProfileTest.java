package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;

import standin.PlatformStandin;
import standin.ProfileStandin;

@RunWith(RobolectricTestRunner.class)
public class HspProfileTest {
	private Activity activity;
	private PlatformStandin standin;
	/**
	 * The logged-in SDK; its member number also appears in the current-game reply.
	 */
	private HSPCore core;

	@Before
	public void setUp() {
		activity = SdkFixture.startGame();
		standin = SdkFixture.startStandin(activity);
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
		core = SdkFixture.createSdk(activity);
		assertTrue(SdkFixture.login(core).isSuccess());
	}

	@After
	public void tearDown() {
		standin.stop();
	}

	@Test
	public void otherMembersProfilesPhotosAndGamesComeFromTheServer() throws Exception {
		long alice = standin.addMember("Alice");
		long bob = standin.addMember("Bob");
		// Arguments follow the assertions: words, 14-digit birth date, gender letter, then flags
		// for showing age and gender.
		standin.profiles.setDetails(alice, "hello", "20000101000000", "F", true, true);
		standin.profiles.setDetails(bob, "", "19800101000000", "M", false, false);
		// Alice plays game 777, which becomes her recent and current game.
		standin.profiles.play(alice, 777);
		standin.profiles.putPhoto(alice, 1, new byte[] { 1, 2, 3 });

		HspProfile.hspLoadProfiles(new long[] { alice, bob }, 1);
		JSONArray profiles = UnityLog.reply("onProfilesLoad", 1);
		// The count comes first, then one handle per member in request order.
		assertEquals(2, profiles.getInt(4));
		HspProfile a = new HspProfile(profiles.getInt(5));
		HspProfile b = new HspProfile(profiles.getInt(6));
		assertEquals(alice, a.getMemberNo());
		assertEquals("Alice", a.getNickname());
		assertTrue(a.isValid());
		assertEquals(777, a.getRecentPlayedGameNo());
		assertNotNull(a.getLastLoginDate());
		assertEquals("Bob", b.getNickname());
		// Bob has no recorded play, so his last login date is null.
		assertNull(b.getLastLoginDate());

		a.loadDetailedProfile(2);
		HspDetailedProfile detailed = new HspDetailedProfile(UnityLog.reply("onDetailedProfileLoad", 2).getInt(4));
		assertEquals("hello", detailed.getTodayWords());
		assertEquals(Period.between(LocalDate.of(2000, 1, 1), LocalDate.now()).getYears(), detailed.getAge());
		// Gender "F" is reported as 2.
		assertEquals(2, detailed.getGender());
		// The played games list holds its count first, then the game numbers.
		assertEquals("[1,777]", detailed.getPlayedGameNoList());
		// Bob shows neither his age nor his gender.
		b.loadDetailedProfile(3);
		HspDetailedProfile hidden = new HspDetailedProfile(UnityLog.reply("onDetailedProfileLoad", 3).getInt(4));
		// Hidden details read as -1 for age and 0 for gender.
		assertEquals(-1, hidden.getAge());
		assertEquals(0, hidden.getGender());
		assertFalse(hidden.isAgeExposed());

		// Alice's photo URLs point at the image server; Bob has none.
		HspProfile.hspLoadProfileImageUrls(new long[] { alice, bob }, true, 4);
		JSONArray urls = UnityLog.reply("onProfileImageUrlsLoad", 4);
		assertEquals(2, urls.getInt(4));
		// The URL in the reply equals both the static lookup and the profile object's own URL.
		assertEquals(HspProfile.hspGetProfileImageUrl2(alice, true), urls.getString(5));
		assertEquals(a.getProfileImageURL(true), urls.getString(5));
		// A member without a photo gets a JSON null in his slot.
		assertTrue(urls.isNull(6));

		HspProfile.hspLoadCurrentGameNos(new long[] { alice, bob, core.getMemberNo() }, 5);
		JSONArray games = UnityLog.reply("onCurrentGameNosLoad", 5);
		// Bob plays nothing and is left out. Each of the two entries is a member number followed
		// by that member's game number.
		assertEquals(2, games.getInt(4));
		assertEquals(alice, games.getLong(5));
		assertEquals(777, games.getInt(6));
		assertEquals(core.getMemberNo(), games.getLong(7));
		// The logged-in user's current game is the one the SDK logged in to.
		assertEquals(SdkFixture.GAME_NO, games.getInt(8));
	}

	@Test
	public void replyIsCallbackResultDetailThenTheValues() throws Exception {
		// No member with this number exists, yet it still gets a profile that reads as invalid.
		long gone = 4242L;
		HspProfile.hspLoadProfiles(new long[] { core.getMemberNo(), gone }, 7);
		JSONArray list = UnityLog.reply("onProfilesLoad", 7);
		// Seven slots: handle, success, code and detail, then the count and two handles.
		assertEquals(7, list.length());
		assertEquals(7, list.getInt(0));
		assertTrue(list.getBoolean(1));
		assertEquals(0, list.getInt(2));
		assertTrue(list.isNull(3));
		assertEquals(2, list.getInt(4));
		// Handles are non-negative and rise in request order.
		assertTrue(list.getInt(5) >= 0 && list.getInt(6) > list.getInt(5));
		HspProfile left = new HspProfile(list.getInt(6));
		assertEquals(gone, left.getMemberNo());
		assertFalse(left.isValid());

		// A failure carries the server's code and, for an object, -1.
		left.loadDetailedProfile(8);
		JSONArray failed = UnityLog.reply("onDetailedProfileLoad", 8);
		// Five slots: the four header slots, then -1 in place of a handle.
		assertEquals(5, failed.length());
		assertFalse(failed.getBoolean(1));
		assertEquals(ProfileStandin.UNKNOWN_MEMBER, failed.getInt(2));
		assertEquals(-1, failed.getInt(4));
	}
}
