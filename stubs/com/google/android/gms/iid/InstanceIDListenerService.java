package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for GCM's instance id listener (GCM is a push service, not rebuilt here): the push
 * service calls onTokenRefresh when the app's tokens must be fetched again.
 */
public abstract class InstanceIDListenerService extends Service {
	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
