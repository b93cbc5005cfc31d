package com.ixrorio.hsp;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;

public final class HSPUtil {
    private HSPUtil() {
    }

    public static String getUniqueDeviceID() {
        return DeviceInfoUtil.getUdid(ResourceUtil.getContext());
    }

    public static String getHSPVersion() {
        return HSPVersion.getHSPVersion();
    }

    /**
     * Shows the message as a toast of the given length (Toast.LENGTH_SHORT or LENGTH_LONG) on the
     * UI thread.
     */
    public static void showToastMessage(final Activity activity, final String message, final int duration) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }
}
