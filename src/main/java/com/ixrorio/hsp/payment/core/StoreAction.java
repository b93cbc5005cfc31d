package com.ixrorio.hsp.payment.core;

import android.app.Activity;

/**
 * A store's purchase implementation. StoreActionFactory creates it by class name with the public
 * no-argument constructor and keeps what getInstance returns.
 */
public abstract class StoreAction {

	/**
	 * Starts the store's purchase of the current payment header's product; the result reaches the
	 * purchase callback cached for the header.
	 *
	 * @return true once the purchase was started
	 */
	public abstract boolean purchase(Activity activity);

	/**
	 * The store action to keep for the process.
	 */
	public abstract StoreAction getInstance();

	/**
	 * Ends the store connection.
	 */
	public abstract boolean closePaymentService();
}
