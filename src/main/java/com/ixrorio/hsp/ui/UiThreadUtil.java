package com.ixrorio.hsp.ui;

import android.os.Handler;
import android.os.Looper;

public final class UiThreadUtil {
    private UiThreadUtil() {
    }

    /**
     * Posts the runnable to the UI thread; it never runs inside this call.
     */
    public static void runOnUiThread(Runnable runnable) {
        // Posts even when already on the UI thread, so the caller's code after this line runs
        // first.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
