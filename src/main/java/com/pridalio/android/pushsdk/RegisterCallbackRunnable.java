/*
 * Holds a register callback and an error code so that CallbackDispatcher can deliver them later.
 * When run, it fires the callback, and it does nothing if the callback was null.
 */
package com.pridalio.android.pushsdk;

final class RegisterCallbackRunnable implements Runnable {

    private final PushSdk.OnRegister register;
    private final int result;

    private RegisterCallbackRunnable(PushSdk.OnRegister registerCallback, int errorCode) {
        register = registerCallback;
        result = errorCode;
    }

    public static Runnable create(PushSdk.OnRegister registerCallback, int errorCode) {
        return new RegisterCallbackRunnable(registerCallback, errorCode);
    }

    @Override
    public final void run() {
        if ( null != register ) {
            register.fire(result);
        }
    }
}
