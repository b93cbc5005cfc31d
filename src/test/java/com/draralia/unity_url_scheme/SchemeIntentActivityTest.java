/*
 * Robolectric test that a browsable view intent for an hspunity link is routed to
 * SchemeIntentActivity. The activity caches the link, logs it under the Unity tag, then starts
 * HspUnityActivity and finishes.
 */
package com.draralia.unity_url_scheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.milevo.hsp.unity.HspUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SchemeIntentActivityTest {
	@Test
	public void linkIsCachedSentToUnityAndHandsOverToTheHostActivity() {
		Context context = RuntimeEnvironment.getApplication();
		String link = "hspunity://event?code=A1";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
		// Resolving through the package manager checks the manifest's intent filter, not just the
		// activity class.
		assertEquals(SchemeIntentActivity.class.getName(),
				context.getPackageManager().resolveActivity(view, 0).activityInfo.name);

		SchemeIntentActivity activity = Robolectric.buildActivity(SchemeIntentActivity.class, view).setup().get();

		assertTrue(CachedData.cachedList.contains(link));
		assertTrue(ShadowLog.getLogsForTag("Unity").stream()
				.anyMatch(item -> item.msg.equals("UrlSchemeReceiver\tReceive\t" + link)));

		// The hand-over to the host activity is seen only after the main looper runs posted work,
		// and idling 10 ms runs whatever is due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HspUnityActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
