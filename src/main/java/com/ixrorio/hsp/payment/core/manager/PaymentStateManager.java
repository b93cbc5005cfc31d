package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

/**
 * The purchase in progress: its payment header, and the result its callback got (NONE until then).
 */
public class PaymentStateManager {

	private static final String TAG = "PaymentStateManager";

	public enum PurchaseResult {
		NONE, SUCCESS, FAIL, CANCEL
	}

	/**
	 * Only one purchase is tracked. Each new purchase replaces the header.
	 */
	private static volatile PaymentHeader currentPaymentHeader;
	private static volatile PurchaseResult purchaseResult = PurchaseResult.NONE;
	private static volatile boolean showingProgressDialog;

	private PaymentStateManager() {
	}

	public static PaymentHeader getCurrentPaymentHeader() {
		return currentPaymentHeader;
	}

	public static void setCurrentPaymentHeader(PaymentHeader header) {
		currentPaymentHeader = header;
	}

	public static PurchaseResult getPurchaseResult() {
		return purchaseResult;
	}

	/**
	 * PurchaseCommand resets this to NONE each time a purchase starts.
	 */
	public static void setPurchaseResult(PurchaseResult result) {
		purchaseResult = result;
	}

	public static void setShowingProgressDialog(boolean showing) {
		showingProgressDialog = showing;
	}

	/**
	 * The Google Play purchase runs no purchase timer, so there is none to cancel.
	 */
	public static void cancelTimer() {
		Log.d(TAG, "cancelTimer: no purchase timer is running");
	}
}
