// Stands in for Google Play Billing's BillingResult (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

/** A response code of BillingClient.BillingResponseCode and a message for developers. */
public final class BillingResult {
	private final int responseCode;
	private final String debugMessage;

	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}
}
