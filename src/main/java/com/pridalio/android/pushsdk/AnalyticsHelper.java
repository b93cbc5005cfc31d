/*
 * Reports the received and opened events of push messages to a collector. initialize must succeed
 * first, because it stores the collector address and app key that send reads; until then events
 * are dropped with a warning. An opened event takes its receipt from the extras that
 * newOpenedIntent copies in, and the uid comes from the preferences of the last register. send
 * posts a JSON body in the background through HttpRequest, whose callbacks only log the outcome.
 */
package com.pridalio.android.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Sends the "received" and "opened" events of push messages to the push collector, for the app key
 * given to initialize. A message whose data has no delivery receipt sends no event.
 */
final class AnalyticsHelper {
    /**
     * Used both as the intent extra that carries the receipt to onOpened and as the field name in
     * the event body.
     */
    private static final String KEY_RECEIPT = "messageDeliveryReceipt";
    private static final String KEY_RECEIPT_DATA = "messageDeliveryReceiptData";

    /**
     * Only a successful initialize writes this field and appKey, and it writes them together, so a
     * non-null address means the app key is set too.
     */
    private static String collectorUrl;
    private static String appKey;

    private AnalyticsHelper() {}

    /**
     * The intent carries the message's data as extras, which onOpened reads back.
     */
    static Intent newOpenedIntent(Context context, Class<? extends Activity> targetClass, Bundle info) {
        return newOpenedIntent(new Intent(context, targetClass), info);
    }

    static Intent newOpenedIntent(Intent intent, Bundle info) {
        final Intent opened = new Intent(intent);
        if ( null != info ) {
            opened.putExtras(info);
        }
        return opened;
    }

    static void onOpened(Context context, Intent intent) {
        onOpened(context, intent, appKey, registeredUid(context));
    }

    static void onOpened(Context context, Intent intent, String appKey, String uid) {
        // Both extras are null when the intent was not built by newOpenedIntent from message data,
        // and send then drops the event.
        send(appKey, uid, "OPENED", intent.getStringExtra(KEY_RECEIPT), intent.getStringExtra(KEY_RECEIPT_DATA));
    }

    static void onReceived(Context context, String receipt, String receiptData) {
        send(appKey, registeredUid(context), "RECEIVED", receipt, receiptData);
    }

    static void onReceived(String appKey, String uid, String receipt, String receiptData) {
        send(appKey, uid, "RECEIVED", receipt, receiptData);
    }

    /**
     * Keeps the collector's address and the app key; false when either is empty.
     */
    static synchronized boolean initialize(Context context, String collectorUrl, String appKey) {
        if ( PushService.isEmpty(collectorUrl) || PushService.isEmpty(appKey) ) {
            Log.e("PUSH_SDK", "analytics,initialize,invalid collector url or app key");
            return false;
        }
        AnalyticsHelper.collectorUrl = collectorUrl;
        AnalyticsHelper.appKey = appKey;
        return true;
    }

    static synchronized boolean isInitialized(Context context) {
        return null != collectorUrl;
    }

    /** The uid of the last successful register, or null. */
    private static String registeredUid(Context context) {
        // The uid stays null when no register has stored one.
        return context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).getString("uid", null);
    }

    private static void send(String appKey, String uid, final String event, String receipt, String receiptData) {
        final String url;
        synchronized (AnalyticsHelper.class) {
            url = collectorUrl;
        }

        // This is checked before initialization, so a message without a receipt is dropped quietly
        // at debug level.
        if ( null == receipt ) {
            Log.d("PUSH_SDK", "analytics," + event + ",no receipt");
            return;
        }
        if ( null == url || PushService.isEmpty(appKey) ) {
            Log.w("PUSH_SDK", "analytics," + event + ",not initialized");
            return;
        }

        final JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            // JSONObject.put with a null value removes the key, so a null uid or null receipt data
            // is left out of the body.
            body.put("uid", uid);
            body.put(KEY_RECEIPT, receipt);
            body.put(KEY_RECEIPT_DATA, receiptData);
            body.put("sdkVersion", PushSdk.getSdkVersion());
        } catch (JSONException e) {
            // not thrown for string values
        }

        // For an app key k1 the path is /push/v1.3/appkey/k1/events on the collector address, and
        // 30 seconds becomes a 30000 ms connect and read timeout.
        new HttpRequest(url + String.format("/push/v1.3/appkey/%s/events", appKey), TimeUnit.SECONDS, 30.0)
                .post(body, new HttpRequest.ResponseCallback() {
                    @Override
                    public void onResult(HttpRequest.Result result, JSONObject json) {
                        // Any answer below 500 lands here, including 4xx ones, so a refused event
                        // is only logged.
                        Log.i("PUSH_SDK", "analytics," + event + ",result=" + result);
                    }
                }, new HttpRequest.ErrorCallback() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("PUSH_SDK", "analytics," + event + ",exception=" + throwable.getMessage());
                    }
                });
    }
}
