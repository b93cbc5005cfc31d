package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in's options: the game server's client id that the server auth code is
 * asked for.
 */
public class GoogleSignInOptions {
	public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

	private final String serverClientId;

	private GoogleSignInOptions(String serverClientId) {
		this.serverClientId = serverClientId;
	}

	public String getServerClientId() {
		return serverClientId;
	}

	public static final class Builder {
		private String serverClientId;

		public Builder(GoogleSignInOptions options) {
			serverClientId = options.serverClientId;
		}

		public Builder requestServerAuthCode(String serverClientId) {
			this.serverClientId = serverClientId;
			return this;
		}

		public GoogleSignInOptions build() {
			return new GoogleSignInOptions(serverClientId);
		}
	}
}
