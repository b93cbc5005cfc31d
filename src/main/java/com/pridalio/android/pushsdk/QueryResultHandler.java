/*
 * Turns the query response into the result map. A missing body or an unsuccessful result ends the
 * query with ERROR_SERVER_FAIL. Otherwise the token object is copied into a new map and passed
 * with ERROR_NONE to finishQuery.
 */
package com.pridalio.android.pushsdk;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import static com.pridalio.android.pushsdk.PushService.*;

final class QueryResultHandler implements HttpRequest.ResponseCallback {
    private static final QueryResultHandler INSTANCE = new QueryResultHandler();

    private QueryResultHandler() {

    }

    public static HttpRequest.ResponseCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public final void onResult(HttpRequest.Result result, JSONObject jsonObject) {

        // A missing body is treated as a server failure, the same as an unsuccessful status.
        if ( null == jsonObject ) {
            finishQuery(ERROR_SERVER_FAIL, null);
            return;
        }

        if ( !result.success ) {
            Log.w("PUSH_SDK", "query,fail=" + result.toString());
            finishQuery(ERROR_SERVER_FAIL, null);
            return;
        }

        final PushOptions pushOptions = PushOptions.fromJson(jsonObject.optJSONObject("token"));
        // Copied into a fresh HashMap, so the caller gets its own map rather than the one inside
        // PushOptions.
        final Map<String, Object> values = new HashMap<>(pushOptions.values);

        finishQuery(ERROR_NONE, values);
    }
}
