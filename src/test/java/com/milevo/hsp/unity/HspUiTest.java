package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class HspUiTest {
	private Activity game;
	private PlatformStandin standin;

	@Before
	public void setUp() {
		// setUp creates no SDK, so the test can check the launch without one before creating it.
		game = SdkFixture.startGame();
		standin = SdkFixture.startStandin(game);
	}

	@After
	public void tearDown() {
		HSPUiLauncher.getInstance().closeAllView();
		shadowOf(Looper.getMainLooper()).idle();
		standin.stop();
	}

	private static String pack(Object... values) {
		return new JSONArray(Arrays.asList(values)).toString();
	}

	@Test
	public void unityOpensAnSdkScreenWithAStandinPageAndClosesIt() throws Exception {
		String page = standin.pages.putPage("notice", "<html><head><title>Notice</title></head></html>");
		// An unknown view name yields handle -1.
		assertEquals("-1", HspUi.hspUiGet(6, pack("no.such.view?weburl=" + page)));
		int handle = Integer.parseInt(HspUi.hspUiGet(6, pack("webview?weburl=" + page)));
		assertEquals("webview", HspUi.hspUiGet(3, pack(handle)));
		// The lookup of "WebUrl" finds the parameter given as "weburl" despite the different case.
		assertEquals("true", HspUi.hspUiGet(4, pack(handle, "WebUrl")));
		assertEquals(page, HspUi.hspUiGet(5, pack(handle, "weburl")));
		// The title set here before launch is still readable from the current view after launch.
		HspUi.hspUiCall(1, 0, pack(handle, "_title", "News"));

		// Before the SDK exists the launch fails and starts nothing.
		Field core = HSPCore.class.getDeclaredField("sInstance");
		core.setAccessible(true);
		// sInstance is static, so set takes null as its target, which leaves no SDK instance.
		core.set(null, null);
		assertEquals("false", HspUi.hspUiGet(0, pack(handle)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		SdkFixture.createSdk(game);
		assertEquals("true", HspUi.hspUiGet(0, pack(handle)));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HSPUiActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric records started intents without running them, so the activity is built from
		// the intent here.
		ActivityController<HSPUiActivity> ui = SdkFixture.startSdkActivity(started);
		WebView web = ui.get().getWindow().getDecorView().findViewWithTag("webview");
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Field 2 reports whether an SDK screen is showing, and field 1 gives the current view's
		// handle.
		assertEquals("true", HspUi.hspUiGet(2, pack()));
		int current = Integer.parseInt(HspUi.hspUiGet(1, pack()));
		assertEquals("News", HspUi.hspUiGet(5, pack(current, "_title")));

		HspUi.hspUiCall(0, 0, pack());
		// The close is checked only after the main looper has run its queued tasks.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ui.get().isFinishing());
		assertEquals("false", HspUi.hspUiGet(2, pack()));
	}
}
