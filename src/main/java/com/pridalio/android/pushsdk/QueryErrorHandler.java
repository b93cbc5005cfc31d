/*
 * Logs a failed query request with its stack trace, then ends the query through finishQuery, using
 * the error code that errorCode maps from the throwable and no data.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import static com.pridalio.android.pushsdk.PushService.*;

final class QueryErrorHandler implements HttpRequest.ErrorCallback {
    private static final QueryErrorHandler INSTANCE = new QueryErrorHandler();

    private QueryErrorHandler() {

    }

    public static HttpRequest.ErrorCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onError(Throwable throwable) {
        Log.e("PUSH_SDK", "query,exception,message=" + throwable.getMessage() + ",stacktrace=" + Log.getStackTraceString(throwable));
        finishQuery(errorCode(throwable), null);
    }
}
