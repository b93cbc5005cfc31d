/*
 * Tests IdP logins of HSPCore under Robolectric against a PlatformStandin. It covers Google login
 * through the SDK's HSPUiActivity and GoogleLoginActivity, web login for the "toast" provider,
 * logins with given token data, and Google logout and withdraw. The helpers drive each activity by
 * hand. startViewLogin catches the activity that core.login starts. runGoogleActivity runs
 * GoogleLoginActivity and feeds it a sign-in result. googleLogin hands that activity's result back
 * to the SDK activity and waits for the login callback. tearDown puts back the Google
 * availability, closes the SDK views and stops the standin.
 */
package com.ixrorio.hsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.cynebex.hsp.auth.login.GoogleLoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.PlatformStandin;
import standin.ToastLoginStandin;

@RunWith(RobolectricTestRunner.class)
public class HSPCoreIdpLoginTest {
    private Activity activity;
    private PlatformStandin standin;
    /**
     * Robolectric's application, whose shadow records each started activity; the helpers read that
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        activity = SdkFixture.startGame();
        standin = SdkFixture.startStandin(activity);
    }

    @After
    public void tearDown() {
        // Undoes the availability of 1 that the unavailable-services test sets, so later tests
        // start from 0.
        GoogleApiAvailability.setAvailability(0);
        HSPUiLauncher.getInstance().closeAllView();
        // Runs whatever is still queued on the main looper while the standin is up.
        shadowOf(Looper.getMainLooper()).idle();
        standin.stop();
    }

    /** Starts the login with the provider's view and starts the SDK's activity as Android would. */
    private ActivityController<HSPUiActivity> startViewLogin(HSPCore core, String provider, AtomicReference<HSPResult> result) {
        // getNextStartedActivity removes one recorded intent per call, so this loop empties the
        // queue and the peek below can only see the activity this login starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The activities that earlier logins started.
        }
        // The login callback stores its result in the caller's reference, which the caller waits
        // on.
        core.login(provider, result::set);
        // Waits until a started activity is recorded; peek leaves it in the queue for the next
        // line to take.
        SdkFixture.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return SdkFixture.startSdkActivity(shadowOf(app).getNextStartedActivity());
    }

    /** Runs GoogleLoginActivity started with the intent until it finishes, then destroys it. */
    private ShadowActivity runGoogleActivity(Intent intent, Intent signInResult) {
        // setup() takes the activity through create, start and resume, so it has already made its
        // requests when this returns.
        ActivityController<GoogleLoginActivity> google = Robolectric.buildActivity(GoogleLoginActivity.class, intent).setup();
        // A null sign-in result means the test expects no sign-in screen, as with logout, withdraw
        // or unavailable services.
        if (signInResult != null) {
            // Google's sign-in screen, asked for the game server's client id, gives its result.
            ShadowActivity.IntentForResult signIn = shadowOf(google.get()).getNextStartedActivityForResult();
            // The sign-in request must carry the client id that the standin's login server
            // expects.
            assertEquals(ToastLoginStandin.GOOGLE_SERVER_CLIENT_ID, signIn.intent.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
            shadowOf(google.get()).receiveResult(signIn.intent, Activity.RESULT_OK, signInResult);
        }
        // The activity finishes itself once it has a result; the result code and intent are then
        // read from its shadow, which keeps them after destroy.
        SdkFixture.waitFor(() -> google.get().isFinishing());
        google.destroy();
        return shadowOf(google.get());
    }

    /** A Google login through GoogleLoginView, whose GoogleLoginActivity's result goes back to it. */
    private HSPResult googleLogin(HSPCore core, Intent signInResult) {
        AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
        ActivityController<HSPUiActivity> ui = startViewLogin(core, "google", result);
        // HSPUiActivity starts GoogleLoginActivity for a result; the same intent is passed to
        // receiveResult below so Robolectric can match its request code.
        ShadowActivity.IntentForResult started = shadowOf(ui.get()).getNextStartedActivityForResult();
        ShadowActivity google = runGoogleActivity(started.intent, signInResult);
        shadowOf(ui.get()).receiveResult(started.intent, google.getResultCode(), google.getResultIntent());
        // Both the callback and HSPUiActivity finishing are awaited, so destroy does not cut the
        // login short.
        SdkFixture.waitFor(() -> result.get() != null && ui.get().isFinishing());
        ui.destroy();
        return result.get();
    }

    /**
     * The sign-in result carries an auth code that the standin issued for this account, so the
     * login server can trade it for the account's token.
     */
    private Intent signedIn(String account) {
        return GoogleSignInApi.signedIn(account, standin.toastLogin.googleAuthCode(account));
    }

    @Test
    public void googleLoginLogsInAsTheGoogleAccountsMember() {
        HSPCore core = SdkFixture.createSdk(activity);
        assertTrue(googleLogin(core, signedIn("dana")).isSuccess());
        long dana = core.getMemberNo();
        assertEquals("dana", core.getMemberID());
        // The member number must exist on the standin, not only in the SDK.
        assertTrue(standin.isMember(dana));
        assertEquals(HSPCore.HSPLoginType.HSP_LOGIN_TYPE_GOOGLE, core.loginType());
        assertEquals(standin.toastLogin.accessToken("google", "dana"), core.getOAuthAccessToken());
        assertEquals(HSPInternalState.HSP_STATE_MASHUP_ONLINE, HSPInternalState.getCurrentState());

        // A second login with the same account keeps the member; a different account then gets a
        // new one.
        assertTrue(googleLogin(core, signedIn("dana")).isSuccess());
        assertEquals(dana, core.getMemberNo());
        assertTrue(googleLogin(core, signedIn("evan")).isSuccess());
        assertNotEquals(dana, core.getMemberNo());
        assertEquals("evan", core.getMemberID());
        // A login as this device, in the game's next run, has no IdP user id.
        HSPCore next = SdkFixture.createSdk(activity);
        assertTrue(SdkFixture.login(next).isSuccess());
        assertNull(next.getMemberID());
    }

    @Test
    public void cancelledOrUnavailableGoogleSignInFailsAndLeavesTheStateUnlocked() {
        HSPCore core = SdkFixture.createSdk(activity);
        // A cancelled sign-in fails with the SDK's code and keeps Google's status code as the
        // detail code.
        HSPResult cancelled = googleLogin(core, GoogleSignInApi.failed(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
        assertEquals(16389, cancelled.getCode());
        assertEquals(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, cancelled.getDetailCode());
        // The state lock is released after the failure, so another login may run.
        assertFalse(HSPInternalState.isLock());

        // With availability 1, GoogleLoginActivity is expected to finish without opening the
        // sign-in screen, hence the null result.
        GoogleApiAvailability.setAvailability(1);
        HSPResult unavailable = googleLogin(core, null);
        assertEquals(-2130653182, unavailable.getCode());
        assertEquals(1, unavailable.getDetailCode());
        assertEquals("RESULT_CODE_ERROR_GOOGLE_PLAY_SERVICES_UNAVAILABLE :: Google Services is not available.", unavailable.getDetail());
        // The failed login leaves the state invalid, yet the device login after it still succeeds.
        assertEquals(HSPInternalState.HSP_STATE_INVALID, HSPInternalState.getCurrentState());
        assertFalse(HSPInternalState.isLock());
        assertTrue(SdkFixture.login(core).isSuccess());
    }

    @Test
    public void toastWebLoginLogsInAsTheAccountsMemberFromTheLoginPage() throws Exception {
        HSPCore core = SdkFixture.createSdk(activity);
        AtomicReference<HSPResult> result = new AtomicReference<HSPResult>();
        ActivityController<HSPUiActivity> ui = startViewLogin(core, "toast", result);
        // The login page's WebView is found by the tag "webview" in the SDK activity's window.
        WebView web = ui.get().getWindow().getDecorView().findViewWithTag("webview");
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(ToastLoginStandin.TOAST_CHANNEL_ID, page.getQueryParameter("channelId"));

        // The test plays the browser: it submits the page's form and hands the redirect it gets to
        // the view's own WebViewClient.
        HttpURLConnection form = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
        // Redirects are not followed, so the 302 and its Location header reach the test.
        form.setInstanceFollowRedirects(false);
        form.setDoOutput(true);
        try (OutputStream out = form.getOutputStream()) {
            out.write(("channelId=" + ToastLoginStandin.TOAST_CHANNEL_ID + "&account=fern").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, form.getResponseCode());
        // Returning true shows that the view's client handled the redirect itself; that is what
        // ends the login.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form.getHeaderField("Location")));

        SdkFixture.waitFor(() -> result.get() != null && ui.get().isFinishing());
        assertTrue(result.get().isSuccess());
        assertEquals(standin.toastLogin.accessToken("toast", "fern"), core.getOAuthAccessToken());
        long fern = core.getMemberNo();
        OAuthData fernToken = new OAuthData(standin.toastLogin.accessToken("toast", "fern"));
        // Logging in with the access token that the web login produced gives back the same member.
        assertTrue(SdkFixture.login(cb -> core.login("toast", fernToken, cb)).isSuccess());
        assertEquals(fern, core.getMemberNo());
    }

    @Test
    public void authDataOrTokenDataLogsInAsTheIdpAccountsMember() {
        HSPCore core = SdkFixture.createSdk(activity);
        String aliceToken = standin.toastLogin.accessToken("facebook", "alice");
        // A facebook token given as OAuthData logs in without any activity.
        assertTrue(SdkFixture.login(cb -> core.login("facebook", new OAuthData(aliceToken), cb)).isSuccess());
        long alice = core.getMemberNo();
        assertEquals(HSPCore.HSPLoginType.HSP_LOGIN_TYPE_FACEBOOK, core.loginType());
        assertEquals(aliceToken, core.getOAuthAccessToken());

        // The login server trades the token data (a Google server auth code) for the account's token.
        Map<String, String> bobCode = Collections.singletonMap("code", standin.toastLogin.googleAuthCode("bob"));
        assertTrue(SdkFixture.login(cb -> core.login("google", bobCode, cb)).isSuccess());
        long bob = core.getMemberNo();
        assertNotEquals(alice, bob);
        assertEquals(standin.toastLogin.accessToken("google", "bob"), core.getOAuthAccessToken());
        // The provider of the last login is saved under this preference key.
        assertEquals("google", PreferenceUtil.getValPreferenceWithPackg("last.login.oauthprovider"));

        // A server auth code is good for one trade only.
        HSPResult used = SdkFixture.login(cb -> core.login("google", bobCode, cb));
        // The failed trade leaves the state invalid and unlocked.
        assertEquals(16385, used.getCode());
        assertEquals(HSPInternalState.HSP_STATE_INVALID, HSPInternalState.getCurrentState());
        assertFalse(HSPInternalState.isLock());
    }

    @Test
    public void googleLogoutSignsOutAndWithdrawRevokesAccess() {
        HSPCore core = SdkFixture.createSdk(activity);
        assertTrue(googleLogin(core, signedIn("gail")).isSuccess());
        assertEquals("gail", GoogleSignInApi.getSignedInAccount());

        // logout() starts GoogleLoginActivity; the test takes that intent from the application's
        // queue and runs it without a sign-in screen.
        GoogleLoginActivity.logout();
        assertEquals(GoogleLoginActivity.RESULT_CODE_SUCCEEDED, runGoogleActivity(shadowOf(app).getNextStartedActivity(), null).getResultCode());
        assertNull(GoogleSignInApi.getSignedInAccount());
        // Logout signs out without revoking; withdraw below also revokes access.
        assertFalse(GoogleSignInApi.isRevoked("gail"));

        // Signs in again so that withdraw has an account to revoke.
        assertTrue(googleLogin(core, signedIn("gail")).isSuccess());
        GoogleLoginActivity.withdraw();
        assertEquals(GoogleLoginActivity.RESULT_CODE_SUCCEEDED, runGoogleActivity(shadowOf(app).getNextStartedActivity(), null).getResultCode());
        assertNull(GoogleSignInApi.getSignedInAccount());
        assertTrue(GoogleSignInApi.isRevoked("gail"));
    }

    @Test
    public void leavingTheGoogleActivitySignsOutInANewOne() {
        HSPCore core = SdkFixture.createSdk(activity);
        assertTrue(googleLogin(core, signedIn("hana")).isSuccess());
        while (shadowOf(app).getNextStartedActivity() != null) {
            // The activities that the login started.
        }

        // The user backs out of GoogleLoginActivity itself, while Google's sign-in screen is up.
        ActivityController<GoogleLoginActivity> google = Robolectric.buildActivity(GoogleLoginActivity.class,
                new Intent(app, GoogleLoginActivity.class)).setup();
        // Finishing and then pausing, stopping and destroying the activity stands for the user
        // leaving it.
        google.get().finish();
        google.pause().stop().destroy();
        // Idling runs the work the destroyed activity posted; it should start a new
        // GoogleLoginActivity, checked by its component below, and that activity signs out.
        shadowOf(Looper.getMainLooper()).idle();
        Intent logout = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, GoogleLoginActivity.class), logout.getComponent());
        assertEquals(GoogleLoginActivity.RESULT_CODE_SUCCEEDED, runGoogleActivity(logout, null).getResultCode());
        assertNull(GoogleSignInApi.getSignedInAccount());
    }
}
