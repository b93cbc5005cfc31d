package com.ixrorio.hsp.payment.core.constant;

/**
 * The step a transaction reached on the client, as stored and reported by its value. RTRY marks a
 * transaction whose item must be added again.
 */
public enum ClientStatus {

	/**
	 * The numbers follow the order of the steps.
	 */
	CL200_PREPARE_PURCHASE("CL200"),
	CL300_REQUEST_PURCHASE("CL300"),
	CL400_PREPAY_PURCHASE("CL400"),
	CL500_ADD_ITEM("CL500"),
	CL510_REQUEST_CONSUME("CL510"),
	CL511_RESPONSE_CONSUME("CL511"),
	CL519_FAILED_CONSUME("CL519"),
	CL600_FINISH_PURCHASE("CL600"),
	RTRY_RETRY_TARGET("RTRY");

	private final String value;

	private ClientStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * The status of this value, or null for an unknown value.
	 */
	public static ClientStatus getClientStatus(String value) {
		// The comparison calls equals on the constant's value, so a null value returns null
		// instead of throwing.
		for (ClientStatus status : values()) {
			if (status.value.equals(value)) {
				return status;
			}
		}
		return null;
	}
}
