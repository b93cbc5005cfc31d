/*
 * Registers the current member with the push SDK and keeps the ad-push and night ad-push consent
 * flags in step between the SDK and package-scoped preferences. Each public entry point builds an
 * options map through setPushOption or by hand, then calls PushSdk.register or PushSdk.query with
 * the app key and the member number as a string. Each SDK call reports twice: a synchronous error
 * code that decides the method's return value, and an asynchronous fire callback that carries the
 * real outcome. The static app key is shared state that only getToastCloudPushAppKey fills;
 * requestSubscription reloads it first, while the other SDK-calling methods reuse whatever value
 * was last stored.
 */
package com.ixrorio.hsp.push;

import android.text.TextUtils;
import android.widget.Toast;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.tlog.HSPInternalReport;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.TermsOfUseView;
import com.ixrorio.hsp.util.LocaleUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hsp.util.StringUtil;
import com.pridalio.android.pushsdk.PushAnalytics;
import com.pridalio.android.pushsdk.PushSdk;

import java.util.HashMap;
import java.util.Map;

public class TCPushFCMRegister {

	
	private static final String TAG                    = TCPushFCMRegister.class.getSimpleName();
    /**
     * Assigned only when the license info manager returns a non-empty key, so it stays null until
     * a successful load and keeps its old value when a later load comes back empty.
     */
    private static String TCPUSH_APP_KEY;
    private static final String TCPUSH_SERVER_URL = "http://alpha-api-push.cloud.pridalio.com";
    /**
     * Collector endpoint passed to PushAnalytics.initialize together with the loaded app key.
     */
    private static final String TCPUSH_COLLECTOR_URL = "https://collector-push.cloud.pridalio.com";

    /**
     * PushAnalytics is initialized only when a key was found and a context exists, and it is
     * initialized again on every call that finds a key.
     */
    public static void getToastCloudPushAppKey() {
	    String appkey = LncInfoManager.getToastCloudPushAppKey();
	    Log.d(TAG, "getToastCloudPushAppKey="+appkey);
	    if (!StringUtil.isEmpty(appkey)) {
		    TCPUSH_APP_KEY = appkey;
            if(ResourceUtil.getContext() != null) {
	            Log.d(TAG, "PushAnalytics.initialize(" + TCPUSH_COLLECTOR_URL + ", " +TCPUSH_APP_KEY);
	            PushAnalytics.initialize(ResourceUtil.getContext(), TCPUSH_COLLECTOR_URL, TCPUSH_APP_KEY);
            }
	    }
    }

	/**
	 * Prefers the FCM sender id and falls back to the GCM project number when that is empty. Any
	 * exception, for example while reading the configuration, yields "". When both entries are
	 * missing, the fallback value is returned as read, so callers must check for emptiness
	 * themselves.
	 */
	public static String getFcmSenderId() {
        String fcmSenderId = "";
        try{
            fcmSenderId = HSPConfiguration.getInstance(ResourceUtil.getContext()).getFcmSenderId();
            if(TextUtils.isEmpty(fcmSenderId)) {
                Log.w(TAG, "FCM_SENDER_ID is not defined. Find GCM_PROJECT_NUM instead.");
                fcmSenderId = HSPConfiguration.getInstance(ResourceUtil.getContext()).getGcmProjectNum();
                if(TextUtils.isEmpty(fcmSenderId)) {
                    Log.w(TAG, "GCM_PROJECT_NUM is not defined, too. The push register will be failed.");
                }
            }
        } catch(Exception e){
            e.printStackTrace();
            Log.w(TAG, "Exception : " + e.getMessage());
            return "";
        }
        
        return fcmSenderId;
    }


    /**
     * True only when the key is present and maps to a non-empty String. A non-String value makes
     * the cast throw, and the catch turns that into false. For example, {"senderId": ""} gives
     * false, and {"senderId": "123"} gives true.
     */
    private static boolean containsValidStringInMap(Map<String, Object> map, String key) {
        boolean hasValidValue = false;
        if(map == null || map.size() < 1 || !map.containsKey(key))
            return hasValidValue;

        try {
            String value = (String) map.get(key);
            if(value != null && !value.isEmpty())
                hasValidValue = true;
        } catch(Exception e) {
        }

        return hasValidValue;
    }

    /**
     * 저장된 광고성 정보 수신 동의 값으로 푸시 클라이언트를 등록한다.
     */
	public static boolean requestSubscription() {
        // The app key is reloaded before anything else because both the empty-key check and the
        // SDK call read the static field. Each early failure reports PUSH_REGISTER_FAILED and
        // returns before PushSdk.register is reached.
        Log.d(TAG, "requestSubscription");
        getToastCloudPushAppKey();
        if(StringUtil.isEmpty(TCPUSH_APP_KEY)){
            Log.i(TAG, "Register push client failed. The toast cloud appkey is null.");
            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED,
                    null,
                    HSPResult.getResult("PUSH",4099,"register push client failed. toast cloud appkey is null"));
            return false;
        }

        boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
        boolean adNightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);

        HashMap<String, Object> tcloudPushOptions = new HashMap<String, Object>();
        setPushOption(adPushYn, adNightPushYn, tcloudPushOptions);

        // Checked after setPushOption because getFcmSenderId can return an empty value;
        // registration is not attempted without a sender id.
        if(!containsValidStringInMap(tcloudPushOptions, "senderId")) {
            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED,
                    null,
                    HSPResult.getResult("PUSH", 4099,"FCM_SENDER_ID is not defined in the HSPConfiguration.xml"));
            return false;
        }
        // The options are captured as a string now, so the asynchronous report logs the map as it
        // was sent.
        final String pushOptions = tcloudPushOptions.toString();

        // The callback hands its reporting to the thread pool, so the success or failure index is
        // sent off the SDK's callback thread.
        int errorNo = PushSdk.register(TCPUSH_APP_KEY,  String.valueOf(HSPCore.getInstance().getMemberNo()), new PushSdk.OnRegister() {
            public void fire(final int errorNo) {
                HSPThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        Map logField = new HashMap();
                        logField.put("TCPushAppKey", TCPUSH_APP_KEY);
                        logField.put("txtTCPushOptions", pushOptions);

                        if (errorNo != PushSdk.ERROR_NONE) {
                            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_FAILED,
                                    logField,
                                    HSPResult.getResult("PUSH", errorNo, "Register push token is failed. errorNo(" + errorNo + "), errorMsg(" + getErrorMsg(errorNo) + ")"));
                        } else {
                            Log.i(TAG, "register push client success.");
                            HSPInternalReport.reportIndex(HSPInternalReport.INDEX.PUSH_REGISTER_SUCCESS,
                                    logField,
                                    null);
                        }
                    }
                });
            }
        }, tcloudPushOptions);

        // Only the synchronous code decides the return value: true means the request was accepted,
        // and its outcome is reported later from the callback.
        if (errorNo != PushSdk.ERROR_NONE){
            Log.i(TAG, "Register push client failed. : " + getErrorMsg(errorNo));
            //register failed
            return false;
        }
        return true;
    }

	/**
	* 광고성 정보 수신 동의여부를 설정한다.
	* @return boolean
	*/
	public static boolean setAdPushAgreement(final boolean adPushYn, final boolean adPushNightYn, final boolean isShowLastToastMessage, final HSPMessage.HSPAlertAdPushAgreementCB callback) {
        // When night ad push is requested without ad push, night is forced off, and the callback
        // gets result 4099 even if registration succeeds. Trace for (false, true): the SDK
        // registers (false, false), both preferences are saved as false, and the callback receives
        // (false, false, 4099).
        Log.d(TAG, "setAdPushAgreement");
        boolean bFinallyAdPushNightYn = adPushNightYn;
        boolean isForceSetFalseForAdPushYN = false;

        // Night ad push needs ad push; it is turned off and an error result is reported.
        if (!adPushYn && adPushNightYn) {
            bFinallyAdPushNightYn = false;
            isForceSetFalseForAdPushYN = true;
        }

        // Final copies let the anonymous callback read the adjusted flags.
        final boolean isForceSetFalseForAdPushYNFinal = isForceSetFalseForAdPushYN;
        final boolean bFinallyAdPushNightYnFinal = bFinallyAdPushNightYn;

        HashMap<String, Object> tcloudPushOptions = new HashMap<String, Object>();
        setPushOption(adPushYn, bFinallyAdPushNightYn, tcloudPushOptions);
        // Uses TCPUSH_APP_KEY as last loaded; this method does not reload it.
        int errorNo = PushSdk.register(TCPUSH_APP_KEY,  String.valueOf(HSPCore.getInstance().getMemberNo()), new PushSdk.OnRegister() {
            public void fire(int errorNo) {
                // On asynchronous failure the callback receives the previously saved preferences
                // rather than the requested values, and nothing is written.
                if (errorNo != PushSdk.ERROR_NONE) {
                    final boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
                    final boolean adPushNightYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
                    callback.onCheckResult(adPushYn, adPushNightYn, HSPResult.getResult("PUSH", errorNo, getErrorMsg(errorNo)));
                } else {
                    Log.d(TAG, "setAdPushAgreement success : adPushYn : " + adPushYn + " nightPushYn : " + bFinallyAdPushNightYnFinal);
                    // Preferences are written only after the SDK confirms success, so stored
                    // consent follows the server's state.
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, adPushYn);
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, bFinallyAdPushNightYnFinal);
                    // Both branches send the same callback result; the only difference is whether
                    // a toast with the final consent message is shown first.
                    if(!isShowLastToastMessage) {
                    	if(isForceSetFalseForAdPushYNFinal) callback.onCheckResult(adPushYn, bFinallyAdPushNightYnFinal, HSPResult.getResult("PUSH", 4099));
                    	else callback.onCheckResult(adPushYn, bFinallyAdPushNightYnFinal, HSPResult.getSuccessResult("PUSH"));
                    	return ;
                    }

                    // The toast text is built from the adjusted values, so a forced night-off case
                    // shows the night setting as off.
                    HSPUtil.showToastMessage(HSPCore.getInstance().getGameActivity(), TermsOfUseView.getLastAlertMsg(adPushYn, bFinallyAdPushNightYnFinal), Toast.LENGTH_SHORT);
                    if(isForceSetFalseForAdPushYNFinal) callback.onCheckResult(adPushYn, bFinallyAdPushNightYnFinal, HSPResult.getResult("PUSH", 4099));
                    else callback.onCheckResult(adPushYn, bFinallyAdPushNightYnFinal, HSPResult.getSuccessResult("PUSH"));
                }
            }
        }, tcloudPushOptions);

        // On synchronous rejection the callback receives the saved preferences, with result 61440
        // wrapping the SDK's error code and name.
        if (errorNo != PushSdk.ERROR_NONE){
            final boolean adPushYnSaved = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
            final boolean adPushNightYnSaved = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
            callback.onCheckResult(adPushYnSaved, adPushNightYnSaved, HSPResult.getResult("PUSH", 61440, errorNo, getErrorMsg(errorNo)));
            return false;
        }
        return true;
    }

    public static boolean requestUnsubscription() {
        // Registers again with the saved consent flags but with notifications switched off. Stored
        // preferences are left unchanged.
        Log.d(TAG, "requestUnsubscription");
        final boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
        final boolean adPushNightYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
        HashMap<String, Object> tcloudPushOptions = new HashMap<String, Object>();
        setPushOption(adPushYn, adPushNightYn, tcloudPushOptions);
        // Must come after setPushOption, which always puts true for this key and would otherwise
        // overwrite the false.
        tcloudPushOptions.put("isNotificationAgreement", false);

        int errorNo = PushSdk.register(TCPUSH_APP_KEY,  String.valueOf(HSPCore.getInstance().getMemberNo()), new PushSdk.OnRegister() {
            public void fire(int errorNo) {
                if (errorNo != PushSdk.ERROR_NONE){
                    // Failure here is only logged, through getErrorMsg's debug output; the result
                    // is not reported further.
                    getErrorMsg(errorNo);
                } else {
                    Log.i(TAG, "unregister push client success.");
                }
            }
        }, tcloudPushOptions);

        if (errorNo != PushSdk.ERROR_NONE) {
            Log.i(TAG, "Unsubscription push client failed. : " + getErrorMsg(errorNo));

            //register failed
            return false;
        }
        return true;
    }

    public static boolean getAdPushAgreement(final HSPMessage.HSPAlertAdPushAgreementCB callback) {
        Log.d(TAG, "getAdPushAgreement");

        // When both preference keys exist, the cached values are returned without contacting the
        // SDK. If only one exists, the code falls through to a server query.
        if(PreferenceUtil.containsValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY) &&
	        PreferenceUtil.containsValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY)){
	        final boolean adPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY);
	        final boolean adNightPushYn = PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY);
            callback.onCheckResult(adPushYn, adNightPushYn, HSPResult.getSuccessResult("PUSH"));
            return true;
        }
	
	    // Query options carry only the activity and sender id, not the consent flags or locale
	    // that setPushOption adds.
	    HashMap<String, Object> tcloudPushOptions = new HashMap<String, Object>();
	    tcloudPushOptions.put("activity", HSPCore.getInstance().getGameActivity());
        tcloudPushOptions.put("senderId", getFcmSenderId());

        int errorNo = PushSdk.query(TCPUSH_APP_KEY,  String.valueOf(HSPCore.getInstance().getMemberNo()), new PushSdk.OnQuery() {
            public void fire(int errorNo, Map resultData) {
                if (errorNo != PushSdk.ERROR_NONE){
                    callback.onCheckResult(false, false, HSPResult.getResult("PUSH", errorNo, getErrorMsg(errorNo)));
                } else {
                    // Server values overwrite the stored preferences, so the next call takes the
                    // cached path above.
                    boolean adPushYn = (Boolean)resultData.get("isAdAgreement");
                    boolean adNightPushYn = (Boolean)resultData.get("isNightAdAgreement");
                    Log.d(TAG, "getAdPushAgreement success : adPushYn : " + adPushYn + " nightPushYn : " + adNightPushYn);

                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, adPushYn);
                    PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, adNightPushYn);

                    callback.onCheckResult(adPushYn, adNightPushYn, HSPResult.getSuccessResult("PUSH"));
                }
            }
        }, tcloudPushOptions);

        if (errorNo != PushSdk.ERROR_NONE){
            // On synchronous rejection the callback gets false for both flags regardless of what
            // is stored, with result 61440 wrapping the SDK error.
            callback.onCheckResult(false, false, HSPResult.getResult("PUSH", 61440, errorNo, getErrorMsg(errorNo)));
            return false;
        }
        return true;
	}


    /**
     * Writes into the caller's map and overwrites any existing keys. isNotificationAgreement is
     * always true here, so a caller that needs false must put it afterwards. The sender id is read
     * from configuration again on each call.
     */
    public static void setPushOption(boolean isAdPushAgreement, boolean isAdNightPushAgreement,  HashMap<String, Object> pushOptions) {
        Log.d(TAG, "setPushOption : " + isAdPushAgreement + " : adPushNightYn : " + isAdNightPushAgreement);
        pushOptions.put("activity", HSPCore.getInstance().getGameActivity());
        pushOptions.put("senderId", getFcmSenderId());

        pushOptions.put("isAdAgreement", isAdPushAgreement);
        pushOptions.put("isNightAdAgreement", isAdNightPushAgreement);
        pushOptions.put("channel", "default-channel");
        pushOptions.put("pushType", "GCM");
        pushOptions.put("isNotificationAgreement", true);
        // 국가, 언어
        pushOptions.put("country", LocaleUtil.getCountry());
        pushOptions.put("language", LocaleUtil.getLanguage());
    }

    /**
     * Maps known SDK error constants to their names. Any other value, including ERROR_NONE,
     * becomes "ERROR_UNKOWN". Each call also writes a debug log line, which is why some callers
     * invoke it only for logging.
     */
    public static String getErrorMsg(int errorNo){
		String errorString = null;
		if (PushSdk.ERROR_ALREADY_IN_PROGRESS == errorNo) {
			errorString =  "ERROR_ALREADY_IN_PROGRESS";
		} else if (PushSdk.ERROR_INVALID_PARAMETERS == errorNo) {
			errorString =  "ERROR_INVALID_PARAMETERS";
		} else if (PushSdk.ERROR_NETWORK_FAIL == errorNo) {
			errorString =  "ERROR_NETWORK_FAIL";
		} else if (PushSdk.ERROR_SERVER_FAIL == errorNo) {
			errorString =  "ERROR_SERVER_FAIL";
		} else if (PushSdk.ERROR_SYSTEM_FAIL == errorNo) {
			errorString =  "ERROR_SYSTEM_FAIL";
		} else {
			errorString =  "ERROR_UNKOWN";
        }
        Log.d(TAG, "register push client error : " + errorString);
        return errorString;
    }
}
