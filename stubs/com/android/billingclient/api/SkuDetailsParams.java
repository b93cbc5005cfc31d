// Stands in for Google Play Billing's SkuDetailsParams (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/** The product type and the product ids of a product query. */
public final class SkuDetailsParams {
	final String skuType;
	final List<String> skusList;

	private SkuDetailsParams(String skuType, List<String> skusList) {
		this.skuType = skuType;
		this.skusList = skusList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String skuType;
		private List<String> skusList = new ArrayList<String>();

		private Builder() {
		}

		public Builder setType(String skuType) {
			this.skuType = skuType;
			return this;
		}

		public Builder setSkusList(List<String> skusList) {
			this.skusList = new ArrayList<String>(skusList);
			return this;
		}

		public SkuDetailsParams build() {
			return new SkuDetailsParams(skuType, skusList);
		}
	}
}
