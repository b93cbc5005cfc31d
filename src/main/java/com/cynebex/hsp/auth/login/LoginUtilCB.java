package com.cynebex.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;

/**
 * What an IdP's login screen hears from LoginUtil once the login with its token ended: on the UI
 * thread, first onIdpLogout when the login failed (so the IdP signs out), then the result.
 */
public abstract class LoginUtilCB {
	/**
	 * Called only for a failed login, before onOAuthLoginListener.
	 */
	protected abstract void onIdpLogout();

	/**
	 * Always called, with every result.
	 */
	protected abstract void onOAuthLoginListener(HSPResult result);
}
