/*
 * Parses one product's JSON in the constructor into final string fields that the getters return
 * unchanged; the type comes from the caller, not from the JSON.
 */
package com.ixrorio.hsp.payment.googleplay.v3.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play product, read from the JSON the store gives for it.
 */
public class SkuDetails {

	private final String itemType;
	private final String sku;
	private final String price;
	private final String priceAmountMicro;
	private final String currencyCode;
	private final String title;
	private final String description;

	/**
	 * @param itemType the product type it was queried as, BillingClient.SkuType INAPP or SUBS
	 */
	public SkuDetails(String itemType, String json) throws JSONException {
		// Only malformed JSON throws; through optString, a missing key leaves its field empty
		// instead.
		JSONObject o = new JSONObject(json);
		this.itemType = itemType;
		this.sku = o.optString("productId");
		this.price = o.optString("price");
		// Kept as the JSON's text, not a number; at one million micros per currency unit, 1990000
		// stands for a price of 1.99.
		this.priceAmountMicro = o.optString("price_amount_micros");
		this.currencyCode = o.optString("price_currency_code");
		this.title = o.optString("title");
		this.description = o.optString("description");
	}

	public String getSku() {
		return sku;
	}

	public String getType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getPriceAmountMicro() {
		return priceAmountMicro;
	}

	@Override
	public String toString() {
		// Leaves out the description, currency and micros.
		return "SkuDetails[" + itemType + " " + sku + " " + price + " " + title + "]";
	}
}
