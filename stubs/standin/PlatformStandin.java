package standin;

import com.ixrorio.hsp.xdr.hsp13.request.ReqHeader;
import com.ixrorio.hsp.xdr.hsp13.request.ReqLogin;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetNickname;
import com.ixrorio.hsp.xdr.hsp13.response.AnsLogin;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetNickname;
import com.ixrorio.hsp.xdr.hsp13.response.LoginAnsEncryptData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import XDR.IMessage;
import XDR.XDRException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the platform's servers that are not rebuilt here: launching (LNC), login and
 * mashup. Tests and the example start it on 127.0.0.1. It keeps plain in-memory state (members,
 * device/guest/IdP mappings, sessions, nicknames) and answers every request from that state.
 * <ul>
 * <li>Launching: GET /hsp/lnc/ gives the broker state and the server map (LOGIN, GAMESVR).</li>
 * <li>Login: POST /hsp/login/client/&lt;op&gt;, body ReqLogin, answer AnsLogin.</li>
 * <li>Mashup: TCP frames [int32 n][int64 transactionId][message]; 8-byte payloads are heartbeats;
 * pushes carry transactionId 0.</li>
 * <li>Reports: the BIP servers (GET /bip/rta, /bip/meta, /bip/stability) and the indicator log
 * (POST /indicator/log) that the launching answer names, and Log&amp;Crash (POST /v2/log over HTTPS on
 * port 443, where the test run maps the collector's host name to 127.0.0.1). It keeps what they
 * receive.</li>
 * </ul>
 * The other parts of the platform are classes of this package that register their mashup messages
 * (onMashup) and paths (onHttp) when this creates them; tests reach them through its fields.
 */
public final class PlatformStandin {

	/** The header's session is unknown or belongs to another member. */
	public static final int INVALID_SESSION = 24577;
	/** Picked here: the IdP account is already mapped to another member. */
	public static final int ALREADY_MAPPED = 1310834;
	/** Picked here: a field the operation needs is empty. */
	public static final int MISSING_FIELD = 1310721;

	/** The port of the https addresses that the code names. */
	private static final int HTTPS_PORT = 443;
	private static final String LOGIN_PATH = "/hsp/login/client/";
	private static final Set<String> LOGIN_OPS = Set.of("deviceLogin", "guestLogin", "loginByOAuth",
			"importByOAuth", "checkLoginStatus", "updateLoginStatus", "logout", "mapByOAuth",
			"mappingDeviceToIdp", "exportByOAuth", "releaseDevice", "resetDevice", "setOnline",
			"withdrawAccount", "getRecommendLoginType");

	/** Answers one kind of mashup message; a part of the platform registers it with onMashup. */
	interface MashupHandler {
		/** The answer to the message at payload[offset..], or null for none. */
		IMessage answer(byte[] payload, int offset) throws IOException, XDRException;
	}

	/** Told of each login that opened a session: its member and game. */
	interface LoginListener {
		void onLogin(long memberNo, int gameNo);
	}

	private static final class Member {
		String nickname = "";
		boolean online;
	}

	private static final class Session {
		final long memberNo;
		final LoginAnsEncryptData data;

		Session(long memberNo, LoginAnsEncryptData data) {
			this.memberNo = memberNo;
			this.data = data;
		}
	}

	/** The parts of the platform, each created with this. */
	public final PushStandin push;
	public final GameServicesStandin games;
	public final ProfileStandin profiles;
	public final ToastLoginStandin toastLogin;
	public final RankingStandin ranking;
	public final PageStandin pages;
	public final PaymentStandin payment;
	public final SocialStandin social;

	private final SecureRandom random = new SecureRandom();
	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket mashup;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final Map<Integer, MashupHandler> mashupHandlers = new java.util.concurrent.ConcurrentHashMap<Integer, MashupHandler>();
	/** The connection whose message the current thread is answering. */
	private final ThreadLocal<Socket> current = new ThreadLocal<Socket>();
	/** Each connection's member, known once one of its messages carried a valid session. */
	private final Map<Socket, Long> connectionMembers = new HashMap<Socket, Long>();
	private volatile int brokerCode;
	/** Set by a part of the platform; called while this is locked. */
	LoginListener loginListener;

	// State; guarded by this.
	private long nextMemberNo = 1000001;
	private int sessionsCreated;
	private final Map<Long, Member> members = new HashMap<Long, Member>();
	private final Map<String, Long> devices = new HashMap<String, Long>();
	private final Map<String, Long> guests = new HashMap<String, Long>();
	private final Map<String, Long> idps = new LinkedHashMap<String, Long>();
	private final Map<Long, Session> sessions = new HashMap<Long, Session>();
	private final Map<String, String> serverInfo = new LinkedHashMap<String, String>();
	private final Map<String, Object> launchingValues = new LinkedHashMap<String, Object>();
	private final String indicatorLogAddress;
	private final List<String> bipRequests = new ArrayList<String>();
	private final List<JSONObject> indicatorLogs = new ArrayList<JSONObject>();
	private final List<JSONObject> crashLogs = new ArrayList<JSONObject>();

	private PlatformStandin(int launchingPort) throws IOException {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		mashup = new ServerSocket();
		try {
			mashup.setReuseAddress(true);
			mashup.bind(new InetSocketAddress(lo, 0));
			http = HttpServer.create(new InetSocketAddress(lo, launchingPort), 0);
		} catch (IOException e) {
			mashup.close();
			throw e;
		}
		try {
			https = HttpsServer.create(new InetSocketAddress(lo, HTTPS_PORT), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		} catch (IOException | java.security.GeneralSecurityException e) {
			mashup.close();
			http.stop(0);
			throw new IOException(e);
		}
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		serverInfo.put("LOGIN", base + "/hsp/login");
		serverInfo.put("GAMESVR", "127.0.0.1:" + mashup.getLocalPort());
		serverInfo.put("RTA_BIP", base + "/bip/rta");
		serverInfo.put("GAME_INDICATOR_BIP", base + "/bip/meta");
		serverInfo.put("STABILITY_BIP", base + "/bip/stability");
		indicatorLogAddress = base + "/indicator/log";
		http.createContext("/hsp/lnc/", this::launching);
		http.createContext("/hsp/login/", this::login);
		http.createContext("/bip/", this::bip);
		http.createContext("/indicator/log", ex -> postedJson(ex, indicatorLogs, "serviceCode", "userKey", "logType", "logData"));
		https.createContext("/v2/log", ex -> postedJson(ex, crashLogs, "projectName", "logLevel", "body"));
		onMashup(ReqSetNickname.nMsgID, this::setNickname);
		games = new GameServicesStandin(this);
		ranking = new RankingStandin(this);
		pages = new PageStandin(this);
		profiles = new ProfileStandin(this);
		push = new PushStandin(this);
		payment = new PaymentStandin(this);
		toastLogin = new ToastLoginStandin(this);
		social = new SocialStandin(this);
		http.start();
		https.start();
		daemon("standin-mashup-accept", this::acceptLoop);
	}

	/** Starts the launching/login HTTP server on 127.0.0.1:launchingPort and the mashup server. */
	public static PlatformStandin start(int launchingPort) {
		try {
			return new PlatformStandin(launchingPort);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		try {
			mashup.close();
		} catch (IOException ignored) {
		}
		dropConnections();
		http.stop(0);
		https.stop(0);
	}

	public void setLaunchingState(int brokerCode) {
		this.brokerCode = brokerCode;
	}

	/** Sets the address that the launching answer gives for a server; null leaves it out. */
	public synchronized void setServerAddress(String name, String address) {
		if (address == null) {
			serverInfo.remove(name);
		} else {
			serverInfo.put(name, address);
		}
	}

	/** Adds a value to the launching answer, beside the server map. */
	synchronized void putLaunchingValue(String key, Object value) {
		launchingValues.put(key, value);
	}

	/** The http://127.0.0.1:port base of the launching server, where parts add their paths. */
	String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Serves a path on the launching server. */
	void onHttp(String path, com.sun.net.httpserver.HttpHandler handler) {
		http.createContext(path, handler);
	}

	/** Serves a path over HTTPS on port 443, for the hosts that the code names. */
	void onHttps(String path, com.sun.net.httpserver.HttpHandler handler) {
		https.createContext(path, handler);
	}

	/** Answers the mashup messages of this id with the handler. */
	void onMashup(int msgId, MashupHandler handler) {
		mashupHandlers.put(msgId, handler);
	}

	/**
	 * The member whose valid session the request header carries, or -1. The connection that sent
	 * it becomes that member's, so that pushTo reaches it.
	 */
	synchronized long memberOf(ReqHeader header) {
		Session s = sessions.get(header.sessionId);
		if (s == null || s.memberNo != header.memberNo) {
			return -1;
		}
		Socket socket = current.get();
		if (socket != null) {
			connectionMembers.put(socket, s.memberNo);
		}
		return s.memberNo;
	}

	synchronized List<Long> memberNos() {
		return new ArrayList<Long>(new java.util.TreeSet<Long>(members.keySet()));
	}

	public synchronized boolean isMember(long memberNo) {
		return members.containsKey(memberNo);
	}

	/** A new member, as a device login elsewhere would make one; tests use it for other members. */
	public synchronized long addMember(String nickname) {
		long m = newMember();
		members.get(m).nickname = nickname;
		return m;
	}

	/** Writes the push message, with transactionId 0, to the member's mashup connections. */
	void pushTo(long memberNo, IMessage push) {
		List<Socket> targets = new ArrayList<Socket>();
		synchronized (this) {
			for (Map.Entry<Socket, Long> e : connectionMembers.entrySet()) {
				if (e.getValue() == memberNo) {
					targets.add(e.getKey());
				}
			}
		}
		send(targets, push);
	}

	/** Writes the push message, with transactionId 0, to every open mashup connection. */
	public void broadcast(IMessage push) {
		send(snapshot(), push);
	}

	private static void send(List<Socket> targets, IMessage push) {
		byte[] frame;
		try {
			frame = frame(0, push);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (XDRException e) {
			throw new IllegalArgumentException(e);
		}
		for (Socket s : targets) {
			write(s, frame);
		}
	}

	public void dropConnections() {
		for (Socket s : snapshot()) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	public synchronized long memberOfDevice(String udid) {
		Long m = devices.get(udid);
		return m != null ? m : -1;
	}

	public synchronized int sessionCount() {
		return sessionsCreated;
	}

	public synchronized String nickname(long memberNo) {
		Member m = members.get(memberNo);
		return m != null ? m.nickname : null;
	}

	/** The BIP requests received, as path?query. */
	public synchronized List<String> bipRequests() {
		return new ArrayList<String>(bipRequests);
	}

	public synchronized List<JSONObject> indicatorLogs() {
		return new ArrayList<JSONObject>(indicatorLogs);
	}

	public synchronized List<JSONObject> crashLogs() {
		return new ArrayList<JSONObject>(crashLogs);
	}

	// ---- launching ----

	private void launching(HttpExchange ex) throws IOException {
		log("launching " + ex.getRequestURI());
		try {
			JSONObject o = new JSONObject().put("state", brokerCode).put("maxRankingSize", 100)
					.put("idpClientId", "standin-client").put("indicatorLogServerAddress", indicatorLogAddress);
			synchronized (this) {
				o.put("serverInfo", new JSONObject(serverInfo));
				for (Map.Entry<String, Object> e : launchingValues.entrySet()) {
					o.put(e.getKey(), e.getValue());
				}
			}
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			reply(ex, 200, o.toString().getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	// ---- reports ----

	/** A BIP GET needs the common game and device parameters, and a meta report its type. */
	private void bip(HttpExchange ex) throws IOException {
		Map<String, String> params = form(ex.getRequestURI().getRawQuery());
		log("bip " + ex.getRequestURI());
		boolean valid = !params.getOrDefault("gid", "").isEmpty() && !params.getOrDefault("udid", "").isEmpty()
				&& !params.getOrDefault("sub", "").isEmpty()
				&& (!"s_meta".equals(params.get("sub")) || !params.getOrDefault("type", "").isEmpty());
		if (valid) {
			synchronized (this) {
				bipRequests.add(ex.getRequestURI().toString());
			}
		}
		reply(ex, valid ? 200 : 400, new byte[0]);
	}

	/** Keeps a POSTed JSON object that has the required keys; answers 400 otherwise. */
	private void postedJson(HttpExchange ex, List<JSONObject> kept, String... required) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		log("report " + ex.getRequestURI().getPath() + " " + body);
		try {
			JSONObject json = new JSONObject(body);
			for (String key : required) {
				if (!json.has(key)) {
					reply(ex, 400, new byte[0]);
					return;
				}
			}
			synchronized (this) {
				kept.add(json);
			}
			reply(ex, 200, "{\"isSuccessful\":true}".getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			reply(ex, 400, new byte[0]);
		}
	}

	// ---- login ----

	private void login(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String op = path.startsWith(LOGIN_PATH) ? path.substring(LOGIN_PATH.length()) : "";
		byte[] body = ex.getRequestBody().readAllBytes();
		log("login " + op);
		if (!LOGIN_OPS.contains(op)) {
			reply(ex, 404, new byte[0]);
			return;
		}
		ReqLogin req = new ReqLogin();
		try {
			req.Load(body, 0);
		} catch (XDRException | RuntimeException e) {
			log("login " + op + ": bad body " + e);
			reply(ex, 400, new byte[0]);
			return;
		}
		AnsLogin ans;
		synchronized (this) {
			int sessionsBefore = sessionsCreated;
			ans = answer(op, req);
			if (sessionsCreated != sessionsBefore && loginListener != null) {
				loginListener.onLogin(ans.memberNo, req.gameNo);
			}
		}
		try {
			reply(ex, 200, ans.Save());
		} catch (XDRException e) {
			throw new IOException(e);
		}
	}

	private AnsLogin answer(String op, ReqLogin req) {
		AnsLogin ans = new AnsLogin();
		String idpKey = req.oAuthProvider + ":" + req.accessToken;
		boolean hasIdp = !req.oAuthProvider.isEmpty() && !req.accessToken.isEmpty();
		switch (op) {
		case "deviceLogin":
			return newSession(ans, memberOf(devices, req.machineId), null);
		case "guestLogin":
			if (req.guestUUID.isEmpty()) {
				return fail(ans, MISSING_FIELD);
			}
			return newSession(ans, memberOf(guests, req.guestUUID), null);
		case "loginByOAuth":
			if (!hasIdp) {
				return fail(ans, MISSING_FIELD);
			}
			ans.idpUserId = toastLogin.accountOf(req.oAuthProvider, req.accessToken);
			return newSession(ans, memberOf(idps, idpKey), req.oAuthProvider);
		case "importByOAuth":
			if (!hasIdp) {
				return fail(ans, MISSING_FIELD);
			}
			ans.idpUserId = toastLogin.accountOf(req.oAuthProvider, req.accessToken);
			long imported = newMember();
			idps.put(idpKey, imported);
			return newSession(ans, imported, req.oAuthProvider);
		case "getRecommendLoginType":
			Long device = devices.get(req.machineId);
			ans.memberNo = device != null ? device : 0;
			ans.oAuthProvider = device != null ? providerOf(device) : "";
			return ans;
		default:
			break;
		}

		long sessionId = req.header.sessionId;
		Session s = sessions.get(sessionId);
		if (s == null || s.memberNo != req.header.memberNo) {
			return fail(ans, INVALID_SESSION);
		}
		long m = s.memberNo;
		String provider = null;
		switch (op) {
		case "updateLoginStatus":
		case "setOnline":
			members.get(m).online = true;
			break;
		case "logout":
			sessions.remove(sessionId);
			break;
		case "mapByOAuth":
		case "mappingDeviceToIdp":
		case "exportByOAuth":
			if (!hasIdp) {
				return fail(ans, MISSING_FIELD);
			}
			Long old = idps.get(idpKey);
			if (old != null && old != m && !op.equals("exportByOAuth")) {
				return fail(ans, ALREADY_MAPPED);
			}
			idps.put(idpKey, m);
			provider = req.oAuthProvider;
			break;
		case "releaseDevice":
			idps.values().removeIf(v -> v == m);
			break;
		case "resetDevice":
			idps.values().removeIf(v -> v == m);
			sessions.remove(sessionId);
			return newSession(ans, memberOf(devices, req.machineId), null);
		case "withdrawAccount":
			members.remove(m);
			devices.values().removeIf(v -> v == m);
			guests.values().removeIf(v -> v == m);
			idps.values().removeIf(v -> v == m);
			sessions.values().removeIf(v -> v.memberNo == m);
			break;
		default: // checkLoginStatus
			break;
		}
		ans.memberNo = m;
		ans.oAuthProvider = provider != null ? provider : providerOf(m);
		if (sessions.containsKey(sessionId)) {
			ans.encryptData = s.data;
		}
		return ans;
	}

	private static AnsLogin fail(AnsLogin ans, int status) {
		ans.header.status = status;
		return ans;
	}

	private long newMember() {
		long m = nextMemberNo++;
		members.put(m, new Member());
		return m;
	}

	private long memberOf(Map<String, Long> map, String key) {
		Long m = map.get(key);
		if (m == null) {
			m = newMember();
			map.put(key, m);
		}
		return m;
	}

	private String providerOf(long memberNo) {
		for (Map.Entry<String, Long> e : idps.entrySet()) {
			if (e.getValue() == memberNo) {
				return e.getKey().substring(0, e.getKey().indexOf(':'));
			}
		}
		return "";
	}

	private AnsLogin newSession(AnsLogin ans, long memberNo, String provider) {
		long id;
		do {
			id = random.nextLong() & Long.MAX_VALUE;
		} while (id == 0 || sessions.containsKey(id));
		LoginAnsEncryptData data = new LoginAnsEncryptData();
		data.sessionID = id;
		byte[] b = new byte[32];
		random.nextBytes(b);
		for (int i = 0; i < 16; i++) {
			data.aesIv.add(b[i]);
			data.aesKey.add(b[16 + i]);
		}
		sessions.put(id, new Session(memberNo, data));
		sessionsCreated++;
		ans.memberNo = memberNo;
		ans.oAuthProvider = provider != null ? provider : providerOf(memberNo);
		ans.encryptData = data;
		return ans;
	}

	// ---- mashup ----

	private void acceptLoop() {
		while (true) {
			final Socket s;
			try {
				s = mashup.accept();
			} catch (IOException e) {
				return; // closed by stop()
			}
			synchronized (clients) {
				clients.add(s);
			}
			daemon("standin-mashup-" + s.getPort(), () -> serve(s));
		}
	}

	private void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				int n = in.readInt();
				if (n < 8 || n > (1 << 24)) {
					log("mashup: bad frame length " + n);
					break;
				}
				byte[] payload = new byte[n];
				in.readFully(payload);
				if (n == 8) {
					continue; // heartbeat
				}
				IMessage ans = handle(s, payload);
				if (ans != null) {
					write(s, frame(ByteBuffer.wrap(payload).getLong(), ans));
				}
			}
		} catch (IOException | XDRException e) {
			// connection closed
		} finally {
			synchronized (clients) {
				clients.remove(s);
			}
			synchronized (this) {
				connectionMembers.remove(s);
			}
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private IMessage handle(Socket socket, byte[] payload) {
		int id = payload.length >= 12 ? ByteBuffer.wrap(payload).getInt(8) : 0;
		MashupHandler handler = mashupHandlers.get(id);
		if (handler == null) {
			log("mashup: unknown message id " + id);
			return null;
		}
		current.set(socket);
		try {
			return handler.answer(payload, 8);
		} catch (IOException | XDRException | RuntimeException e) {
			log("mashup: bad message " + id + ": " + e);
			return null;
		} finally {
			current.remove();
		}
	}

	private IMessage setNickname(byte[] payload, int offset) throws IOException, XDRException {
		ReqSetNickname req = new ReqSetNickname();
		req.Load(payload, offset);
		AnsSetNickname ans = new AnsSetNickname();
		synchronized (this) {
			long m = memberOf(req.header);
			if (m >= 0 && req.memberNo == m) {
				members.get(m).nickname = req.nickname;
			} else {
				ans.header.status = INVALID_SESSION;
			}
		}
		return ans;
	}

	private static byte[] frame(long transactionId, IMessage m) throws IOException, XDRException {
		byte[] b = m.Save();
		return ByteBuffer.allocate(12 + b.length).putInt(8 + b.length).putLong(transactionId).put(b)
				.array();
	}

	private static void write(Socket s, byte[] frame) {
		synchronized (s) {
			try {
				OutputStream out = s.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				log("mashup: write failed " + e);
			}
		}
	}

	private List<Socket> snapshot() {
		synchronized (clients) {
			return new ArrayList<Socket>(clients);
		}
	}

	// ---- helpers ----

	/** The names and decoded values of a query or form body ("a=1&b=2"); null gives none. */
	static Map<String, String> form(String query) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : (query != null ? query : "").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void log(String msg) {
		System.out.println("[standin] " + msg);
	}
}
