/*
 * Runs the add-item step for one Google Play purchase on the calling thread, blocking on the
 * server request. It reads the shared current PaymentHeader and the store action, records the
 * transaction as a retry row and sends a start log, then asks the server for the item. On failure
 * it reports through the purchase callback and closes the purchase view. On success it marks CL500
 * success, logs again, deletes the retry row and consumes the purchase, in that order.
 */
package com.ixrorio.hsp.payment.googlebl3.command;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googlebl3.GoogleBL3IAPView;
import com.ixrorio.hsp.payment.googlebl3.GoogleBL3Purchase;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Gives the item of the current purchase's Google Play purchase: the transaction is kept as a
 * retry target while the payment server checks the receipt and gives the item, and on success the
 * purchase is consumed (GoogleBL3Purchase.Consume answers the purchase). A refused item ends the
 * purchase with 528389 and leaves the purchase owned, so a later restore gives it.
 */
public class GoogleBL3AddItemCommand implements Runnable {

	private static final String TAG = "GoogleBL3AddItemCommand";

	private final Purchase purchaseData;

	public GoogleBL3AddItemCommand(Purchase purchaseData) {
		this.purchaseData = purchaseData;
	}

	@Override
	public void run() {
		Context context = ResourceUtil.getContext();
		// The store action must be a GoogleBL3Purchase; any other type makes this cast throw
		// ClassCastException.
		GoogleBL3Purchase storeAction = (GoogleBL3Purchase) PaymentService.getInstance().getStoreAction();
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		String receipt = storeAction.MakeReceiptString(purchaseData);
		String storeInfo = storeAction.GetAdditionalStoreInfoByPurchaseData(purchaseData);

		ClientStatusData clientData = new ClientStatusData(header);
		clientData.setData(storeInfo);
		clientData.setReceipt(receipt);
		clientData.setDetailMessage("addItem [start]");
		header.setCurrentTime(System.currentTimeMillis());
		// Stamps the shared header as a retry target with a success code before the row is
		// written; a failed server call leaves these values on it.
		header.setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
		header.setCode(ClientStatusCode.SUCCESS.getValue());
		// Written before the server call, so the transaction stays recorded if requestAddItem
		// fails or the process dies; only the success path below deletes it.
		PaymentDBManager.insertRetryTarget(context, clientData);
		storeAction.sendLogSync(clientData);

		HSPPaymentResult result = ServerRequestManager.requestAddItem(header, storeInfo, receipt);
		Log.d(TAG, "addItem result code : " + result.getCode() + ", status : " + result.getPaymentStatus() + ", message : " + result.getMessage());
		// Any nonzero code counts as refusal, whatever the payment status says.
		if (result.getCode() != 0) {
			PaymentUtil.runPurchaseCallback(clientData, header.getProductId(), ClientStatus.CL500_ADD_ITEM,
					ClientStatusCode.RESPONSE_FAIL, 528389,
					"addItem [failed] - code=" + result.getCode() + ", message=" + result.getMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
			GoogleBL3IAPView.closePurchaseView();
			return;
		}
		clientData.setDetailMessage("addItem [success]");
		PaymentUtil.updateClientStatus(context, clientData, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
		storeAction.sendLogSync(clientData);
		// Deleted before Consume, so an exception from consuming does not keep the row.
		PaymentDBManager.deleteRetryTarget(context, header.getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
		storeAction.Consume(purchaseData);
	}
}
