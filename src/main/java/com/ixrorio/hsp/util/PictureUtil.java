package com.ixrorio.hsp.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets a picture for a web page: taken with the camera (type 1) or picked from the gallery
 * (type 2). The camera app or the picker runs over the SDK's activity (HSPUiActivity), which hands
 * its answer to onActivityResult.
 */
public final class PictureUtil {
	private static final String TAG = "PictureUtil";
	/**
	 * This distinct code lets onActivityResult pick out its own result from other results sent to
	 * the activity.
	 */
	private static final int REQUEST_CODE = 9802;
	private static final int TYPE_CAMERA = 1;
	private static final int TYPE_GALLERY = 2;

	/**
	 * Only one picture request is held at a time. A second one replaces the first callback.
	 */
	private static HSPPictureCB sPendingCallback;

	private PictureUtil() {
	}

	public interface HSPPictureCB {
		/** data is the camera's or the picker's answer. */
		void onReceive(HSPResult result, Intent data);
	}

	/** 1 for the camera, 2 for the gallery, 0 for anything else. */
	public static int GetRequestTypeIndex(String requestType) {
		// Strings are compared exactly, so "1" matches but " 1" or "01" give 0.
		if (String.valueOf(TYPE_CAMERA).equals(requestType)) {
			return TYPE_CAMERA;
		}
		if (String.valueOf(TYPE_GALLERY).equals(requestType)) {
			return TYPE_GALLERY;
		}
		return 0;
	}

	/** The camera needs its permission; the picker grants access to what the user picks. */
	public static List<String> GetRequestPermissionList(String requestType) {
		if (GetRequestTypeIndex(requestType) == TYPE_CAMERA) {
			List<String> list = new ArrayList<String>();
			list.add(Manifest.permission.CAMERA);
			return list;
		}
		// The empty list is immutable, so callers must not add to it.
		return Collections.emptyList();
	}

	/** The name of the string that tells the user the picture needs a permission. */
	public static String GetFailedGetPermissionAlertResourceString(String requestType) {
		return "hsp.webview.cs.photo.permission.denied";
	}

	public static void ShowAlertForGetPictureJob(Activity activity, String resName, String log) {
		Log.w(TAG, log);
		DialogManager.showAlertDialog(activity, ResourceUtil.getString(resName));
	}

	public static void GetPictureFromDevice(int type, HSPPictureCB callback) {
		Intent intent;
		if (type == TYPE_CAMERA) {
			// Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap, in the
			// "data" extra.
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		} else if (type == TYPE_GALLERY) {
			// The picker returns the chosen image's content URI through data.getData().
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			callback.onReceive(HSPResult.getResult("WEBCLIENTSERVICE", 1, "Unknown picture type " + type), null);
			return;
		}
		Activity activity = ResourceUtil.getActivity();
		if (activity == null) {
			callback.onReceive(HSPResult.getResult("WEBCLIENTSERVICE", 1, "No activity"), null);
			return;
		}
		// The field is set before starting, so the answer always finds a callback. It is cleared
		// again if no app can take the intent.
		sPendingCallback = callback;
		try {
			// This throws ActivityNotFoundException when no installed app handles the intent.
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			sPendingCallback = null;
			callback.onReceive(HSPResult.getResult("WEBCLIENTSERVICE", 1, "No app for " + intent), null);
		}
	}

	/** False for a result that is not this class's. */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || sPendingCallback == null) {
			return false;
		}
		HSPPictureCB callback = sPendingCallback;
		// The field is cleared before calling, so a callback that starts another request keeps it.
		sPendingCallback = null;
		// A cancelled camera or picker gives RESULT_CANCELED. data is still passed on, and may be
		// null.
		if (resultCode == Activity.RESULT_OK && data != null) {
			callback.onReceive(HSPResult.getSuccessResult("WEBCLIENTSERVICE"), data);
		} else {
			callback.onReceive(HSPResult.getResult("WEBCLIENTSERVICE", 1, "No picture"), data);
		}
		return true;
	}

	public static String BitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, but the image is still compressed with loss.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// NO_WRAP gives one line without newlines, so the text fits in a single script string.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
