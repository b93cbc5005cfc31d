package com.ixrorio.hsp.debug;

/**
 * Helps the SDK's logs tell where a call came from.
 */
public final class DebugManager {
    private DebugManager() {
    }

    /**
     * The code that called the method which calls this, as "class.method(file:line)".
     */
    public static String getCallerTrace() {
        // The depth is fixed, so calling this through one more helper reports a frame one level
        // too shallow.
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] the logging method, [3] its caller
        return trace.length > 3 ? trace[3].toString() : "unknown";
    }
}
