package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push servers that the push SDK names, served over HTTPS on 127.0.0.1:443, where
 * the test run maps their host names: the push API (api-push.cloud.pridalio.com), the push
 * collector (collector-push.cloud.pridalio.com), and a host for the pictures of push messages
 * (localhost). It publishes the game's push app key in the launching answer, and keeps the
 * registered tokens by app key, push type and token, the events the collector received, and the
 * pictures tests put.
 * <ul>
 * <li>Register: POST /push/v1.3/appkey/&lt;appKey&gt;/tokens, a JSON body with pushType, token and
 * uid; it replaces the record of the same token and drops that of its oldToken.</li>
 * <li>Query: GET /push/v1.3/appkey/&lt;appKey&gt;/tokens?pushType=&lt;t&gt;&amp;token=&lt;t&gt; gives
 * {"token": record}, or 404 for a token not registered.</li>
 * <li>Events: POST /push/v1.3/appkey/&lt;appKey&gt;/events on the collector, a JSON body with the
 * event.</li>
 * <li>Pictures: GET /push/images/&lt;name&gt;.</li>
 * </ul>
 */
public final class PushStandin {
	static final String API_HOST = "api-push.cloud.pridalio.com";
	static final String COLLECTOR_HOST = "collector-push.cloud.pridalio.com";
	private static final String PATH = "/push/v1.3/appkey/";
	private static final String IMAGES = "/push/images/";
	private static final String APP_KEY = "standin-push-appkey";

	// State; guarded by this.
	private final Map<String, JSONObject> tokens = new LinkedHashMap<String, JSONObject>();
	private final List<JSONObject> events = new ArrayList<JSONObject>();
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();

	PushStandin(PlatformStandin platform) {
		platform.putLaunchingValue("toastCloudPushAppKey", APP_KEY);
		platform.onHttps(PATH, this::push);
		platform.onHttps(IMAGES, this::image);
	}

	/** The app key that the launching answer publishes. */
	public String appKey() {
		return APP_KEY;
	}

	/** A copy of the record registered for the token, or null. */
	public synchronized JSONObject token(String appKey, String pushType, String token) {
		JSONObject record = tokens.get(key(appKey, pushType, token));
		try {
			return record != null ? new JSONObject(record.toString()) : null;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized int tokenCount() {
		return tokens.size();
	}

	/** The events the collector received, each with its app key. */
	public synchronized List<JSONObject> events() {
		return new ArrayList<JSONObject>(events);
	}

	/** Serves the picture and returns its address. */
	public synchronized String putImage(String name, byte[] image) {
		images.put(name, image);
		return "https://localhost" + IMAGES + name;
	}

	private static String key(String appKey, String pushType, String token) {
		return appKey + "\n" + pushType + "\n" + token;
	}

	private void push(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host != null ? host.replaceFirst(":\\d+$", "") : "";
		String[] parts = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
		String method = ex.getRequestMethod();
		log(method + " " + host + ex.getRequestURI());
		if (parts.length != 2 || parts[0].isEmpty()) {
			reply(ex, 404, "");
		} else if (API_HOST.equals(host) && "tokens".equals(parts[1]) && "GET".equals(method)) {
			query(ex, parts[0]);
		} else if (API_HOST.equals(host) && "tokens".equals(parts[1]) && "POST".equals(method)) {
			register(ex, parts[0]);
		} else if (COLLECTOR_HOST.equals(host) && "events".equals(parts[1]) && "POST".equals(method)) {
			event(ex, parts[0]);
		} else {
			reply(ex, 404, "");
		}
	}

	private void register(HttpExchange ex, String appKey) throws IOException {
		JSONObject record = body(ex);
		if (record == null || record.optString("pushType").isEmpty() || record.optString("token").isEmpty()
				|| record.optString("uid").isEmpty()) {
			reply(ex, 400, "");
			return;
		}
		String oldToken = (String) record.remove("oldToken");
		synchronized (this) {
			if (oldToken != null) {
				tokens.remove(key(appKey, record.optString("pushType"), oldToken));
			}
			tokens.put(key(appKey, record.optString("pushType"), record.optString("token")), record);
		}
		reply(ex, 200, "{}");
	}

	private void query(HttpExchange ex, String appKey) throws IOException {
		Map<String, String> params = PlatformStandin.form(ex.getRequestURI().getRawQuery());
		JSONObject record = token(appKey, params.get("pushType"), params.get("token"));
		if (record == null) {
			reply(ex, 404, "");
			return;
		}
		try {
			reply(ex, 200, new JSONObject().put("token", record).toString());
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void event(HttpExchange ex, String appKey) throws IOException {
		JSONObject event = body(ex);
		if (event == null || event.optString("event").isEmpty()) {
			reply(ex, 400, "");
			return;
		}
		try {
			event.put("appKey", appKey);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		synchronized (this) {
			events.add(event);
		}
		reply(ex, 200, "{}");
	}

	private void image(HttpExchange ex) throws IOException {
		byte[] image;
		synchronized (this) {
			image = images.get(ex.getRequestURI().getPath().substring(IMAGES.length()));
		}
		if (image == null) {
			reply(ex, 404, "");
			return;
		}
		send(ex, 200, "image/png", image);
	}

	/** The request's JSON body, or null when it is not a JSON object. */
	private static JSONObject body(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		log("body " + body);
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}

	private static void reply(HttpExchange ex, int code, String json) throws IOException {
		send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		PlatformStandin.reply(ex, code, body);
	}

	private static void log(String msg) {
		System.out.println("[standin] push " + msg);
	}
}
