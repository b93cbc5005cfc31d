package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Map;

/**
 * It is the entry point to push sdk.
 *
 * Example: <pre>{@code
 *   if ( PushSdk.register("your app key", "your user id", callback, options) != PushSdk.ERROR_NONE) {
 *       // do whatever when the method fails..
 *   }
 * }</pre>
 */
public class PushSdk {

    /** constant value representing no error. */
    public static final int ERROR_NONE = 0;
    /** constant value representing the unknown error. */
    public static final int ERROR_SYSTEM_FAIL = 1;
    /** constant value representing errors which has something to do with network.
     * e.g., unknown host, socket timeout, etc. */
    public static final int ERROR_NETWORK_FAIL = 2;
    /** constant value representing errors which are caused by the push server. */
    public static final int ERROR_SERVER_FAIL = 3;
    /** constant value representing It is not possible to request register or query,
     * because current state of push is in progress for registering or querying. */
    public static final int ERROR_ALREADY_IN_PROGRESS = 4;
    /** constant value representing that some of parameters is not proper for registering or querying. */
    public static final int ERROR_INVALID_PARAMETERS = 5;
    /** constant value representing the error when manifest file has not an associated permission. */
    public static final int ERROR_PERMISSION_REQUIRED = 6;
    /** constant value representing the error when the sdk is not able to handle json data. */
    public static final int ERROR_PARSE_JSON_FAIL = 7;

    /**
     * Value must be a Context. Register and query both reject the request when it is missing or
     * null.
     */
    public static final String KEY_ACTIVITY = "activity";
    /**
     * SenderId of GCM
     */
    public static final String KEY_SENDER_ID = "senderId";

    /**
     * When absent, register uses PushConstants.DEFAULT_CHANNEL. An empty string is treated as
     * invalid.
     */
    public static final String KEY_CHANNEL = "channel";

    public static final String KEY_AGREE_NOTIFICATION = "isNotificationAgreement";
    public static final String KEY_AGREE_AD = "isAdAgreement";
    public static final String KEY_AGREE_NIGHT_AD = "isNightAdAgreement";

    /**
     * Default push type when KEY_PUSH_TYPE is absent. It requires KEY_SENDER_ID in the options.
     */
    public static final String PUSH_TYPE_GCM = "GCM";
    /**
     * Requires both KEY_ACCESS_ID and KEY_ACCESS_KEY in the options.
     */
    public static final String PUSH_TYPE_TENCENT = "TENCENT";

    public static final String KEY_PUSH_TYPE = "pushType";
    public static final String KEY_ACCESS_ID = "accessId";
    public static final String KEY_ACCESS_KEY = "accessKey";
    public static final String KEY_SERVER_URL = "serverUrl";
    /**
     * Timeout in seconds, read as a double. It defaults to 30.0.
     */
    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_LANGUAGE ="language";
    public static final String KEY_COUNTRY ="country";


    /**
     * Receives ERROR_NONE or one of the ERROR_* codes after an asynchronous register.
     */
    public interface OnRegister {
        void fire(int errorCode);
    }

    /**
     * values is null on any failure, and on success holds the fields of the server's "token"
     * object.
     */
    public interface OnQuery {
        void fire(int errorCode, Map<String, Object> values);
    }

    /**
     * 등록을 요청한다.
     * 이 함수는 비동기적으로 실행된다.
     * @param appKey 푸시 등록을 요청하고자 하는 App의 App Key
     * @param uid 사용자 id.
     * @param onRegisterCallback 등록된 결과를 받을 수 있는 {@link OnRegister} 인터페이스 구현 객체.
     * @param options 등록 방식, 결과값 등의 옵션을 지정한다.
     * @return 요청 성공인 경우는 {@link PushSdk#ERROR_NONE}, 실패인 경우는 다른 오출코드를 리턴한다.
     */
    public static int register(final String appKey, final String uid, final OnRegister onRegisterCallback, final Map<String, Object> options) {
        // The return value only reports whether the request was accepted. The final result arrives
        // through onRegisterCallback.
        return PushService.startRegister(appKey, uid, onRegisterCallback, options);
    }

    public static int query(String appKey, String userId, OnQuery onQueryCallback, Map<String, Object> options) {
        return PushService.startQuery(appKey, userId, onQueryCallback, options);
    }

    static public String getSdkVersion() {
        return "1.4.2";
    }


    /**
     * Copies title and body from the notification part, or from the data map when there is none,
     * and the delivery receipt fields from the data map into a Bundle that is then logged and shown.
     */
    public static class FcmListener extends FirebaseMessagingService {

        @Override
        public void onMessageReceived(RemoteMessage message) {

            String title;
            String body;

            // Returning here produces no log and no notification.
            if (message == null) {
                return;
            }

            RemoteMessage.Notification fcmNotification = message.getNotification();

            if (fcmNotification != null) {
                title = fcmNotification.getTitle();
                body = fcmNotification.getBody();
            } else {
                // Missing keys leave title or body null, and those nulls are put into the Bundle.
                Map<String, String> data = message.getData();
                title = data.get("title");
                body = data.get("body");
            }

            final Bundle extra = new Bundle();
            extra.putString("title", title);
            extra.putString("body", body);
            // The receipt fields come in the data map whether or not a notification part is there.
            extra.putString("messageDeliveryReceipt", message.getData().get("messageDeliveryReceipt"));
            extra.putString("messageDeliveryReceiptData", message.getData().get("messageDeliveryReceiptData"));

            PushAnalytics.onReceived(this, extra);

            PushNotifier.show(this, extra);
        }
    }

    /**
     * Logs receipt of the GCM data bundle, then shows it as a notification.
     */
    public static class GcmListener extends GcmListenerService {

        @Override
        public void onMessageReceived(String from, Bundle data) {
            PushAnalytics.onReceived(this, data);
            PushNotifier.show(this, data);
        }
    }


    /**
     * Only text messages are acted on. Registration, tag and click results are ignored.
     */
    public static class XgListener extends XGPushBaseReceiver {
        @Override
        public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
        }

        @Override
        public void onUnregisterResult(Context context, int errorCode) {
        }

        @Override
        public void onSetTagResult(Context context, int errorCode, String tag) {
        }

        @Override
        public void onDeleteTagResult(Context context, int errorCode, String tag) {
        }

        @Override
        public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
            final String title = xgPushTextMessage.getTitle();
            final String content = xgPushTextMessage.getContent();

            // Throws NullPointerException if the package has no launch activity, because
            // getLaunchIntentForPackage then returns null.
            Intent defaultIntent = new Intent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
            // Brings the existing launcher activity to the front instead of stacking a new one,
            // and keeps it out of recents.
            defaultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                   | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                   | Intent.FLAG_ACTIVITY_NEW_TASK
                                   | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            PushNotifier.show(context, defaultIntent, title, content);
        }

        @Override
        public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {
        }

        @Override
        public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {
        }
    }
}
