package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for GCM's instance id (GCM is a push service, not rebuilt here). The token it gives
 * this device is made from the sender id, the scope and an id made once for this device (this
 * process), so it stays the same for a sender.
 */
public class InstanceID {
	private static final String DEVICE_ID = UUID.randomUUID().toString();
	private static final InstanceID INSTANCE = new InstanceID();

	private InstanceID() {
	}

	public static InstanceID getInstance(Context context) {
		return INSTANCE;
	}

	/** Throws IOException for an empty sender id, which names no sender. */
	public String getToken(String authorizedEntity, String scope) throws IOException {
		if (authorizedEntity == null || authorizedEntity.length() == 0) {
			throw new IOException("INVALID_SENDER");
		}
		return scope + ":" + authorizedEntity + ":" + DEVICE_ID;
	}
}
