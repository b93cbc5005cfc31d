/*
 * Shows a web page for user certification inside an activity and reports the outcome to one static
 * callback. show() clears the shared static result, stores the callback and starts the activity
 * for a result, and onCreate loads the requested URL in a WebView with JavaScript on. When a page
 * titled "Login Result" finishes, injected script passes that page's result element to the
 * JavaScript bridge, which records success or failure and finishes the activity. The ways out of
 * the activity shown here end in onDestroy, which hands the recorded result to the callback and
 * then clears it. Link clicks go to the HSP custom-scheme handler, to external apps for intent:
 * links, or to a viewer for market links.
 */
package com.ixrorio.hsp.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HSPUserCertificationWebviewActivity extends Activity {

    private static final String TAG = HSPUserCertificationWebviewActivity.class.getSimpleName();
    private static final int REQUEST_CODE = 9800;
    public static final String INTENT_KEY_URL = "url";
    /**
     * Extra holding a boolean that show() converts from the caller's string value.
     */
    public static final String INTENT_KEY_USING_BACK_BUTTON = "usingBackButton";

    private Button mBackButton;
    private RelativeLayout mCloseButton;
    private TextView mTitleView;
    private WebView mWebView;

    /**
     * When false the toolbar back button stays hidden even if the WebView has history, while the
     * device back key still walks that history.
     */
    private boolean mUsingBackButton = false;
    // The page shown now; the bridge trusts only pages of the server the activity was started with.
    private volatile String mPageUrl;

    private static final String JS_INTERFACE_NAME = "GetJavaScriptInterface";
    private static final String JS_METHOD_NAME = "getOAuthResult";
    private static final String JS_PARAM = "document.getElementById('result').innerHTML";
    private static final String RESULT_PAGE_TITLE = "Login Result";
    private static final String JSON_KEY_ERROR_TYPE_PARAM = "errorType";
    /**
     * These static fields are shared by the static show(), the running activity and its bridge, so
     * a new show() call replaces any callback still pending.
     */
    private static HSPUtil.HSPUserCertificationWebviewCB mCallback = null;
    private static JSONObject mResultJson = null;
    private static boolean mCertifyResult = false;

    public static void show(final Activity activity, Map<String, Object> params, HSPUtil.HSPUserCertificationWebviewCB callback) {
        Log.v(TAG, "show()");
        // Reset first so every failure path below reports false with no JSON rather than an
        // earlier run's result.
        mCertifyResult = false;
        mResultJson = null;
        setCallback(callback);

        // A null activity can start nothing, so the callback gets the failure result at once.
        if (activity == null) {
            Log.w(TAG, "GameActivity is null");
            deliverResult();
            return;
        }

        Log.d(TAG, "GameActivity - " + activity);
        final Intent intent = new Intent(activity, HSPUserCertificationWebviewActivity.class);
        
        if (params != null) {
            if (params.containsKey(INTENT_KEY_URL)) {
                String url = (String)params.get(INTENT_KEY_URL);
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra(INTENT_KEY_URL, url);
                }
            }
            
            if (params.containsKey(INTENT_KEY_USING_BACK_BUTTON)) {
                String usingBackButton = (String)params.get(INTENT_KEY_USING_BACK_BUTTON);
                if (!TextUtils.isEmpty(usingBackButton)) {
                    // Any text other than "true" (case ignored), e.g. "yes", stores false.
                    intent.putExtra(INTENT_KEY_USING_BACK_BUTTON, usingBackButton.equalsIgnoreCase(Boolean.TRUE.toString()));
                }
            }
        }
        
        Log.i(TAG, "Call startActivityForResult for HSPUserCertificationWebview");
        try {
            // Both scheduling and starting are guarded, and either failure reports the reset false
            // result so the caller still gets its callback.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        activity.startActivityForResult(intent, REQUEST_CODE);
                    } catch (Exception e) {
                        Log.w(TAG, "Exception : " + e.getMessage());
                        deliverResult();
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "Exception : " + e.getMessage());
            deliverResult();
        }
    }

    private static void setCallback(HSPUtil.HSPUserCertificationWebviewCB callback) {
        mCallback = callback;
    }

    /**
     * Fires the callback with the current static result, then clears it; later calls, such as
     * onDestroy after an earlier delivery, do nothing.
     */
    private static void deliverResult() {
        if (mCallback != null) {
            mCallback.onCheckResult(mCertifyResult, mResultJson);
            mCallback = null;
        }
    }

    /**
     * With the class constants this yields
     * javascript:window.GetJavaScriptInterface.getOAuthResult(document.getElementById('result').innerHTML);
     * which evaluates the argument in the page and calls the bridge method.
     */
    private static String getJavaScriptURL(String interfaceName, String methodName, String param) {
        return "javascript:window." + interfaceName + "." + methodName + "(" + param + ");";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // Cleared again so only a result recorded by this instance's bridge can make the outcome
        // true.
        mCertifyResult = false;

        View rootView = ResourceUtil.getLayout(this, "hsp_webview_user_certification");
        setContentView(rootView);

        Intent intent = new Intent(getIntent());
        String url = intent.getStringExtra(INTENT_KEY_URL);
        if (intent.hasExtra(INTENT_KEY_USING_BACK_BUTTON)) {
            mUsingBackButton = intent.getBooleanExtra(INTENT_KEY_USING_BACK_BUTTON, false);
        }
        Log.v(TAG, INTENT_KEY_URL + ": " + url);
        Log.v(TAG, INTENT_KEY_USING_BACK_BUTTON + ": " + mUsingBackButton);

        String topbarColor = HSPConfiguration.getInstance(ResourceUtil.getContext()).getTopbarColor();
        if (topbarColor != null) {
            Log.v(TAG, "titleLayout.setBackgroundColor( " + topbarColor + " )");
            // Colours are accepted with or without a leading #, e.g. "3366FF" becomes "#3366FF";
            // an unparseable value is logged and the layout keeps its default background.
            if (!topbarColor.startsWith("#")) {
                topbarColor = "#" + topbarColor;
            }
            View titleLayout = rootView.findViewWithTag("title_layout");
            try {
                titleLayout.setBackgroundColor(Color.parseColor(topbarColor));
            } catch (Exception e) {
                e.printStackTrace();
                Log.w(TAG, "Exception from Color.parseColor( " + topbarColor + " ) : " + e.getMessage());
            }
        }

        // Views are looked up by tag, so the layout loaded above must carry these tags.
        mTitleView = rootView.findViewWithTag("title_view");
        mBackButton = rootView.findViewWithTag("back_button");
        // The toolbar back button reuses onBackPressed, so it moves through web history the same
        // way as the device key.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mCloseButton = rootView.findViewWithTag("close_button");
        // Closing records nothing, so onDestroy reports whatever is stored, false unless the
        // bridge already set it.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = rootView.findViewWithTag("webview");
        Log.d(TAG, mWebView.getContext().getClass().getSimpleName());
        setUpWebView(mWebView);
        // Set before loading so the bridge's origin check has a value even before the first
        // onPageStarted.
        mPageUrl = url;
        mWebView.loadUrl(url);

        boolean debugMode = false;
        String loggingLevel = HSPConfiguration.getInstance(ResourceUtil.getActivity()).getDebugLevel();
        // Only HIGH or MIDDLE turn content debugging on; every other value, known or unknown,
        // leaves that process-wide setting untouched.
        if ("HIGH".equalsIgnoreCase(loggingLevel) || "MIDDLE".equalsIgnoreCase(loggingLevel)) {
            debugMode = true;
        } else if ("LOW".equalsIgnoreCase(loggingLevel)) {
            debugMode = false;
        } else if ("NONE".equalsIgnoreCase(loggingLevel)) {
            debugMode = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d(TAG, "enable debugMode: " + debugMode);
            if (debugMode) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // Registered under the name the injected script calls; see getJavaScriptURL.
        mWebView.addJavascriptInterface(new JavaScriptInterface(), JS_INTERFACE_NAME);
    }

    protected void setUpWebView(WebView webview) {
        Log.v(TAG, "setUpWebView()");
        webview.setWebViewClient(new BrowserWebViewClient());
        webview.setWebChromeClient(new BrowserWebChromeClient());
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
    }

    /**
     * Called after each page finishes, when the WebView history includes the new page.
     */
    protected void updateBackButton() {
        Log.v(TAG, "updateBackButton()");

        if (mUsingBackButton && mWebView.canGoBack()) {
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mBackButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        Log.v(TAG, "onBackPressed()");

        // Web history is walked back first; only at its root does the default behaviour finish the
        // activity.
        if (mWebView.canGoBack()) {
            mWebView.stopLoading();
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");

        // Close button, back at the root, hsp closeView and the bridge result all finish the
        // activity and so reach this delivery of the stored result.
        deliverResult();
        super.onDestroy();
    }

    protected class BrowserWebViewClient extends WebViewClient {
        private final String TAG = BrowserWebViewClient.class.getSimpleName();

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Tracks the page being loaded so the bridge checks the origin of the current page,
            // not only the starting one.
            mPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished(" + url + ")");
            updateBackButton();
            super.onPageFinished(view, url);

            // Only the page with this exact title triggers the injection of the bridge call.
            if (RESULT_PAGE_TITLE.equals(view.getTitle())) {
                String js = getJavaScriptURL(JS_INTERFACE_NAME, JS_METHOD_NAME, JS_PARAM);
                if (!js.isEmpty()) {
                    view.loadUrl(js);
                }
            }
        }

        /**
         * This overload is called by the WebView only from API 23 on; the error is just logged and
         * the default handling kept.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError webResourceError) {
            Log.d(TAG, "onReceivedError(" + webResourceError + ")");
            super.onReceivedError(view, request, webResourceError);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) { 
            // Package names are lower-cased on both sides, so the store fallback is skipped for
            // this package whatever its case.
            final Set<String> ixrorioOtpPackages = new HashSet<String>();
            ixrorioOtpPackages.add("com.nhn.hangameotp".toLowerCase());
            Log.d(TAG, "shouldOverrideUrlLoading : " + url);

            // Order matters: HSP-supported custom schemes first, then intent: links, then market
            // links; anything else returns false so the WebView loads it itself.
            if (handleCustomScheme(view, url)) {
                // handleCustomScheme returned true only after the URL parsed, so the data here is
                // present; closeView is checked on top of the HSPWebClient processing.
                UriData data = UriData.createUriData(url);
                if (data.getScheme().equalsIgnoreCase("HSP")) {
                    if (data.getAction().equalsIgnoreCase("closeView")) {
                        Log.d(TAG, "hsp://closeView is called. try ot close this activity.");
                        finish();
                    }
                }

                // True keeps the WebView from trying to load the custom-scheme URL.
                return true;
                
            } else if (url.startsWith("intent:")) {
                int param = url.indexOf("#Intent;");
                // An intent: link without the #Intent; marker is not treated as an intent and is
                // left to the WebView.
                if (param < 0) {
                    return false;
                }

                String customUrl = url.substring(7, param);
                Log.d(TAG, "customUrl :: " + customUrl);

                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    // Limiting to browsable activities and clearing component and selector means
                    // the link cannot name an exact component to start; NEW_TASK lets the start
                    // work from a non-Activity context.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    String packageName = intent.getPackage();
                    // An intent that names no package starts nothing, yet the link still counts as
                    // handled.
                    if (packageName != null) {
                        PackageManager pm = ResourceUtil.getContext().getPackageManager();
                        // Installation is judged by a launcher intent existing, so a package
                        // installed without a launcher activity takes the store path.
                        if (pm.getLaunchIntentForPackage(packageName) != null) {
                            ResourceUtil.getContext().startActivity(intent);
                        } else {
                            // For the listed package a missing install is only logged; any other
                            // missing package opens its store page.
                            if (ixrorioOtpPackages.contains(packageName.toLowerCase())) {
                                Log.d(TAG, "The package " + packageName + " is not installed in this device. Check Ixrorio OTP for the authorization.");
                            } else {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                marketIntent.setData(Uri.parse("market://details?id=" + packageName));

                                Log.d(TAG, packageName);
                                ResourceUtil.getContext().startActivity(marketIntent);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w(TAG, "Exception from launch credit card application : " + e.getMessage());
                }

                // Returned after an exception too, so the WebView never loads an intent: URL
                // itself.
                return true;
            } else if (url.startsWith("market")) {
                // market links are handed to AppUtil's viewer instead of the WebView.
                AppUtil.launchDefaultViewer(Uri.parse(url));
                return true;
            }

            return false;
        }
    }

    protected class BrowserWebChromeClient extends WebChromeClient {
        private final String TAG = BrowserWebChromeClient.class.getSimpleName();

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.d(TAG, "onReceivedTitle(" + title + ")");
            super.onReceivedTitle(view, title);
            // The toolbar title follows each page title, the result page included.
            mTitleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Log.d(TAG, "onProgressChanged(" + newProgress + ")");
        }
    }

    private static boolean handleCustomScheme(final WebView view, String url) {
        Log.d(TAG, "handleCustomScheme: " + url);

        UriData data = UriData.createUriData(url);
        if (data == null) {
            Log.e(TAG, "Illegal URL: " + url);
            return false;
        }

        String checkUri = data.getScheme() + "://" + data.getAction();

        if (HSPWebClient.isSupportedURI(checkUri)) {
            HSPWebClient.process(url, new HSPWebClient.HSPWebClientCB() {
                @Override
                public void onResult(final String javascript, HSPResult result) {
                    if (javascript != null) {
                        // The callback may arrive off the main thread and WebView calls belong on
                        // the UI thread, so loading the returned script is posted there; a null
                        // script runs nothing.
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v(TAG, "call javascript: " + javascript);
                                view.loadUrl(javascript);
                            }
                        });
                    }
                }
            });

            return true;
        }

        return false;
    }

    public class JavaScriptInterface {
        @JavascriptInterface
        public void getOAuthResult(String result) {
            Log.d(TAG, "getOAuthToken : " + result);
            // The result is accepted only when the current page and the starting URL pass
            // UriData.isSameOrigin; otherwise the activity stays open.
            if (!UriData.isSameOrigin(mPageUrl, getIntent().getStringExtra(INTENT_KEY_URL))) {
                Log.w(TAG, "Result from another site is ignored: " + mPageUrl);
                return;
            }

            try {
                // Text that is not a JSON object throws before assignment, so mResultJson keeps
                // its earlier value and the outcome stays false.
                mResultJson = new JSONObject(result);
                // A missing errorType counts as success: "{}" becomes {"errorType":"SUCCESS"} and
                // true, while {"errorType":"FAIL"} leaves the outcome false.
                if (!mResultJson.has(JSON_KEY_ERROR_TYPE_PARAM)) {
                    mResultJson.put(JSON_KEY_ERROR_TYPE_PARAM, "SUCCESS");
                }
                if (mResultJson.getString(JSON_KEY_ERROR_TYPE_PARAM).equalsIgnoreCase("SUCCESS")) {
                    mCertifyResult = true;
                }
            } catch (JSONException e) {
                Log.w(TAG, "Exception : " + e.getMessage());
            }

            // Finishing leads to onDestroy, which delivers the stored result, including after a
            // JSON error.
            finish();
        }
    }
}
