package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPDetailedProfile.HSPIDPCode;
import com.ixrorio.hsp.HSPResult;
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
public class HspMyProfileTest {
	private Activity activity;
	private PlatformStandin standin;

	/**
	 * The SDK is not created here, so each test creates and logs in itself.
	 */
	@Before
	public void setUp() {
		activity = SdkFixture.startGame();
		standin = SdkFixture.startStandin(activity);
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
	}

	@After
	public void tearDown() {
		standin.stop();
	}

	/**
	 * Fails the test unless the load succeeds, then wraps the object handle at index 4.
	 */
	private static HspMyProfile loadMyProfile(int cb) throws Exception {
		HspMyProfile.loadMyProfile(cb);
		JSONArray reply = UnityLog.reply("onMyProfileLoad", cb);
		assertTrue(reply.getBoolean(1));
		return new HspMyProfile(reply.getInt(4));
	}

	@Test
	public void everyReportReachesTheServerAndTheNextLoad() throws Exception {
		HSPCore core = SdkFixture.createSdk(activity);
		assertTrue(SdkFixture.login(core).isSuccess());
		long me = core.getMemberNo();

		HspMyProfile my = loadMyProfile(1);
		// A fresh member has no phone number and the address book off.
		assertNull(my.getPhoneNo());
		assertFalse(my.useAddressBook());
		// An IdP id reported while no detailed profile is loaded is answered too.
		HSPResult idp = SdkFixture.result(done -> my.profile.reportIdpID(HSPIDPCode.HSP_IDPCODE_GOOGLE, "g-neo", done::accept));
		assertTrue(idp.isSuccess());

		// Callback handles 2 to 11 run in the same order as the reply names below, so the loop
		// pairs name i with handle i + 2.
		my.reportNickname("Neo", 2);
		my.reportTodayWords("hello", 3);
		my.reportBirthDate(1990, 3, 7, 4);
		my.reportGender(2, 5);
		my.reportGameUserData("level 9", 6);
		my.confirmToExposeOnline(false, 7);
		my.confirmToExposeAge(true, 8);
		my.confirmToExposeGender(true, 9);
		my.confirmToUseAddressbook(true, 10);
		my.loadCertificationNo("010-1234-5678", 11);
		String[] replies = { "onNicknameReport", "onTodayWordsReport", "onMyBirthDataReport", "onMyGenderReport",
				"onMyGameUserDataReport", "onExposeOnlineConfirm", "onExposeAgeConfirm", "onExposeGenderConfirm",
				"onUseAddressbookConfirm", "onCertNoLoad" };
		for (int i = 0; i < replies.length; i++) {
			assertTrue(replies[i], UnityLog.reply(replies[i], i + 2).getBoolean(1));
		}

		// Only the number the server sent sets the phone number.
		int certificationNo = standin.profiles.certificationNo(me);
		my.reportPhoneNo(certificationNo + 1, 12);
		JSONArray wrong = UnityLog.reply("onMyPhoneNoReport", 12);
		assertFalse(wrong.getBoolean(1));
		assertEquals(ProfileStandin.WRONG_CERTIFICATION_NO, wrong.getInt(2));
		assertNull(my.getPhoneNo());
		my.reportPhoneNo(certificationNo, 13);
		assertTrue(UnityLog.reply("onMyPhoneNoReport", 13).getBoolean(1));
		// The stored number is the one sent with `loadCertificationNo`, with its dashes removed.
		assertEquals("01012345678", my.getPhoneNo());

		// A new start of the SDK forgets the loaded profile, so the next load asks the server.
		assertTrue(SdkFixture.login(SdkFixture.createSdk(activity)).isSuccess());
		HspMyProfile again = loadMyProfile(14);
		assertEquals("01012345678", again.getPhoneNo());
		assertTrue(again.useAddressBook());
		// Handle 14's reply is read again, as a plain profile this time, to check the nickname and
		// online flag.
		HspProfile profile = new HspProfile(UnityLog.reply("onMyProfileLoad", 14).getInt(4));
		assertEquals("Neo", profile.getNickname());
		assertFalse(profile.isOnlineExposed());

		profile.loadDetailedProfile(15);
		HspDetailedProfile detailed = new HspDetailedProfile(UnityLog.reply("onDetailedProfileLoad", 15).getInt(4));
		assertEquals("hello", detailed.getTodayWords());
		// The age is the whole years from the reported birth date to today, so this holds on any
		// run date.
		assertEquals(Period.between(LocalDate.of(1990, 3, 7), LocalDate.now()).getYears(), detailed.getAge());
		assertEquals(2, detailed.getGender());
		assertEquals("level 9", detailed.getGameUserData());
		assertTrue(detailed.isAgeExposed());
		assertTrue(detailed.isGenderExposed());
		// The nickname report marks the nickname as changed.
		assertTrue(detailed.isNicknameChanged());
	}
}
