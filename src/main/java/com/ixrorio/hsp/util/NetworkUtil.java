/*
 * Reports the state of the device's networks through the system services of the context that
 * ResourceUtil holds, so ResourceUtil.setActivity must have run before any call. Each call asks
 * the service anew, and nothing is cached.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ixrorio.hsp.ui.ResourceUtil;

public final class NetworkUtil {
    private NetworkUtil() {
    }

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) ResourceUtil.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is active but not yet connected counts as not connected, here and in
        // getCurrentNetwork.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The type name of the active network, e.g. "WIFI" or "MOBILE", or "NONE".
     */
    public static String getCurrentNetwork() {
        NetworkInfo info = getActiveNetworkInfo();
        return (info != null && info.isConnected()) ? info.getTypeName() : "NONE";
    }

    /**
     * The name of the mobile network operator, or "" when there is none.
     */
    public static String getNetworkOperatorName() {
        TelephonyManager manager = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A device without telephony can give a null manager or name, and either becomes "".
        String name = manager != null ? manager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }
}
