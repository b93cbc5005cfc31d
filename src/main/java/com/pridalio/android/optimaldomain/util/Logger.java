package com.pridalio.android.optimaldomain.util;

import android.util.Log;

/**
 * Log wrapper of the library. Verbose and debug lines are written only in debug mode; warnings
 * and errors always. A null message is written as "null" (android.util.Log rejects null).
 */
public class Logger {
    /**
     * Off by default, so verbose and debug lines are dropped until setDebugMode(true) is called.
     */
    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void v(String tag, String msg) {
        if (sDebugMode) Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) Log.d(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
