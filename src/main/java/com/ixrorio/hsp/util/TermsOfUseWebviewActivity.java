/*
 * Shows a terms-of-use page in a WebView with a colored title bar, back and close buttons, and
 * reports whether the user agreed. When a loaded page's title is "Login Result", the WebView
 * client injects a javascript: url that hands the text of the page's 'result' element to the
 * JavaScriptInterface bridge. The bridge accepts it only while the current page shares the origin
 * of the start url. It then parses the text as JSON, stores the agreement and push choices, and
 * finishes the activity. onDestroy passes the static result to the callback registered with
 * setCallback, which must be set before the activity starts.
 */
package com.ixrorio.hsp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.view.TermsOfUseView;

import org.json.JSONException;
import org.json.JSONObject;

public class TermsOfUseWebviewActivity extends Activity {
	private final static String TAG = TermsOfUseWebviewActivity.class.getSimpleName();
	
	/**
	 * Extras read in onCreate: the page to open, and whether the back button may appear, which
	 * defaults to true when absent.
	 */
	public static final String INTENT_KEY_URL = "url";
	public static final String INTENT_KEY_USING_BACK_BUTTON = "usingBackButton";
	private static final String JSON_KEY_ERROR_TYPE_PARAM = "errorType";

	private static final String JS_INTERFACE_NAME = "GetJavaScriptInterface";
	private static final String JS_METHOD_NAME = "getOAuthResult";
	private static final String JS_PARAM = "document.getElementById('result').innerHTML";

	// Page titles of the Login Result to allow from HTML
	private static final String RESULT_PAGE_TITLE = "Login Result";

	private TextView mTitleView;
	private Button mBackButton;
	private RelativeLayout mCloseButton;
	private WebView mWebView;
	private boolean mUsingBackButton;
	// The page shown now; the bridge trusts only pages of the server the activity was started with.
	private volatile String mPageUrl;

	/**
	 * Static so the caller can register it before the activity exists; deliverResult clears it, so
	 * each registration receives at most one result.
	 */
	private static HSPUtil.HSPTermsOfUseWebviewCB mCallback = null;

	public static void setCallback(HSPUtil.HSPTermsOfUseWebviewCB callback) {
		mCallback = callback;
	}

	/**
	 * Shared between the bridge, which writes it, and deliverResult, which reads it; onCreate
	 * resets the agreement to false so a new run starts unagreed.
	 */
	private static boolean mAgreeResult = false;
	private static JSONObject mResultJson = null;
	private static void deliverResult() {
		if (mCallback != null) {
			mCallback.onCheckResult( mAgreeResult, mResultJson);
			mCallback = null;
		}
	}

	/**
	 * With the constants used in onPageFinished this gives
	 * javascript:window.GetJavaScriptInterface.getOAuthResult(document.getElementById('result').innerHTML);,
	 * so the page's own text becomes the string argument.
	 */
	private static String getJavaScriptURL(String objectName, String methodName,
										   String param) {
		return "javascript:window." + objectName + "." + methodName + "(" + param + ");";
	}

	/**
	 * Sets up the layout, the title bar and the WebView, then loads the requested url.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		mAgreeResult = false;
		// Set content view
		View root = ResourceUtil.getLayout(this, "hsp_webview_terms_of_use");
		setContentView(root);

		// Get parameter from intent
		Intent intent = new Intent(getIntent());
		String url = intent.getStringExtra(INTENT_KEY_URL);
		mUsingBackButton = intent.getBooleanExtra(INTENT_KEY_USING_BACK_BUTTON, true);

		Log.v(TAG, "url: " + url);
		Log.v(TAG, "usingBackButton: " + mUsingBackButton);
		
		// Applying colors for title-bar
		String colorStr = HSPConfiguration.getInstance(
				ResourceUtil.getContext()).getTopbarColor();
		// A value such as "FF8800" first gains a leading "#"; a value Color.parseColor rejects is
		// only logged, and the layout's own background stays.
		if (colorStr != null) {
			Log.v(TAG, "titleLayout.setBackgroundColor( " + colorStr + " )");
			if (!colorStr.startsWith("#")) {
				colorStr = "#"+colorStr;
			}
			View titleLayout = root.findViewWithTag("title_layout");
			try {
				titleLayout.setBackgroundColor(Color.parseColor(colorStr));
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Exception from Color.parseColor( " + colorStr +" ) : " + e.getMessage());
			}
		}
		
		// Set title
		mTitleView = root.findViewWithTag("title_view");

		// Set back button. If no prior page exists, button is hidden.
		mBackButton = root.findViewWithTag("back_button");
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Set close button
		mCloseButton = root.findViewWithTag("close_button");
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Set WebView and register of callback observer
		mWebView = root.findViewWithTag("webview");

		Log.d(TAG, mWebView.getContext().getClass().getSimpleName());
		setUpWebView(mWebView);
		// Set before loading so the bridge has a url to compare even before onPageStarted updates
		// it.
		mPageUrl = url;
		mWebView.loadUrl(url);
		String level = HSPConfiguration.getInstance(ResourceUtil.getActivity()).getDebugLevel();
		boolean isDebugMode = false;
		// Only HIGH or MIDDLE turns on remote debugging; LOW, NONE, null or any other value leaves
		// the setting untouched. The switch applies to every WebView in the process.
		if ("HIGH".equalsIgnoreCase(level) || "MIDDLE".equalsIgnoreCase(level)) {
			isDebugMode = true;
		} else if ("LOW".equalsIgnoreCase(level)) {
		} else if ("NONE".equalsIgnoreCase(level)) {
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Log.d(TAG, "enable debugMode: " + isDebugMode);
			if (isDebugMode) {
				WebView.setWebContentsDebuggingEnabled(true);
			}
		}

		mWebView.addJavascriptInterface(new JavaScriptInterface(), JS_INTERFACE_NAME);
	}

	/**
	 * Initialize WebView and establishment event handler.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(WebView wv) {
		Log.v(TAG, "setUpWebView()");
		wv.setWebViewClient(new BrowserWebViewClient());
		wv.setWebChromeClient(new BrowserWebChromeClient());
		wv.getSettings().setJavaScriptEnabled(true);
	}

	/**
	 * Update back button state. If no prior page exists, button is hidden.
	 */
	protected void updateBackButton() {
		Log.v(TAG, "updateBackButton()");
		// Shown only when the extra allows it and the WebView has history; INVISIBLE rather than
		// GONE keeps the title bar's layout unchanged.
		if (mUsingBackButton && mWebView.canGoBack()) {
			mBackButton.setVisibility(View.VISIBLE);
		} else {
			mBackButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "onBackPressed()");
		// If a previous page exists, go back to it, otherwise exit.
		if (mWebView.canGoBack()) {
			mWebView.stopLoading();
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Delivers the result to the registered callback when the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy()");
		deliverResult();
		super.onDestroy();
	}

	/**
	 * ChromeClient. Shows the title of the webpage in the title bar and logs the loading progress.
	 */
	protected class BrowserWebChromeClient extends WebChromeClient {
		private final String TAG = BrowserWebChromeClient.class.getSimpleName();

		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.d(TAG, "onReceivedTitle(" + title + ")");
			super.onReceivedTitle(view, title);
			mTitleView.setText(title);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.d(TAG, "onProgressChanged("+ newProgress+")");
		}
	}

	protected class BrowserWebViewClient extends WebViewClient {
		private final String TAG = BrowserWebViewClient.class.getSimpleName();

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "shouldOverrideUrlLoading("+url+")");
			UriData uriData = UriData.createUriData(url);
			if (uriData.getScheme().equalsIgnoreCase("HSP")
					&& uriData.getAction().equalsIgnoreCase("closeView")) {
				Log.d(TAG, "hsp://closeView is called. try ot close this activity.");
				finish();
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "onPageStarted(" + url + ")");
			// Updated on each navigation so the bridge's origin check uses the page being shown
			// rather than the start url.
			mPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d(TAG, "onPageFinished(" + url + ")");
			// Refreshed after every load so the back button follows the WebView's history.
			updateBackButton();
			super.onPageFinished(view, url);
			// Getting the javascript function and javascript object will enter the following parameters
			if (RESULT_PAGE_TITLE.equals(view.getTitle())) {
				String jsUrl = getJavaScriptURL(JS_INTERFACE_NAME,
						JS_METHOD_NAME,
						JS_PARAM
				);
				if (!jsUrl.isEmpty()) {
					view.loadUrl(jsUrl);
				}
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			Log.d(TAG, "onReceivedError("+error+")");
			super.onReceivedError(view, request, error);
		}
	}

	public class JavaScriptInterface {
		@JavascriptInterface
		public void getOAuthResult(String oauthToken) {
			Log.d(TAG, "getOAuthToken : " + oauthToken);
			// Bridge methods run on a WebView background thread, which is why mPageUrl is
			// volatile; a result arriving while a page of another origin is shown is dropped
			// without finishing the activity.
			if (!UriData.isSameOrigin(mPageUrl, getIntent().getStringExtra(INTENT_KEY_URL))) {
				Log.w(TAG, "Result from another site is ignored: " + mPageUrl);
				return;
			}
			try {
				mResultJson = new JSONObject(oauthToken);
				// A result with no errorType counts as success; any other errorType does not set
				// mAgreeResult, though the JSON is still kept for the callback.
				if (!mResultJson.has(JSON_KEY_ERROR_TYPE_PARAM)) {
					mResultJson.put(JSON_KEY_ERROR_TYPE_PARAM, "SUCCESS");
				}
				if (mResultJson.getString(JSON_KEY_ERROR_TYPE_PARAM).equalsIgnoreCase("SUCCESS")) {
					mAgreeResult = true;
					try {
						boolean pushAgree = false;
						boolean adNightPushEnable = false;
						// getBoolean throws when a key is missing or not a boolean; the fallback
						// then treats any case of "true" as true and anything else as false. A
						// missing key makes getString throw too, caught below, so the agreement
						// stands but no push settings are saved and no toast appears.
						try {
							pushAgree = mResultJson.getBoolean("adPushAgree");
							adNightPushEnable = mResultJson.getBoolean("adNightPushAgree");
						} catch (JSONException je){
							pushAgree = mResultJson.getString("adPushAgree").equalsIgnoreCase("true") ? true : false;
							adNightPushEnable = mResultJson.getString("adNightPushAgree").equalsIgnoreCase("true")? true : false;
						}

						PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_PUSH_KEY, pushAgree);
						PreferenceUtil.savePreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY, adNightPushEnable);
						HSPUtil.showToastMessage(HSPCore.getInstance().getGameActivity(),
								TermsOfUseView.getLastAlertMsg(pushAgree, adNightPushEnable), Toast.LENGTH_SHORT);
					} catch (Exception e) {
						Log.w(TAG, "Failed to get push settings : " + e.getMessage());
					}
				}
			} catch (JSONException e) {
				// Text that is not valid JSON ends here without setting the agreement, yet the
				// activity still finishes below.
				Log.w(TAG, "Exception : " + e.getMessage());
			}


			// The activity finishes for every result of its own server, which triggers onDestroy
			// and the callback.
			finish();
		}
	}
}
