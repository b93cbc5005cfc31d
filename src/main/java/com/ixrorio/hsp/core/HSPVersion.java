/*
 * Holds the SDK version string as a constant that getHSPVersion returns.
 */
package com.ixrorio.hsp.core;

public final class HSPVersion {
    private static final String HSP_VERSION = "2.77.1";

    private HSPVersion() {
    }

    public static String getHSPVersion() {
        return HSP_VERSION;
    }
}
