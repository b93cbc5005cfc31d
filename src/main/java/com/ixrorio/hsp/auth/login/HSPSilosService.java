package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.app.AlertDialog;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.server.HttpManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.api.SilosConnector;

/**
 * Logs the game's player in through the login server's connector and keeps that login.
 */
public final class HSPSilosService {
    private static final String TAG = "HSPSilosService";

    private static SilosConnector sConnector;

    private HSPSilosService() {
    }

    /**
     * Starts a new connector, so the next login starts from no session.
     */
    public static void initialize() {
        sConnector = new SilosConnector();
    }

    /**
     * Logs in as this device's member. No login view is part of this SDK build, so a manual login
     * takes the same way.
     */
    public static HSPResult login(Activity activity, boolean manualLogin) {
        Log.d(TAG, "login(manualLogin=" + manualLogin + ")");
        ProfilingManager.startTimeMeasure("Login");
        HandleResponse response = sConnector.deviceLogin();
        ProfilingManager.endTimeMeasure("Login");
        return toResult(response);
    }

    public static HSPResult login(Activity activity, String oAuthProvider, OAuthData oAuthData) {
        return toResult(sConnector.loginByOAuth(oAuthProvider, oAuthData, null));
    }

    /**
     * Logging in with an IdP needs that IdP's login view, which is not part of this SDK build.
     */
    public static HSPResult login(Activity activity, String oAuthProvider) {
        return HSPResult.getResult("LOGINSERVICE", 16385, "no login view for " + oAuthProvider);
    }

    /**
     * Gets the provider's access token from the token URL, then logs in with it.
     */
    public static HSPResult login(Activity activity, String oAuthProvider, String tokenUrl) {
        try {
            HttpUtil.HttpResult token = HttpManager.requestSync(tokenUrl, null, HttpUtil.ResponseType.STRING);
            if (token.getStatusCode() != 200) {
                return HSPResult.getResult("LOGINSERVICE", 16385, "token url answered " + token.getStatusCode());
            }
            return login(activity, oAuthProvider, new OAuthData((String) token.getContent()));
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return HSPResult.getResult("LOGINSERVICE", 16385, e.toString());
        }
    }

    public static HSPResult updateLoginStatus() {
        return toResult(sConnector.updateLoginStatus(null));
    }

    public static HandleResponse checkLoggedIn() {
        return sConnector.checkLoginStatus(null);
    }

    public static void showPunishAlert(Activity activity) {
        showAlert(activity, ResourceUtil.getString("hsp.login.punished"));
    }

    public static void showLoginAlert(Activity activity, HSPResult result) {
        showAlert(activity, result.getDetail());
    }

    public static LoginMemberInfo getLoginMemberInfo() {
        return sConnector != null ? sConnector.getLoginMemberInfo() : null;
    }

    public static long getSessionId() {
        return sConnector != null ? sConnector.getSessionId() : 0;
    }

    private static HSPResult toResult(HandleResponse response) {
        if (response.getResultCode() == 0) {
            return HSPResult.getSuccessResult("LOGINSERVICE");
        }
        return HSPResult.getResult("LOGINSERVICE", response.getResultCode(), response.getResultString());
    }

    private static void showAlert(final Activity activity, final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }
}
