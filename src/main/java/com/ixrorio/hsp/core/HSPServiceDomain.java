package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;

/**
 * The service domain the game runs in, set by HSP_SERVICE_DOMAIN in HSPConfiguration.xml.
 */
public final class HSPServiceDomain {
    private HSPServiceDomain() {
    }

    public static String getServiceDomain() {
        return HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_SERVICE_DOMAIN");
    }

    public static boolean isLineGame() {
        return "LINEGAME".equals(getServiceDomain());
    }
}
