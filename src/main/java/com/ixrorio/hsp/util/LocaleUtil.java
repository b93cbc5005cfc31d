/*
 * Reads the device's language and country. The country comes from the SIM's ISO code, then from
 * the default locale, and is "ZZ" when neither passes a two-letter check confirmed by an ISO3
 * lookup.
 */
package com.ixrorio.hsp.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.Locale;

public final class LocaleUtil {
    private static final String TAG = LocaleUtil.class.getSimpleName();
    
    /**
     * Returned by getCountry when neither source gives a valid code.
     */
    private static final String FAILED_COUNTRY_CODE = "ZZ";

    private LocaleUtil() {
    }

    public static boolean isJapaneseLanguage() {
        boolean result = false;

        // "ja", compared ignoring case with the default locale's language.
        String systemLanguage = Locale.JAPANESE.getLanguage();
        String currentLanguage = getLanguage();

        if (systemLanguage.equalsIgnoreCase(currentLanguage)) {
            result = true;
        }

        return result;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    private static boolean isValidCountryCode(String countryCode) {
        // Null, empty and wrong-length codes are rejected before the lookup; e.g. "kr" passes and
        // maps to "KOR".
        if (TextUtils.isEmpty(countryCode) || countryCode.length() != 2) {
            return false;
        }

        boolean result = false;

        try {
            // getISO3Country throws for codes it does not know, which the catch turns into false.
            Locale locale = new Locale("en", countryCode);
            String ISO3Country = locale.getISO3Country();
            if (!TextUtils.isEmpty(ISO3Country)) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static String getCountry() {
        String result = null;
        String simCountry = getSimCountry();
        if (isValidCountryCode(simCountry)) {
            // Upper-cased, so a SIM code such as "kr" is returned as "KR".
            result = simCountry.toUpperCase();
        } else {
            android.util.Log.v(TAG, "getCountryCode() : Country code from USIM is invalid.");

            String deviceCountry = getDeviceCountry();
            if (isValidCountryCode(deviceCountry)) {
                result = deviceCountry.toUpperCase();
            } else {
                android.util.Log.d(TAG, "getCountryCode() : Country code from device locale is invalid.");
                result = FAILED_COUNTRY_CODE;
            }
        }

        return result;
    }

    public static String getSimCountry() {
        String SIMCountryIso = null;

        // Null when the telephony service is unavailable; the SIM value may be empty, e.g. with no
        // SIM, and getCountry then rejects it.
        TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            SIMCountryIso = tm.getSimCountryIso();
            android.util.Log.v(TAG, "getSimCountry() : " + (SIMCountryIso == null ? "null" : SIMCountryIso));
            return SIMCountryIso;
        }

        android.util.Log.d(TAG, "getSimCountry() : null");
        return null;
    }

    public static String getDeviceCountry() {
        String deviceCountry = null;

        String countryList = getLocale().getCountry();
        // Splits on commas and returns the first non-empty part; a locale with no country gives
        // one empty part and so null.
        String[] list = countryList.split(",");
        android.util.Log.v(TAG, "getDeviceCountry() countryList : " + countryList);

        for (int i = 0; i < list.length; i++) {
            deviceCountry = list[i];
            if (!TextUtils.isEmpty(deviceCountry)) {
                android.util.Log.v(TAG, "getDeviceCountry() : " + deviceCountry);
                return deviceCountry;
            }
        }

        android.util.Log.d(TAG, "getDeviceCountry() : null");
        return null;
    }

    public static String getNetworkCountry() {
        TelephonyManager tm = (TelephonyManager) ResourceUtil.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkCountryIso();
    }

    public static String getLanguage() {
        return getLocale().getLanguage();
    }
}
