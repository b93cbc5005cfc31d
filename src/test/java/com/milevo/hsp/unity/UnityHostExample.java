package com.milevo.hsp.unity;

import android.content.Context;
import android.content.Intent;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.SdkFixture;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformStandin;

/**
 * The start: plays the host's part only. It launches HspUnityActivity as Unity's player would,
 * starts the platform stand-in, creates the SDK and logs in as a game does, and prints what comes
 * back.
 * Run by name (see README); its name matches none of surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		HspUnityActivity activity = Robolectric.buildActivity(HspUnityActivity.class, launch).setup().get();
		// Prints true only if setting up the activity made it UnityPlayer.currentActivity.
		System.out.println("Unity player started: " + (UnityPlayer.currentActivity == activity));
		System.out.println("setGameObjectName(\"HSPManager\") = " + HspUnity.setGameObjectName("HSPManager"));

		PlatformStandin standin = SdkFixture.startStandin(activity);
		try {
			HSPCore core = HSPCore.createInstance(activity, SdkFixture.GAME_NO, "HSPEXAMPLE", "1.0.0");
			HSPResult result = SdkFixture.login(core);
			System.out.println("login: " + result);
			System.out.println("member number: " + core.getMemberNo());
		} finally {
			standin.stop();
		}

		// Each message sent to Unity is logged under UnityPlayer.TAG, so the log gives the full
		// list of replies after the run.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			System.out.println("to Unity: " + item.msg);
		}
	}
}
