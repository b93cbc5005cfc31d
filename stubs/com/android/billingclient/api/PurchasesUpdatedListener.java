// Stands in for Google Play Billing's PurchasesUpdatedListener (billing 3.0.x); see BillingClient.
package com.android.billingclient.api;

import java.util.List;

/** Gets the result of a billing flow: the purchases made, or null when there are none. */
public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
