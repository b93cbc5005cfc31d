/*
 * Logs a failed registration request with its stack trace, then ends the registration with the
 * error code that errorCode maps from the throwable.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import static com.pridalio.android.pushsdk.PushService.*;

final class RegisterErrorHandler implements HttpRequest.ErrorCallback {

    private static final RegisterErrorHandler INSTANCE = new RegisterErrorHandler();

    private RegisterErrorHandler() {

    }

    public static HttpRequest.ErrorCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onError(Throwable throwable) {
        Log.e("PUSH_SDK", "register,exception,message=" + throwable.getMessage() + ",stacktrace=" + Log.getStackTraceString(throwable));

        finishRegister(errorCode(throwable));
    }
}
