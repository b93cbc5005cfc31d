/*
 * Runs one login attempt on whatever thread calls run(). It builds a queue of commands from the
 * constructor arguments and the current HSPInternalState, then runs them in order until one
 * returns a non-null HSPResult. The commands share the executor's fields: GetLncInfoCommand
 * fetches and checks launching-server info and sets mServiceUnavailable, LoginCommand initializes
 * the services and signs in by the chosen path, and ResumeCommand refreshes an existing login. A
 * failed final result moves the state to UNAVAILABLE or INVALID, and every run hands its result to
 * the handler through HandlerDelegator.
 */
package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.HSPBip;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPServiceProperties;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.lnc.HSPLaunchingService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.core.HSPServiceDomain;
import com.ixrorio.hsp.core.HandlerDelegator;
import com.ixrorio.hsp.debug.ProfilingManager;
import com.ixrorio.hsp.mashup.HSPMashupService;
import com.ixrorio.hsp.tlog.HSPInternalReport;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hspls.HandleResponse;
import com.ixrorio.hspls.api.SilosConnectorApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * internal login routine implementation.
 *
 */
public final class LoginExecutor implements Runnable {

    private static final String TAG = "LoginExecutor";

    private final Activity mActivity;
    private final HSPResHandler mHandler;

    /**
     * True only when the first constructor is given true. Combined with mOAuthProvider, it picks
     * exactly one of three modes: provider login, manual login or auto login.
     */
    private final boolean mManualLogin;

    /**
     * When non-null, run() always queues a LoginCommand after the launching-info fetch, even if
     * the state shows an existing session.
     */
    private String mOAuthProvider;
    private OAuthData mAuthData;

    /**
     * Set only by GetLncInfoCommand when launching info can't be fetched or the server is not
     * loginable; run() reads it to choose UNAVAILABLE over INVALID for a failed result.
     */
    private boolean mServiceUnavailable;
    /**
     * FIFO queue consumed from index 0 by run(). Commands may append to it while the loop is
     * running, so the loop keeps going as long as entries remain and no result has stopped it.
     */
    private final List<Command> mCommandList = new ArrayList<Command>();
    /**
     * Set only by the token-map constructor. LoginCommand checks it before mAuthData, so a token
     * map wins when both are present.
     */
    private Map<String, String> mTokenData;
    /**
     * Boxed flag. Only the last constructor changes it from false, and run() unboxes it first to
     * queue nothing but GetLncInfoCommand.
     */
    private Boolean mOnlyForLnc = false;

    /**
     * create an instance to log-in automatically or manually.
     * @param activity Activity to use
     * @param manualLogin user's request
     * @param handler HSPReshandler implementation to set a result
     */
    public LoginExecutor(Activity activity, boolean manualLogin, HSPResHandler handler) {
        mActivity = activity;
        mManualLogin = manualLogin;
        mHandler = handler;
        mServiceUnavailable = false;
        mOAuthProvider = null;
        mAuthData = null;
    }

    /**
     * create an instance to Log-in with the OAuth provider.
     * @param activity Activity to use
     * @param oAuthProvider OAuthProvider to use
     * @param handler HSPResHandler implementation to set a result
     */
    public LoginExecutor(Activity activity, String oAuthProvider, HSPResHandler handler) {
        mActivity = activity;
        mManualLogin = false;
        mHandler = handler;
        mServiceUnavailable = false;
        mOAuthProvider = oAuthProvider;
        mAuthData = null;
    }

    /**
     * create an instance to Log-in with the OAuth provider.
     * @param activity Activity to use
     * @param oAuthProvider OAuthProvider to use
     * @param oAuthData data of method call result
     * @param handler HSPResHandler implementation to set a result
     */
    public LoginExecutor(Activity activity, String oAuthProvider, OAuthData oAuthData, HSPResHandler handler) {
        mActivity = activity;
        mManualLogin = false;
        mHandler = handler;
        mServiceUnavailable = false;
        mOAuthProvider = oAuthProvider;
        mAuthData = oAuthData;
    }

    /**
     * Login with a provider and a token map. LoginCommand turns the map into a login URL through
     * StringUtil.getToastLoginUrl and passes that URL to HSPSilosService.login.
     */
    public LoginExecutor(Activity activity, String oAuthProvider, Map<String,String> tokenData, HSPResHandler handler) {
        mActivity = activity;
        mManualLogin = false;
        mHandler = handler;
        mServiceUnavailable = false;
        mOAuthProvider = oAuthProvider;
        mTokenData = tokenData;
        mAuthData = null;
    }

    /**
     * create an instance to Only validate LauchingServer info with the current profile.
     * @param activity Activity to use
     * @param handler HSPResHandler implementation to set a result
     * @param onlyForLnc true to only fetch the launching server info
     */
    public LoginExecutor(Activity activity, HSPResHandler handler, Boolean onlyForLnc) {
        // mServiceUnavailable, mOAuthProvider and mAuthData keep their field defaults (false,
        // null, null). No login path is used, because run() queues only the launching-info check.
        mActivity = activity;
        mManualLogin = false;
        mHandler = handler;
        mOnlyForLnc = onlyForLnc;
    }


    public void run() {
        HSPInternalState currentState = HSPInternalState.getCurrentState();
        Log.d(TAG,
                "LoginExecutor: state = " + currentState + " manual login: " + mManualLogin);

        // Example queues: onlyForLnc gives [GetLncInfo]; state LNC_ONLINE gives [Login] with no
        // launching-info fetch; otherwise GetLncInfo always runs first.
        if (mOnlyForLnc) {
            mCommandList.add(new LoginExecutor.GetLncInfoCommand());
        }else if (currentState == HSPInternalState.HSP_STATE_LNC_ONLINE) {
            mCommandList.add(new LoginExecutor.LoginCommand());
        } else {
            mCommandList.add(new LoginExecutor.GetLncInfoCommand());
            // A provider login in MASHUP_ONLINE state still gives [GetLncInfo, Login]. Without a
            // provider, both MASHUP states resume the session and any other state does a fresh
            // login.
            if (mOAuthProvider != null) {
                mCommandList.add(new LoginExecutor.LoginCommand());
            } else if (currentState == HSPInternalState.HSP_STATE_MASHUP_OFFLINE) {
                mCommandList.add(new LoginExecutor.ResumeCommand());
            } else if (currentState == HSPInternalState.HSP_STATE_MASHUP_ONLINE) {
                mCommandList.add(new LoginExecutor.ResumeCommand());
            } else {
                mCommandList.add(new LoginExecutor.LoginCommand());
            }
        }

        HSPResult result = null;
        boolean retryWithManualLogin = false;

        // Commands return null to continue. Because GetLncInfoCommand returns null only on
        // success, the second command runs only after launching info was fetched and the server is
        // loginable.
        while (!mCommandList.isEmpty() && result == null) {
            try {
                LoginExecutor.Command command = mCommandList.remove(0);
                result = command.execute();
                // Clearing the result here keeps the loop going, and the flag replaces whatever
                // the remaining commands return, success or failure.
                if ((result != null) && (result.getDetailCode() == 24577)) {
                    // invalid user: go on with the remaining commands and report it at the end
                    result = null;
                    retryWithManualLogin = true;
                }

            } catch (Throwable t) {
                Log.e(TAG, t.toString(), t);
                String msg = t.getLocalizedMessage();
                if (msg == null) {
                    StackTraceElement[] st = t.getStackTrace();
                    msg = "";
                    for(int i = 0; i < st.length; ++i) {
                        msg = msg + st[i].toString();
                    }
                }
                result = HSPResult.getResult("LOGINSERVICE", 61441, msg);
            }
        }

        // The flagged case gives code 4107 with detail 24577, and the internal state is left
        // unchanged here.
        if (retryWithManualLogin == true) {
            result = HSPResult.getResult("LOGINSERVICE", 4107, 24577);
        }
        else {
            // A null result after the loop means every queued command returned null, so the run
            // counts as a success.
            if (result == null) {
                result = HSPResult.getSuccessResult("LOGINSERVICE");
            } else if (!result.isSuccess()) {
                // Only failures change the state here. Successful commands already set
                // MASHUP_ONLINE themselves, and a GetLncInfo-only success leaves the state as it
                // was.
                if (mServiceUnavailable) {
                    HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_UNAVAILABLE);
                } else {
                    HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_INVALID);
                }
            }
        }
        // Runs on every path, so the handler receives exactly one result per run().
        HandlerDelegator.delegateEventHolder(mHandler, null, result);

    }

    /**
     * Both helpers are false whenever a provider is set, so at most one of them is true.
     */
    private boolean isAutoLogin() {
        return mOAuthProvider == null && !mManualLogin;
    }

    private boolean isManualLogin() {
        return mOAuthProvider == null && mManualLogin;
    }

	/**
	 * Contract used by run(): return null to let the next queued command run; any non-null result,
	 * success or failure, stops the queue.
	 */
	private interface Command {
		HSPResult execute();
	}

	/**
	 * A result code of 0 or -2130702317 marks the state MASHUP_ONLINE. Any other response queues a
	 * LoginCommand at the end of mCommandList. The returned result carries the response's code and
	 * string.
	 */
	private class CheckLoginStatusCommand implements Command {
        public HSPResult execute() {
            Log.d(TAG, "CheckLoginStatusCommand");
            HandleResponse resp = HSPSilosService.checkLoggedIn();
            if (resp != null
                    && (resp.getResultCode() == 0 || resp.getResultCode() == -2130702317)) {
				HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
            } else {
                mCommandList.add(new LoginExecutor.LoginCommand());
            }
            return HSPResult.getResult("LOGINSERVICE", resp.getResultCode(), resp.getResultString());
        }
    }

    /**
     * On success it moves the state to MASHUP_ONLINE, starts the heartbeat and returns null. A
     * failure is returned as is, and run() then maps it to INVALID or UNAVAILABLE.
     */
    private class ResumeCommand implements Command {
        public HSPResult execute() {
            Log.d(TAG, "ResumeCommand");
            HSPResult result = HSPSilosService.updateLoginStatus();
            Log.d(TAG, "HSPSilosService.updateLoginStatus : "+result);
            if (result.isSuccess()) {
            	HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
                HSPMashupService.startHeartBeatTask();
                return null;
            }

            return result;
        }
    }

    private class GetLncInfoCommand implements Command {
        public HSPResult execute() {
            Log.d(TAG, "GetLncInfoCommand");
            // The "LNC" section timed here is read back by LoginCommand's finally block through
            // getProfileFromKey("LNC").
            ProfilingManager.startTimeMeasure("LNC");
            boolean launchingInfoResult = HSPLaunchingService.getLaunchingInfoMap(false);
            ProfilingManager.endTimeMeasure("LNC");

            if (!launchingInfoResult) {
                Log.e(TAG, "Get Launching Server Info failed");
                mServiceUnavailable = true;
                // Stability reports are skipped for line games, but the internal log dump below is
                // sent in both cases.
                if (!HSPServiceDomain.isLineGame()) {
	            	HSPBip.reportStabilityIndex("ERROR", "HSP_STAIND_LNC_FAILED", String.valueOf(4110), "Get Launching Server Info failed. lnc:" + HSPCore.getInstance().getConfiguration().getAddressLaunching());
                }
                HSPInternalReport.reportLogDump(HSPInternalReport.INDEX.LNC_FAILED, "Get Launching Server Info failed. lnc:" + HSPCore.getInstance().getConfiguration().getAddressLaunching());
                return HSPResult.getResult("LOGINSERVICE", 4110);
            }
            // The notice is shown only after a successful fetch and before the loginable check, so
            // it also appears when login is about to be refused.
            HSPLaunchingService.showLaunchingNotice(mActivity);

            boolean launchingResult = HSPLaunchingService.checkLaunchingState(mActivity);
            if (!launchingResult) {
                Log.e(TAG, "Launching Server is not Loginable");
                // The launching state is read from service properties, which checkLaunchingState
                // has just evaluated, and its result code becomes the returned code.
                HSPServiceProperties.HSPLaunchingState launchingState = HSPCore.getInstance().getServiceProperties().getLaunchingState();
                mServiceUnavailable = true;
                if (!HSPServiceDomain.isLineGame()) {
                	HSPBip.reportStabilityIndex("ERROR", "HSP_STAIND_LNC_FAILED", String.valueOf(launchingState.getResultCode()), "Launching Server is not Loginable");
                }
                HSPInternalReport.reportLogDump(HSPInternalReport.INDEX.LNC_FAILED, "Launching Server is not Loginable. " + String.valueOf(launchingState.getResultCode()));
                if (launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_IXRORIO_INSPECTION
                        || launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_GAME_INSPECTION
                        || launchingState == HSPServiceProperties.HSPLaunchingState.HSP_LAUNCHINGSTATE_PLATFORM_INSPECTION) {
                    // The stored value is read and then removed with a synchronous commit, so each
                    // stored flag affects only one failed inspection check. "false" gives detail
                    // 8205, "true" gives 8206, and a missing or other value falls through to the
                    // plain result code.
                    SharedPreferences sp = ResourceUtil.getContext().getSharedPreferences("inspection.pref", Context.MODE_PRIVATE);
                    String prop = sp.getString("inspection.pref", null);
                    sp.edit().remove("inspection.pref").commit();
                    if ("false".equals(prop)) {
                        return HSPResult.getResult("LOGINSERVICE", launchingState.getResultCode(), 8205);
                    } else if ("true".equals(prop)) {
                        return HSPResult.getResult("LOGINSERVICE", launchingState.getResultCode(), 8206);
                    }
                }
                return HSPResult.getResult("LOGINSERVICE", launchingState.getResultCode());
            }

            // Null lets run() go on to the LoginCommand or ResumeCommand queued after this one.
            return null;
        }
    }

    private class LoginCommand implements Command {
        public HSPResult execute() {
            Log.d(TAG, "LoginCommand");
            if (!HSPServiceDomain.isLineGame()) {
            	HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_START", "0");
            }

            Map<String, String> indexState = new HashMap<String, String>();
            if (mOAuthProvider != null) {
                indexState.put("IDP", mOAuthProvider);
            } else if (isManualLogin()) {
                indexState.put("IDP", "ManualLogin");
            } else if (isAutoLogin()) {
                indexState.put("IDP", "AutoLogin");
            }
            // LOGIN_START is reported only for provider and manual logins. Auto login is never
            // reported here.
            if(!isAutoLogin()) 
            	HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_START, indexState, null);

            HSPResult result = null;
            try {
                // Silos is initialized before Mashup. An early return on a Mashup init failure
                // still runs the finally block with result null, so that attempt is reported as a
                // failure with code 16385.
                HSPSilosService.initialize();
                HSPResult initResult = HSPMashupService.initialize(mActivity.getApplicationContext());
                Log.d(TAG, "Mashup Init : " + initResult);
                if (!initResult.isSuccess()) {
                    return initResult;
                }

                // Login path precedence: token map first, then OAuthData, then the provider alone,
                // and finally the manual or auto login chosen by mManualLogin.
                if(mOAuthProvider != null && mTokenData != null) {
                    result = HSPSilosService.login(mActivity, mOAuthProvider, StringUtil.getToastLoginUrl(mOAuthProvider, mTokenData));
                } else if(mOAuthProvider != null && mAuthData != null) {
                    result = HSPSilosService.login(mActivity, mOAuthProvider, mAuthData);
                } else if(mOAuthProvider != null && mAuthData == null) {
                    result = HSPSilosService.login(mActivity, mOAuthProvider);
                } else {
                    result = HSPSilosService.login(mActivity, mManualLogin);
                }

                // On success it marks the state online, starts the heartbeat and shows the toast,
                // then returns null so that run() reports success.
                if (result.isSuccess()) {
                    HSPInternalState.setCurrentStateWithUnlock(HSPInternalState.HSP_STATE_MASHUP_ONLINE);
                    HSPMashupService.startHeartBeatTask();
                    BridgeToast.showToast(mActivity);
                    return null;
                }

                // Each pair of codes triggers its own alert before the failure is returned. Other
                // failure codes are returned without an alert.
                if (result.getCode() == -2130706321
                    || result.getCode() == 1310831) {
                    HSPSilosService.showPunishAlert(mActivity);
                } else if (result.getCode() == -2130706320
                        || result.getCode() == 1310832) {
                    HSPSilosService.showLoginAlert(mActivity, result);
                }
                return result;
            } catch (Exception e) {
                Log.e(TAG, e.toString(), e);
                // The exception becomes a 61446 result, which also stops the run() loop.
                return HSPResult.getResult("LOGINSERVICE", 61446, e.getLocalizedMessage());
            } finally {
                // The finally block runs on every exit, closing the "Complete" timer and reporting
                // the attempt with whatever the local result holds at that point.
                ProfilingManager.endTimeMeasure("Complete");
                if (!HSPServiceDomain.isLineGame()) {
	                Map<String, String> paramMap = new HashMap<String, String>();
				    if (!StringUtil.isEmpty(mOAuthProvider)) {
				        paramMap.put("IDPType", mOAuthProvider);
				    }

                    String profilingTime = ProfilingManager.getProfileJsonString(paramMap);

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Profiling", profilingTime);
                    params.put("ProfilingLNC", ProfilingManager.getProfileFromKey("LNC"));
                    params.put("ProfilingIDPLogin", ProfilingManager.getProfileFromKey("IDPLogin"));
                    params.put("ProfilingToastWeb", ProfilingManager.getProfileFromKey("ToastWeb"));
                    params.put("ProfilingLH", ProfilingManager.getProfileFromKey("LH"));
                    params.put("ProfilingLogin", ProfilingManager.getProfileFromKey("Login"));
                    params.put("ProfilingComplete", ProfilingManager.getProfileFromKey("Complete"));
                    params.put("ProfilingLastSection", ProfilingManager.lastProfilingEventTag);
                    params.put("lncDomain", HSPCore.getInstance().getConfiguration().getAddressLaunching());
			    	if (mOAuthProvider != null) {
	    			params.put("IDP", mOAuthProvider);
	                } else if (isManualLogin()) {
	                	params.put("IDP", "ManualLogin");
	                } else if (isAutoLogin()) {
	                	// For auto login the IDP records the provider saved in preferences under
	                	// SilosConnectorApi.LOGIN_OAUTH_PROVIDER, shown as "AutoLogin(null)" when
	                	// none is stored.
	                	params.put("IDP", "AutoLogin(" + PreferenceUtil.getPreferences().getString(SilosConnectorApi.LOGIN_OAUTH_PROVIDER, null) +")");
	                }

			    	if (result != null && result.isSuccess()) {
			    		if(!isAutoLogin())
			    			HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_COMPLETE, params, result);
	                    HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_COMPLETE", String.valueOf(0), result.getDetail());
	                } else {
	                    if(!isAutoLogin()) {
		                    // Code 16389 is reported as a cancel and any other failure as a
		                    // failure, but only for non-auto logins. Auto-login failures always go
		                    // to AUTOLOGIN_FAILED.
		                    if ((result != null) && (result.getCode() == 16389)){
		                        HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_CANCELED, params, result);
		                    } else {
                        		HSPInternalReport.reportIndex(HSPInternalReport.INDEX.LOGIN_FAILED, params, result);
                        	}
                        } else
                        	HSPInternalReport.reportIndex(HSPInternalReport.INDEX.AUTOLOGIN_FAILED, params, result);
	                    HSPBip.reportStabilityIndex("ERROR", "HSP_STAIND_LOGIN_FAILED", String.valueOf(16385), result != null ? result.getDetail() : null);
	                }

                    String profilingDetail = ProfilingManager.getProfileString();
                    if (!StringUtil.isEmpty(mOAuthProvider)) {
                        profilingDetail += ("&IDPType=" + mOAuthProvider);
                    }
                	// The profiling report uses the result's code, or 16385 when result is still
                	// null, for example after a Mashup init failure.
                	HSPBip.reportStabilityIndex("INFO", "HSP_STAIND_LOGIN_PROFILING", String.valueOf(result != null ? result.getCode() : 16385), profilingDetail);
                }
            }
        }
    }
}
