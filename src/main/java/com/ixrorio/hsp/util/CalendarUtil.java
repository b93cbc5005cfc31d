package com.ixrorio.hsp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the servers write them: 14 digits, "yyyyMMddHHmmss", in local time.
 */
public final class CalendarUtil {
    private static final String FORMAT_14 = "yyyyMMddHHmmss";

    private CalendarUtil() {
    }

    /**
     * Null for a null, empty or malformed string.
     */
    public static Date convertString14ToDate(String date) {
        if (StringUtil.isEmpty(date)) {
            return null;
        }
        try {
            // A new format is made on each call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps the digits ASCII whatever the device locale is.
            return new SimpleDateFormat(FORMAT_14, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getCurrentDateTimeString14() {
        return new SimpleDateFormat(FORMAT_14, Locale.US).format(new Date());
    }
}
