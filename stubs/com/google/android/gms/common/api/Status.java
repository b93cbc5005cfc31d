package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (Google sign-in is a sign-in service, not rebuilt
 * here): the code and message of a finished call; 0 is success.
 */
public class Status {
	private final int statusCode;
	private final String statusMessage;

	public Status(int statusCode, String statusMessage) {
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}
}
