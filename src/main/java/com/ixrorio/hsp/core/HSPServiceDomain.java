package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.auth.login.HSPSilosService;

/**
 * The service domain the game runs in, set by HSP_SERVICE_DOMAIN in HSPConfiguration.xml.
 */
public final class HSPServiceDomain {
    private HSPServiceDomain() {
    }

    public static String getServiceDomain() {
        // Read from the configuration on every call, so each check sees the current value.
        return HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_SERVICE_DOMAIN");
    }

    public static boolean isLineGame() {
        // An exact, case-sensitive match. An unset domain gives false.
        return "LINEGAME".equals(getServiceDomain());
    }

    public static boolean isIxrorio() {
        return "IXRORIO".equals(getServiceDomain());
    }

    public static boolean isToastGame() {
        return "TOASTGAME".equals(getServiceDomain());
    }

    public static boolean isGlobalGameCN() {
        return "GLOBALGAMECN".equals(getServiceDomain());
    }

    /**
     * Whether the member logged in with this IdP.
     */
    public static boolean isIdpLogin(String oAuthProvider) {
        // oAuthProvider must not be null. This is false before a login, when the member's IdP is
        // null.
        return oAuthProvider.equals(HSPSilosService.getMemberIDType());
    }

    /**
     * What the SDK may do in the configured service domain. In the partner domains (LINEGAME,
     * KAKAOGAME, GREEGAME) the partner's platform owns the members' profiles and friends, so they
     * are not edited here; profile photos are the Ixrorio image server's only in the Ixrorio domain.
     */
    public static final class HSPServiceDomainPermission {
        private HSPServiceDomainPermission() {
        }

        public static boolean editProfile() {
            return !isPartnerDomain();
        }

        public static boolean editSocial() {
            return !isPartnerDomain();
        }

        public static boolean readContacts() {
            return !isPartnerDomain();
        }

        public static boolean useIxrorioProfileImage() {
            return isIxrorio();
        }

        /**
         * Any other domain, an unset one included, counts as not a partner domain.
         */
        private static boolean isPartnerDomain() {
            String domain = getServiceDomain();
            return "LINEGAME".equals(domain) || "KAKAOGAME".equals(domain) || "GREEGAME".equals(domain);
        }
    }
}
