/*
 * Gives identifiers of the device: an installation id that the SDK makes and keeps in its
 * preferences, the Wi-Fi MAC address and the Android ID. The last two are read from the system on
 * every call, and only the installation id is stored.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";
    private static final String PREF_KEY_UDID = "hsp.device.udid";

    private DeviceInfoUtil() {
    }

    public static String getUdid(Context context) {
        return getUdid(context, true);
    }

    /**
     * The id the SDK gives this installation: made once and kept in the SDK's preferences. Returns
     * null when none was made yet and create is false.
     */
    public static synchronized String getUdid(Context context, boolean create) {
        // The method lock makes the read, create and store one step, so two threads cannot both
        // find no id and store different ones.
        SharedPreferences preferences = PreferenceUtil.getPreferences();
        String udid = preferences.getString(PREF_KEY_UDID, null);
        if (udid == null && create) {
            udid = UUID.randomUUID().toString();
            // commit writes at once, so the id is stored before it is returned.
            preferences.edit().putString(PREF_KEY_UDID, udid).commit();
        }
        return udid;
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifiManager.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            // Any failure, such as a null service or connection info, gives "" instead of an
            // exception.
            Log.w(TAG, e.toString(), e);
            return "";
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
