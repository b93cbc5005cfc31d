package com.ixrorio.hsp.auth.login;

/**
 * The login's shared state: whether an IdP login view is processing a login.
 */
public class LoginService {
    private static final LoginService sLoginService = new LoginService();

    /**
     * Volatile, so a flag set on one thread is seen at once by checks on another thread.
     */
    private volatile boolean mIsLoginProcessing;

    public static LoginService getLoginService() {
        return sLoginService;
    }

    public boolean isLoginProcessing() {
        return mIsLoginProcessing;
    }

    public void setIsLoginProcessing(boolean isLoginProcessing) {
        mIsLoginProcessing = isLoginProcessing;
    }

    public static class IdpData {
    }
}
