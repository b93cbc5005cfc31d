package com.ixrorio.hsp.auth.login;

import android.app.Activity;

import com.cynebex.hsp.auth.login.LoginUtil;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.server.HttpManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.api.SilosConnector;
import com.ixrorio.hspls.api.SilosConnectorApi;

import java.io.IOException;

/**
 * Logs the game's player in through the login server's connector and keeps that login.
 */
public final class HSPSilosService {
    private static final String TAG = "HSPSilosService";

    /**
     * Null until initialize. The getters give defaults while it is null, and initialize drops the
     * held session.
     */
    private static SilosConnector sConnector;
    /** The provider whose login view runs, for LoginUtil's login with that view's auth data. */
    private static String sOAuthProvider;
    /** Held while a login waits for its login view's result. */
    private static final MutexLock sViewLoginLock = MutexLock.createLock();

    private HSPSilosService() {
    }

    /**
     * Starts a new connector, so the next login starts from no session.
     */
    public static void initialize() {
        sConnector = new SilosConnector();
    }

    /**
     * Logs in as this device's member. This build has no view to choose a login with, so a manual
     * login takes the same way.
     */
    public static HSPResult login(Activity activity, boolean manualLogin) {
        Log.d(TAG, "login(manualLogin=" + manualLogin + ")");
        ProfilingManager.startTimeMeasure("Login");
        HandleResponse response = sConnector.deviceLogin();
        ProfilingManager.endTimeMeasure("Login");
        return toResult(response);
    }

    public static HSPResult login(Activity activity, String oAuthProvider, OAuthData oAuthData) {
        HandleResponse response = sConnector.loginByOAuth(oAuthProvider, oAuthData, null);
        // Only a successful login records the provider as the last one used.
        if (response.getResultCode() == 0) {
            PreferenceUtil.savePreferenceWithPackg(SilosConnectorApi.LAST_LOGIN_OAUTH_PROVIDER, oAuthProvider);
        }
        return toResult(response);
    }

    /**
     * Logs in with the provider's login view ("google", or "toast" on the launching answer's Toast
     * login page) and waits for the result that the view's login hands to setLoginResult.
     */
    public static HSPResult login(Activity activity, String oAuthProvider) {
        HSPUiUri uri = HSPUiFactory.getUiUri(oAuthProvider);
        if (uri == null) {
            return HSPResult.getResult("LOGINSERVICE", 16385, "no login view for " + oAuthProvider);
        }
        if ("toast".equals(oAuthProvider)) {
            // The Toast login view loads the page set as toastLoginUrl in the service properties.
            uri.setParameter(HSPUiUri.HSPUiUriParameterKey.WEB_URL, HSPCore.getInstance().getServiceProperties().getWebURL("toastLoginUrl"));
        }
        // Read by loginByOAuth when the view's auth data comes back.
        sOAuthProvider = oAuthProvider;
        // A placeholder of its own. onClose compares by identity, so it acts only while no result
        // has replaced it.
        final HSPResult pending = HSPResult.getResult("LOGINSERVICE", 16385);
        LoginUtil.mResultObj = pending;
        // A view closed before it handed a result (the player went back) ends the login as cancelled.
        HSPUiLauncher.HSPUiEventListener closed = new HSPUiLauncher.HSPUiEventListener() {
            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {
            }

            @Override
            public void onClose() {
                // A view that closes after setLoginResult changes nothing.
                if (LoginUtil.mResultObj == pending) {
                    setLoginResult(HSPResult.getResult("LOGINSERVICE", 16389));
                }
            }

            @Override
            public void onRotate(int orientation) {
            }

            @Override
            public void onUserInteraction() {
            }
        };
        HSPUiLauncher.getInstance().addUiEventListener(closed);
        // Held from before the launch, so a result handed while the view starts still releases the
        // wait below.
        sViewLoginLock.lock();
        HSPResult launched = HSPUiLauncher.getInstance().launch(uri);
        if (launched.isSuccess()) {
            // Released by setLoginResult.
            sViewLoginLock.lock();
        }
        // Released on both paths, so a failed launch leaves the lock free for the next view login.
        sViewLoginLock.unlock();
        // Removed only after the wait, so a close during the wait can still end the login as
        // cancelled.
        HSPUiLauncher.getInstance().removeUiEventListener(closed);
        // A failed launch returns the launcher's own result. Otherwise this is what setLoginResult
        // or onClose stored.
        return launched.isSuccess() ? LoginUtil.mResultObj : launched;
    }

    /**
     * Gets the provider's access token from the token URL, then logs in with it.
     */
    public static HSPResult login(Activity activity, String oAuthProvider, String tokenUrl) {
        try {
            // Any failure of the token request, a non-200 status included, becomes a LOGINSERVICE
            // failure instead of an exception.
            return login(activity, oAuthProvider, requestOAuthData(tokenUrl));
        } catch (Exception e) {
            Log.e(TAG, e.toString(), e);
            return HSPResult.getResult("LOGINSERVICE", 16385, e.toString());
        }
    }

    /**
     * The access token that the token URL gives for the IdP's token data.
     */
    public static OAuthData requestOAuthData(String tokenUrl) throws IOException {
        HttpUtil.HttpResult token = HttpManager.requestSync(tokenUrl, null, HttpUtil.ResponseType.STRING);
        if (token.getStatusCode() != 200) {
            throw new IOException("token url answered " + token.getStatusCode());
        }
        // The whole response body, read as a string, becomes the access token.
        return new OAuthData((String) token.getContent());
    }

    /**
     * Ends the running login view's IdP login with the auth data it got: a login, or for MAPPING
     * a mapping of that IdP account to the logged-in member, which OVERWRITE_MAPPING also takes
     * from another member.
     */
    public static HSPResult loginByOAuth(OAuthData oAuthData, LoginUtil.LoginType loginType) {
        if (loginType == LoginUtil.LoginType.MAPPING) {
            // Mapping and overwrite both use the provider of the running login view, set by
            // login(activity, provider).
            return toResult(sConnector.mapByOAuth(sOAuthProvider, oAuthData));
        } else if (loginType == LoginUtil.LoginType.OVERWRITE_MAPPING) {
            return toResult(sConnector.exportByOAuth(sOAuthProvider, oAuthData));
        }
        // Any other type is a plain login, with no activity.
        return login(null, sOAuthProvider, oAuthData);
    }

    /**
     * Logs in with the provider's login view; with autoLogin, a session this connector already
     * holds for that provider is resumed instead when it is still valid.
     */
    public static HSPResult silosToastAndAutoLoginAPI(Activity activity, String oAuthProvider, boolean autoLogin) {
        // A resume is tried only when the current member logged in with the same provider. A
        // failed resume falls back to the view.
        if (autoLogin && oAuthProvider.equals(getMemberIDType())) {
            HSPResult result = updateLoginStatus();
            if (result.isSuccess()) {
                return result;
            }
        }
        return login(activity, oAuthProvider);
    }

    /**
     * The login with the provider that logged in last time: its session may be resumed.
     */
    public static HSPResult silosToastLoginAPI(Activity activity, String oAuthProvider) {
        return silosToastAndAutoLoginAPI(activity, oAuthProvider, true);
    }

    /**
     * The IdP the logged-in member logged in with ("" for none), or null before a login.
     */
    public static String getMemberIDType() {
        LoginMemberInfo info = getLoginMemberInfo();
        return info != null ? info.oAuthProvider : null;
    }

    public static HSPCore.HSPLoginType getLoginType() {
        return sConnector != null ? sConnector.getLoginType() : HSPCore.HSPLoginType.HSP_LOGIN_TYPE_UNKNOWN;
    }

    public static String getOAuthAccessToken() {
        return sConnector != null ? sConnector.getOAuthAccessToken() : null;
    }

    public static String getLastLoginId() {
        return sConnector != null ? sConnector.getLastLoginId() : null;
    }

    /**
     * Hands the login view's result to the login that launched the view.
     */
    public static void setLoginResult(HSPResult result) {
        Log.d(TAG, "setLoginResult : " + result);
        LoginUtil.mResultObj = result;
        // The result is stored before the release, since the waiting login reads it right after
        // waking.
        sViewLoginLock.unlock();
    }

    public static HSPResult updateLoginStatus() {
        return toResult(sConnector.updateLoginStatus(null));
    }

    public static HandleResponse checkLoggedIn() {
        return sConnector.checkLoginStatus(null);
    }

    public static void showPunishAlert(Activity activity) {
        DialogManager.showAlertDialog(activity, ResourceUtil.getString("hsp.login.punished"));
    }

    public static void showLoginAlert(Activity activity, HSPResult result) {
        DialogManager.showAlertDialog(activity, result.getDetail());
    }

    public static LoginMemberInfo getLoginMemberInfo() {
        return sConnector != null ? sConnector.getLoginMemberInfo() : null;
    }

    public static long getSessionId() {
        // 0 when no connector was started.
        return sConnector != null ? sConnector.getSessionId() : 0;
    }

    private static HSPResult toResult(HandleResponse response) {
        // Result code 0 is the connector's success. Any other code and its string are passed on as
        // the failure.
        if (response.getResultCode() == 0) {
            return HSPResult.getSuccessResult("LOGINSERVICE");
        }
        return HSPResult.getResult("LOGINSERVICE", response.getResultCode(), response.getResultString());
    }
}
