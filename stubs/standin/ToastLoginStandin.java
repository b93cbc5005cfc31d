package standin;

import com.ixrorio.hsp.ui.view.ToastWebView;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the login server's IdP parts and the IdPs behind them: the launching answer's IdP
 * settings ("google": the game server's client id for Google sign-in; "toast": the channel id,
 * and the Toast login page's address), Google's server auth codes and the token path that trades
 * one for its account's access token, and the Toast login page, whose form redirects to the
 * channel's redirect address with the account's access token. An IdP account keeps one access
 * token, so loginByOAuth maps it to one member, and the login answer names the account.
 */
public final class ToastLoginStandin {
	public static final String GOOGLE_SERVER_CLIENT_ID = "standin-google-server-client";
	public static final String TOAST_CHANNEL_ID = "standin-toast-channel";
	private static final String GOOGLE_TOKEN_PATH = "/hsp/login/token/google";
	private static final String TOAST_LOGIN_PATH = "/toast/login";

	private final SecureRandom random = new SecureRandom();
	// State; guarded by this.
	private final Map<String, String> googleCodes = new HashMap<String, String>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();

	ToastLoginStandin(PlatformStandin platform) {
		try {
			platform.putLaunchingValue("idpInfo", new JSONObject()
					.put("google", new JSONObject().put("id", GOOGLE_SERVER_CLIENT_ID))
					.put("toast", new JSONObject().put("id", TOAST_CHANNEL_ID)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		platform.putLaunchingValue("toastLoginUrl", platform.baseUrl() + TOAST_LOGIN_PATH);
		platform.onHttp(GOOGLE_TOKEN_PATH, this::googleToken);
		platform.onHttp(TOAST_LOGIN_PATH, this::toastLogin);
	}

	/** A new one-time server auth code for the Google account, as Google's sign-in would give. */
	public synchronized String googleAuthCode(String account) {
		String code = "4/" + Long.toHexString(random.nextLong());
		googleCodes.put(code, account);
		return code;
	}

	/** The access token of the IdP account, the same each time. */
	public synchronized String accessToken(String provider, String account) {
		String key = provider + ":" + account;
		String token = accessTokens.get(key);
		if (token == null) {
			token = provider + "-" + Long.toHexString(random.nextLong());
			accessTokens.put(key, token);
		}
		return token;
	}

	/** The IdP account whose access token this gave, or null for a token it did not give. */
	synchronized String accountOf(String provider, String accessToken) {
		for (Map.Entry<String, String> e : accessTokens.entrySet()) {
			if (e.getKey().startsWith(provider + ":") && e.getValue().equals(accessToken)) {
				return e.getKey().substring(provider.length() + 1);
			}
		}
		return null;
	}

	/** GET ?code=: the code's account's access token; an unknown or used code gets 400. */
	private void googleToken(HttpExchange ex) throws IOException {
		String account;
		synchronized (this) {
			account = googleCodes.remove(PlatformStandin.form(ex.getRequestURI().getRawQuery()).get("code"));
		}
		if (account == null) {
			PlatformStandin.reply(ex, 400, new byte[0]);
			return;
		}
		PlatformStandin.reply(ex, 200, accessToken("google", account).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * GET ?channelId=: the login form of the channel. POST (channelId, account): redirects to the
	 * channel's redirect address with the account's access token. Another channel gets 400.
	 */
	private void toastLogin(HttpExchange ex) throws IOException {
		boolean post = "POST".equals(ex.getRequestMethod());
		Map<String, String> params = post ? PlatformStandin.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : PlatformStandin.form(ex.getRequestURI().getRawQuery());
		String account = params.getOrDefault("account", "");
		if (!TOAST_CHANNEL_ID.equals(params.get("channelId")) || (post && account.isEmpty())) {
			PlatformStandin.reply(ex, 400, new byte[0]);
			return;
		}
		if (post) {
			ex.getResponseHeaders().set("Location", ToastWebView.LOGIN_REDIRECT_URI + "?access_token=" + accessToken("toast", account));
			PlatformStandin.reply(ex, 302, new byte[0]);
			return;
		}
		String page = "<html><head><title>Toast login</title></head><body><form method=\"post\" action=\"" + TOAST_LOGIN_PATH + "\">"
				+ "<input type=\"hidden\" name=\"channelId\" value=\"" + TOAST_CHANNEL_ID + "\">"
				+ "<input name=\"account\"><input type=\"submit\" value=\"Log in\"></form></body></html>";
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		PlatformStandin.reply(ex, 200, page.getBytes(StandardCharsets.UTF_8));
	}
}
