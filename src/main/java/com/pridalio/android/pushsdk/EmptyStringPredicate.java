/*
 * Reports true only for a non-null string equal to "", so a null input fails; it is used as a
 * single shared instance.
 */
package com.pridalio.android.pushsdk;

final class EmptyStringPredicate implements Checker {
    private final static EmptyStringPredicate INSTANCE = new EmptyStringPredicate();

    private EmptyStringPredicate() {}

    public static Checker getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean test(Object obj) {
        final String s = (String)obj;
        return (null != s) && s.equals("");
    }
}
