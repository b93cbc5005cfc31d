// Stands in for Google Play Billing's Purchase (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A purchase as the store signed it: its JSON (orderId, packageName, productId, purchaseTime,
 * purchaseState, developerPayload, purchaseToken, acknowledged, autoRenewing and the obfuscated
 * ids) and the signature over it.
 */
public final class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {
		}
	}

	/** The answer of queryPurchases: a response code and the purchases owned. */
	public static final class PurchasesResult {
		private final BillingResult billingResult;
		private final List<Purchase> purchasesList;

		PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
			this.billingResult = billingResult;
			this.purchasesList = purchasesList;
		}

		public int getResponseCode() {
			return billingResult.getResponseCode();
		}

		public List<Purchase> getPurchasesList() {
			return purchasesList;
		}
	}

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		this.json = new JSONObject(jsonPurchaseInfo);
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getPackageName() {
		return json.optString("packageName");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public int getPurchaseState() {
		// Gives the JSON's purchaseState as it stands; Play Billing maps the store's value onto
		// its PurchaseState constants.
		return json.optInt("purchaseState");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	public String getPurchaseToken() {
		return json.optString("purchaseToken");
	}

	public boolean isAcknowledged() {
		return json.optBoolean("acknowledged");
	}

	public AccountIdentifiers getAccountIdentifiers() {
		return new AccountIdentifiers(json.optString("obfuscatedAccountId"), json.optString("obfuscatedProfileId"));
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		return "Purchase. Json: " + originalJson;
	}
}
