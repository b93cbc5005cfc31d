package com.ixrorio.hsp.itemdelivery;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.ui.UiThreadUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in member's delivery box on the item delivery server ("ITEM_DELIVERY" in the
 * launching answer's server map), where the payment server puts the items bought. The game
 * requests the box, gives the items to the player, and then finishes them by their sequences so
 * that they leave the box. Requests POST a JSON object to the address plus the operation and read
 * a JSON answer with "code" (0 for success) and "message".
 */
public class HSPItemDelivery {
	/** The code of an answer that carries none. */
	private static final int NETWORK_ERROR = 9998;

	private HSPItemDelivery() {
	}

	public interface RequestItemDeliveryCallback {
		/**
		 * Gets the delivery session and the items in the box, or the failure with no items.
		 */
		void onRequestItemDelivery(HSPResult result, long sessionId, List<HSPItemInfo> itemInfoList, String orderReferenceNo);
	}

	/**
	 * Requests the items in the box on a worker thread; the callback gets them on the UI thread.
	 */
	public static void requestItemDelivery(final RequestItemDeliveryCallback callback) {
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				JSONObject answer = ServerRequestManager.request("ITEM_DELIVERY", "request", member());
				// An answer with no code takes NETWORK_ERROR.
				int code = answer.optInt("code", NETWORK_ERROR);
				final HSPResult result = (code == 0) ? HSPResult.getSuccessResult("ITEMDELIVERY")
						: HSPResult.getResult("ITEMDELIVERY", code, answer.optString("message"));
				// 0 when the answer has no sessionId.
				final long sessionId = answer.optLong("sessionId");
				// Null, not an empty string, when the field is missing.
				final String orderReferenceNo = answer.optString("orderReferenceNo", null);
				// A failure gives a null list, and an empty box gives an empty list.
				final List<HSPItemInfo> items = (code == 0) ? new ArrayList<HSPItemInfo>() : null;
				JSONArray array = answer.optJSONArray("items");
				for (int i = 0; items != null && array != null && i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					// Missing numeric fields read as 0.
					items.add(new HSPItemInfo(item.optString("itemId"), item.optLong("itemSequence"), item.optInt("quantity"),
							item.optString("storeId"), item.optLong("sentMemberNo")));
				}
				// The callback runs on the UI thread for a failure too.
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onRequestItemDelivery(result, sessionId, items, orderReferenceNo);
					}
				});
			}
		});
	}

	/**
	 * Takes the items of these sequences out of the box of the delivery session, on the calling
	 * thread.
	 *
	 * @return true when the server finished them
	 */
	public static boolean finishItemDelivery(long sessionId, List<Long> itemSequences) {
		Map<String, Object> body = member();
		// The session and sequences are added to the member's body, so the server gets them in one
		// object.
		body.put("sessionId", sessionId);
		body.put("itemSequences", itemSequences);
		// Blocks on the network request. A missing or non-zero code gives false.
		return ServerRequestManager.request("ITEM_DELIVERY", "finish", body).optInt("code", NETWORK_ERROR) == 0;
	}

	/** The member and the login session that the server checks. */
	private static Map<String, Object> member() {
		Map<String, Object> body = new HashMap<String, Object>();
		// Read at each request, so the body follows the current login.
		body.put("gameNo", HSPCore.getInstance().getGameNo());
		body.put("memberNo", HSPCore.getInstance().getMemberNo());
		body.put("loginSessionId", HSPSilosService.getSessionId());
		return body;
	}
}
