package com.ixrorio.hsp.ui.view;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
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

    private final String mUrl;
    private final WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    public ToastWebView(HSPUiUri uri) {
        super(uri);
        String url = uri.getParameter(HSPUiUri.HSPUiUriParameterKey.WEB_URL);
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
        mWebView = (WebView) getView().findViewWithTag("webview");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (!HSPWebClient.isSupportedURI(url)) {
                    return false;
                }
                Log.d(TAG, "SDK call from the page: " + url);
                DialogManager.showProgressDialog();
                HSPWebClient.process(url, new HSPWebClient.HSPWebClientCB() {
                    @Override
                    public void onResult(final String javascript, HSPResult result) {
                        DialogManager.closeAllProgressDialog();
                        if (javascript != null) {
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    view.loadUrl(javascript);
                                }
                            });
                        }
                    }
                });
                return true;
            }
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        Log.d(TAG, "load " + mUrl);
        mWebView.loadUrl(mUrl);
    }

    /**
     * Back goes through the page's history first.
     */
    @Override
    public void onBackButtonPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackButtonPressed();
        }
    }
}
