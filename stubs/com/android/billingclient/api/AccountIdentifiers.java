// Stands in for Google Play Billing's AccountIdentifiers (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

/** The obfuscated ids that the billing flow stored in a purchase. */
public final class AccountIdentifiers {
	private final String obfuscatedAccountId;
	private final String obfuscatedProfileId;

	AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
		this.obfuscatedAccountId = obfuscatedAccountId;
		this.obfuscatedProfileId = obfuscatedProfileId;
	}

	public String getObfuscatedAccountId() {
		return obfuscatedAccountId;
	}

	public String getObfuscatedProfileId() {
		return obfuscatedProfileId;
	}
}
