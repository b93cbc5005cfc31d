package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.auth.OAuthData;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HspSocialTest {
	private PlatformStandin standin;
	private HSPCore core;

	@Before
	public void setUp() {
		Activity activity = SdkFixture.startGame();
		standin = SdkFixture.startStandin(activity);
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
		core = SdkFixture.createSdk(activity);
		assertTrue(SdkFixture.login(core).isSuccess());
	}

	@After
	public void tearDown() {
		standin.stop();
	}

	/** The reply's pairs after its count, first to second. */
	private static Map<String, String> pairs(JSONArray reply) throws Exception {
		assertTrue(reply.getBoolean(1));
		Map<String, String> pairs = new HashMap<String, String>();
		// Pairs start at index 5, two entries each; a count of 2 puts them at 5 to 8.
		for (int i = 0; i < reply.getInt(4); i++) {
			pairs.put(reply.get(5 + 2 * i).toString(), reply.get(6 + 2 * i).toString());
		}
		// The length check catches extra entries, including a pair lost to a duplicate key in the
		// map.
		assertEquals(5 + 2 * pairs.size(), reply.length());
		return pairs;
	}

	/** The reply's objects after the count, as "id nickname photoUrl" read through hspSocialGet. */
	private static List<String> friends(JSONArray reply) throws Exception {
		assertTrue(reply.toString(), reply.getBoolean(1));
		List<String> friends = new ArrayList<String>();
		for (int i = 0; i < reply.getInt(4); i++) {
			// Each handle at index 5+i is wrapped as a one-element array for hspSocialGet.
			String handle = "[" + reply.getInt(5 + i) + "]";
			friends.add(HspSocial.hspSocialGet(0, handle) + " " + HspSocial.hspSocialGet(1, handle) + " "
					+ HspSocial.hspSocialGet(2, handle));
		}
		return friends;
	}

	private void loginWith(String provider, String account) {
		// The token matches the one registered for that account with putIdpAccount, which ties
		// this login to that IdP account.
		String token = standin.toastLogin.accessToken(provider, account);
		// core.login with the provider and token replaces the session from setUp, and it must
		// succeed before friends are loaded.
		assertTrue(SdkFixture.login(cb -> core.login(provider, new OAuthData(token), cb)).isSuccess());
	}

	@Test
	public void idpIdsMapToMembersAndTheIdpLoginLoadsItsFriends() throws Exception {
		long alice = standin.addMember("Alice");
		long bob = standin.addMember("Bob");
		long carol = standin.addMember("Carol");
		standin.social.reportIdpAuthTicket(alice, "facebook", "fb-alice", "ticket-a");
		standin.social.reportIdpAuthTicket(bob, "google", "g-bob", "ticket-b");
		// Carol has no IdP ticket, so she is absent from the reply.
		HspSocial.hspSocialCall(1, 21, "[3," + alice + "," + bob + "," + carol + "]");
		assertEquals(Map.of(String.valueOf(alice), "fb-alice", String.valueOf(bob), "g-bob"),
				pairs(UnityLog.reply("onIdpIdsLoad", 21)));

		standin.social.putIdpAccount("facebook", "fb-me", standin.toastLogin.accessToken("facebook", "me"), "Me", "https://pic/me");
		standin.social.putIdpAccount("facebook", "fb-alice", "other-token", "Alice", "https://pic/alice");
		standin.social.putIdpAccount("facebook", "fb-dan", "dan-token", "Dan", "https://pic/dan");
		standin.social.befriend("facebook", "fb-me", "fb-alice", "fb-dan");
		loginWith("facebook", "me");
		// Only fb-alice maps to a member: Dan has no member, and g-bob, Bob's Google id, is left
		// out of this Facebook login's reply.
		HspSocial.hspSocialCall(0, 22, "[3,\"fb-alice\",\"fb-dan\",\"g-bob\"]");
		assertEquals(Map.of("fb-alice", String.valueOf(alice)), pairs(UnityLog.reply("onHSPMemberNosLoad", 22)));
		// The arguments are IdP index, start and count; index 0 loads the Facebook friends of
		// fb-me.
		HspSocial.hspSocialCall(2, 23, "[0,0,10]");
		assertEquals(Arrays.asList("fb-alice Alice https://pic/alice", "fb-dan Dan https://pic/dan"),
				friends(UnityLog.reply("onIdpFriendsLoad", 23)));

		// Google answers 100 friends a page; the window 98..101 spans two pages.
		standin.social.putIdpAccount("google", "g-me", standin.toastLogin.accessToken("google", "me"), "Me", "");
		for (int i = 0; i < 150; i++) {
			// 150 friends make the list run past the first page of 100.
			standin.social.putIdpAccount("google", "g-" + i, "token-" + i, "G" + i, "https://pic/g" + i);
			standin.social.befriend("google", "g-me", "g-" + i);
		}
		loginWith("google", "me");
		HspSocial.hspSocialCall(2, 24, "[1,98,4]");
		assertEquals(Arrays.asList("g-98 G98 https://pic/g98", "g-99 G99 https://pic/g99", "g-100 G100 https://pic/g100",
				"g-101 G101 https://pic/g101"), friends(UnityLog.reply("onIdpFriendsLoad", 24)));

		HspSocial.hspSocialCall(2, 25, "[2,0,10]");
		JSONArray gameCenter = UnityLog.reply("onIdpFriendsLoad", 25);
		// IdP index 2 gives a failed reply with the code in payload[2] instead of a friend list.
		assertFalse(gameCenter.getBoolean(1));
		assertEquals(61440, gameCenter.getInt(2));
	}

	@Test
	public void friendsOfATokenTheApiRefusesOrOfAnApiThatIsDownEndWithItsError() throws Exception {
		loginWith("google", "nobody");
		HspSocial.hspSocialCall(2, 31, "[1,0,10]");
		JSONArray refused = UnityLog.reply("onIdpFriendsLoad", 31);
		assertFalse(refused.getBoolean(1));
		assertEquals(401, refused.getInt(2));
		// A refused load still reports a count of zero at index 4.
		assertEquals(0, refused.getInt(4));

		// An error answer without a body ends the load the same way, for either IdP.
		standin.social.setFriendsApisDown(true);
		HspSocial.hspSocialCall(2, 32, "[1,0,10]");
		assertEquals(503, UnityLog.reply("onIdpFriendsLoad", 32).getInt(2));
		loginWith("facebook", "nobody");
		HspSocial.hspSocialCall(2, 33, "[0,0,10]");
		assertEquals(503, UnityLog.reply("onIdpFriendsLoad", 33).getInt(2));
	}
}
