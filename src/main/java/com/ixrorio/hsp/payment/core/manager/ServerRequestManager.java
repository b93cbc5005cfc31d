package com.ixrorio.hsp.payment.core.manager;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.HSPPayment;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.server.HttpManager;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Requests to the payment server, whose address is "PAYMENT" in the launching answer's server map.
 * Each request POSTs a JSON object to the address plus the operation and reads a JSON answer with
 * "code" (0 for success) and "message". The synchronous requests run on the calling thread, so
 * they are made off the UI thread.
 */
public class ServerRequestManager {

	private static final String TAG = "ServerRequestManager";

	/** The code of a request that got no answer, as HttpManager reports it. */
	private static final int NETWORK_ERROR = 9998;

	private ServerRequestManager() {
	}

	/**
	 * Opens the header's transaction on the server, which gives it its transaction id and the
	 * product's type; on success both are set on the header.
	 */
	public static HSPPaymentResult prepareTx(PaymentHeader header) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("header", toMap(header));
		JSONObject answer = request("PAYMENT", "prepare", body);
		HSPPaymentResult result = toResult(answer);
		// Only a successful answer changes the header. On failure it keeps its earlier txId and
		// product type.
		if (result.getCode() == 0) {
			// optLong gives 0 and optString gives "" when the answer lacks the key.
			header.setTxId(answer.optLong("txId"));
			header.setProductType(answer.optString("productType"));
		}
		return result;
	}

	/**
	 * The server's state of the header's transaction; its payment status is "G" once the item was
	 * given.
	 */
	public static HSPPaymentResult checkTx(PaymentHeader header) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("header", toMap(header));
		return toResult(request("PAYMENT", "checkTx", body));
	}

	/**
	 * Asks the server to give the item of the header's transaction for the store's receipt; the
	 * server checks the receipt.
	 */
	public static HSPPaymentResult requestAddItem(PaymentHeader header, String storeInfo, String receipt) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("header", toMap(header));
		body.put("storeInfo", storeInfo);
		body.put("receipt", receipt);
		return toResult(request("PAYMENT", "addItem", body));
	}

	/**
	 * Reports the step of a transaction; the answer is not used.
	 */
	public static void writeLog(ClientStatusData data) {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("header", toMap(data.getHeader()));
		body.put("detail", data.getDetailMessage());
		body.put("data", data.getData());
		body.put("receipt", data.getReceipt());
		body.put("reserved", data.getReserved());
		body.put("retry", data.getRetry());
		// request never throws and never returns null, so a failed log is only logged there.
		request("PAYMENT", "writeLog", body);
	}

	/**
	 * Requests the amount the member may still pay for the product, on a worker thread; the
	 * callback gets it, or -1 with the failure, on the UI thread.
	 */
	public static void requestAvailableAmount(final int gameNo, final long memberNo, final String productId,
			final HSPPayment.RequestAvailableAmountCB callback) {
		// request blocks until the server answers, so it runs on a pool thread.
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> body = new HashMap<String, Object>();
				body.put("gameNo", gameNo);
				body.put("memberNo", memberNo);
				body.put("productId", productId);
				JSONObject answer = request("PAYMENT", "availableAmount", body);
				final HSPPaymentResult result = toResult(answer);
				// request never returns null, so reading the amount is safe. Any failure gives -1.
				final long amount = (result.getCode() == 0) ? answer.optLong("amount") : -1;
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The failure's code goes through unchanged; an HTTP 503 reaches the
						// callback as code 503.
						callback.onReceieveResult(amount, (result.getCode() == 0) ? HSPResult.getSuccessResult("PAYMENTSERVICE")
								: HSPResult.getResult("PAYMENTSERVICE", result.getCode(), result.getMessage()));
					}
				});
			}
		});
	}

	private static Map<String, Object> toMap(PaymentHeader header) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("eventNo", header.getEventNo());
		map.put("txId", header.getTxId());
		map.put("clientTxNo", header.getClientTxNo());
		map.put("requestTime", header.getRequestTime());
		map.put("currentTime", header.getCurrentTime());
		map.put("memberNo", header.getMemberNo());
		map.put("receiverMemberNo", header.getReceiverMemberNo());
		map.put("gameNo", header.getGameNo());
		map.put("productId", header.getProductId());
		map.put("productType", header.getProductType());
		map.put("storeId", header.getStoreId());
		map.put("status", header.getStatus());
		map.put("code", header.getCode());
		map.put("requester", header.getRequester());
		// The name, "PURCHASE" or "REDEEM", or "null" when no type is set.
		map.put("apiType", String.valueOf(header.getApiType()));
		map.put("phoneOperator", header.getPhoneOperator());
		return map;
	}

	private static HSPPaymentResult toResult(JSONObject answer) {
		// An answer without "code" counts as NETWORK_ERROR, so it never passes as a success.
		// paymentStatus is null when the answer lacks it.
		return new HSPPaymentResult(answer.optInt("code", NETWORK_ERROR), answer.optString("message"),
				answer.optString("paymentStatus", null));
	}

	/**
	 * The answer of the server of the launching answer's server map, or one with the HTTP status or
	 * NETWORK_ERROR as its code when there is none.
	 */
	public static JSONObject request(String server, String operation, Map<String, Object> body) {
		// Stays NETWORK_ERROR when any step throws, including a body that is not JSON.
		int code = NETWORK_ERROR;
		String message;
		try {
			String url = LncInfoManager.getServerInfoMap().get(server) + "/" + operation;
			// The header's map becomes a nested JSON object. The body is sent as UTF-8.
			byte[] json = new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8);
			HttpUtil.HttpResult result = HttpManager.requestSync(url, json, HttpUtil.ResponseType.STRING);
			// Any 2xx status counts as an answer; 204 / 100 is 2.
			if (result.getStatusCode() / 100 == 2) {
				return new JSONObject((String) result.getContent());
			}
			// The HTTP status becomes the code, so 503 gives code 503 with the message "HTTP 503".
			code = result.getStatusCode();
			message = "HTTP " + code;
		} catch (Exception e) {
			message = e.toString();
		}
		Log.w(TAG, operation + " failed : " + message);
		Map<String, Object> failure = new HashMap<String, Object>();
		failure.put("code", code);
		failure.put("message", message);
		// The failure has the same shape as an answer, so toResult reads both alike.
		return new JSONObject(failure);
	}
}
