package com.ixrorio.hsp.auth.lnc;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.server.HttpManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Gets the launching info from the launching server named in HSPConfiguration.xml: the server
 * map, the web pages and the launching state of the game.
 */
public final class HSPLaunchingService {
    private static final String TAG = "HSPLaunchingService";

    private HSPLaunchingService() {
    }

    /**
     * Loads the launching info on a worker thread; the handler gets success, or 4110 when the
     * launching server gave no answer.
     */
    public static void loadLaunchingInfo(final HSPResHandler handler) {
        // This runs on a pool thread, because getLaunchingInfoMap blocks on a synchronous HTTP
        // request.
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // Every failure maps to code 4110 in the LOGINSERVICE domain: a bad status, an
                // exception or content the launching info does not take.
                HSPResult result = getLaunchingInfoMap(false) ? HSPResult.getSuccessResult("LOGINSERVICE")
                        : HSPResult.getResult("LOGINSERVICE", 4110);
                // The result reaches the handler through HandlerDelegator, with no response data.
                HandlerDelegator.delegateEventHolder(handler, null, result);
            }
        });
    }

    /**
     * Asks the launching server for the launching info. The flag that the callers pass (false)
     * changes nothing here.
     * @return whether the launching info was loaded
     */
    public static boolean getLaunchingInfoMap(boolean useCache) {
        HSPCore core = HSPCore.getInstance();
        // The launching server gets the game number, game version and device id as request
        // parameters.
        Map<String, String> params = new HashMap<String, String>();
        params.put("gameNo", String.valueOf(core.getGameNo()));
        params.put("gameVersion", core.getGameVersion());
        params.put("udid", HSPUtil.getUniqueDeviceID());
        String url = StringUtil.makeRequestURLString(core.getConfiguration().getAddressLaunching(), params);
        try {
            // This call blocks, so it must not run on the UI thread.
            HttpUtil.HttpResult result = HttpManager.requestSync(url, null, HttpUtil.ResponseType.STRING);
            // Only status 200 counts. Any other status, including other 2xx codes, gives false.
            if (result.getStatusCode() != 200) {
                Log.e(TAG, "launching server answered " + result.getStatusCode());
                return false;
            }
            // With ResponseType.STRING the content is a String. Whether it loads is up to
            // LncInfoManager.
            return LncInfoManager.setLaunchingInfo((String) result.getContent());
        } catch (Exception e) {
            // Any exception is logged with the URL and turned into false. Nothing is thrown to the
            // caller.
            Log.e(TAG, "launching server " + url + " : " + e);
            return false;
        }
    }

    /**
     * Shows the launching info's notice, when it has one.
     */
    public static void showLaunchingNotice(Activity activity) {
        Object notice = LncInfoManager.getLaunchingInfoMap().get("notice");
        // A missing or empty notice shows no dialog.
        if (notice == null || notice.toString().length() == 0) {
            return;
        }
        DialogManager.showAlertDialog(activity, notice.toString());
    }

    /**
     * Whether the launching state lets the game log in.
     */
    public static boolean checkLaunchingState(Activity activity) {
        // Only HSP_LAUNCHINGSTATE_OK lets the game log in. Every other state gives false.
        return HSPCore.getInstance().getServiceProperties().getLaunchingState()
                == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_OK;
    }
}
