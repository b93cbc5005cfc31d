package com.ixrorio.hsp.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.List;

/**
 * Checks and asks for runtime permissions. The answer to a request comes back through the SDK's
 * activity (HSPUiActivity), which hands it to onRequestPermissionsResult.
 */
public final class PermissionsUtil {
	private static final String TAG = "PermissionsUtil";
	/**
	 * This code tells this class's answers apart from other requests that end up at the same
	 * activity.
	 */
	private static final int REQUEST_CODE = 9801;

	/**
	 * Only one request is held at a time. A second request made before the answer replaces the
	 * first callback, so the first one is never called.
	 */
	private static HSPPermissionCB sPendingCallback;

	private PermissionsUtil() {
	}

	public interface HSPPermissionCB {
		void onReceive(HSPResult result);
	}

	/** Whether every permission is granted; true for an empty list. */
	public static boolean checkPermissions(List<String> permissions) {
		Context context = ResourceUtil.getContext();
		for (String permission : permissions) {
			// The check is made for this process's pid and uid.
			if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the user; the callback gets success only if every permission was granted. Before
	 * Android 6 permissions are granted at install, so one that is missing cannot be asked for.
	 */
	public static void requestPermissions(List<String> permissions, HSPPermissionCB callback) {
		Activity activity = ResourceUtil.getActivity();
		// Activity.requestPermissions exists only from Android 6 (M). The callback is called at
		// once with a failure.
		if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.w(TAG, "Cannot ask for " + permissions);
			callback.onReceive(HSPResult.getResult("ETC", 1, "Cannot ask for " + permissions));
			return;
		}
		sPendingCallback = callback;
		// The answer arrives later, through onRequestPermissionsResult. This call returns at once.
		activity.requestPermissions(permissions.toArray(new String[0]), REQUEST_CODE);
	}

	/** False for a request that is not this class's. */
	public static boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || sPendingCallback == null) {
			return false;
		}
		HSPPermissionCB callback = sPendingCallback;
		// The field is cleared before calling, so a callback that asks again keeps its new
		// request.
		sPendingCallback = null;
		// An empty grantResults, as when the request is cancelled, counts as denied.
		boolean granted = grantResults.length > 0;
		for (int grantResult : grantResults) {
			granted &= grantResult == PackageManager.PERMISSION_GRANTED;
		}
		callback.onReceive(granted ? HSPResult.getSuccessResult("ETC") : HSPResult.getResult("ETC", 1, "Permission denied"));
		return true;
	}
}
