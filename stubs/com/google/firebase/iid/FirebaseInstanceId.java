package com.google.firebase.iid;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (Firebase is a push service, not rebuilt here). The token it
 * gives this device is made from the app's package, which stands for the sender of its messages,
 * and an id made once for this device (this process), so it stays the same for the app.
 */
public class FirebaseInstanceId {
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	private final Context context;

	private FirebaseInstanceId(Context context) {
		this.context = context;
	}

	/** Throws IllegalStateException before FirebaseApp.initializeApp. */
	public static FirebaseInstanceId getInstance() {
		Context context = FirebaseApp.applicationContext();
		if (context == null) {
			throw new IllegalStateException("FirebaseApp is not initialized");
		}
		return new FirebaseInstanceId(context);
	}

	/**
	 * Never null; the real one may be, before fetching.
	 */
	public String getToken() {
		return "fcm:" + context.getPackageName() + ":" + DEVICE_ID;
	}
}
