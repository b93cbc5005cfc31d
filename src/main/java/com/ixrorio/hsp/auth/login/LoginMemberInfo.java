package com.ixrorio.hsp.auth.login;

/**
 * The member a login gave: the member number and the IdP it logged in with (empty for none).
 */
public class LoginMemberInfo {
    public long memberNo;
    /**
     * Compared with a provider name in isIdpLogin and silosToastAndAutoLoginAPI.
     */
    public String oAuthProvider;
}
