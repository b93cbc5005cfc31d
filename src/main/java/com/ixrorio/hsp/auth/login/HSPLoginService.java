package com.ixrorio.hsp.auth.login;

public final class HSPLoginService {
    private HSPLoginService() {
    }

    /**
     * The logged-in member's number, or -1 before a login.
     */
    public static long getMemberNo() {
        LoginMemberInfo info = HSPSilosService.getLoginMemberInfo();
        return info != null ? info.memberNo : -1;
    }
}
