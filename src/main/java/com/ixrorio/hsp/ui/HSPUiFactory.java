package com.ixrorio.hsp.ui;

import android.net.Uri;

import com.cynebex.hsp.auth.login.view.GoogleLoginView;
import com.cynebex.hsp.auth.login.view.ToastLoginWebView;
import com.ixrorio.hsp.ui.view.ToastWebView;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds view requests from strings such as "webview?weburl=http://...": the part before '?' is
 * the action, and the view class and default parameters are the ones registered for it. Given
 * parameters override the defaults.
 */
public final class HSPUiFactory {
    private static final String TAG = "HSPUiFactory";

    /** action -> { class name, default query } */
    private static final Map<String, String[]> sUiMap = new HashMap<String, String[]>();

    static {
        // Both actions build the same view; ToastWebView tells them apart by the action.
        registerUiUri(HSPUiUri.HSPUiUriAction.WEBVIEW, ToastWebView.class.getName(), null);
        registerUiUri(HSPUiUri.HSPUiUriAction.WEBVIEW_WITH_QUERY, ToastWebView.class.getName(), null);
        // The IdP login views, by provider.
        registerUiUri("google", GoogleLoginView.class.getName(), null);
        registerUiUri("toast", ToastLoginWebView.class.getName(), null);
    }

    private HSPUiFactory() {
    }

    /**
     * Null for a null string or an action that has no view registered.
     */
    public static HSPUiUri getUiUri(String uriString) {
        if (uriString == null) {
            return null;
        }
        int queryStart = uriString.indexOf('?');
        String action = queryStart < 0 ? uriString : uriString.substring(0, queryStart);

        String[] entry;
        // Locked because registerUiUri may run on another thread.
        synchronized (sUiMap) {
            entry = sUiMap.get(action);
        }
        if (entry == null) {
            Log.w(TAG, "No view is registered for " + uriString);
            return null;
        }

        // Defaults first, so the given parameters overwrite them key by key.
        Map<String, String> parameters = parseQuery(entry[1]);
        if (queryStart >= 0) {
            parameters.putAll(parseQuery(uriString.substring(queryStart + 1)));
        }
        return new HSPUiUri(action, entry[0], parameters);
    }

    /**
     * Adds or replaces the view of an action. defaultQuery ("key=value&...", may be null) gives
     * the parameters every request of this action starts with.
     */
    public static void registerUiUri(String action, String className, String defaultQuery) {
        Log.d(TAG, "registerUiUri(" + action + ", " + className + ", " + defaultQuery + ")");
        synchronized (sUiMap) {
            // Replaces class and defaults together.
            sUiMap.put(action, new String[]{className, defaultQuery});
        }
    }

    /**
     * Keys are lowercased here as HSPUiUri does, so that a given key replaces its default in any
     * case. Values are URL-decoded.
     */
    private static Map<String, String> parseQuery(String query) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return parameters;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            // "a" gives key "a" with value "". "=x" and the empty pieces of "&&" have no key and
            // are skipped.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.length() > 0) {
                // Locale.US, so a key such as "ID" lowercases to "id" on any device locale. Keys
                // are not URL-decoded.
                parameters.put(key.toLowerCase(Locale.US), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
            }
        }
        return parameters;
    }
}
