package com.ixrorio.hsp;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.UriData;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;
import com.ixrorio.hsp.webclient.HSPWebClientHandlerManager;

/**
 * Takes the SDK calls that web pages make as links, "scheme://action?parameters", and hands each
 * to the handler registered for its scheme and action.
 */
public final class HSPWebClient {
    private static final String TAG = "HSPWebClient";

    private HSPWebClient() {
    }

    /**
     * Whether a handler takes the URI; "scheme://action" is enough.
     */
    public static boolean isSupportedURI(String uri) {
        // A URI that UriData cannot parse counts as unsupported.
        return getHandler(uri) != null;
    }

    /**
     * Runs the call of a URL that isSupportedURI takes.
     */
    public static void process(String url, HSPWebClientCB callback) {
        Log.d(TAG, "process(" + url + ")");
        // Precondition: isSupportedURI(url) is true. Otherwise getHandler gives null and this line
        // throws NullPointerException.
        getHandler(url).process(url, callback);
    }

    private static HSPWebClientHandler getHandler(String url) {
        UriData data = UriData.createUriData(url);
        // Only scheme and action pick the handler. Parameters play no part.
        return data != null ? HSPWebClientHandlerManager.getWebClientHandler(data.getScheme(), data.getAction()) : null;
    }

    public interface HSPWebClientCB {
        /**
         * javascript is a "javascript:..." URL for the page to run, or null.
         */
        void onResult(String javascript, HSPResult result);
    }
}
