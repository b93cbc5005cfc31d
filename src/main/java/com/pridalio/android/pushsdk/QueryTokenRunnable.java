/*
 * Runs on the main thread after the token fetch. It sends the token lookup to the server with the
 * query response and error handlers. If no token was found, it ends the query at once with
 * ERROR_SYSTEM_FAIL.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import static com.pridalio.android.pushsdk.PushService.*;

final class QueryTokenRunnable implements Runnable {

    private static final QueryTokenRunnable INSTANCE = new QueryTokenRunnable();

    private QueryTokenRunnable() {

    }

    public static Runnable getInstance() {
        return INSTANCE;
    }

    @Override
    public final void run() {

        // Covers a failed GCM fetch and a non-GCM query with no saved token.
        if ( null == options.get("token") ) {
            Log.e("PUSH_SDK", "query,get=fail to get a token in a device");
            finishQuery(ERROR_SYSTEM_FAIL, null);
            return;
        }

        String requestUrlString = options.get("serverUrl");

        // For example, pushType "GCM" and token "a:b" append "?pushType=GCM&token=a%3Ab" to the
        // tokens path; only the token is URL-encoded.
        requestUrlString += String.format("/push/v1.3/appkey/%s/tokens", options.get("appKey"))
                + "?pushType=" + options.get(KEY_PUSH_TYPE)
                + "&token=" + urlEncode(options.get("token"));

        final HttpRequest request = new HttpRequest(requestUrlString, TimeUnit.SECONDS, options.getDouble("timeout"));
        final HttpRequest.ResponseCallback onResult = QueryResultHandler.getInstance();
        final HttpRequest.ErrorCallback onError = QueryErrorHandler.getInstance();

        final HttpRequest.ResponseWrapper wrapper = new HttpRequest.ResponseWrapper(request, onResult, onError);

        new HttpRequest.RequestTask(request, wrapper).execute();
    }
}
