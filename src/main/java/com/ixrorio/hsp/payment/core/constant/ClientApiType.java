package com.ixrorio.hsp.payment.core.constant;

/**
 * What a transaction is for: a purchase, or redeeming a promotion code.
 */
public enum ClientApiType {
	/**
	 * Sent to the payment server by its name.
	 */
	PURCHASE, REDEEM
}
