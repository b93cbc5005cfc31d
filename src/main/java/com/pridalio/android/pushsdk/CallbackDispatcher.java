package com.pridalio.android.pushsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the callbacks of register and query on the main thread.
 */
final class CallbackDispatcher {
    private CallbackDispatcher() {}

    static void post(Runnable callback) {
        // The callback always runs later on the main looper, never inline, even when posted from
        // the main thread.
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
