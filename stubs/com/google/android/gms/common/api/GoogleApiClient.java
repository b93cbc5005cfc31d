/*
 * Imitates the sign-in client: connect posts its outcome to the main thread, based on the
 * availability the stub GoogleApiAvailability reports.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

/**
 * Stand-in for Google Play services' GoogleApiClient (the sign-in client). connect() succeeds
 * when Play services is available (GoogleApiAvailability) and fails with its code otherwise; the
 * outcome reaches the callbacks on the main thread. An auto-managed client connects when its
 * activity starts and disconnects when it stops.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final OnConnectionFailedListener failedListener;
	private final GoogleSignInOptions signInOptions;
	private boolean connecting;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		connectionCallbacks = builder.connectionCallbacks;
		failedListener = builder.failedListener;
		signInOptions = builder.signInOptions;
	}

	/** The sign-in options the client was built with. */
	public GoogleSignInOptions getSignInOptions() {
		return signInOptions;
	}

	public void connect() {
		if (connecting || connected) {
			return;
		}
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
				if (available != ConnectionResult.SUCCESS) {
					failedListener.onConnectionFailed(new ConnectionResult(available));
					return;
				}
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public static final class Builder {
		private final Context context;
		private FragmentActivity autoManageActivity;
		private OnConnectionFailedListener failedListener;
		private ConnectionCallbacks connectionCallbacks;
		private GoogleSignInOptions signInOptions;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
			autoManageActivity = activity;
			failedListener = listener;
			return this;
		}

		/**
		 * A second call replaces the earlier callbacks in this stub, while Play services' builder
		 * adds each one.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			connectionCallbacks = callbacks;
			return this;
		}

		/**
		 * This stub ignores the api argument and keeps only the options, unlike Play services,
		 * where addApi registers the named API.
		 */
		public Builder addApi(Object api, GoogleSignInOptions options) {
			signInOptions = options;
			return this;
		}

		public GoogleApiClient build() {
			final GoogleApiClient client = new GoogleApiClient(this);
			if (autoManageActivity != null) {
				autoManageActivity.getLifecycle().addObserver(new LifecycleObserver() {
					@OnLifecycleEvent(Lifecycle.Event.ON_START)
					public void onStart() {
						client.connect();
					}

					@OnLifecycleEvent(Lifecycle.Event.ON_STOP)
					public void onStop() {
						client.disconnect();
					}
				});
			}
			return client;
		}
	}
}
