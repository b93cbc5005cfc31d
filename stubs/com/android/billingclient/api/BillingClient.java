// Stands in for Google Play Billing's client (com.android.billingclient:billing 3.0.x), which is not
// part of this build; only the members the SDK calls. PlayBillingStandin serves it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * The connection to the Play store's billing service. Results and updates arrive on the main
 * thread.
 */
public abstract class BillingClient {

	/** The response codes of BillingResult. */
	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	/** The kinds of products: one-time (consumable) products and subscriptions. */
	public static final class SkuType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";

		private SkuType() {
		}
	}

	public static final class Builder {
		private final Context context;
		private PurchasesUpdatedListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Only returns the builder in this stub; Play Billing's build() throws when this was never
		 * called.
		 */
		public Builder enablePendingPurchases() {
			return this;
		}

		public BillingClient build() {
			return new PlayBillingStandin.Client(context.getPackageName(), listener);
		}
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public abstract boolean isReady();

	public abstract void startConnection(BillingClientStateListener listener);

	public abstract void endConnection();

	public abstract void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener);

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);

	public abstract Purchase.PurchasesResult queryPurchases(String skuType);

	public abstract void consumeAsync(ConsumeParams params, ConsumeResponseListener listener);

	public abstract void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener);
}
