package com.milevo.hsp.unity;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host's part only. It launches HspUnityActivity as Unity's player would,
 * makes the calls a game's scripts make, and prints the messages that Unity gets back.
 * Run by name (see README); its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		HspUnityActivity activity = Robolectric.buildActivity(HspUnityActivity.class, launch).setup().get();
		System.out.println("Unity player started: " + (UnityPlayer.currentActivity == activity));
		System.out.println("setGameObjectName(\"HSPManager\") = " + HspUnity.setGameObjectName("HSPManager"));

		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
