package com.milevo.hsp.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayBillingStandin;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.SdkFixture;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.StoreActionFactory;
import com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase;
import com.ixrorio.hsp.ui.HSPUiActivity;
import com.ixrorio.hsp.xdr.hsp13.response.ItemInfo;
import com.ixrorio.hsp.xdr.hsp13.response.ProductInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlatformStandin;

/**
 * Payment through the Unity bridges HspPurchase and HspProductInfo, called as Unity calls them,
 * with Google Play Billing's stand-in as the store. A reply is read from the Unity stand-in's log as
 * [cbHandle, isSuccess, code, detail, values...].
 */
@RunWith(RobolectricTestRunner.class)
public class HspPurchaseTest {
	private Activity activity;
	private PlatformStandin standin;
	private HSPCore core;

	/**
	 * Static payment state would otherwise carry from one test into the next, so it is cleared
	 * before anything else.
	 */
	@Before
	public void setUp() throws Exception {
		startNewProcess();
		PlayBillingStandin.reset();
		activity = SdkFixture.startGame();
		HspUnity.setGameObjectName(UnityLog.GAME_OBJECT);
		standin = SdkFixture.startStandin(activity);
		core = SdkFixture.createSdk(activity);
	}

	@After
	public void tearDown() {
		standin.stop();
	}

	@Test
	public void paidPurchaseIsGivenConsumedAndDeliveredOnce() throws Exception {
		logInAndSellGems();
		// Makes the next billing flow pay, which is the only difference from the unpaid test.
		PlayBillingStandin.payNextFlow();
		HspPurchase.hspPurchaseCall(0, 1, "[\"gem100\"]");
		runPurchaseView();
		JSONArray bought = UnityLog.reply("onPurchase", 1);
		assertTrue(bought.getBoolean(1));
		assertEquals(0, bought.getInt(2));
		// Nothing left owned in Play means the SDK consumed the purchase.
		assertTrue(PlayBillingStandin.owned().isEmpty());
		// Get op 0 returns the receipt, whose "signedData" is itself JSON with the product id.
		JSONObject receipt = new JSONObject(HspPurchase.hspPurchaseGet(0, null));
		assertEquals("gem100", new JSONObject(receipt.getString("signedData")).getString("productId"));
		assertEquals(Arrays.asList("gem100"), standin.payment.given(core.getMemberNo()));
		assertFalse(standin.payment.logs().isEmpty());

		HspPurchase.hspPurchaseCall(6, 2, "[]");
		JSONArray box = UnityLog.reply("onItemDeliveryRequest", 2);
		// session, count, then per item its id, sequence, quantity, store and sender
		assertEquals(2, box.getInt(5));
		// Each item takes five slots: id, sequence, quantity, store and sender. So gem reads 6 to
		// 10, and badge starts at 11 with its quantity at 13.
		assertEquals("[\"gem\",100,\"GG\"," + core.getMemberNo() + ",\"badge\",1]",
				new JSONArray(Arrays.asList(box.get(6), box.get(8), box.get(9), box.get(10), box.get(11), box.get(13))).toString());
		// The finish call repeats the session, the count 2 and both items' sequence numbers.
		String finish = new JSONArray().put(box.getLong(4)).put(2).put(box.getLong(7)).put(box.getLong(12)).toString();
		assertEquals("true", HspPurchase.hspPurchaseGet(3, finish));
		assertTrue(standin.payment.deliveryBox(core.getMemberNo()).isEmpty());
		// Only one purchase reply reached handle 1, even after the main looper has run.
		assertEquals(1, replies("onPurchase", 1));
	}

	@Test
	public void unpaidPurchaseIsCanceledAndBeforeLoginRefused() throws Exception {
		HspPurchase.hspPurchaseCall(0, 1, "[\"gem100\"]");
		// Before login the purchase is refused at once with this code.
		assertEquals(524291, UnityLog.reply("onPurchase", 1).getInt(2));

		logInAndSellGems();
		// No `payNextFlow` this time, so the flow ends unpaid and comes back canceled.
		HspPurchase.hspPurchaseCall(0, 2, "[\"gem100\"]");
		runPurchaseView();
		JSONArray canceled = UnityLog.reply("onPurchase", 2);
		assertFalse(canceled.getBoolean(1));
		assertEquals(524296, canceled.getInt(2));
		assertEquals(1, replies("onPurchase", 2));
		assertTrue(standin.payment.given(core.getMemberNo()).isEmpty());
	}

	@Test
	public void productNotSoldInTheStoreIsRefusedBeforePlayBilling() throws Exception {
		logInAndSellGems();
		PlayBillingStandin.payNextFlow();
		HspPurchase.hspPurchaseCall(0, 1, "[\"gold\"]");
		// "gold" is not in store GG, so the request fails before Play and the primed paid flow
		// goes unused.
		assertEquals(528387, UnityLog.reply("onPurchase", 1).getInt(2));
		assertTrue(PlayBillingStandin.owned().isEmpty());
	}

	@Test
	public void catalogueGivesHspProductsPlayProductsAndAcknowledgedSubscriptions() throws Exception {
		logInAndSellGems();
		PlayBillingStandin.addSkuDetails("{\"productId\":\"vip\",\"type\":\"subs\",\"price\":\"$4.99\","
				+ "\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"title\":\"VIP\",\"description\":\"Monthly\"}");
		PlayBillingStandin.own(BillingClient.SkuType.SUBS, "vip", "", "", true);
		// Two "vip" subscriptions are owned, one acknowledged and one not; the subscription reply
		// lists only one.
		PlayBillingStandin.own(BillingClient.SkuType.SUBS, "vip", "", "", false);

		HspPurchase.hspPurchaseCall(3, 1, "[]");
		JSONArray products = UnityLog.reply("onProductInfosLoad", 1);
		assertEquals(1, products.getInt(4));
		HspProductInfo gems = new HspProductInfo(products.getInt(5));
		assertEquals("gem100", gems.getProductId());
		assertEquals(1.99, gems.getPrice(), 0);
		// The item types and lasting kinds come back as numbers: COIN and Single as 0, ITEM and
		// Forever as 1.
		assertEquals("[2,\"gem\",\"Gems\",0,0,\"Shiny\",\"For shops\",100,\"badge\",\"Badge\",1,1,\"Gold\",\"For profiles\",1]",
				gems.getItemInfos());

		HspPurchase.hspPurchaseCall(4, 2, "[2,\"gem100\",\"vip\"]");
		JSONArray play = UnityLog.reply("onGoogleProductInfosLoad", 2);
		// After the count, each product takes seven slots: id, type, price, title, description,
		// currency and price in micros as a string.
		assertEquals("[2,\"gem100\",\"inapp\",\"$1.99\",\"100 gems\",\"A bag\",\"USD\",\"1990000\","
				+ "\"vip\",\"subs\",\"$4.99\",\"VIP\",\"Monthly\",\"USD\",\"4990000\"]", tail(play, 4));

		HspPurchase.hspPurchaseCall(7, 3, "[]");
		JSONArray subscriptions = UnityLog.reply("onGoogleSubscriptionInfoLoad", 3);
		assertEquals(1, subscriptions.getInt(4));
		assertEquals("vip", subscriptions.getString(6));
		assertEquals("true", subscriptions.getString(11));

		// Once the game closes the payment service, Play refuses the queries and the reply lists none.
		assertEquals("true", HspPurchase.hspPurchaseGet(2, null));
		HspPurchase.hspPurchaseCall(4, 4, "[1,\"gem100\"]");
		assertEquals(0, UnityLog.reply("onGoogleProductInfosLoad", 4).getInt(4));
	}

	@Test
	public void gamblingAmountFollowsTheSwitchWhichOutlivesTheConfiguration() throws Exception {
		logInAndSellGems();
		standin.payment.setMonthlyLimit(500000);
		// Get op 4 reads the gambling switch, which starts off.
		assertEquals("false", HspPurchase.hspPurchaseGet(4, null));
		HspPurchase.hspPurchaseCall(8, 1, "[\"gem100\"]");
		JSONArray refused = UnityLog.reply("onAvailableAmountLoad", 1);
		// With the switch off, the amount query fails with this code and message, and -1 stands in
		// place of the amount.
		assertEquals("[false,4106,\"This is not gambling game.\",-1]", tail(refused, 1));

		// Call op 9 turns the switch on. Creating the SDK again afterwards checks that it survives
		// a new configuration.
		HspPurchase.hspPurchaseCall(9, 0, "[true]");
		SdkFixture.createSdk(activity);
		assertEquals("true", HspPurchase.hspPurchaseGet(4, null));
		HspPurchase.hspPurchaseCall(8, 2, "[\"gem100\"]");
		assertEquals(500000, UnityLog.reply("onAvailableAmountLoad", 2).getLong(4));
	}

	@Test
	public void purchaseOwnedButNotGivenIsGivenAndConsumedAfterTheNextLogin() throws Exception {
		logInAndSellGems();
		long me = core.getMemberNo();
		long txId = standin.payment.prepare(me, "gem100");
		// The Play purchase's profile id is the transaction number's decimal text in Base64, which
		// ties it to the prepared payment.
		String profileId = Base64.encodeToString(Long.toString(txId).getBytes(), Base64.NO_WRAP);
		PlayBillingStandin.own(BillingClient.SkuType.INAPP, "gem100", Long.toString(me), profileId, false);

		// A new process with a new SDK must find the owned purchase by itself after login.
		startNewProcess();
		assertTrue(SdkFixture.login(SdkFixture.createSdk(activity)).isSuccess());
		SdkFixture.waitFor(() -> PlayBillingStandin.owned().isEmpty());
		assertEquals(Arrays.asList("gem100"), standin.payment.given(me));
		// Delivering gem100 puts both of its items, gem and badge, in the box.
		assertEquals(2, standin.payment.deliveryBox(me).size());
	}

	/** The payment state a new process of the app starts with: no payment service or store action. */
	private static void startNewProcess() throws Exception {
		// Resets the static service and both store singletons, so the next SDK builds them again.
		PaymentService.unregisterPaymentService();
		clear(StoreActionFactory.class, "mStoreActionInstance");
		clear(GoogleBL3Purchase.class, "instance");
	}

	private static void clear(Class<?> type, String staticField) throws Exception {
		Field field = type.getDeclaredField(staticField);
		// The fields are static and may be private, so access is forced and null is set with no
		// instance.
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Logs in, and sells "gem100" (100 gems and a badge) in store GG and in Google Play. */
	private void logInAndSellGems() {
		assertTrue(SdkFixture.login(core).isSuccess());
		// Work the login posted to the main looper runs before the products are added.
		shadowOf(Looper.getMainLooper()).idle();
		ProductInfo gems = new ProductInfo();
		gems.productId = "gem100";
		gems.productName = "100 gems";
		gems.currency = "USD";
		gems.price = 1.99;
		gems.itemInfoList.add(item("gem", "Gems", "COIN", "Single", "Shiny", "For shops", 100));
		gems.itemInfoList.add(item("badge", "Badge", "ITEM", "Forever", "Gold", "For profiles", 1));
		standin.payment.addProduct("GG", "normal", gems);
		PlayBillingStandin.addSkuDetails("{\"productId\":\"gem100\",\"type\":\"inapp\",\"price\":\"$1.99\","
				+ "\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\",\"title\":\"100 gems\",\"description\":\"A bag\"}");
	}

	private static ItemInfo item(String id, String name, String type, String lasting, String description, String information,
			int quantity) {
		ItemInfo item = new ItemInfo();
		item.itemId = id;
		item.itemName = name;
		item.itemType = type;
		item.itemEverlastingType = lasting;
		item.itemDescription = description;
		item.itemInformation = information;
		item.itemQuantity = quantity;
		return item;
	}

	/** Runs the purchase view in the activity the SDK starts for it, as Android would. */
	private void runPurchaseView() {
		List<Intent> started = new ArrayList<Intent>();
		SdkFixture.waitFor(() -> {
			// Other started activities are read and skipped until the SDK's `HSPUiActivity`
			// appears.
			Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
			if (intent != null && HSPUiActivity.class.getName().equals(intent.getComponent().getClassName())) {
				started.add(intent);
			}
			return !started.isEmpty();
		});
		// Runs the first purchase activity found through the fixture, as Android would start it.
		SdkFixture.startSdkActivity(started.get(0));
	}

	/**
	 * Copies the reply from index `from` to the end, so long replies compare as one JSON string.
	 */
	private static String tail(JSONArray reply, int from) throws JSONException {
		JSONArray rest = new JSONArray();
		for (int i = from; i < reply.length(); i++) {
			rest.put(reply.get(i));
		}
		return rest.toString();
	}

	/** How many replies of the method reached the callback handle, after the UI thread's work. */
	private static int replies(String method, int cbHandle) {
		// Idling first lets replies posted to the main looper reach the log before counting.
		shadowOf(Looper.getMainLooper()).idle();
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			n += payload(item, method, cbHandle) != null ? 1 : 0;
		}
		return n;
	}

	private static JSONArray payload(ShadowLog.LogItem item, String method, int cbHandle) {
		// A log line is tab-separated into game object, method and JSON payload. The limit of 3
		// keeps any tabs inside the payload.
		String[] parts = item.msg.split("\t", 3);
		try {
			JSONArray payload = new JSONArray(parts[2]);
			return parts[0].equals(UnityLog.GAME_OBJECT) && parts[1].equals(method) && payload.getInt(0) == cbHandle ? payload : null;
		} catch (JSONException e) {
			// A payload that is not a JSON array fails the test rather than being skipped.
			throw new AssertionError(e);
		}
	}
}
