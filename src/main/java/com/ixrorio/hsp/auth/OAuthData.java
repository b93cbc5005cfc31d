package com.ixrorio.hsp.auth;

/**
 * What an IdP gave the game for its user: the access token that the login server checks.
 */
public class OAuthData {
    /**
     * The field is public and mutable, so it may be replaced after construction.
     */
    public String accessToken;

    public OAuthData(String accessToken) {
        this.accessToken = accessToken;
    }
}
