/*
 * Stores string and boolean values in one app-private SharedPreferences file named hsp.preference,
 * opened through ResourceUtil's context on each call. The *WithPackg methods put the package name
 * in front of every key, so they never see values that savePreference stores under a bare key.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class PreferenceUtil {
    private static final String PREF_NAME = "hsp.preference";

    private PreferenceUtil() {
    }

    public static SharedPreferences getPreferences() {
        return ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreference(String key, String value) {
        // apply returns at once and writes to disk in the background; the value can be read back
        // right away from memory.
        getPreferences().edit().putString(key, value).apply();
    }

    /** The key prefixed with the app's package name, as the *WithPackg methods store it. */
    private static String withPackg(String key) {
        // For key "agree" in package "pkg" the stored key is "pkg.agree".
        return ResourceUtil.getContext().getPackageName() + "." + key;
    }

    public static void savePreferenceWithPackg(String key, boolean value) {
        // commit writes to disk before returning.
        getPreferences().edit().putBoolean(withPackg(key), value).commit();
    }

    /** False when the key was never saved. */
    public static boolean getBooleanValPreferenceWithPackg(String key) {
        return getPreferences().getBoolean(withPackg(key), false);
    }

    public static boolean containsValPreferenceWithPackg(String key) {
        return getPreferences().contains(withPackg(key));
    }

    public static void savePreferenceWithPackg(String key, String value) {
        getPreferences().edit().putString(withPackg(key), value).commit();
    }

    public static String getValPreferenceWithPackg(String key) {
        return getPreferences().getString(withPackg(key), null);
    }
}
