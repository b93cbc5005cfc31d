package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import static com.pridalio.android.pushsdk.PushService.*;

/**
 * Registers the last registered user again with a new GCM token and the values stored by that
 * register, so the server replaces the old token.
 */
final class TokenRefresher {
    private TokenRefresher() {}

    static void refresh(Context context) {
        final SharedPreferences last = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE);
        final String appKey = last.getString("appKey", null);
        final String uid = last.getString("uid", null);

        // The refresh is skipped unless both the app key and the uid were stored by an earlier
        // register.
        if ( isEmpty(appKey) || isEmpty(uid) ) {
            Log.i("PUSH_SDK", "refresh,no registered user");
            return;
        }

        // For app key "k" and uid "u" the file is "toast.pushsdk.k.u@" followed by PUSH_TYPE_GCM.
        final SharedPreferences prefs = context.getSharedPreferences("toast.pushsdk." + appKey + "." + uid + "@" + PUSH_TYPE_GCM, Context.MODE_PRIVATE);
        final Map<String, Object> registerOptions = new HashMap<>();

        registerOptions.put(KEY_ACTIVITY, context);
        // A sender id that was never stored is passed as null.
        registerOptions.put(KEY_SENDER_ID, prefs.getString(KEY_SENDER_ID, null));

        // The agreements, country and language come from the last register, as register reads them;
        // absent values take the register's defaults.
        if ( prefs.contains(KEY_SERVER_URL) ) {
            registerOptions.put(KEY_SERVER_URL, prefs.getString(KEY_SERVER_URL, null));
        }
        if ( prefs.contains(KEY_CHANNEL) ) {
            registerOptions.put(KEY_CHANNEL, prefs.getString(KEY_CHANNEL, null));
        }

        // A token is fetched only while none is held, so the old one is dropped first.
        options.put("token", null);

        final int errorCode = PushSdk.register(appKey, uid, null, registerOptions);
        // Only an error returned at once is logged here.
        if ( errorCode != ERROR_NONE ) {
            Log.e("PUSH_SDK", "refresh,register,fail=" + errorCode);
        }
    }
}
