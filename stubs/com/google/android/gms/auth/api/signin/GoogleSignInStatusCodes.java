package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's status codes: the one its callers compare with.
 */
public final class GoogleSignInStatusCodes {
	public static final int SIGN_IN_CANCELLED = 12501;

	private GoogleSignInStatusCodes() {
	}
}
