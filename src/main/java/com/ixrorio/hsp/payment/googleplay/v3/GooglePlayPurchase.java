package com.ixrorio.hsp.payment.googleplay.v3;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.payment.googleplay.v3.model.Purchase;
import com.ixrorio.hsp.payment.googleplay.v3.model.SkuDetails;

import java.util.List;

/**
 * The callbacks of the Google Play queries that HSPPayment offers.
 */
public class GooglePlayPurchase {

	/**
	 * Only holds the callback interfaces and is never instantiated.
	 */
	private GooglePlayPurchase() {
	}

	/** Gets the products found, or null when the query failed. */
	public interface GoogleProductInfoCB {
		void onProductInfos(List<SkuDetails> productInfoList);
	}

	/** Gets the purchases found, or null when the query failed. */
	public interface GooglePurchaseCB {
		void onPurchaseInfos(List<Purchase> purchaseList);
	}

	/** Gets the result and the purchases not consumed yet. */
	public interface GoogleItemListOfNotConsumedCB {
		/**
		 * The interface leaves the list's element type open.
		 */
		void onResult(HSPResult result, List<?> purchaseList);
	}
}
