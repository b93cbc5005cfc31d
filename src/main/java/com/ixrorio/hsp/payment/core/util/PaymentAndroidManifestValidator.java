package com.ixrorio.hsp.payment.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ixrorio.hsp.payment.core.constant.StoreId;
import com.ixrorio.hsp.util.Log;

import java.util.Arrays;
import java.util.List;

/**
 * Checks that the app's AndroidManifest.xml declares what the store's purchases need.
 */
public class PaymentAndroidManifestValidator {

	private static final String TAG = "PaymentAndroidManifestValidator";

	private PaymentAndroidManifestValidator() {
	}

	/**
	 * Google Play purchases need the INTERNET and com.android.vending.BILLING permissions; the
	 * other stores' needs are not known here, so they pass.
	 *
	 * @return false when a permission the store needs is not requested
	 */
	public static boolean check(Context context, String storeId) {
		// Every other store id passes without a lookup. A null storeId also passes, because
		// equals(null) is false.
		if (!StoreId.GOOGLE_BILLINGCLIENT.getValue().equals(storeId)) {
			return true;
		}
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			// requestedPermissions is null when the manifest requests none. The empty list then
			// fails both checks.
			List<String> permissions = (info.requestedPermissions != null) ? Arrays.asList(info.requestedPermissions) : Arrays.<String>asList();
			boolean valid = true;
			// Both permissions are checked without stopping at the first miss, so each missing one
			// is logged.
			for (String permission : new String[] {"android.permission.INTERNET", "com.android.vending.BILLING"}) {
				if (!permissions.contains(permission)) {
					Log.e(TAG, "AndroidManifest.xml does not request the permission " + permission);
					valid = false;
				}
			}
			return valid;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "check failed : " + e);
			return false;
		}
	}
}
