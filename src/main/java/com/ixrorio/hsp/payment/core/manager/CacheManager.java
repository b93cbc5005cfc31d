package com.ixrorio.hsp.payment.core.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The payment settings of this run, and the callbacks of the purchases in progress keyed by client
 * transaction number: key 2 holds the purchase's Activity and key 3 its HSPPayment.PurchaseCB.
 */
public class CacheManager {

	/**
	 * volatile, so a value set on one thread is seen by the others. Each value stands alone;
	 * nothing keeps them consistent with each other.
	 */
	private static volatile String storeId;
	private static volatile boolean gambling;
	private static volatile boolean useConfirmPopup;
	private static final Map<Long, Map<Integer, Object>> callbacks = new ConcurrentHashMap<Long, Map<Integer, Object>>();

	private CacheManager() {
	}

	public static void setStoreId(String value) {
		storeId = value;
	}

	public static String getStoreId() {
		return storeId;
	}

	public static void setGambling(boolean value) {
		gambling = value;
	}

	public static boolean isGambling() {
		return gambling;
	}

	public static void setUseConfirmPopup(boolean value) {
		useConfirmPopup = value;
	}

	public static void putCallback(long clientTxNo, Map<Integer, Object> callback) {
		// A second put under the same client transaction number replaces the first map.
		callbacks.put(clientTxNo, callback);
	}

	/**
	 * Null when no purchase of this client transaction number waits for its result.
	 */
	public static Map<Integer, Object> getCallback(long clientTxNo) {
		return callbacks.get(clientTxNo);
	}

	/**
	 * Returns the map it removed, or null. Of two callers racing to remove the same entry, only
	 * one gets the map.
	 */
	public static Map<Integer, Object> removeCallback(long clientTxNo) {
		return callbacks.remove(clientTxNo);
	}
}
