package com.ixrorio.hsp.payment.tstore;

/**
 * T store's store action is not part of this build, so StoreActionFactory cannot create one for
 * store "TS2" and there is never an instance to release.
 */
public final class TStorePurchase {

	private TStorePurchase() {
	}

	/**
	 * Has no effect whenever it is called.
	 */
	public static void releaseInstance() {
	}
}
