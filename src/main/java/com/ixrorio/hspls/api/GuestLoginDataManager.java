/*
 * Stores the guest login identifier in the app's private "HSPLS" shared preferences under a key
 * made of an integer prefix followed by "GuestLoginAuthData", such as "-12345GuestLoginAuthData".
 * The load, check, save and delete calls all find the prefix through getGuestLoginAuthDataPrefix.
 * That method prefers a key built from the game ID and zone, but falls back to keys from the
 * launching address hash or a fixed prefix, so identifiers stored under those keys still load.
 * loadGuestLoginUUIDNeo rewrites an identifier wrapped in JSON as a plain string. Errors are
 * logged and reported as false or null rather than thrown.
 */
package com.ixrorio.hspls.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

public class GuestLoginDataManager {
	private static final String PREF_NAME = "HSPLS";
	private static final String TAG = "GuestLoginDataManager";
	public static final String GUEST_LOGIN_AUTH_DATA = "GuestLoginAuthData";
	public static final String OLD_TOAST_LNC_URL = "http://lnc.hsp.example:10080/hsp/lnc/";
	/**
	 * Cached hash from getPrefixWithGameId, where 0 means not yet computed, so a hash that is
	 * itself 0 is recomputed on every call.
	 */
	private static int mPrefixWithGameId;

	public static boolean hasGuestLoginUUID() {
		Log.d(TAG, "hasGuestLoginUUID()");
		try {
			String sessionAuthData = getLoginPreference(getGuestLoginAuthDataPrefix());
			// An empty stored string counts as no identifier, the same as a missing key.
			if (TextUtils.isEmpty(sessionAuthData)) {
				Log.d(TAG, "LoginAuthData is not exist");
				return false;
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			return false;
		}
		Log.d(TAG, "LoginAuthData is exist");
		return true;
	}

	public static String loadGuestLoginUUID() {
		Log.d(TAG, "loadGuestLoginUUID()");
		String loginAuthData = null;
		try {
			loginAuthData = getLoginPreference(getGuestLoginAuthDataPrefix());
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return loginAuthData;
	}

	public static String loadGuestLoginUUIDNeo() {
		Log.d(TAG, "loadGuestLoginUUIDNeo()");
		try {
			String neoVersionString = getLoginPreference(getGuestLoginAuthDataPrefix());
			// Only a value containing "GUEST_UUID" is treated as the JSON form; any other value,
			// including null, is returned unchanged.
			if (neoVersionString != null && neoVersionString.contains("GUEST_UUID")) {
				Log.d(TAG, "previous version guest uuid");

				/* convert to neo version */
				JSONObject jsonObject = new JSONObject(neoVersionString);
				// Example: {"GUEST_UUID":"abc"} yields "abc", which is saved back so later loads
				// take the plain branch. A missing field or a non-string value throws, and the
				// method returns null.
				String originalGuestUUID = (String) jsonObject.get("GUEST_UUID");
				saveLoginAuthData(originalGuestUUID);

				return originalGuestUUID;
			} else {
				Log.d(TAG, "neo version guest uuid");
				return neoVersionString;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			return null;
		}
	}

	static void saveLoginAuthData(final String sessionAuthData) {
		Log.d(TAG, "saveLoginAuthData");
		try{
			setLoginPreference(sessionAuthData, getGuestLoginAuthDataPrefix());
		}catch (Exception e){
			Log.e(TAG,e.toString(),e);
		}
	}
	
	static void deleteGuestLoginUUID() {
		Log.d(TAG, "deleteGuestLoginUUID()");
		try {
			removeLoginPreference(getGuestLoginAuthDataPrefix());
			// The copies under the older prefixes go too, or the next lookup finds the deleted UUID.
			removeLoginPreference(HSPCore.getInstance().getConfiguration().getAddressLaunching().hashCode());
			removeLoginPreference(319504776);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}

	private static int getGuestLoginAuthDataPrefix() {
		// Keys are checked in priority order: game-ID prefix, launching-address hash, fixed
		// prefix. If none exists, the game-ID prefix is returned, so a first save creates that
		// key.
		SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref.contains(getPrefixWithGameId() + GUEST_LOGIN_AUTH_DATA)) {
			Log.d(TAG, "getGuestLoginAuthDataPrefix: getPrefixWithGameId " + getPrefixWithGameId());
			return getPrefixWithGameId();
		}

		String lncUrl = HSPCore.getInstance().getConfiguration().getAddressLaunching();
		if (pref.contains(lncUrl.hashCode() + GUEST_LOGIN_AUTH_DATA)) {
			Log.d(TAG, "getGuestLoginAuthDataPrefix: lncUrl " + lncUrl);
			return lncUrl.hashCode();
		}

		// fixed prefix used by the old TOAST LNC address
		if (pref.contains(319504776 + GUEST_LOGIN_AUTH_DATA)) {
			Log.d(TAG, "getGuestLoginAuthDataPrefix: OLD_TOAST_LNC_URL " + OLD_TOAST_LNC_URL);
			return 319504776;
		}
		Log.d(TAG, "getGuestLoginAuthDataPrefix: ");
		return getPrefixWithGameId();
	}

	public static int getPrefixWithGameId() {
		if (mPrefixWithGameId != 0) {
			return mPrefixWithGameId;
		}

		// The zone name is part of the hashed text, so Real and Alpha builds of one game keep
		// separate identifiers.
		boolean isToastRealLaunchingZone = HSPCore.getInstance().getConfiguration().isRealLaunchingZone();
		String domainZoneName;
		if (isToastRealLaunchingZone) {
			domainZoneName = "Real";
		} else {
			domainZoneName = "Alpha";
		}

		String hspGameId = HSPCore.getInstance().getGameID();
		// Example: game ID "123" in the real zone hashes "123_Real". The result is cached for the
		// life of the process, so a later change of game ID or zone is not picked up.
		mPrefixWithGameId = (hspGameId + "_" + domainZoneName).hashCode();

		Log.d(TAG, "getPrefixWithGameId : " + mPrefixWithGameId);

		return mPrefixWithGameId;
	}

	private static void setLoginPreference(String data, int prefix) {
		Log.d(TAG, "Preference Save : " + prefix);
		SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(getPrefixWithGameId() + GUEST_LOGIN_AUTH_DATA, data);
		// commit writes synchronously and reports success; a failure is only logged, and the
		// caller is not told.
		if (editor.commit()) {
			Log.d(TAG, "Success to save " + GUEST_LOGIN_AUTH_DATA);
		} else {
			Log.e(TAG, "Fail to save " + GUEST_LOGIN_AUTH_DATA);
		}
	}
	
	private static String getLoginPreference(int prefix) {
		SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String value = null;
		// Returns null when the key is absent.
		if(pref.contains(prefix + GUEST_LOGIN_AUTH_DATA)){
			value = pref.getString(prefix + GUEST_LOGIN_AUTH_DATA, null);
		}
		Log.d(TAG, "Preference Load : " + prefix);
		return value;
	}

	private static void removeLoginPreference(int prefix) {
		Log.d(TAG, "Preference Remove : " + prefix);

		SharedPreferences pref = ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Only the key for the given prefix is removed. deleteGuestLoginUUID removes the copies
		// under every prefix.
		editor.remove(prefix + GUEST_LOGIN_AUTH_DATA);
		if (editor.commit()) {
			Log.d(TAG, "Success to delete " + GUEST_LOGIN_AUTH_DATA);
		} else {
			Log.e(TAG, "Fail to delete " + GUEST_LOGIN_AUTH_DATA);
		}
	}

}
