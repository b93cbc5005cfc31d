package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for Google Play services' GoogleApiAvailability: whether Play services can be used on
 * this device. It answers what a test set, ConnectionResult.SUCCESS by default.
 */
public class GoogleApiAvailability {
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
	private static volatile int availability = ConnectionResult.SUCCESS;

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	/** Sets what isGooglePlayServicesAvailable answers, as the device's Play services would. */
	public static void setAvailability(int connectionResult) {
		availability = connectionResult;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return availability;
	}

	/** No error of the stand-in can be resolved by the user. */
	public boolean isUserResolvableError(int errorCode) {
		// Play services answers true for some codes, such as SERVICE_VERSION_UPDATE_REQUIRED.
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setMessage(new ConnectionResult(errorCode).getErrorMessage()).create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
