// Stands in for Google Play Billing's AcknowledgePurchaseParams (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

/** The purchase token of the purchase to acknowledge. */
public final class AcknowledgePurchaseParams {
	final String purchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
		this.purchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String purchaseToken;

		private Builder() {
		}

		public Builder setPurchaseToken(String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}

		/**
		 * Builds with a null token; Play Billing throws IllegalArgumentException here.
		 */
		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(purchaseToken);
		}
	}
}
