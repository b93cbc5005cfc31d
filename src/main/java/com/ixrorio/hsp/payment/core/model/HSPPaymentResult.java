package com.ixrorio.hsp.payment.core.model;

/**
 * The payment server's answer: code 0 for success, a message, and the transaction's payment
 * status ("G" once its item was given).
 */
public class HSPPaymentResult {

	private final int code;
	private final String message;
	/**
	 * Null when the answer had no "paymentStatus", and always null for a failure that request
	 * built.
	 */
	private final String paymentStatus;

	/**
	 * All fields are final, so a result never changes.
	 */
	public HSPPaymentResult(int code, String message, String paymentStatus) {
		this.code = code;
		this.message = message;
		this.paymentStatus = paymentStatus;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}
}
