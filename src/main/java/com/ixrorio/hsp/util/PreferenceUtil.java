package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class PreferenceUtil {
    private static final String PREF_NAME = "hsp.preference";

    private PreferenceUtil() {
    }

    public static SharedPreferences getPreferences() {
        return ResourceUtil.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves in the app package's own (default) preferences.
     */
    public static void savePreferenceWithPackg(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(ResourceUtil.getContext()).edit().putBoolean(key, value).apply();
    }
}
