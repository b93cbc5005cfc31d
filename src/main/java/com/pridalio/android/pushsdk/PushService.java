/*
 * Runs the register and query flows behind PushSdk, using static fields shared with the request
 * runnables and response handlers. A start method refuses to run while another flow is active,
 * validates the caller's map, and copies the values into the shared options. It then starts an
 * AsyncTask that obtains a device token off the main thread and hands off to a runnable that sends
 * the HTTP request. The response and error handlers end by calling finishRegister or finishQuery.
 * These post the caller's callback, drop the cached preferences and set the state to DONE, so the
 * next start can proceed.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

final class PushService extends PushSdk {

    /**
     * Created on the first getPreferences call from the appKey, uid and pushType then held in
     * options, and reused until resetPreferences clears it.
     */
    static SharedPreferences sharedPreferences = null;
    /**
     * Shared by the start methods, the token fetch, the request builders and the response
     * handlers; each start overwrites the keys it sets, and the caller callbacks are kept here too
     * under onRegister and onQuery.
     */
    static PushOptions options = new PushOptions();
    /**
     * Rejects null and "" for appKey and userId.
     */
    static Checker<String> validator = NotEmptyPredicate.getInstance();
    /**
     * Starts at IDLE; the start methods accept only IDLE or DONE, set REGISTERING or QUERYING, and
     * resetState sets DONE when a flow ends.
     */
    static int state = State.IDLE;
    static OnQuery queryCallback;
    static OnRegister registerCallback;

    public static int startQuery(String appKey, String userId, OnQuery onQueryCallback, Map<String, Object> queryOptions) {

        // A second start while a flow is running is refused before any shared field is touched.
        if ( state != State.IDLE && state != State.DONE ) {
            return ERROR_ALREADY_IN_PROGRESS;
        }

        if ( null == queryOptions ) {
            Log.e("PUSH_SDK", "options is null!");
            return ERROR_INVALID_PARAMETERS;
        }

        // Set before validation, so any start made from here on is refused as already in progress.
        state = State.QUERYING;

        final OptionRules rules = QueryRulesProvider.get();
        // May be null here; activityValid below checks that the activity entry is present and
        // non-null.
        final Context context = (Context)queryOptions.get(KEY_ACTIVITY);
        String pushType = null;
        if(queryOptions.containsKey(KEY_PUSH_TYPE)) {
            pushType = (String)queryOptions.get(KEY_PUSH_TYPE);
        } else {
            // A missing pushType means GCM, which then requires senderId in the caller's options.
            pushType = PUSH_TYPE_GCM;
        }

        boolean appKeyValid = Validation.validate(appKey, validator, Validation.ERROR_MODE, () -> rules.check("appKey"));
        boolean userIdValid = Validation.validate(userId, validator, Validation.ERROR_MODE, () -> rules.check("userId"));
        boolean activityValid = Validation.validate(KEY_ACTIVITY, key -> queryOptions.containsKey(key) && queryOptions.get(KEY_ACTIVITY) != null, Validation.ERROR_MODE, () -> rules.check(KEY_ACTIVITY));
        // checkPushTypeOptions also copies senderId, or accessId and accessKey, into the shared
        // options when it succeeds.
        boolean typeValid = Validation.validate(pushType, key -> checkPushTypeOptions(key, queryOptions), Validation.ERROR_MODE, () -> rules.check(KEY_PUSH_TYPE));

        // All four checks are evaluated before they are combined, so none is skipped when an
        // earlier one fails.
        if ( !Validation.allValid(appKeyValid, userIdValid, activityValid, typeValid) ) {
            return ERROR_INVALID_PARAMETERS;
        }

        // appKey, uid and pushType must be in options before getPreferences below, because the
        // preferences file name is built from them.
        options.put("appKey", appKey);
        options.put("uid", userId);
        options.put(KEY_ACTIVITY, context);
        options.put(KEY_PUSH_TYPE, pushType);

        if ( null != onQueryCallback ) {
            options.put("onQuery", onQueryCallback);
        }

        options.putDefault(queryOptions, KEY_SERVER_URL, "https://api-push.cloud.pridalio.com");
        options.putDefault(queryOptions, KEY_TIMEOUT, Double.valueOf(30.0));

        // Kept so finishQuery can hand the result to this caller.
        queryCallback = onQueryCallback;

        final SharedPreferences prefs = getPreferences(context);
        // The token saved by the last successful registration for this appKey, uid and pushType,
        // or null; a null lets fetchTokenThen request one, but only for GCM.
        final String token = prefs.getString("token", null);
        options.put("token", token);

        if(pushType.equals(PUSH_TYPE_TENCENT)) {
            if(!options.contains("token")) {
                return TencentRegistrar.register(context);
            }
        }

        // QueryTokenRunnable runs after the token fetch and fails with ERROR_SYSTEM_FAIL if no
        // token was found.
        fetchTokenThen(context, QueryTokenRunnable.getInstance());

        // ERROR_NONE only means the request was started; the outcome arrives through the callback.
        return ERROR_NONE;
    }

    public static int startRegister(final String appKey, final String userId, OnRegister onRegisterCallback, final Map<String, Object> registerOptions) {

        if ( state != State.IDLE && state != State.DONE ) {
            return ERROR_ALREADY_IN_PROGRESS;
        }

        if ( null == registerOptions ) {
            Log.e("PUSH_SDK", "options is null!");
            return ERROR_INVALID_PARAMETERS;
        }

        state = State.REGISTERING;

        final OptionRules rules = RegisterRulesProvider.get();

        String channelName = null;
        if(registerOptions.containsKey(KEY_CHANNEL)) {
            channelName = (String)registerOptions.get(KEY_CHANNEL);
        } else {
            channelName = PushConstants.DEFAULT_CHANNEL;
        }

        String pushType = null;
        if(registerOptions.containsKey(KEY_PUSH_TYPE)) {
            pushType = (String)registerOptions.get(KEY_PUSH_TYPE);
        } else {
            pushType = PUSH_TYPE_GCM;
        }

        boolean appKeyValid = Validation.validate(appKey, validator, Validation.ERROR_MODE, () -> rules.check("appKey"));
        boolean userIdValid = Validation.validate(userId, validator, Validation.ERROR_MODE, () -> rules.check("userId"));
        boolean activityValid = Validation.validate(KEY_ACTIVITY, key -> registerOptions.containsKey(key) && registerOptions.get(KEY_ACTIVITY) != null, Validation.ERROR_MODE, () -> rules.check(KEY_ACTIVITY));
        boolean channelValid = Validation.validate(channelName, EmptyStringPredicate.getInstance(), () -> rules.check("channel"), Validation.ERROR_MODE);
        boolean typeValid = Validation.validate(pushType, key -> checkPushTypeOptions(key, registerOptions), Validation.ERROR_MODE, () -> rules.check(KEY_PUSH_TYPE));

        if ( !Validation.allValid(appKeyValid, userIdValid, activityValid, channelValid, typeValid) ) {
            return ERROR_INVALID_PARAMETERS;
        }

        // Read only after activityValid passed, so the entry is present and non-null here.
        final Context context = (Context)registerOptions.get(KEY_ACTIVITY);

        options.put("appKey", appKey);
        options.put("uid", userId);
        options.put(KEY_ACTIVITY, context);
        options.put("channel", channelName);
        options.put(KEY_PUSH_TYPE, pushType);

        if ( null != onRegisterCallback ) {
            options.put("onRegister", onRegisterCallback);
        }

        options.putDefault(registerOptions, KEY_SERVER_URL, "https://api-push.cloud.pridalio.com");


        // Opened after appKey, uid and pushType were stored, so it names this user's file, for
        // example "toast.pushsdk.k.u@GCM" for appKey "k", uid "u" and pushType "GCM".
        final SharedPreferences prefs = getPreferences(context);

        // A null default means "no previous token". sendRegisterRequest then sends oldToken only
        // if there is one and it differs from the new token.
        options.put("oldToken", prefs.getString("token", null));
        // Each agreement flag is passed the value stored by the last successful registration as
        // its default, or false when none is stored; country and language fall back to "US" and
        // "en" the same way.
        options.putDefault(registerOptions, KEY_AGREE_NOTIFICATION, prefs.getBoolean(KEY_AGREE_NOTIFICATION, false));
        options.putDefault(registerOptions, KEY_AGREE_AD, prefs.getBoolean(KEY_AGREE_AD, false));
        options.putDefault(registerOptions, KEY_AGREE_NIGHT_AD, prefs.getBoolean(KEY_AGREE_NIGHT_AD, false));

        options.putDefault(registerOptions, KEY_COUNTRY, prefs.getString(KEY_COUNTRY, "US"));
        options.putDefault(registerOptions, KEY_LANGUAGE, prefs.getString(KEY_LANGUAGE, "en"));
        options.putDefault(registerOptions, KEY_TIMEOUT, Double.valueOf(30.0));

        final String timezoneId = TimeZone.getDefault().getID();
        // Only added when options hold no timezoneId yet, so a value already present is kept.
        if (!options.values.containsKey("timezoneId")) {
            options.values.put("timezoneId", timezoneId);
        }

        registerCallback = onRegisterCallback;

        // Tencent registration is handed to TencentRegistrar and its code returned; the GCM path
        // fetches a token and then runs the task from RegisterTaskFactory.
        if(pushType.equals(PUSH_TYPE_TENCENT)) {
            return TencentRegistrar.register(context);
        }

        requestRegistration(context);

        return ERROR_NONE;
    }

    static SharedPreferences getPreferences(Context context) {
        if ( null == sharedPreferences ) {
            // The name joins appKey, uid and pushType, so different users or push types get
            // separate files; later calls reuse the cached object and ignore their own context
            // until resetPreferences.
            sharedPreferences = context.getSharedPreferences("toast.pushsdk." + options.get("appKey") + "." + options.get("uid") + "@" + options.get("pushType"), Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    /**
     * Logs the invalid key, returns the state to IDLE so later starts are not refused as in
     * progress, and reports false.
     */
    static Boolean onQueryOptionInvalid(String key) {
        Log.e("PUSH_SDK", "query,invalid " + key);
        state = State.IDLE;
        return false;
    }

    /**
     * Copies the first eleven arguments into a growable list so sendRegisterRequest can append
     * oldToken; sendRegisterRequest passes exactly eleven.
     */
    private static List<String> optionKeys(String ... optionKeys) {

        final List<String> keys = new ArrayList<>();

        for ( int i = 0; i < 11; ++i ) {
            keys.add(optionKeys[i]);
        }

        return keys;
    }

    static void resetPreferences() {
        sharedPreferences = null;
    }

    /**
     * 서버로 등록을 요청한 결과를 받음.
     * @param errorCode {@link PushSdk#ERROR_NONE} 또는 실패 원인에 해당하는 오류 코드.
     */
    static void finishRegister(int errorCode) {

        // Read into a local and then cleared, so the posted runnable keeps the callback while the
        // shared field no longer holds it.
        final OnRegister callback = registerCallback;

        registerCallback = null;

        CallbackDispatcher.post(RegisterCallbackRunnable.create(callback, errorCode));

        // Drops the cached preferences and marks DONE, which lets the next start proceed.
        resetState();
    }

    /**
     * 서버로 조회를 요청한 결과를 받음.
     * @param errorCode {@link PushSdk#ERROR_NONE} 또는 실패 원인에 해당하는 오류 코드.
     * @param tokenData 갱신된 토큰 관련 데이터.
     *                  {@link PushSdk} 객체에 전달될 콜백 객체에 전달된다. 예제:
     *                  <pre>{@code
     *                      void fire(int errorCode, Map<String, Object> tokenData) {
     *                          // After getting updated token data
     *                          String token = (String)tokenData.get("token");
     *                      }
     *                   }</pre>
     */
    static void finishQuery(int errorCode, Map<String, Object> tokenData) {

        // As in finishRegister, the runnable keeps the callback after the shared field is cleared;
        // tokenData is null on every failure path.
        final OnQuery callback = queryCallback;

        queryCallback = null;

        CallbackDispatcher.post(QueryCallbackRunnable.create(callback, errorCode, tokenData));

        resetState();
    }

    private static void fetchTokenThen(final Context context, final Runnable callback) {

        new AsyncTask<String, String, String>() {
            @Override
            protected final String doInBackground(String... params) {

                // GCM token
                String token = options.get("token");

                // A token is fetched only when none is known; for non-GCM types a null is stored
                // unchanged.
                if ( null == token ) {

                    if(options.get(KEY_PUSH_TYPE).equals(PUSH_TYPE_GCM)) {
                        // Runs in doInBackground because the token call blocks; it can return null
                        // when no messaging library is present or an IOException occurs.
                        token = TcInstanceId.getToken(context, options.get(KEY_SENDER_ID));
                    }

                    options.put("token", token);
                }

                return null;
            }

            @Override
            protected final void onPostExecute(String s) {
                // onPostExecute runs on the main thread, so the follow-up request always starts
                // there.
                callback.run();
            }
        }.execute();
    }

    static void fetchTokenForQuery(Context context) {
        fetchTokenThen(context, QueryTokenRunnable.getInstance());
    }

    static void sendRegisterRequest(Context context) {

        // For example, appKey "k" gives the serverUrl followed by "/push/v1.3/appkey/k/tokens".
        final String requestUrlString = options.get(KEY_SERVER_URL) + String.format("/push/v1.3/appkey/%s/tokens", options.get("appKey"));

        final List<String> keys = optionKeys(KEY_PUSH_TYPE, "uid", KEY_SENDER_ID, KEY_AGREE_NOTIFICATION, KEY_AGREE_AD, KEY_AGREE_NIGHT_AD,
                KEY_CHANNEL, KEY_COUNTRY, KEY_LANGUAGE, "token", "timezoneId");

        final String oldToken = options.get("oldToken");
        final String token = options.get("token");

        // 토큰이 바뀐 경우에만 이전 토큰을 함께 보낸다.
        if ( null != oldToken && null != token && !oldToken.equals(token) ) {
            keys.add("oldToken");
        }

        // Only the listed keys go into the body; the activity, the callbacks and the server
        // settings held in options are left out.
        final JSONObject body = options.toJson(keys.toArray(new String[keys.size()]));
        Log.i("PUSH_SDK", body.toString());

        // The timeout is in seconds, 30.0 unless the caller set one; a response goes to
        // RegisterResponseHandler and a thrown error to RegisterErrorHandler.
        new HttpRequest(requestUrlString, TimeUnit.SECONDS, options.getDouble(KEY_TIMEOUT))
                .post(body, new RegisterResponseHandler(context), RegisterErrorHandler.getInstance());
    }

    /**
     * Returns false and logs the reason for a null or empty type, a GCM type without senderId, a
     * Tencent type without both accessId and accessKey, or any other type.
     */
    private static boolean checkPushTypeOptions(String type, Map<String, Object> callerOptions) {

        String errMsg = null;

        if(!isEmpty(type)) {
            if(type.equals(PUSH_TYPE_GCM)) {
                if (callerOptions.containsKey(KEY_SENDER_ID)) {
                    options.put(KEY_SENDER_ID, callerOptions.get(KEY_SENDER_ID));
                } else {
                    errMsg = "the push type is GCM, but can't find senderId in options!";
                }
            } else if (type.equals(PUSH_TYPE_TENCENT)) {
                if(callerOptions.containsKey(KEY_ACCESS_ID) && callerOptions.containsKey(KEY_ACCESS_KEY)) {
                    options.put(KEY_ACCESS_ID, callerOptions.get(KEY_ACCESS_ID));
                    options.put(KEY_ACCESS_KEY, callerOptions.get(KEY_ACCESS_KEY));
                } else {
                    errMsg = "the push type is Tencent, but can't find access id or key in options!";
                }
            } else {
                errMsg = type + " is not supported the push type!";
            }
        } else {
            errMsg = "the push type is null!";
        }


        if(null != errMsg) {
            Log.e("PUSH_SDK", errMsg);
            return false;
        }

        return true;
    }

    /**
     * Called when a register or query flow ends.
     */
    static void resetState() {
        // clean resources and reset preferences
        resetPreferences();
        state = State.DONE;
    }

    static void requestRegistration(Context context) {
        // The registration runnable starts only after the token fetch has finished, so it sees the
        // fetched token in options.
        fetchTokenThen(context, RegisterTaskFactory.create(context));
    }

    /**
     * Checked in this order, so the first matching type decides; anything else maps to
     * ERROR_SYSTEM_FAIL.
     */
    static int errorCode(Throwable exception) {

        if ( exception instanceof IOException ) {
            return ERROR_NETWORK_FAIL;
        } else if ( exception instanceof JSONException ) {
            return ERROR_PARSE_JSON_FAIL;
        } else if (exception instanceof HttpRequest.ServerException) {
            return ERROR_SERVER_FAIL;
        }

        return ERROR_SYSTEM_FAIL;
    }

    /**
     * Logs the invalid key and returns the state to IDLE, so a rejected registration does not
     * block later starts; reports false.
     */
    static Boolean onRegisterOptionInvalid(String key) {
        Log.e("PUSH_SDK", "register,invalid " + key);
        state = State.IDLE;
        return false;
    }

    static boolean isEmpty(String s) {
        return (null == s) || s.equals("");
    }

    /**
     * Form-encodes with UTF-8, so "a:b/c" becomes "a%3Ab%2Fc"; if the encoding is unsupported, the
     * input is returned unchanged.
     */
    static String urlEncode(String url) {

        try {
            return URLEncoder.encode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("PUSH_SDK", "encode,url,exception=" + e.getMessage());
        }

        return url;
    }

    /**
     * Adds nothing to GcmIdListener; it exposes the same behaviour as a public nested class.
     */
    public static class IdListener extends GcmIdListener {
    }

    /**
     * {@link PushService}의 최근 상태를 정의.
     */
    final static class State {
        /**
         * Holds only int constants, IDLE 1, REGISTERING 2, QUERYING 3 and DONE 4; the private
         * constructor prevents instances.
         */
        private State() {}
        /***
         * {@link PushService}가 아무런 함수도 호출되지 않은 초기 상태임을 의미.
         **/
        public static final int IDLE        = 1;
        /**
         * {@link PushService}가 {@link PushService#startRegister(String, String, OnRegister, Map)}에 의해 실행되어
         * 동작 중임을 의미.
         */
        public static final int REGISTERING = IDLE + 1;
        /**
         * {@link PushService}가 {@link PushService#startQuery(String, String, OnQuery, Map)}에 의해 실행되어
         * 동작 중임을 의미.
         */
        public static final int QUERYING    = REGISTERING + 1;
        /**
         * {@link PushService}가 특정 함수에 의해 실행되어 완료되었음을 의미.
         */
        public static final int DONE        = QUERYING + 1;

        private static final int[] VALUES   = { IDLE, REGISTERING, QUERYING, DONE };
    }
}
