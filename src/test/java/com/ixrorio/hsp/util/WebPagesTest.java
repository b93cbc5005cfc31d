package com.ixrorio.hsp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.ui.view.TermsOfUseView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * The javascript: URL the client must load into the result page: it passes the innerHTML of
	 * the element with id "result" to getOAuthResult on the GetJavaScriptInterface object.
	 */
	private static final String SCRIPT = "javascript:window.GetJavaScriptInterface.getOAuthResult(document.getElementById('result').innerHTML);";

	private Activity game;
	/**
	 * checked and result hold the last callback values; JUnit makes a new instance for each test,
	 * so every test starts with both null.
	 */
	private final AtomicReference<Boolean> checked = new AtomicReference<Boolean>();
	private final AtomicReference<JSONObject> result = new AtomicReference<JSONObject>();

	@Before
	public void setUp() {
		game = SdkFixture.startGame();
		SdkFixture.createSdk(game);
	}

	private void onCheckResult(boolean ok, JSONObject json) {
		checked.set(ok);
		result.set(json);
	}

	private static WebView webViewOf(Activity activity) {
		return activity.getWindow().getDecorView().findViewWithTag("webview");
	}

	/** Plays the browser: the result page is shown, its script asks for #result, and the page answers. */
	private static void showResultPage(Activity activity, String resultHtml) throws Exception {
		WebView web = webViewOf(activity);
		// The result page is a separate WebView whose title is fixed to "Login Result"; the client
		// receives it in onPageFinished and must load SCRIPT into it.
		WebView resultPage = new WebView(activity) {
			@Override
			public String getTitle() {
				return "Login Result";
			}
		};
		shadowOf(web).getWebViewClient().onPageFinished(resultPage, "https://pages.test/result");
		assertEquals(SCRIPT, shadowOf(resultPage).getLastLoadedUrl());
		// The interface object was registered on the start page's WebView and is called by
		// reflection with the given HTML, as the page's script would call it.
		Object page = shadowOf(web).getJavascriptInterface("GetJavaScriptInterface");
		page.getClass().getMethod("getOAuthResult", String.class).invoke(page, resultHtml);
	}

	@Test
	public void termsPageReportsTheAgreementAndSavesTheAdPushChoice() throws Exception {
		// The callback is set statically before the activity starts, since the Intent carries only
		// the URL and the back-button flag.
		TermsOfUseWebviewActivity.setCallback(this::onCheckResult);
		Intent start = new Intent(game, TermsOfUseWebviewActivity.class)
				.putExtra(TermsOfUseWebviewActivity.INTENT_KEY_URL, "https://pages.test/terms")
				.putExtra(TermsOfUseWebviewActivity.INTENT_KEY_USING_BACK_BUTTON, true);
		ActivityController<TermsOfUseWebviewActivity> terms = Robolectric.buildActivity(TermsOfUseWebviewActivity.class, start).setup();
		assertEquals("https://pages.test/terms", shadowOf(webViewOf(terms.get())).getLastLoadedUrl());

		// adPushAgree is a JSON boolean and adNightPushAgree the string "false"; the asserts below
		// expect them saved as true and false.
		showResultPage(terms.get(), "{\"adPushAgree\":true,\"adNightPushAgree\":\"false\"}");
		assertTrue(terms.get().isFinishing());
		terms.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// Checked after destroy and idle: the callback reports true, and its result has errorType
		// SUCCESS, a key the page's JSON did not hold.
		assertTrue(checked.get());
		assertEquals("SUCCESS", result.get().getString("errorType"));
		assertTrue(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
		assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY));
		// The toast must be the message TermsOfUseView gives for ad push on and night push off.
		assertEquals(TermsOfUseView.getLastAlertMsg(true, false), ShadowToast.getTextOfLatestToast());

		// hsp://closeView closes the page without an agreement.
		TermsOfUseWebviewActivity.setCallback(this::onCheckResult);
		ActivityController<TermsOfUseWebviewActivity> again = Robolectric.buildActivity(TermsOfUseWebviewActivity.class, start).setup();
		shadowOf(webViewOf(again.get())).getWebViewClient().shouldOverrideUrlLoading(webViewOf(again.get()), "hsp://closeView");
		assertTrue(again.get().isFinishing());
		again.pause().stop().destroy();
		// assertFalse fails on a null Boolean, so this also shows that the callback ran on close,
		// reporting false.
		assertFalse(checked.get());
	}

	@Test
	public void certificationPageReportsItsResultAndOpensAppsAndStores() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", "https://pages.test/certify");
		params.put("usingBackButton", "true");
		HSPUserCertificationWebviewActivity.show(game, params, this::onCheckResult);
		// The looper is idled before the started activity is read back from the game activity; it
		// was started for a result with request code 9800.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(9800, started.requestCode);
		ActivityController<HSPUserCertificationWebviewActivity> page = Robolectric.buildActivity(HSPUserCertificationWebviewActivity.class, started.intent).setup();
		WebView web = webViewOf(page.get());
		assertEquals("https://pages.test/certify", shadowOf(web).getLastLoadedUrl());

		// intent: links start the installed app, or open the store page of a missing one; market: links open the store.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.card.app";
		info.activityInfo.name = "Main";
		Context app = RuntimeEnvironment.getApplication();
		// Registering a launcher activity for com.card.app makes it look installed; com.bank.app
		// has none, so it looks missing.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.card.app"), info);
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay?order=1#Intent;scheme=cardapp;package=com.card.app;end"));
		Intent card = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("cardapp://pay?order=1", card.getDataString());
		assertEquals("com.card.app", card.getPackage());
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://pay#Intent;scheme=bankapp;package=com.bank.app;end"));
		assertEquals("market://details?id=com.bank.app", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.other.app"));
		// The market: link is started unchanged and is recorded on the game activity rather than
		// on the application.
		assertEquals("market://details?id=com.other.app", shadowOf(game).getNextStartedActivity().getDataString());

		// The certification result is passed on whole, so ci comes back as "abc".
		showResultPage(page.get(), "{\"errorType\":\"SUCCESS\",\"ci\":\"abc\"}");
		assertTrue(page.get().isFinishing());
		page.pause().stop().destroy();
		assertTrue(checked.get());
		assertEquals("abc", result.get().getString("ci"));

		// hsp://closeView closes the page.
		HSPUserCertificationWebviewActivity.show(game, params, this::onCheckResult);
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<HSPUserCertificationWebviewActivity> again = Robolectric.buildActivity(
				HSPUserCertificationWebviewActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
		assertTrue(shadowOf(webViewOf(again.get())).getWebViewClient().shouldOverrideUrlLoading(webViewOf(again.get()), "hsp://closeView"));
		assertTrue(again.get().isFinishing());
		again.pause().stop().destroy();
	}

	@Test
	public void resultsReportedByAnotherSitesPageAreIgnored() throws Exception {
		TermsOfUseWebviewActivity.setCallback(this::onCheckResult);
		Intent start = new Intent(game, TermsOfUseWebviewActivity.class)
				.putExtra(TermsOfUseWebviewActivity.INTENT_KEY_URL, "https://pages.test/terms");
		ActivityController<TermsOfUseWebviewActivity> terms = Robolectric.buildActivity(TermsOfUseWebviewActivity.class, start).setup();
		// The page now counts as another site's, so the result below must be ignored, with no
		// finish and no saved ad push choice.
		shadowOf(webViewOf(terms.get())).getWebViewClient().onPageStarted(webViewOf(terms.get()), "https://other.test/page", null);
		showResultPage(terms.get(), "{\"adPushAgree\":true,\"adNightPushAgree\":true}");
		assertFalse(terms.get().isFinishing());
		// AD_PUSH_KEY stays false even though the ignored JSON set adPushAgree to true.
		assertFalse(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY));
		terms.pause().stop().destroy();
		// As in the terms test, a non-null false means that the callback ran on close without a
		// result.
		assertFalse(checked.get());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("url", "https://pages.test/certify");
		HSPUserCertificationWebviewActivity.show(game, params, this::onCheckResult);
		shadowOf(Looper.getMainLooper()).idle();
		ActivityController<HSPUserCertificationWebviewActivity> page = Robolectric.buildActivity(
				HSPUserCertificationWebviewActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup();
		shadowOf(webViewOf(page.get())).getWebViewClient().onPageStarted(webViewOf(page.get()), "https://other.test/page", null);
		// Even errorType SUCCESS from another site's page must leave the activity open.
		showResultPage(page.get(), "{\"errorType\":\"SUCCESS\"}");
		assertFalse(page.get().isFinishing());
		page.pause().stop().destroy();
		assertFalse(checked.get());
	}
}
