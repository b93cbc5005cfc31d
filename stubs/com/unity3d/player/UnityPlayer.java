package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player class (the Unity engine is not rebuilt here). It holds the activity
 * that Unity runs in, and writes each message meant for a Unity game object to android.util.Log
 * under the tag "Unity", so that tests and the example read what Unity would receive.
 */
public class UnityPlayer {
	public static final String TAG = "Unity";

	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message) {
		// Logs only; reaches no object.
		Log.i(TAG, gameObject + "\t" + method + "\t" + message);
	}
}
