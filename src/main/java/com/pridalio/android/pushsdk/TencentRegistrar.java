/*
 * Starts an asynchronous XG token request with the access id and key from the shared options, and
 * returns ERROR_NONE at once. The callback stores the token and resumes whichever operation
 * PushService's state shows: a register sends its request, and a query goes back to
 * fetchTokenForQuery. A failure ends that operation with ERROR_SYSTEM_FAIL. In any other state the
 * callback only stores the token or logs the failure.
 */
package com.pridalio.android.pushsdk;

import android.content.Context;
import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import static com.pridalio.android.pushsdk.PushService.*;

/**
 * Gets the device's token from Tencent XG with the access id and key of the options, then goes on
 * with the register or query that asked for it.
 */
final class TencentRegistrar {
    private TencentRegistrar() {}

    static int register(final Context context) {
        // The options must hold a number under the access id key, because getLong casts the value.
        XGPushConfig.setAccessId(context, options.getLong(KEY_ACCESS_ID));
        XGPushConfig.setAccessKey(context, options.get(KEY_ACCESS_KEY));

        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                options.put("token", data);

                if ( state == State.REGISTERING ) {
                    sendRegisterRequest(context);
                } else if ( state == State.QUERYING ) {
                    fetchTokenForQuery(context);
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.e("PUSH_SDK", "tencent,register,fail,code=" + errCode + ",message=" + msg);

                if ( state == State.REGISTERING ) {
                    finishRegister(ERROR_SYSTEM_FAIL);
                } else if ( state == State.QUERYING ) {
                    finishQuery(ERROR_SYSTEM_FAIL, null);
                }
            }
        });

        return ERROR_NONE;
    }
}
