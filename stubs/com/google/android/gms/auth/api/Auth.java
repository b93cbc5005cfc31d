package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/**
 * Stand-in for Google Play services' Auth entry point (Google sign-in is a sign-in service, not
 * rebuilt here): the sign-in API to add to a GoogleApiClient, and the calls on it.
 */
public final class Auth {
	/** Names the sign-in API for GoogleApiClient.Builder.addApi. */
	public static final Object GOOGLE_SIGN_IN_API = "Auth.GOOGLE_SIGN_IN_API";

	public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

	private Auth() {
	}
}
