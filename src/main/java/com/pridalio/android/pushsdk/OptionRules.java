package com.pridalio.android.pushsdk;

/**
 * What an operation does when one of its options is invalid. check returns whether the operation
 * may still go on.
 */
interface OptionRules {
    /**
     * Returns a Boolean, and unboxing a null result throws NullPointerException.
     */
    Boolean check(String key);
}
