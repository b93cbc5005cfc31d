package com.ixrorio.hsp.payment.googlebl3.command;

import com.android.billingclient.api.Purchase;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

/**
 * A promotion code redeemed in Google Play makes a purchase without an order id, and so without a
 * transaction of this SDK: this opens one on the payment server for the redeem header, so that the
 * item can be given by it.
 */
public class GoogleBL3PromotionCommand {

	private static final String TAG = "GoogleBL3PromotionCommand";

	/**
	 * purchaseData must not be null, since its sku is logged.
	 */
	public void RestorePromotionItem(PaymentHeader paymentHeader, Purchase purchaseData) {
		// The header is prepared in place. The result only goes to the log, and nothing is
		// returned.
		HSPPaymentResult result = ServerRequestManager.prepareTx(paymentHeader);
		Log.d(TAG, "promotion " + purchaseData.getSku() + " prepared, code : " + result.getCode() + ", message : "
				+ result.getMessage() + ", header : " + paymentHeader);
	}
}
