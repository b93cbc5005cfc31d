package com.ixrorio.hsp.util;

/**
 * Masks phone numbers for the servers. A number is kept as its digits without the leading zero,
 * so that it fits an int, and masked with a fixed key; unmaskPhoneNumber gives back the digits
 * with one leading zero, so unmask(mask(n)) is n without separators for a national number with one
 * leading zero that fits an int once the zero is dropped.
 */
public final class EncryptUtil {
    private static final int PHONE_NUMBER_KEY = 0x2A5C3E17;

    private EncryptUtil() {
    }

    /**
     * 0 for a number that is empty, has no digits or does not fit.
     */
    public static int maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }
        // Example: "010-1234-5678" gives the digits "1012345678". A number of only zeros leaves
        // "", which gives 0.
        String digits = phoneNumber.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        if (digits.length() == 0) {
            return 0;
        }
        try {
            // A digit string above 2147483647 fails to parse and gives 0.
            return Integer.parseInt(digits) ^ PHONE_NUMBER_KEY;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String unmaskPhoneNumber(int maskedPhoneNumber) {
        // Exactly one zero is put back, however many were dropped when masking.
        return "0" + (maskedPhoneNumber ^ PHONE_NUMBER_KEY);
    }
}
