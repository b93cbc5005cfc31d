package com.ixrorio.hsp.payment.core.manager;

import android.content.Context;

import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.util.Log;

/**
 * Finishes the transactions an earlier run left open.
 */
public class RestoreTransactionManager {

	private static final String TAG = "RestoreTransactionManager";

	private RestoreTransactionManager() {
	}

	/**
	 * Brings up the payment service, whose store action is created on the process's first call;
	 * a new store action restores what its store still holds once it is connected:
	 * GoogleBL3Purchase gives and consumes the purchases still owned in Google Play when its
	 * billing setup finishes.
	 */
	public static void restoreTransaction(Context context) {
		// The call is the work: getStoreAction makes the store action on the process's first call,
		// and that store action restores what its store still holds. Later calls change nothing.
		StoreAction storeAction = PaymentService.getInstance().getStoreAction();
		Log.d(TAG, "restoreTransaction by " + storeAction);
	}
}
