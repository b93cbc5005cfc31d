package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for Firebase's app object (Firebase is a push service, not rebuilt here): it keeps the
 * application that FirebaseInstanceId gives tokens to.
 */
public class FirebaseApp {
	private static FirebaseApp sDefault;

	final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp initializeApp(Context context) {
		if (sDefault == null) {
			sDefault = new FirebaseApp(context.getApplicationContext());
		}
		return sDefault;
	}

	/** The application's context, once initializeApp ran; null before. */
	public static synchronized Context applicationContext() {
		return sDefault != null ? sDefault.context : null;
	}
}
