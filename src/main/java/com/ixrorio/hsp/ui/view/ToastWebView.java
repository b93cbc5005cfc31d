package com.ixrorio.hsp.ui.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.Map;

/**
 * An SDK view that shows the web page of the request's "weburl" parameter. For the action
 * "webview.with.query" the request's other parameters, except the SDK's own "_" ones, are added
 * to the address as its query. Links the SDK handles (HSPWebClient) go to it while a progress
 * dialog shows, and the script it answers with runs in the page.
 */
public class ToastWebView extends ContentViewContainer {
    private static final String TAG = "ToastWebView";

    /** Where an IdP login page sends the access token of the account that logged in. */
    public static final String LOGIN_REDIRECT_URI = "hsplogin://oauth";

    private final String mUrl;
    private final WebView mWebView;
    /**
     * The IdP channel of a login page, set by the login view: the page gets it, and its redirect to
     * LOGIN_REDIRECT_URI goes to loginByOAuth.
     */
    protected String mChannelId;

    @SuppressLint("SetJavaScriptEnabled")
    public ToastWebView(HSPUiUri uri) {
        super(uri);
        String url = uri.getParameter(HSPUiUri.HSPUiUriParameterKey.WEB_URL);
        // Only this action with a weburl has its address changed; otherwise weburl is used as
        // given.
        if (HSPUiUri.HSPUiUriAction.WEBVIEW_WITH_QUERY.equals(uri.getAction()) && url != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> parameter : uri.getParameters().entrySet()) {
                if (!parameter.getKey().startsWith("_") && !parameter.getKey().equals(HSPUiUri.HSPUiUriParameterKey.WEB_URL)) {
                    builder.appendQueryParameter(parameter.getKey(), parameter.getValue());
                }
            }
            url = builder.build().toString();
        }
        mUrl = url;

        setView(ResourceUtil.getLayout("hsp_webview"));
        // The layout must hold a WebView tagged "webview"; otherwise this is null and the next
        // line throws.
        mWebView = getView().findViewWithTag("webview");
        // Needed because the SDK's answer runs in the page through loadUrl with a javascript:
        // address.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                // Checked before HSPWebClient, so only a view with a channel turns the redirect
                // into a login.
                if (mChannelId != null && url.startsWith(LOGIN_REDIRECT_URI)) {
                    // The token is null when the redirect has no access_token parameter.
                    loginByOAuth(new OAuthData(Uri.parse(url).getQueryParameter("access_token")));
                    return true;
                }
                if (!HSPWebClient.isSupportedURI(url)) {
                    // False lets the WebView load the address itself.
                    return false;
                }
                Log.d(TAG, "SDK call from the page: " + url);
                DialogManager.showProgressDialog();
                HSPWebClient.process(url, new HSPWebClient.HSPWebClientCB() {
                    @Override
                    public void onResult(final String javascript, HSPResult result) {
                        // Closes every progress dialog, including any that were not opened for
                        // this call.
                        DialogManager.closeAllProgressDialog();
                        if (javascript != null) {
                            // The callback may arrive on another thread, and WebView calls must
                            // run on the UI thread.
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(javascript);
                                }
                            });
                        }
                    }
                });
                // True keeps the WebView from navigating to the SDK link.
                return true;
            }
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The channel is added only here, so a login view must set mChannelId in its constructor,
        // before the view is shown.
        String url = mChannelId != null ? Uri.parse(mUrl).buildUpon().appendQueryParameter("channelId", mChannelId).build().toString() : mUrl;
        Log.d(TAG, "load " + url);
        mWebView.loadUrl(url);
    }

    /**
     * A login view ends the IdP login of its page here; other views show no login page.
     */
    protected void loginByOAuth(OAuthData authData) {
        Log.w(TAG, "loginByOAuth: not a login view");
    }

    /**
     * Back goes through the page's history first.
     */
    @Override
    public void onBackButtonPressed() {
        // Only when the page has no history left does back go to the previous SDK view.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackButtonPressed();
        }
    }
}
