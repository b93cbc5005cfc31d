package com.ixrorio.hsp.payment.googleplay.v3.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase, read from the JSON the store signed, with that signature.
 */
public class Purchase {

	private final String orderId;
	private final String sku;
	private final long purchaseTime;
	private final int purchaseState;
	private final String developerPayload;
	private final String token;
	private final boolean autoRenewing;
	private final String signature;

	/**
	 * @param itemType the product type it was queried as, BillingClient.SkuType INAPP or SUBS; the
	 *            JSON says all that is read
	 */
	public Purchase(String itemType, String json, String signature) throws JSONException {
		// Only malformed JSON throws. A missing key gives "" for strings, 0 for numbers and false
		// for autoRenewing.
		JSONObject o = new JSONObject(json);
		this.orderId = o.optString("orderId");
		this.sku = o.optString("productId");
		this.purchaseTime = o.optLong("purchaseTime");
		this.purchaseState = o.optInt("purchaseState");
		this.developerPayload = o.optString("developerPayload");
		this.token = o.optString("purchaseToken");
		this.autoRenewing = o.optBoolean("autoRenewing");
		this.signature = signature;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	/**
	 * Returned as text, "true" or "false"; it is false when the JSON lacks the key.
	 */
	public String getAutoRenewing() {
		return String.valueOf(autoRenewing);
	}

	public String getSignature() {
		return signature;
	}
}
