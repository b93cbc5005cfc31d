package com.ixrorio.hsp.util;

/**
 * Checks of domestic (Korean) mobile numbers, written with a leading 0 and with or without dashes:
 * a mobile exchange number 010, 011, 016, 017, 018 or 019, then the subscriber number.
 */
public final class PhoneNumberUtil {
    private PhoneNumberUtil() {
    }

    /**
     * Ten or eleven digits, dashes aside, and nothing else.
     */
    public static boolean checkPhoneNumberLength(String phoneNumber) {
        return phoneNumber != null && phoneNumber.replace("-", "").matches("[0-9]{10,11}");
    }

    /**
     * Starts with a mobile exchange number.
     */
    public static boolean checkExchangeNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.replace("-", "").matches("01[016789].*");
    }
}
