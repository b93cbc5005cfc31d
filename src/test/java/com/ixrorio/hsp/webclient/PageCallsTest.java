package com.ixrorio.hsp.webclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.PlatformStandin;

@RunWith(RobolectricTestRunner.class)
public class PageCallsTest {
	/** Plays the gallery's content provider: a picture's name is its last path segment. */
	public static class Gallery extends ContentProvider {
		/**
		 * `onCreate` must return true, or Robolectric treats the provider as failed.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[]{uri.getLastPathSegment()});
			return cursor;
		}
		/**
		 * Every uri reports "image/png", whatever its extension or bytes.
		 */
		@Override public String getType(Uri uri) { return "image/png"; }
		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private PlatformStandin standin;
	/**
	 * The SDK activity showing the page; consent dialogs and started intents are read from its
	 * shadow.
	 */
	private HSPUiActivity ui;
	/**
	 * Found by its "webview" tag in the activity's decor view, so a change of tag breaks every
	 * test here.
	 */
	private WebView web;
	/**
	 * The client the SDK installed on the view, taken from the view's shadow so links can be fed
	 * in directly.
	 */
	private WebViewClient client;

	@Before
	public void setUp() {
		Activity game = SdkFixture.startGame();
		standin = SdkFixture.startStandin(game);
		SdkFixture.createSdk(game);
		// `putPage` returns the URL the web view is launched with through its "weburl" query
		// parameter.
		String page = standin.pages.putPage("event", "<html></html>");
		HSPUiLauncher.getInstance().launch(HSPUiFactory.getUiUri("webview?weburl=" + page));
		// The launcher starts the UI through the application context, so the intent is read from
		// the application's shadow, not the game activity's.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The captured intent is turned into a running `HSPUiActivity`, because Robolectric does
		// not start activities by itself.
		ui = SdkFixture.startSdkActivity(started).get();
		web = ui.getWindow().getDecorView().findViewWithTag("webview");
		client = shadowOf(web).getWebViewClient();
	}

	@After
	public void tearDown() {
		HSPUiLauncher.getInstance().closeAllView();
		shadowOf(Looper.getMainLooper()).idle();
		standin.stop();
	}

	/** The page hands the link to the SDK, which asks first; the test says OK. */
	private Intent clickAndConfirm(String url) {
		// True means the SDK took over the link. The consent dialog is only created once the main
		// looper runs the posted work.
		assertTrue(client.shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The second idle lets the OK button's work start the activity that is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ui).getNextStartedActivity();
	}

	/** The page asks for a gallery picture; the user picks the one at the provider's uri, with its bytes. */
	private String pickFromGallery(Uri picture, byte[] bytes) {
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		// Gives the content resolver the bytes to return when the SDK opens the picked uri.
		shadowOf(ui.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
		// Asks for a picture with "param=2" and names "onPicture" as the page's callback.
		assertTrue(client.shouldOverrideUrlLoading(web, "hsplsp://GetPicture?param=2&callback=onPicture"));
		// The SDK must have started a pick for a result, or the pick is null and the test fails.
		ShadowActivity.IntentForResult pick = shadowOf(ui).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the pick as the gallery would, with RESULT_OK and the picture's uri as data.
		shadowOf(ui).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK answers the page by loading a "javascript:" URL, so the last loaded URL is the
		// callback script. If no picture was sent, it stays the earlier one.
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * A real 4x4 ARGB bitmap compressed as PNG at quality 100, so decoding the bytes succeeds.
	 */
	private static byte[] png() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	@Test
	public void pageOpensGamesStoresBrowserAndGetsAPictureFromTheGallery() throws Exception {
		Intent otherGame = new Intent(Intent.ACTION_VIEW, Uri.parse("othergame://"));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.other.game";
		info.activityInfo.name = "Main";
		shadowOf(ui.getPackageManager()).addResolveInfoForIntent(otherGame, info);
		// The store URL is encoded so its "?" and "=" survive as one query value of the hsplsp
		// link.
		String store = Uri.encode("market://details?id=com.other.game");

		// An installed game is started through its own scheme. The next line's game has no
		// resolver, so the SDK falls back to StoreURL.
		assertEquals(Uri.parse("othergame://"), clickAndConfirm("hsplsp://OpenGame?URLScheme=othergame&StoreURL=" + store + "&gameNo=7").getData());
		assertEquals("market://details?id=com.other.game",
				clickAndConfirm("hsplsp://OpenGame?URLScheme=nogame&StoreURL=" + store + "&gameNo=8").getDataString());
		// `DownloadGame` goes to the store directly, with the same confirmation.
		assertEquals("market://details?id=com.other.game", clickAndConfirm("hsplsp://DownloadGame?StoreURL=" + store).getDataString());

		// `OpenBrowser` starts the browser with no confirm dialog, so the intent is read right
		// after the call.
		assertTrue(client.shouldOverrideUrlLoading(web, "hsplsp://OpenBrowser?url=" + Uri.encode("https://example.com/news?id=1")));
		Intent browser = shadowOf(ui).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/news?id=1", browser.getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "hsplsp://OpenBrowser?url=example.com"));
		assertEquals("http://example.com", shadowOf(ui).getNextStartedActivity().getDataString());

		// The gallery: the test answers the pick with a picture of its provider.
		String script = pickFromGallery(Uri.parse("content://gallery.test/images/beach.png"), png());
		// The source picture is a PNG, yet the page gets a JPEG data URL. The prefix, 58
		// characters long, also carries the file name from the provider.
		assertTrue(script, script.startsWith("javascript:onPicture('beach.png', 'data:image/jpeg;base64,"));
		// Longer than 80 means at least 23 characters of base64 data follow the 58-character
		// prefix.
		assertTrue(script.length() > 80);

		// An unknown hsplsp call and an ordinary web link both return false, so the web view
		// handles them itself.
		assertFalse(client.shouldOverrideUrlLoading(web, "hsplsp://NoSuchCall?x=1"));
		assertFalse(client.shouldOverrideUrlLoading(web, "https://example.com/next"));
	}

	@Test
	public void galleryPictureWithAnUpperCaseExtensionIsTakenAndOneThatDoesNotDecodeIsNot() {
		// The name keeps its upper case and is still accepted as a picture.
		String script = pickFromGallery(Uri.parse("content://gallery.test/images/BEACH.PNG"), png());
		assertTrue(script, script.startsWith("javascript:onPicture('BEACH.PNG', 'data:image/jpeg;base64,"));

		// A file that does not decode: the page gets no picture, and the SDK goes on.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// With invalid image data no longer allowed, Robolectric's decoder fails on these bytes.
		// The unchanged last URL shows that no new script was loaded.
		assertEquals(script, pickFromGallery(Uri.parse("content://gallery.test/images/notes.png"), "not a picture".getBytes()));
	}
}
