/*
 * Reports true for any string that is neither null nor "", by negating PushService.isEmpty; it is
 * used as a single shared instance.
 */
package com.pridalio.android.pushsdk;

final class NotEmptyPredicate implements Checker {

    private final static NotEmptyPredicate INSTANCE = new NotEmptyPredicate();

    private NotEmptyPredicate() {}

    public static Checker getInstance() {
        return INSTANCE;
    }

    @Override
    public final boolean test(Object obj) {
        return !PushService.isEmpty((String)obj);
    }
}
