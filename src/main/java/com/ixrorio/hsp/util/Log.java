package com.ixrorio.hsp.util;

/**
 * Wrapper over android.util.Log with its own threshold. Every message with text gets the "[HSP] "
 * prefix, and filtered calls return -1 instead of the byte count.
 */
public class Log {
    /**
     * Same values as android.util.Log, so callers may pass either.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG   = android.util.Log.DEBUG;
    public static final int INFO    = android.util.Log.INFO;
    public static final int WARN    = android.util.Log.WARN;
    public static final int ERROR   = android.util.Log.ERROR;
    public static final int ASSERT  = android.util.Log.ASSERT;

    /**
     * Until setLoggingLevel is called only ERROR passes, since nothing here logs at ASSERT.
     */
    private static int mLoggingLevel = ERROR;

    private Log() {};

    /**
     * Compared numerically with the android.util.Log constants, from VERBOSE 2 up to ASSERT 7.
     * With WARN (5), w and e log while v, d and i drop. ASSERT or higher silences everything.
     */
    public static void setLoggingLevel(int level) {
        mLoggingLevel = level;
    }

    /**
     * Checks whether a log at the specified level is allowed by the current logging level.
     *
     * @param tag The tag to check.
     * @param level The level to check.
     * @return Whether or not that this is allowed to be logged.
     */
    public static boolean isLoggable(String tag, int level) {
        // The tag is ignored; only the threshold decides, and android.util.Log.isLoggable is never
        // consulted.
        return level >= mLoggingLevel;
    }

    /**
     * Send a {@link #VERBOSE} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int v(String tag, String msg) {
        if (isLoggable(tag, VERBOSE)) {
            // A null message is passed on without the prefix.
            return android.util.Log.v(tag, msg != null ? "[HSP] " + msg : msg);
        }
        return -1;
    }

    /**
     * Send a {@link #VERBOSE} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int v(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, VERBOSE)) {
            return android.util.Log.v(tag, msg != null ? "[HSP] " + msg : msg, tr);
        }
        return -1;
    }

    /**
     * Send a {@link #DEBUG} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int d(String tag, String msg) {
        if (isLoggable(tag, DEBUG)) {
            return android.util.Log.d(tag, msg != null ? "[HSP] " + msg : msg);
        }
        return -1;
    }

    /**
     * Send a {@link #DEBUG} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int d(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, DEBUG)) {
            return android.util.Log.d(tag, msg != null ? "[HSP] " + msg : msg, tr);
        }
        return -1;
    }

    /**
     * Send an {@link #INFO} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int i(String tag, String msg) {
        if (isLoggable(tag, INFO)) {
            return android.util.Log.i(tag, msg != null ? "[HSP] " + msg : msg);
        }
        return -1;
    }

    /**
     * Send a {@link #INFO} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int i(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, INFO)) {
            return android.util.Log.i(tag, msg != null ? "[HSP] " + msg : msg, tr);
        }
        return -1;
    }

    /**
     * Send a {@link #WARN} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int w(String tag, String msg) {
        if (isLoggable(tag, WARN)) {
            return android.util.Log.w(tag, msg != null ? "[HSP] " + msg : msg);
        }
        return -1;
    }

    /**
     * Send a {@link #WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int w(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, WARN)) {
            return android.util.Log.w(tag, msg != null ? "[HSP] " + msg : msg, tr);
        }
        return -1;
    }

    /*
     * Send a {@link #WARN} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param tr An exception to log
     */
    public static int w(String tag, Throwable tr) {
        // There is no message here, so no prefix is added.
        if (isLoggable(tag, WARN)) {
            return android.util.Log.w(tag, tr);
        }
        return -1;
    }

    /**
     * Send an {@link #ERROR} log message.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     */
    public static int e(String tag, String msg) {
        // A fresh Throwable is attached so the log carries the caller's stack trace.
        return e(tag, msg, new Throwable());
    }

    /*
     * Send a {@link #ERROR} log message and log the exception.
     * @param tag Used to identify the source of a log message.  It usually identifies
     *        the class or activity where the log call occurs.
     * @param msg The message you would like logged.
     * @param tr An exception to log
     */
    public static int e(String tag, String msg, Throwable tr) {
        if (isLoggable(tag, ERROR)) {
            return android.util.Log.e(tag, msg != null ? "[HSP] " + msg : msg, tr);
        }
        return -1;
    }
}
