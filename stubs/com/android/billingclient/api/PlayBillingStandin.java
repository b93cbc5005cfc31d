// Stands in for the Play store behind Google Play Billing (billing 3.0.x), which is not part of this
// build: the products it lists, the purchases a user owns and the billing flow.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The store's state, shared by every BillingClient of the process. It lists the products a test
 * registered and keeps the purchases owned. A billing flow ends with USER_CANCELED unless a test
 * called payNextFlow() before it; then it makes a PURCHASED purchase of the product, with the
 * flow's obfuscated ids. Consuming removes a purchase, acknowledging marks it. The clients answer
 * on the main thread, and only while connected.
 */
public final class PlayBillingStandin {
	private static final Map<String, SkuDetails> products = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
	private static boolean payNextFlow;
	private static int purchasesMade;
	private static String packageName = "";

	private static final class Owned {
		final String skuType;
		final Purchase purchase;

		Owned(String skuType, Purchase purchase) {
			this.skuType = skuType;
			this.purchase = purchase;
		}
	}

	private PlayBillingStandin() {
	}

	/** Forgets every product, purchase and the pending payment. */
	public static synchronized void reset() {
		products.clear();
		owned.clear();
		payNextFlow = false;
	}

	/** Lists a product: its store JSON, which names at least productId and type. */
	public static synchronized void addSkuDetails(String json) {
		try {
			SkuDetails details = new SkuDetails(json);
			products.put(details.type + "/" + details.sku, details);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** The user pays in the next billing flow. */
	public static synchronized void payNextFlow() {
		payNextFlow = true;
	}

	/** A purchase the user made earlier and still owns. */
	public static synchronized Purchase own(String skuType, String sku, String obfuscatedAccountId,
			String obfuscatedProfileId, boolean acknowledged) {
		return newPurchase(skuType, sku, obfuscatedAccountId, obfuscatedProfileId, acknowledged);
	}

	/** The purchases owned, in the order they were made. */
	public static synchronized List<Purchase> owned() {
		List<Purchase> list = new ArrayList<Purchase>();
		for (Owned o : owned.values()) {
			list.add(o.purchase);
		}
		return list;
	}

	private static Purchase newPurchase(String skuType, String sku, String accountId, String profileId,
			boolean acknowledged) {
		int n = ++purchasesMade;
		try {
			JSONObject json = new JSONObject().put("orderId", "GPA.0000-" + n).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", Purchase.PurchaseState.PURCHASED).put("developerPayload", "")
					.put("purchaseToken", "token-" + n).put("acknowledged", acknowledged)
					.put("autoRenewing", BillingClient.SkuType.SUBS.equals(skuType))
					.put("obfuscatedAccountId", accountId).put("obfuscatedProfileId", profileId);
			Purchase purchase = new Purchase(json.toString(), "signature-" + n);
			owned.put(purchase.getPurchaseToken(), new Owned(skuType, purchase));
			return purchase;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	private static BillingResult result(int responseCode) {
		return new BillingResult(responseCode, "");
	}

	/** A connection to the store. */
	static final class Client extends BillingClient {
		private final PurchasesUpdatedListener listener;
		private volatile boolean ready;

		Client(String appPackageName, PurchasesUpdatedListener listener) {
			synchronized (PlayBillingStandin.class) {
				packageName = appPackageName;
			}
			this.listener = listener;
		}

		@Override
		public boolean isReady() {
			return ready;
		}

		@Override
		public void startConnection(final BillingClientStateListener stateListener) {
			// Ready before onBillingSetupFinished runs, unlike Play Billing, which becomes ready
			// only once setup has finished.
			ready = true;
			post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
		}

		@Override
		public void endConnection() {
			ready = false;
		}

		@Override
		public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
			if (!ready) {
				post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null));
				return;
			}
			final List<SkuDetails> list = new ArrayList<SkuDetails>();
			synchronized (PlayBillingStandin.class) {
				for (String sku : params.skusList) {
					SkuDetails details = products.get(params.skuType + "/" + sku);
					if (details != null) {
						list.add(details);
					}
				}
			}
			post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), list));
		}

		@Override
		public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
			// The activity goes unused and no screen appears; the outcome reaches the purchases
			// listener by a post.
			if (!ready) {
				return result(BillingResponseCode.SERVICE_DISCONNECTED);
			}
			final List<Purchase> purchases;
			synchronized (PlayBillingStandin.class) {
				purchases = payNextFlow ? new ArrayList<Purchase>() : null;
				if (payNextFlow) {
					payNextFlow = false;
					purchases.add(newPurchase(params.skuDetails.type, params.skuDetails.sku, params.obfuscatedAccountId,
							params.obfuscatedProfileId, false));
				}
			}
			final int code = purchases != null ? BillingResponseCode.OK : BillingResponseCode.USER_CANCELED;
			post(() -> listener.onPurchasesUpdated(result(code), purchases));
			return result(BillingResponseCode.OK);
		}

		@Override
		public Purchase.PurchasesResult queryPurchases(String skuType) {
			List<Purchase> list = new ArrayList<Purchase>();
			if (!ready) {
				return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), list);
			}
			synchronized (PlayBillingStandin.class) {
				for (Owned o : owned.values()) {
					if (o.skuType.equals(skuType)) {
						list.add(o.purchase);
					}
				}
			}
			return new Purchase.PurchasesResult(result(BillingResponseCode.OK), list);
		}

		@Override
		public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
			final int code;
			synchronized (PlayBillingStandin.class) {
				code = !ready ? BillingResponseCode.SERVICE_DISCONNECTED
						: owned.remove(params.purchaseToken) != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
			}
			post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
		}

		@Override
		public void acknowledgePurchase(AcknowledgePurchaseParams params,
				final AcknowledgePurchaseResponseListener responseListener) {
			int code = ready ? BillingResponseCode.ITEM_NOT_OWNED : BillingResponseCode.SERVICE_DISCONNECTED;
			synchronized (PlayBillingStandin.class) {
				Owned o = owned.get(params.purchaseToken);
				if (ready && o != null) {
					try {
						JSONObject json = new JSONObject(o.purchase.getOriginalJson()).put("acknowledged", true);
						owned.put(params.purchaseToken,
								new Owned(o.skuType, new Purchase(json.toString(), o.purchase.getSignature())));
						code = BillingResponseCode.OK;
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			final int answer = code;
			post(() -> responseListener.onAcknowledgePurchaseResponse(result(answer)));
		}
	}
}
