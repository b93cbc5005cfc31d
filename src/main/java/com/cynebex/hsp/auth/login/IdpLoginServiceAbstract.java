/*
 * Base for identity-provider login services, with defaults that subclasses may override. Logout
 * reports success without other work, account withdrawal delegates to logout, login always takes
 * the manual path, and getIdpData returns null. HSPSilosService does the actual login.
 */
package com.cynebex.hsp.auth.login;

import android.app.Activity;
import android.content.Context;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;
import com.ixrorio.hspls.api.SilosConnectorApi;

public abstract class IdpLoginServiceAbstract {
	private static final String TAG = "IdpLoginServiceAbstract";

	protected abstract void initialize(Context context);

	public HSPResult logout(){
		Log.d(TAG, "logout");
		return HSPResult.getSuccessResult("LOGINSERVICE");
	}

	public HSPResult login(Activity activity, String oAuthProvider){
		Log.d(TAG, "login : oAuthProvider : " + oAuthProvider);

		return onlyManualLogin(activity, oAuthProvider);
	}

	/**
	 * Overriding logout also changes withdrawal unless this method is overridden too.
	 */
	public HSPResult withdrawAccount() {
		Log.d(TAG, "withdrawAccount");
		return logout();
	}

	public HSPResult autoAndManualLogin(Activity activity, String oAuthProvider){
		Log.d(TAG, "login : oAuthProvider : " + oAuthProvider);

		String lastLoginOAuthProvider = PreferenceUtil.getValPreferenceWithPackg(SilosConnectorApi.LAST_LOGIN_OAUTH_PROVIDER);
		Log.d(TAG, "lastLoginOAuthProvider : " + lastLoginOAuthProvider);

		// The stored last provider is compared case-insensitively. A different or missing one uses
		// the auto-login call, and a repeat uses the plain login call.
		if(!oAuthProvider.equalsIgnoreCase(lastLoginOAuthProvider)){
			return HSPSilosService.silosToastAndAutoLoginAPI(activity, oAuthProvider, false );
		} else {
			return HSPSilosService.silosToastLoginAPI(activity, oAuthProvider);
		}
	}

	public HSPResult onlyManualLogin(Activity activity, String oAuthProvider) {
		return HSPSilosService.silosToastAndAutoLoginAPI(activity, oAuthProvider, false );
	}

	public String getUserId(){
		Log.d(TAG, "getUserId");

		return HSPCore.getInstance().getMemberID();
	}

	public LoginService.IdpData getIdpData(String oAuthProvider, OAuthData oAuthData){
		return null;
	}
}
