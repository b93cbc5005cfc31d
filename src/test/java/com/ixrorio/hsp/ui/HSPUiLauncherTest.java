/*
 * Tests HSPUiLauncher and HSPUiFactory: how a registered action's default parameters merge with
 * those given, how launched web views stack in the SDK activity's history and unwind on back, and
 * that a launch after the activity was destroyed with work still queued starts a new activity.
 */
package com.ixrorio.hsp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.ui.view.ToastWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HSPUiLauncherTest {
    @After
    public void tearDown() {
        // The launcher comes from getInstance, so its views would stay open into the next test;
        // idling runs the close work queued on the main looper.
        HSPUiLauncher.getInstance().closeAllView();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredDefaultsAreOverriddenByTheGivenDecodedParameters() {
        HSPUiFactory.registerUiUri("test.page", ToastWebView.class.getName(), "_topbarShow=false&tab=1");
        // TAB=2 replaces the default tab=1, so parameter names match without regard to case; q is
        // percent-decoded from a%26b to a&b, and _topbarShow keeps its registered default.
        HSPUiUri uri = HSPUiFactory.getUiUri("test.page?TAB=2&q=a%26b");
        assertEquals("test.page", uri.getAction());
        assertEquals(ToastWebView.class.getName(), uri.getClassName());
        assertEquals("false", uri.getParameter("_topbarShow"));
        assertEquals("2", uri.getParameter("tab"));
        assertEquals("a&b", uri.getParameter("q"));
        assertNull(HSPUiFactory.getUiUri(null));
    }

    private static String loaded(Activity ui) {
        shadowOf(Looper.getMainLooper()).idle();
        // The page's WebView is found by its "webview" tag, and its shadow records the last URL it
        // loaded.
        WebView web = ui.getWindow().getDecorView().findViewWithTag("webview");
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void backReturnsToTheLastViewKeptInHistoryThenClosesTheActivity() {
        SdkFixture.createSdk(SdkFixture.startGame());
        HSPUiLauncher launcher = HSPUiLauncher.getInstance();
        launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/a"));
        // The launch only asks Android to start HSPUiActivity; the test builds that activity from
        // the recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HSPUiActivity ui = SdkFixture.startSdkActivity(started).get();
        assertEquals("https://pages.test/a", loaded(ui));

        // _history=false keeps b out of the back history, so the first back below skips it.
        launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/b&_history=false"));
        assertEquals("https://pages.test/b", loaded(ui));
        launcher.launch(HSPUiFactory.getUiUri("webview.with.query?weburl=https://pages.test/c&tab=2&_title=C"));
        // tab=2 is added to the loaded URL as a query, while _title is not.
        assertEquals("https://pages.test/c?tab=2", loaded(ui));

        ui.onBackPressed();
        assertEquals("https://pages.test/a", loaded(ui));
        // After back, the shown view's returnView parameter names the action of the view that was
        // left.
        assertEquals("webview.with.query", launcher.getCurrentView().getParameter("returnView"));

        // No view is left in history, so this back finishes the activity and leaves no current
        // view.
        ui.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ui.isFinishing());
        assertNull(launcher.getCurrentView());
    }

    @Test
    public void workLeftPendingWhenTheActivityIsDestroyedByItselfNeitherFailsNorBlocks() throws Exception {
        SdkFixture.createSdk(SdkFixture.startGame());
        HSPUiLauncher launcher = HSPUiLauncher.getInstance();
        launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/a"));
        ActivityController<HSPUiActivity> ui = SdkFixture.startSdkActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A view launched into the live activity, which is destroyed before the view is shown.
        launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/b"));
        // The view for b is still queued when the activity is destroyed; idling then runs it
        // against the destroyed activity, and that must not fail.
        ui.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // closeAllView while the activity lives, which is destroyed before the teardown runs.
        launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/c"));
        ui = SdkFixture.startSdkActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // closeAllView's work is still queued when the activity is destroyed and runs only at the
        // idle below.
        launcher.closeAllView();
        ui.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The next launch starts a new activity rather than waiting for ever.
        Thread launch = new Thread(() -> launcher.launch(HSPUiFactory.getUiUri("webview?weburl=https://pages.test/d")));
        // A launch that blocked would still be alive after the ten-second join and fail the
        // assert; as a daemon the thread cannot hold the JVM open.
        launch.setDaemon(true);
        launch.start();
        launch.join(10000);
        assertFalse(launch.isAlive());
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
