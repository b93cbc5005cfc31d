/*
 * A Unity player activity that logs a plugin version attribute read from a MANIFEST.MF file on
 * creation. It also records each new intent it receives as its current one.
 */
package com.milevo.hsp.unity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class HspUnityActivity extends UnityPlayerActivity {
	private static final String TAG = HspUnityActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Log the plugin version read from MANIFEST.MF
		try {
			// Any failure, such as a missing file, is caught and printed, so activity creation
			// still completes.
			Manifest manifest = new Manifest(new FileInputStream(new File("MANIFEST.MF")));
        	Attributes attrs = manifest.getMainAttributes();
        	String hspAndroidVersion = attrs.getValue("HSPAndroidPluginVersion");
        	Log.d(TAG, "HSPAndroidPluginVersion : " + hspAndroidVersion);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent() would keep returning the intent that first started the
		// activity instead of the newest one.
		setIntent(intent);
	}
}
