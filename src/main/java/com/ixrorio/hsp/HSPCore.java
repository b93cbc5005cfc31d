package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.HSPLoginService;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginExecutor;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.push.TCPushFCMRegister;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.webclient.HSPWebClientHandlerManager;
import com.ixrorio.hsp.webclient.hsp.CloseAllViewHandler;
import com.ixrorio.hsp.webclient.hsp.GetPictureHandler;
import com.ixrorio.hsp.webclient.hsp.LaunchGameHandler;
import com.ixrorio.hsp.webclient.hsp.LaunchStoreHandler;
import com.ixrorio.hsp.webclient.hsp.OpenBrowserHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry point. A game creates it once with createInstance and then logs in; every other
 * part of the SDK reaches the game's settings and the logged-in member through getInstance().
 */
public final class HSPCore {
    private static final String TAG = "HSPCore";

    private static HSPCore sInstance;

    private final Activity mGameActivity;
    private final int mGameNo;
    private final String mGameID;
    private final String mGameVersion;
    private final HSPConfiguration mConfiguration;
    private final HSPServiceProperties mServiceProperties = new HSPServiceProperties();
    /**
     * Copy-on-write so a listener can be added while the UI thread iterates the list. Listeners
     * are never removed, and one added twice runs twice.
     */
    private final List<HSPAfterLoginListener> mAfterLoginListeners = new CopyOnWriteArrayList<HSPAfterLoginListener>();

    private HSPCore(Activity gameActivity, int gameNo, String gameID, String gameVersion) {
        mGameActivity = gameActivity;
        mGameNo = gameNo;
        mGameID = gameID;
        mGameVersion = gameVersion;
        // Built with this activity only on the first creation; a later createInstance reuses that
        // configuration.
        mConfiguration = HSPConfiguration.getInstance(gameActivity);
    }

    /**
     * Creates the SDK for the game. Reads HSPConfiguration.xml, applies its debug level to the
     * SDK log and puts the SDK in the INITIALIZED state.
     */
    public static synchronized HSPCore createInstance(Activity gameActivity, int gameNo, String gameID, String gameVersion) {
        ResourceUtil.setActivity(gameActivity);
        // A second call replaces the instance, so the earlier one's after-login listeners are
        // dropped. The previous member's profile is cleared as well.
        sInstance = new HSPCore(gameActivity, gameNo, gameID, gameVersion);
        HSPMyProfile.getInstance().clearInstance();

        String debugLevel = sInstance.mConfiguration.getDebugLevel();
        // HIGH logs everything, MIDDLE logs from INFO, LOW from WARN, and NONE sets a level above
        // ASSERT so nothing is logged. Any other value, or none, leaves the log level as it was.
        if ("HIGH".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.VERBOSE);
        } else if ("MIDDLE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.INFO);
        } else if ("LOW".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.WARN);
        } else if ("NONE".equalsIgnoreCase(debugLevel)) {
            Log.setLoggingLevel(Log.ASSERT + 1);
        }

        HSPInternalState.setCurrentState(HSPInternalState.HSP_STATE_INITIALIZED);
        // The SDK calls that the SDK's own web pages make.
        HSPWebClientHandlerManager.setWebClientHandler("HSPLSP", "GetPicture", new GetPictureHandler());
        HSPWebClientHandlerManager.setWebClientHandler("HSPLSP", "OpenGame", new LaunchGameHandler());
        HSPWebClientHandlerManager.setWebClientHandler("HSPLSP", "DownloadGame", new LaunchStoreHandler());
        HSPWebClientHandlerManager.setWebClientHandler("HSPLSP", "OpenBrowser", new OpenBrowserHandler());
        HSPWebClientHandlerManager.setWebClientHandler("HSP", "closeView", new CloseAllViewHandler());
        // A payment setup failure only logs; the SDK still starts, without payment.
        try {
            PaymentService.initialize(gameActivity);
        } catch (Exception e) {
            Log.e(TAG, "Payment is not available", e);
        }
        Log.i(TAG, "createInstance(gameNo=" + gameNo + ", gameID=" + gameID + ", gameVersion=" + gameVersion + ")");
        return sInstance;
    }

    /**
     * Returns null until createInstance has been called.
     */
    public static HSPCore getInstance() {
        return sInstance;
    }

    /**
     * Logs in automatically on a worker thread: as this device's member, or by resuming the
     * session when already online. The callback gets the result on the UI thread, after the
     * after-login listeners when it succeeded.
     */
    public void login(final HSPLoginCB callback) {
        login(null, null, null, callback);
    }

    /**
     * Logs in with the IdP's login view ("google", "toast").
     */
    public void login(String oAuthProvider, HSPLoginCB callback) {
        login(oAuthProvider, null, null, callback);
    }

    /**
     * Logs in with the auth data the game got from the IdP itself.
     */
    public void login(String oAuthProvider, OAuthData oAuthData, HSPLoginCB callback) {
        login(oAuthProvider, oAuthData, null, callback);
    }

    /**
     * Logs in with the IdP's token data, which the login server trades for its access token.
     */
    public void login(String oAuthProvider, Map<String, String> tokenData, HSPLoginCB callback) {
        login(oAuthProvider, null, tokenData, callback);
    }

    private void login(final String oAuthProvider, final OAuthData oAuthData, final Map<String, String> tokenData, final HSPLoginCB callback) {
        Log.i(TAG, "login(" + oAuthProvider + ")");
        HSPThreadPoolManager.execute(new Runnable() {
            @Override
            public void run() {
                // The state lock is taken on the worker thread before the login starts. The
                // handler releases it only if it is still held.
                HSPInternalState.lock();
                ProfilingManager.startTimeMeasure("Complete");
                HSPResHandler handler = new HSPResHandler() {
                    @Override
                    public void onReceive(Object sender, final HSPResult result, byte[] data) {
                        // Paths that end without a state change leave the lock to the caller.
                        if (HSPInternalState.isLock()) {
                            HSPInternalState.unlock();
                        }
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, the profile change is announced, then the
                                // after-login listeners run, then the push subscription is
                                // requested, and only then the game's callback. So the callback
                                // sees the listeners already done. On failure only the callback
                                // runs.
                                if (result.isSuccess()) {
                                    HSPMyProfile.notifyMyProfileAllPropertiesChange();
                                    for (HSPAfterLoginListener listener : mAfterLoginListeners) {
                                        listener.onAfterLogin();
                                    }
                                    TCPushFCMRegister.requestSubscription();
                                }
                                if (callback != null) {
                                    callback.onLogin(result);
                                }
                            }
                        });
                    }
                };
                // Token data wins over auth data, and auth data over a provider name. With none of
                // them, the device's member logs in automatically.
                if (tokenData != null) {
                    new LoginExecutor(mGameActivity, oAuthProvider, tokenData, handler).run();
                } else if (oAuthData != null) {
                    new LoginExecutor(mGameActivity, oAuthProvider, oAuthData, handler).run();
                } else if (oAuthProvider != null) {
                    new LoginExecutor(mGameActivity, oAuthProvider, handler).run();
                } else {
                    new LoginExecutor(mGameActivity, false, handler).run();
                }
            }
        });
    }

    public void addAfterLoginListener(HSPAfterLoginListener listener) {
        mAfterLoginListeners.add(listener);
    }

    public Activity getGameActivity() {
        return mGameActivity;
    }

    public int getGameNo() {
        return mGameNo;
    }

    public String getGameID() {
        return mGameID;
    }

    public String getGameVersion() {
        return mGameVersion;
    }

    public HSPConfiguration getConfiguration() {
        return mConfiguration;
    }

    public HSPServiceProperties getServiceProperties() {
        return mServiceProperties;
    }

    /**
     * The logged-in member's number, or -1 before a login.
     */
    public long getMemberNo() {
        return HSPLoginService.getMemberNo();
    }

    /**
     * The IdP the member logged in with.
     */
    public HSPLoginType loginType() {
        return HSPSilosService.getLoginType();
    }

    /**
     * The IdP's access token of the IdP login, or null.
     */
    public String getOAuthAccessToken() {
        return HSPSilosService.getOAuthAccessToken();
    }

    /**
     * The member's user id at its IdP, as the login server gave it, or null.
     */
    public String getMemberID() {
        return HSPSilosService.getLastLoginId();
    }

    public enum HSPLoginType {
        HSP_LOGIN_TYPE_GSQAURE,
        HSP_LOGIN_TYPE_FACEBOOK,
        HSP_LOGIN_TYPE_GOOGLE,
        HSP_LOGIN_TYPE_GUEST,
        HSP_LOGIN_TYPE_UNKNOWN
    }

    public interface HSPLoginCB {
        void onLogin(HSPResult result);
    }

    public interface HSPAfterLoginListener {
        void onAfterLogin();
    }

    public interface HSPTransferkeyCB {
    }
}
