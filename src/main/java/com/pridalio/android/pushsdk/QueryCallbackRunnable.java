/*
 * Holds a query callback, an error code and the token data so that CallbackDispatcher can deliver
 * them later. When run, it fires the callback with both values, and it does nothing if the
 * callback was null.
 */
package com.pridalio.android.pushsdk;

import java.util.Map;

final class QueryCallbackRunnable implements Runnable {

    private final PushSdk.OnQuery query;
    private final int result;
    private final Map data;

    private QueryCallbackRunnable(PushSdk.OnQuery queryCallback, int errorCode, Map tokenData) {
        query = queryCallback;
        result = errorCode;
        data = tokenData;
    }

    public static Runnable create(PushSdk.OnQuery queryCallback, int errorCode, Map tokenData) {
        return new QueryCallbackRunnable(queryCallback, errorCode, tokenData);
    }

    @Override
    public final void run() {
        // A caller may start a query without a callback, so a null callback simply drops the
        // result.
        if ( null != query ) {
            query.fire(result, data);
        }
    }
}
