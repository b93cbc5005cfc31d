package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's account: the one-time code that the game's server trades for the
 * signed-in account's tokens.
 */
public class GoogleSignInAccount {
	private final String serverAuthCode;

	public GoogleSignInAccount(String serverAuthCode) {
		this.serverAuthCode = serverAuthCode;
	}

	public String getServerAuthCode() {
		return serverAuthCode;
	}
}
