package com.ixrorio.hsp.auth.login;

public final class HSPLoginService {
    /** False while an IdP login view runs: that login ends without the welcome toast. */
    private static volatile boolean sWelcomeLogin = true;

    private HSPLoginService() {
    }

    public static void setWelcomeLogin(boolean welcomeLogin) {
        // Volatile, so a value set on one thread is seen by the thread that later shows the toast.
        sWelcomeLogin = welcomeLogin;
    }

    static boolean isWelcomeLogin() {
        return sWelcomeLogin;
    }

    /**
     * The logged-in member's number, or -1 before a login.
     */
    public static long getMemberNo() {
        LoginMemberInfo info = HSPSilosService.getLoginMemberInfo();
        // Also -1 when no connector was started, since getLoginMemberInfo then gives null.
        return info != null ? info.memberNo : -1;
    }
}
