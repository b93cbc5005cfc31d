/*
 * Handles the server reply to a registration. A failure ends the flow with ERROR_SERVER_FAIL. On
 * success it saves the appKey and uid to a common preferences file, and saves the token,
 * credentials, agreement flags, channel, country and language to the file named for this appKey,
 * uid and pushType. That saved token later becomes oldToken on re-registration and is read by
 * queries. Only after both commits does it call finishRegister.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import static com.pridalio.android.pushsdk.PushService.*;

final class RegisterResponseHandler implements HttpRequest.ResponseCallback {

    private final Context context;

    RegisterResponseHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void onResult(HttpRequest.Result result, JSONObject json) {

        if ( !result.success ) {
            Log.w("PUSH_SDK", "register,fail=" + result.toString());
            finishRegister(ERROR_SERVER_FAIL);
            return;
        }

        // This file has a fixed name, so it holds only the most recently registered appKey and
        // uid.
        SharedPreferences.Editor editor = context.getSharedPreferences("toast.pushsdk", Context.MODE_PRIVATE).edit();

        editor.putString("appKey", options.get("appKey"));
        editor.putString("uid", options.get("uid"));

        editor.commit();

        // getPreferences is still cached from startRegister at this point, and finishRegister
        // drops it afterwards.
        editor = getPreferences(context).edit();

        editor.putString(KEY_SENDER_ID, options.get(KEY_SENDER_ID));

        if (options.contains(KEY_ACCESS_ID)) {
            // accessId is stored as a long and only when present, which applies to the Tencent
            // type.
            editor.putLong(KEY_ACCESS_ID, options.getLong(KEY_ACCESS_ID));
        }

        editor.putString(KEY_ACCESS_KEY, options.get(KEY_ACCESS_KEY));
        editor.putString(KEY_SERVER_URL, options.get(KEY_SERVER_URL));
        editor.putString("token", options.get("token"));

        editor.putBoolean(KEY_AGREE_NOTIFICATION, options.getBoolean(KEY_AGREE_NOTIFICATION));

        if(options.contains(KEY_AGREE_AD)) {
            editor.putBoolean(KEY_AGREE_AD, options.getBoolean(KEY_AGREE_AD));
        }

        if(options.contains(KEY_AGREE_NIGHT_AD)) {
            editor.putBoolean(KEY_AGREE_NIGHT_AD, options.getBoolean(KEY_AGREE_NIGHT_AD));
        }

        editor.putString(KEY_CHANNEL, options.get(KEY_CHANNEL));

        editor.putString(KEY_COUNTRY, options.get(KEY_COUNTRY));
        editor.putString(KEY_LANGUAGE, options.get(KEY_LANGUAGE));

        // commit writes synchronously, so the values are saved before finishRegister posts the
        // caller's callback.
        editor.commit();

        finishRegister(ERROR_NONE);
    }
}
