package com.ixrorio.hsp.payment.googlebl3.command;

import android.app.Activity;

import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.constant.PaymentConstant;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.payment.googlebl3.GoogleBL3IAPView;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Opens the current purchase's transaction on the payment server, which gives the header its
 * transaction id and product type, then launches the purchase view (GoogleBL3IAPView) that runs
 * the Google Play billing flow. A refused transaction ends the purchase with 528387.
 */
public class GoogleBL3PrepareCommand implements Runnable {

	private static final String TAG = "GoogleBL3PrepareCommand";

	private final Activity activity;
	private final String appId;

	/**
	 * @param appId the view's "appId" parameter
	 */
	public GoogleBL3PrepareCommand(Activity activity, String appId) {
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void run() {
		// prepareTx gives this header its transaction id and product type.
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();
		ClientStatusData clientData = new ClientStatusData(header);
		HSPPaymentResult result = ServerRequestManager.prepareTx(header);
		// On a non-zero code the purchase ends with 528387, the view closes and nothing is
		// launched.
		if (result.getCode() != 0) {
			PaymentUtil.runPurchaseCallback(clientData, header.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE,
					ClientStatusCode.RESPONSE_FAIL, 528387,
					"prepare [failed] - code=" + result.getCode() + ", message=" + result.getMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.exception"), null);
			GoogleBL3IAPView.closePurchaseView();
			return;
		}
		Log.d(TAG, "prepare [success] : " + header);
		clientData.setDetailMessage("prepare [success]");
		// Only time and code are set, and the status is left as it is.
		header.setCurrentTime(System.currentTimeMillis());
		header.setCode(ClientStatusCode.SUCCESS.getValue());
		// The row was stored before the server gave the transaction id, so it is found by the client's number.
		PaymentDBManager.updateClientStatusByClientTxNo(activity, clientData);
		// Sent on this thread, unlike runPurchaseCallback, which posts the log to the pool.
		ServerRequestManager.writeLog(clientData);

		// The view is launched only after the row and the log hold the prepared state.
		HSPUiUri uri = HSPUiFactory.getUiUri(PaymentConstant.PAYMENT_GOOGLE_BL3_VIEW_ACTION_NAME);
		uri.setParameter("appId", appId);
		HSPUiLauncher.getInstance().launch(uri);
	}
}
