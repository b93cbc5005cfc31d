package com.ixrorio.hsp.payment.core.util;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the purchase steps share: recording a step, ending a purchase with its callback, the
 * progress dialog and JSON.
 */
public class PaymentUtil {

	private static final String TAG = "PaymentUtil";

	private PaymentUtil() {
	}

	/**
	 * Sets the step on the header and stores it in the client status table.
	 */
	public static void updateClientStatus(Context context, ClientStatusData clientData, ClientStatus status,
			ClientStatusCode code) {
		// Time, status and code go on the header before the row is written, so the stored row
		// holds this step.
		clientData.getHeader().setCurrentTime(System.currentTimeMillis());
		clientData.getHeader().setStatus(status.getValue());
		clientData.getHeader().setCode(code.getValue());
		PaymentDBManager.updateClientStatus(context, clientData);
	}

	/**
	 * Ends the purchase of the data's header: records and reports the final step, then gives the
	 * purchase callback cached for the header HSPResult("PAYMENTSERVICE", hspCode) with the user
	 * message, or the detail when there is none, on the UI thread. The callback is dropped from
	 * the cache and the purchase result set, so the purchase is answered only once.
	 */
	public static void runPurchaseCallback(final ClientStatusData clientData, String productId, ClientStatus status,
			ClientStatusCode code, final int hspCode, String detail, String userMessage, Exception e) {
		clientData.setDetailMessage(detail);
		// Recorded on the calling thread with ResourceUtil's context, before the callback is
		// looked up.
		updateClientStatus(ResourceUtil.getContext(), clientData, status, code);
		// The server log goes to a worker thread, so it may finish after the callback has run.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				ServerRequestManager.writeLog(clientData);
			}
		});
		if (hspCode == 0) {
			Log.i(TAG, "purchase of " + productId + " finished : " + detail);
			PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.SUCCESS);
		} else {
			Log.e(TAG, "purchase of " + productId + " failed (" + hspCode + ") : " + detail, e);
			// Only 524296 counts as a cancel. Every other non-zero code counts as a failure.
			PaymentStateManager.setPurchaseResult((hspCode == 524296) ? PaymentStateManager.PurchaseResult.CANCEL
					: PaymentStateManager.PurchaseResult.FAIL);
		}

		// The callback is removed rather than read, so a second end for the same clientTxNo finds
		// nothing and only logs.
		Map<Integer, Object> callbackMap = CacheManager.removeCallback(clientData.getHeader().getClientTxNo());
		if (callbackMap == null) {
			Log.w(TAG, "no purchase callback waits for " + clientData.getHeader());
			return;
		}
		// Keys 2 and 3 of the cached map hold the activity and the callback. Another type there
		// throws ClassCastException.
		final Activity activity = (Activity) callbackMap.get(2);
		final HSPPayment.PurchaseCB callback = (HSPPayment.PurchaseCB) callbackMap.get(3);
		// The user message wins over the detail.
		final HSPResult result = HSPResult.getResult("PAYMENTSERVICE", hspCode, (userMessage != null) ? userMessage : detail);
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With a null callback the purchase still ends and its result is set, but nobody
				// is told.
				if (callback != null) {
					callback.onPurchase(result, activity);
				}
			}
		});
	}

	/**
	 * Shows the message in a progress dialog over ResourceUtil's current activity: the game's, or
	 * the SDK's while the purchase view is open. DialogManager.closeProgressDialog closes it.
	 */
	public static void showProgressDialog(Activity activity, String message) {
		DialogManager.showProgressDialog(message);
		PaymentStateManager.setShowingProgressDialog(true);
	}

	public static String makeJSONString(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
