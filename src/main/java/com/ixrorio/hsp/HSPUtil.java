/*
 * Static helpers: the device id, the SDK version string, a toast posted to the UI thread, and two
 * callback interfaces for web-view checks of terms and user certification.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.core.HSPVersion;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.DeviceInfoUtil;

import org.json.JSONObject;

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
     * Shows the toast on the UI thread.
     */
    public static void showToastMessage(final Activity activity, final String message, final int duration) {
        // Posting to the UI thread lets callers on worker threads show the toast.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, duration).show();
            }
        });
    }

    public interface HSPTermsOfUseWebviewCB {
        /**
         * agreed carries the outcome, and result holds the JSON data that came with it.
         */
        void onCheckResult(boolean agreed, JSONObject result);
    }

    public interface HSPUserCertificationWebviewCB {
        void onCheckResult(boolean certified, JSONObject result);
    }
}
