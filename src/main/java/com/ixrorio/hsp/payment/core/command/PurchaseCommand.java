package com.ixrorio.hsp.payment.core.command;

import android.app.Activity;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientApiType;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.PaymentConstant;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.CacheManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts a purchase off the UI thread: makes the payment header of the new transaction, caches the
 * activity and callback under its client transaction number, makes it the current purchase,
 * records it, and hands it to the store action.
 */
public class PurchaseCommand implements Runnable {

	private static final String TAG = "PurchaseCommand";

	private final Activity activity;
	private final String productId;
	private final long presentNo;
	private final String developerInformation;
	private final HSPPayment.PurchaseCB callback;

	/**
	 * @param presentNo the member who receives the product, 0 for the buyer
	 * @param developerInformation the game's own data, kept with the transaction's first step
	 */
	public PurchaseCommand(Activity activity, String productId, long presentNo, String developerInformation,
			HSPPayment.PurchaseCB callback) {
		this.activity = activity;
		this.productId = productId;
		this.presentNo = presentNo;
		this.developerInformation = developerInformation;
		this.callback = callback;
	}

	@Override
	public void run() {
		// This one time is the client transaction number, the request time and the current time.
		// The client transaction number is the key that finds the cached activity and callback.
		long now = System.currentTimeMillis();
		PaymentHeader header = new PaymentHeader();
		header.setClientTxNo(now);
		header.setEventNo(PaymentConstant.BI_EVENT_NO);
		header.setRequestTime(now);
		header.setCurrentTime(now);
		header.setMemberNo(HSPCore.getInstance().getMemberNo());
		header.setReceiverMemberNo(presentNo);
		header.setGameNo(HSPCore.getInstance().getGameNo());
		header.setStoreId(CacheManager.getStoreId());
		header.setProductId(productId);
		header.setStatus(ClientStatus.CL200_PREPARE_PURCHASE.getValue());
		header.setCode(ClientStatusCode.SUCCESS.getValue());
		// The requester is the fixed prefix followed by this device's id.
		header.setRequester(PaymentConstant.PREF_REQUESTER + HSPUtil.getUniqueDeviceID());
		header.setApiType(ClientApiType.PURCHASE);
		Log.d(TAG, "purchase : " + header);

		// Keys 2 and 3 are the ones CacheManager documents, and the store action reads them by
		// those numbers.
		Map<Integer, Object> callbackMap = new HashMap<Integer, Object>();
		callbackMap.put(2, activity);
		callbackMap.put(3, callback);
		CacheManager.putCallback(header.getClientTxNo(), callbackMap);
		// The header becomes current and the result is reset to NONE before the store action
		// starts. The store action then works on this purchase and sees no earlier purchase's
		// result.
		PaymentStateManager.setCurrentPaymentHeader(header);
		PaymentStateManager.setPurchaseResult(PaymentStateManager.PurchaseResult.NONE);

		ClientStatusData clientData = new ClientStatusData(header);
		clientData.setDetailMessage("purchase [prepare]");
		clientData.setData(developerInformation);
		// The prepare step is written to the database, with the developer information, before the
		// store is asked.
		PaymentDBManager.insertClientStatus(activity, clientData);

		PaymentService.getInstance().getStoreAction().purchase(activity);
	}
}
