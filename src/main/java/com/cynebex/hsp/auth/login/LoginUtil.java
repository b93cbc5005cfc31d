package com.cynebex.hsp.auth.login;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.OAuthData;
import com.ixrorio.hsp.auth.login.HSPSilosService;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Ends the IdP login that a login view runs: logs in with the IdP's auth data (or maps the IdP
 * account to the logged-in member, by the view's login type) off the UI thread, and hands the
 * result to HSPSilosService.setLoginResult, where the login that launched the view waits for it,
 * and closes the login views.
 */
public final class LoginUtil {
	private static final String TAG = "LoginUtil";

	public enum LoginType {
		LOGIN(0),
		MAPPING(1),
		OVERWRITE_MAPPING(2);

		private final int mValue;

		LoginType(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	}

	/** The login type of the login view shown last. */
	public static LoginType mLoginTp = LoginType.LOGIN;

	/** The result of the login view's login; HSPSilosService sets it, a view adds its detail. */
	public static HSPResult mResultObj = HSPResult.getResult("LOGINSERVICE", 16385);

	private LoginUtil() {
	}

	/**
	 * The login type decides whether the IdP's auth data logs in or is mapped to the logged-in
	 * member.
	 */
	public static void loginByOAuth(final OAuthData authData, final LoginType loginType) {
		Log.d(TAG, "loginByOAuth : " + loginType);
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				// The result goes to setLoginResult before the views close, so the login waiting
				// for it already holds the result when its view goes away.
				HSPSilosService.setLoginResult(HSPSilosService.loginByOAuth(authData, loginType));
				HSPUiLauncher.getInstance().closeAllView();
			}
		});
	}

	/**
	 * Trades the IdP's token data in the token URL for its access token, then goes on as
	 * loginByOAuth with the current login type, and tells the callback.
	 */
	public static void loginByOAuthWithTokenUrl(final String tokenUrl, final LoginUtilCB callback) {
		Log.d(TAG, "loginByOAuthWithTokenUrl");
		HSPThreadPoolManager.execute(new Runnable() {
			@Override
			public void run() {
				HSPResult loginResult;
				try {
					// This uses mLoginTp, the type of the login view shown last, because no type
					// is passed. Any exception from the token request or the login becomes a
					// failed LOGINSERVICE 16385 result with the exception's text, so the waiting
					// login and the callback are told in every case.
					loginResult = HSPSilosService.loginByOAuth(HSPSilosService.requestOAuthData(tokenUrl), mLoginTp);
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
					loginResult = HSPResult.getResult("LOGINSERVICE", 16385, e.toString());
				}
				final HSPResult result = loginResult;
				HSPSilosService.setLoginResult(result);
				HSPUiLauncher.getInstance().closeAllView();
				UiThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The IdP is signed out first, and only on failure.
						if (!result.isSuccess()) {
							callback.onIdpLogout();
						}
						callback.onOAuthLoginListener(result);
					}
				});
			}
		});
	}
}
