// Stands in for Google Play Billing's SkuDetails (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product as the store lists it: its JSON with productId, type, price, title and the like. */
public final class SkuDetails {
	private final String originalJson;
	final String sku;
	final String type;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject json = new JSONObject(jsonSkuDetails);
		originalJson = jsonSkuDetails;
		sku = json.getString("productId");
		type = json.getString("type");
	}

	public String getOriginalJson() {
		return originalJson;
	}
}
