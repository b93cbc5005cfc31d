// Stands in for Google Play Billing's BillingFlowParams (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

/** What a billing flow buys, and the obfuscated account and profile ids it stores in the purchase. */
public final class BillingFlowParams {
	final SkuDetails skuDetails;
	final String obfuscatedAccountId;
	final String obfuscatedProfileId;

	private BillingFlowParams(Builder builder) {
		skuDetails = builder.skuDetails;
		obfuscatedAccountId = builder.obfuscatedAccountId;
		obfuscatedProfileId = builder.obfuscatedProfileId;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private SkuDetails skuDetails;
		private String obfuscatedAccountId;
		private String obfuscatedProfileId;

		private Builder() {
		}

		public Builder setSkuDetails(SkuDetails skuDetails) {
			this.skuDetails = skuDetails;
			return this;
		}

		public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
			this.obfuscatedAccountId = obfuscatedAccountId;
			return this;
		}

		public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
			this.obfuscatedProfileId = obfuscatedProfileId;
			return this;
		}

		public BillingFlowParams build() {
			return new BillingFlowParams(this);
		}
	}
}
