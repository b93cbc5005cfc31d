package com.google.android.gms.gcm;

/**
 * Stand-in for GCM's client (GCM is a push service, not rebuilt here): the scope of a token that
 * lets its sender send GCM messages.
 */
public class GoogleCloudMessaging {
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
