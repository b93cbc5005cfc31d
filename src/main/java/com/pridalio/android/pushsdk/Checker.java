package com.pridalio.android.pushsdk;

/**
 * A test on one value, used by Validation.
 */
interface Checker<T> {
    /**
     * Validation does not catch exceptions thrown here.
     */
    boolean test(T value);
}
