package com.pridalio.android.pushsdk;

/**
 * Checks the options of a register or query. A value that fails runs its fallback, which ends the
 * operation, and the check gives false.
 */
final class Validation {

    /** The one mode: an invalid value is an error, so its fallback runs. */
    static final int ERROR_MODE = 1;

    /** Runs when a value is invalid; returns whether the operation may still go on. */
    interface Fallback {
        Boolean run();
    }

    private Validation() {}

    /**
     * The value is valid when the checker accepts it.
     */
    static <T> boolean validate(T value, Checker<T> checker, int mode, Fallback fallback) {
        // The result is false whatever the fallback returns.
        if (checker.test(value)) {
            return true;
        }
        fallback.run();
        return false;
    }

    /**
     * With the fallback before the mode, the checker names the values to reject: the value is
     * valid when the checker does not accept it.
     */
    static <T> boolean validate(T value, Checker<T> rejected, Fallback fallback, int mode) {
        // The overloads differ only in argument order, so swapping fallback and mode inverts the
        // check.
        if (!rejected.test(value)) {
            return true;
        }
        fallback.run();
        return false;
    }

    /**
     * Gives true when there are no results. Java evaluates every validate argument before this
     * call, so each failing check has already run its fallback.
     */
    static boolean allValid(boolean... results) {
        for (boolean result : results) {
            if (!result) {
                return false;
            }
        }
        return true;
    }
}
