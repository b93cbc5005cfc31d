package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' ResultCallback: gets the result of a PendingResult.
 */
public interface ResultCallback<R> {
	void onResult(R result);
}
