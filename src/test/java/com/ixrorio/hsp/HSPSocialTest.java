/*
 * Tests HSPSocial against a PlatformStandin, with a device member logged in during setUp. Follow
 * and block calls change the standin's lists, the paged queries and the social cache, and they
 * notify the static listeners, which the test removes again in finally. The relation reports are
 * read back from the requests the standin recorded. Member search by nickname, game,
 * recommendation and phone number is checked, and so is the SMS and email recommending that
 * reaches the standin. The helpers call and success turn each callback's arguments into an array
 * and pull out its first value.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.ixrorio.hsp.HSPDetailedProfile.HSPRelationType;
import com.ixrorio.hsp.util.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPSocialTest {
    private Activity activity;
    private PlatformStandin standin;
    private HSPCore core;
    /**
     * The logged-in device member, whose lists are read from the standin.
     */
    private long me;

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
        core = SdkFixture.createSdk(activity);
        assertTrue(SdkFixture.login(core).isSuccess());
        me = core.getMemberNo();
    }

    @After
    public void tearDown() {
        standin.stop();
    }

    /** Makes the call, whose callback hands its arguments on, and gives them. */
    private static Object[] call(Consumer<Consumer<Object[]>> call) {
        return SdkFixture.result(call);
    }

    /**
     * The last argument is always the HSPResult, and its text becomes the failure message. The
     * first argument is returned; for a callback that gets only a result, that is the result
     * itself.
     */
    private static Object success(Object[] got) {
        HSPResult result = (HSPResult) got[got.length - 1];
        assertTrue(result.toString(), result.isSuccess());
        return got[0];
    }

    /**
     * Parses each request the standin recorded and keeps those of type frnd_reg_bloc. Each becomes
     * reg_bloc_tp + actn_cnt + ":" + inflw_path, for example "R2:HSPTEST".
     */
    private List<String> relationReports() {
        List<String> found = new ArrayList<String>();
        for (String request : standin.bipRequests()) {
            Uri uri = Uri.parse(request);
            if ("frnd_reg_bloc".equals(uri.getQueryParameter("type"))) {
                found.add(uri.getQueryParameter("reg_bloc_tp") + uri.getQueryParameter("actn_cnt")
                        + ":" + uri.getQueryParameter("inflw_path"));
            }
        }
        return found;
    }

    @Test
    public void followAndBlockChangeTheServerListsTheCachesAndTellTheListeners() {
        long alice = standin.addMember("Alice");
        long bob = standin.addMember("Bob");
        long carol = standin.addMember("Carol");
        // Each listener adds its event name and member list, so the order of calls is kept.
        List<String> heard = new ArrayList<String>();
        HSPSocial.HSPAddFollowingListener followed = nos -> heard.add("follow" + nos);
        HSPSocial.HSPRemoveFollowingListener unfollowed = nos -> heard.add("unfollow" + nos);
        HSPSocial.HSPAddBlockingListener blocked = nos -> heard.add("block" + nos);
        HSPSocial.HSPRemoveBlockingListener unblocked = nos -> heard.add("unblock" + nos);
        HSPSocial.addFollowingAddListener(followed);
        HSPSocial.addFollowingRemoveListener(unfollowed);
        HSPSocial.addBlockingAddListener(blocked);
        HSPSocial.addBlockingRemoveListener(unblocked);
        // The listeners are registered on HSPSocial statically, so finally removes them even when
        // an assertion fails.
        try {
            assertEquals(Arrays.asList(alice, bob), success(call(done -> HSPSocial.followMembers(Arrays.asList(alice, bob),
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            assertEquals(Arrays.asList(carol), success(call(done -> HSPSocial.blockMembers(Arrays.asList(carol),
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            assertEquals(Arrays.asList(alice, bob), standin.social.following(me));
            assertEquals(Arrays.asList(carol), standin.social.blocking(me));

            assertEquals(2, success(call(done -> HSPSocial.queryFollowingMemberCount((n, r) -> done.accept(new Object[] { n, r })))));
            assertEquals(1, success(call(done -> HSPSocial.queryBlockingMemberCount((n, r) -> done.accept(new Object[] { n, r })))));
            // Offset 1 of the two followed members skips the first: [first, second] becomes
            // [second].
            assertEquals(Arrays.asList(bob), success(call(done -> HSPSocial.queryFollowingMembers(1, 5,
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            assertEquals(Arrays.asList(carol), success(call(done -> HSPSocial.queryBlockingMembers(0, 5,
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            // A page past the cached members is empty.
            assertEquals(Arrays.asList(), success(call(done -> HSPSocial.queryFollowingMembers(3, 5,
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            // Offset 2 is past the single blocked member, so the page is empty.
            assertEquals(Arrays.asList(), success(call(done -> HSPSocial.queryBlockingMembers(2, 5,
                    (nos, r) -> done.accept(new Object[] { nos, r })))));
            // Only the standin records this follower; the SDK learns of it from queryFollowers.
            standin.social.follow(alice, me);
            assertEquals(Arrays.asList(alice), success(call(done -> HSPSocial.queryFollowers(0, 5,
                    (nos, r) -> done.accept(new Object[] { nos, r })))));

            success(call(done -> HSPSocial.unfollowMembers(Arrays.asList(bob), r -> done.accept(new Object[] { r }))));
            success(call(done -> HSPSocial.unblockMembers(Arrays.asList(carol), r -> done.accept(new Object[] { r }))));
            assertEquals(Arrays.asList(alice), standin.social.following(me));
            assertEquals(Arrays.asList(), standin.social.blocking(me));
            HSPSocialCache cache = HSPSocialCache.getInstance(activity);
            // The follow cache matches the server list, while the block list reads null once its
            // last member is removed.
            assertEquals(standin.social.following(me), cache.selectList(me, HSPRelationType.HSP_RELATIONTYPE_FOLLOW));
            assertEquals(null, cache.selectList(me, HSPRelationType.HSP_RELATIONTYPE_BLOCK));
            assertEquals(Arrays.asList("follow[" + alice + ", " + bob + "]", "block[" + carol + "]", "unfollow[" + bob + "]",
                    "unblock[" + carol + "]"), heard);

            // Alice's detailed profile shows that each follows the other.
            HSPProfile profile = ((List<HSPProfile>) success(call(done -> HSPProfile.loadProfiles(Arrays.asList(alice),
                    (list, r) -> done.accept(new Object[] { list, r }))))).get(0);
            HSPDetailedProfile detailed = (HSPDetailedProfile) success(call(done -> profile.loadDetailedProfile(
                    (d, r) -> done.accept(new Object[] { d, r }))));
            assertEquals(HSPRelationType.HSP_RELATIONTYPE_FOLLOW, detailed.getRelationTypeFromMe());
            assertEquals(HSPRelationType.HSP_RELATIONTYPE_FOLLOW, detailed.getRelationTypeToMe());

            // Reports arrive asynchronously, so the test waits for both; their actn_cnt values, 2
            // and 1, match the two members followed and the one blocked.
            SdkFixture.waitFor(() -> relationReports().size() == 2);
            assertEquals(Arrays.asList("R2:HSPTEST", "B1:HSPTEST"), relationReports());
        } finally {
            HSPSocial.removeFollowingAddListener(followed);
            HSPSocial.removeFollowingRemoveListener(unfollowed);
            HSPSocial.removeBlockingAddListener(blocked);
            HSPSocial.removeBlockingRemoveListener(unblocked);
        }
    }

    @Test
    public void membersAreFoundByNicknameGamesRecommendationAndPhoneNumber() {
        long alice = standin.addMember("Alice Kim");
        long bob = standin.addMember("Bob");
        long carol = standin.addMember("alicia");
        // Two members play game 777 and one plays game 1, so only the first two match the game
        // queries.
        standin.profiles.play(alice, 777);
        standin.profiles.play(bob, 777);
        standin.profiles.play(carol, 1);
        standin.social.follow(me, bob);
        // Phone numbers are stored as the decimal text of EncryptUtil.maskPhoneNumber, the form
        // the SDK sends.
        standin.profiles.setPhoneNo(alice, Integer.toString(EncryptUtil.maskPhoneNumber("01012345678")));
        standin.profiles.setPhoneNo(carol, Integer.toString(EncryptUtil.maskPhoneNumber("01055556666")));

        // "ALI" matches both names that start with "ali" whatever their case, and not the third
        // member.
        assertEquals(Arrays.asList(alice, carol), success(call(done -> HSPSocial.queryMembersWithNickname("ALI", 0, 10,
                (nos, r) -> done.accept(new Object[] { nos, r })))));
        assertEquals(Arrays.asList(alice, bob), success(call(done -> HSPSocial.queryMembersPlayedGame(777, 0, 10,
                (nos, r) -> done.accept(new Object[] { nos, r })))));
        // Only the followed member who played 777 is returned.
        assertEquals(Arrays.asList(bob), success(call(done -> HSPSocial.queryFollowingMembersPlayedGame(777, 0, 10,
                (nos, r) -> done.accept(new Object[] { nos, r })))));
        // The recommendation for 777 leaves out the member who is already followed.
        assertEquals(Arrays.asList(alice), success(call(done -> HSPSocial.queryMembersRecommended(777, 0, 10,
                (nos, r) -> done.accept(new Object[] { nos, r })))));
        Map<String, Long> byPhone = (Map<String, Long>) success(call(done -> HSPSocial.queryMembersWithPhoneNo(
                Arrays.asList("010-1234-5678", "01099998888"), Arrays.asList(alice, bob, carol),
                (map, r) -> done.accept(new Object[] { map, r }))));
        // The hyphenated number matches the masked number stored for its member; the unknown
        // number is missing from the map.
        assertEquals(Map.of("010-1234-5678", alice), byPhone);
    }

    @Test
    public void recommendingSmsReachesTheServerUnlessTheNumberIsMalformed() {
        success(call(done -> HSPSocial.sendRecommendingSMS("01011112222", "010-3333-4444", "Dan",
                r -> done.accept(new Object[] { r }))));
        // The standin receives both numbers masked and the name as given.
        assertEquals(Arrays.asList(Arrays.asList(Integer.toString(EncryptUtil.maskPhoneNumber("01011112222")),
                Integer.toString(EncryptUtil.maskPhoneNumber("010-3333-4444")), "Dan")), standin.social.sentSms());

        // Each malformed receiver, null included, fails with 61444 without reaching the standin,
        // so the count below stays 1.
        for (String malformed : new String[] { "12345", "02-1234-5678", null }) {
            HSPResult failed = (HSPResult) call(done -> HSPSocial.sendRecommendingSMS("01011112222", malformed, "Eve",
                    r -> done.accept(new Object[] { r })))[0];
            assertFalse(failed.isSuccess());
            assertEquals(61444, failed.getCode());
        }
        assertEquals(1, standin.social.sentSms().size());

        success(call(done -> HSPSocial.sendRecommendingEmail("me@example.com", "friend@example.com",
                r -> done.accept(new Object[] { r }))));
        // Emails reach the standin unmasked.
        assertEquals(Arrays.asList(Arrays.asList("me@example.com", "friend@example.com")), standin.social.sentEmails());
    }
}
