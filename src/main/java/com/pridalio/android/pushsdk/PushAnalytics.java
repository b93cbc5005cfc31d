package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 푸시 관련된 이벤트 처리함.
 */
public class PushAnalytics {

    /**
     * Builds an intent that opens targetClass carrying info, so the opened event can be logged
     * when the activity starts.
     */
    public static Intent newIntentForOpenedEvent(Context applicationContext, Class<? extends Activity> targetClass, Bundle info) {
        return AnalyticsHelper.newOpenedIntent(applicationContext, targetClass, info);
    }

    /**
     * Same as above, but derives the target from the intent delivered with the push message.
     */
    public static Intent newIntentForOpenedEvent(Intent intentFromGcm, Bundle info) {
        return AnalyticsHelper.newOpenedIntent(intentFromGcm, info);
    }

    /**
     * Sends the "opened" log using the data carried by an intent built with
     * newIntentForOpenedEvent.
     */
    public static void onOpened(Context context, Intent intent) {
        AnalyticsHelper.onOpened(context, intent);
    }

    /**
     * "열림"로그를 수동으로 보낸다. <p>
     * 예제 코드: <pre>{@code
     *
     *     // Activity.onCreate() 함수에서 ...
     *
     *     Intent intent = getIntent();
     *
     *     // intent 의 내용을 기반으로 푸시 이벤트 처리하는 아름다운 구간 왔숑..
     *
     *     String code = intent.getStringExtra("msgcode");
     *
     *     // 로그 전송!!
     *     PushAnalytics.onOpened(getApplicationContext(), appKey, userId, intent);
     * }</pre>
     * @param context Context.
     * @param appKey 푸시 발신자가 등록한 appKey
     * @param userId 푸시 발신자가 등록한 userId
     * @param openIntent {@link Bundle} 데이터를 포함하고 있는 Intent 객체.
     */
    @Deprecated
    public static void onOpened(Context context, String appKey, String userId, Intent openIntent) {
        // The argument order differs from the public signature: the intent comes before appKey and
        // userId.
        AnalyticsHelper.onOpened(context, openIntent, appKey, userId);
    }

    /**
     * "수신"로그를 수동으로 보낸다. <p>
     * 예제 코드: <pre>{@code
     *     // GCM 푸시 메시지를 수신했을 때 data 메시지를 가져온다.
     *
     *     // implements Service.onMessageReceived ...
     *     PushAnalytics.onReceived(getApplicationContext(), data);
     * }</pre>
     * @param context Context.
     * @param data onMessageReceived 함수에서 받은 {@link Bundle} 데이터.
     */
    public static void onReceived(Context context, Bundle data) {
        // Only the two receipt fields are read from data. If either is absent, getString passes
        // null through.
        AnalyticsHelper.onReceived(context,
                                   data.getString("messageDeliveryReceipt"),
                                   data.getString("messageDeliveryReceiptData"));
    }

    /**
     * "수신"로그를 수동으로 보낸다. <p>
     * 예제 코드: <pre>{@code
     *     // GCM 푸시 메시지를 수신했을 때 data 메시지를 가져온다.
     *     // implements Service.onMessageReceived ...
     *     PushAnalytics.onReceived(appKey, userId, data);
     * }</pre>
     * @param appKey 푸시 발신자가 등록한 appKey
     * @param userId uid
     * @param data onMessageReceived 함수에서 받은 {@link Bundle} 데이터.
     */
    @Deprecated
    public static void onReceived(String appKey, String userId, Bundle data) {
        // Throws NullPointerException if data is null, because getString is called on it directly.
        AnalyticsHelper.onReceived(appKey,
                                   userId,
                                   data.getString("messageDeliveryReceipt"),
                                   data.getString("messageDeliveryReceiptData"));
    }

    /**
     * Returns the result of AnalyticsHelper.initialize unchanged, so a false from there reaches
     * the caller as is.
     */
    public static boolean initialize(Context context, String collectorUrl, String appKey) {
        return AnalyticsHelper.initialize(context, collectorUrl, appKey);
    }

    public static boolean isInitialize(Context context) {
        return AnalyticsHelper.isInitialized(context);
    }
}
