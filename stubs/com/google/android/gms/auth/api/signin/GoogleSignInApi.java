package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's API (Auth.GoogleSignInApi). Its sign-in screen is the intent of
 * getSignInIntent, whose result a test gives as Google's screen would, with signedIn or failed.
 * It keeps the account that signed in; signOut clears it, and revokeAccess also records the
 * account as revoked.
 */
public class GoogleSignInApi {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
	public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
	private static final String EXTRA_EMAIL = "email";
	private static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
	private static final String EXTRA_STATUS_CODE = "statusCode";
	private static final String EXTRA_STATUS_MESSAGE = "statusMessage";

	private static String signedInAccount;
	private static final java.util.Set<String> revokedAccounts = new java.util.HashSet<String>();

	/** The sign-in screen's result for an account that signed in and the server auth code it got. */
	public static Intent signedIn(String email, String serverAuthCode) {
		return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_SERVER_AUTH_CODE, serverAuthCode);
	}

	/** The sign-in screen's result when it ended without an account, e.g. SIGN_IN_CANCELLED. */
	public static Intent failed(int statusCode, String statusMessage) {
		return new Intent().putExtra(EXTRA_STATUS_CODE, statusCode).putExtra(EXTRA_STATUS_MESSAGE, statusMessage);
	}

	public static synchronized String getSignedInAccount() {
		return signedInAccount;
	}

	public static synchronized boolean isRevoked(String email) {
		return revokedAccounts.contains(email);
	}

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, client.getSignInOptions().getServerClientId());
	}

	/** A screen left without a result (no data) counts as cancelled. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data != null && data.hasExtra(EXTRA_EMAIL)) {
			synchronized (GoogleSignInApi.class) {
				signedInAccount = data.getStringExtra(EXTRA_EMAIL);
			}
			GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_SERVER_AUTH_CODE));
			return new GoogleSignInResult(account, new Status(0, null));
		}
		if (data == null) {
			return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "cancelled"));
		}
		return new GoogleSignInResult(null, new Status(data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED), data.getStringExtra(EXTRA_STATUS_MESSAGE)));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		synchronized (GoogleSignInApi.class) {
			signedInAccount = null;
		}
		return new PendingResult<Status>(new Status(0, null));
	}

	public PendingResult<Status> revokeAccess(GoogleApiClient client) {
		synchronized (GoogleSignInApi.class) {
			if (signedInAccount != null) {
				revokedAccounts.add(signedInAccount);
			}
			signedInAccount = null;
		}
		return new PendingResult<Status>(new Status(0, null));
	}
}
