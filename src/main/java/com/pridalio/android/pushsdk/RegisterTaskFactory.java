package com.pridalio.android.pushsdk;

import android.content.Context;
import android.util.Log;

import static com.pridalio.android.pushsdk.PushService.*;

/**
 * Makes the step of a register that runs once the token is fetched: it sends the register request,
 * or ends the register when the device has no token.
 */
final class RegisterTaskFactory {
    private RegisterTaskFactory() {}

    /**
     * The options are read when run, not when created, so the step sees a token put after it was
     * made.
     */
    static Runnable create(final Context context) {
        return new Runnable() {
            @Override
            public void run() {
                // A missing token, or one put as null, ends the register with ERROR_SYSTEM_FAIL
                // and sends no request.
                if ( null == options.get("token") ) {
                    Log.e("PUSH_SDK", "register,get=fail to get a token in a device");
                    finishRegister(ERROR_SYSTEM_FAIL);
                    return;
                }
                sendRegisterRequest(context);
            }
        };
    }
}
