/*
 * Holds the Unity game object name for other code to read. setGameObjectName rejects a null or
 * empty name with an error log and keeps the previous name.
 */
package com.milevo.hsp.unity;

import android.util.Log;

public class HspUnity {
	static String unityObjectName = "";
	static final String TAG = "HSP Unity SDK";
	
	static public boolean setGameObjectName(String gameObjectName) {
		if(gameObjectName == null || gameObjectName.isEmpty()) {
			Log.e(TAG, "Game object is empty.");
			return false;
		}
		
		unityObjectName = gameObjectName;
		return true;
	}
	
	static public String getGameObjectName() {
		return unityObjectName;
	}
}
