/*
 * Checks the Unity-facing entry points: the app's launch intent resolves to HspUnityActivity, and
 * an intent delivered later becomes the activity's intent. A second test checks that
 * setGameObjectName rejects null and empty names while keeping the last accepted one.
 */
package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HspUnityActivityTest {
	@Test
	public void unityStartsTheLauncherActivityAndNewIntentsReplaceTheLaunchIntent() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher comes from the package manifest, so this fails if another activity is
		// declared as the launcher.
		assertEquals(HspUnityActivity.class.getName(), launch.getComponent().getClassName());

		ActivityController<HspUnityActivity> controller = Robolectric.buildActivity(HspUnityActivity.class, launch).setup();
		HspUnityActivity activity = controller.get();

		Intent next = new Intent(Intent.ACTION_VIEW, Uri.parse("hspunity://next"));
		controller.newIntent(next);
		// assertSame requires the very Intent object delivered by newIntent, not an equal one.
		assertSame(next, activity.getIntent());
	}

	@Test
	public void gameObjectNameKeepsThePreviousNameForNullOrEmpty() {
		assertTrue(HspUnity.setGameObjectName("HSPManager"));
		// A rejected name returns false and leaves "HSPManager" as the current name.
		assertFalse(HspUnity.setGameObjectName(null));
		assertFalse(HspUnity.setGameObjectName(""));
		assertEquals("HSPManager", HspUnity.getGameObjectName());
	}
}
