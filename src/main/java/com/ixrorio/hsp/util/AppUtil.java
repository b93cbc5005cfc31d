package com.ixrorio.hsp.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Starts other apps: a game by its bundle id (its launch intent) or URL scheme, the store page of
 * a game, or the default viewer of an address.
 */
public class AppUtil {
	private static final String TAG = "AppUtil";

	private static Context context() {
		// An activity is preferred, so start needs no new task.
		return ResourceUtil.getActivity() != null ? ResourceUtil.getActivity() : ResourceUtil.getContext();
	}

	private static Uri schemeUri(String urlScheme) {
		return Uri.parse(urlScheme.contains(":") ? urlScheme : urlScheme + "://");
	}

	private static Intent launchIntent(String urlScheme, String bundleId) {
		Context context = context();
		// The bundle id wins; the scheme is tried only when the package has no launch intent.
		if (bundleId != null && bundleId.length() > 0) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(bundleId);
			if (intent != null) {
				return intent;
			}
		}
		if (urlScheme != null && urlScheme.length() > 0) {
			Intent intent = new Intent(Intent.ACTION_VIEW, schemeUri(urlScheme));
			// MATCH_DEFAULT_ONLY counts only the activities that startActivity can pick for this
			// implicit intent. Nothing is started here.
			if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
				return intent;
			}
		}
		return null;
	}

	/** Whether the game is installed: its bundle id has a launch intent or its scheme an app. */
	public static boolean isExistApp(String urlScheme, String bundleId) {
		return launchIntent(urlScheme, bundleId) != null;
	}

	public static boolean launchApp(String urlScheme, String bundleId) {
		Intent intent = launchIntent(urlScheme, bundleId);
		return intent != null && start(intent);
	}

	/**
	 * Opens the game's store page: the store URL when there is one, else the redirection address
	 * with the game number and the requester.
	 */
	public static boolean launchStore(int gameNo, String storeUrl, String redirectUrl, String requester) {
		if (storeUrl != null && storeUrl.length() > 0) {
			// With a store URL, the redirect address and requester are ignored.
			return launchDefaultViewer(Uri.parse(storeUrl));
		}
		if (redirectUrl == null || redirectUrl.length() == 0) {
			Log.w(TAG, "No store address for game " + gameNo);
			return false;
		}
		Uri.Builder builder = Uri.parse(redirectUrl).buildUpon().appendQueryParameter("gameNo", String.valueOf(gameNo));
		if (requester != null) {
			builder.appendQueryParameter("requesterUri", requester);
		}
		return launchDefaultViewer(builder.build());
	}

	public static boolean launchDefaultViewer(Uri uri) {
		return start(new Intent(Intent.ACTION_VIEW, uri));
	}

	public static String getDefaultAppName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	private static boolean start(Intent intent) {
		Context context = context();
		if (ResourceUtil.getActivity() == null) {
			// Starting from a context that is not an activity throws unless the intent asks for a
			// new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "No app for " + intent);
			return false;
		}
	}
}
