package com.ixrorio.hsp.util;

import android.os.Build;

/**
 * The Android release the SDK runs on.
 */
public final class AndroidVersionUtil {
    private AndroidVersionUtil() {
    }

    /**
     * Ice Cream Sandwich (API 14) or later.
     */
    public static boolean isICSAndAbove() {
        // ICE_CREAM_SANDWICH is API 14.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
