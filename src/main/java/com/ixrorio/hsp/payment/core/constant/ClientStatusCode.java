package com.ixrorio.hsp.payment.core.constant;

/**
 * How the step of a ClientStatus ended, as stored and reported by its value.
 */
public enum ClientStatusCode {

	/**
	 * This value goes into the header's code and the code INTEGER column.
	 */
	SUCCESS(0),
	LIBRARY_EXCEPTION(1),
	RESPONSE_FAIL(2),
	USER_CANCELED(3);

	private final int value;

	private ClientStatusCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
