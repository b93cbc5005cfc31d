package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's web pages that the SDK's screens show (notices and the like):
 * GET /page/&lt;name&gt; on the launching server serves the page a test put under that name; other
 * names get 404.
 */
public final class PageStandin {
	private static final String PATH = "/page/";

	private final PlatformStandin platform;
	private final Map<String, String> pages = new HashMap<String, String>();

	PageStandin(PlatformStandin platform) {
		this.platform = platform;
		platform.onHttp(PATH, this::page);
	}

	/** Puts the page and gives its address. */
	public synchronized String putPage(String name, String html) {
		pages.put(name, html);
		return platform.baseUrl() + PATH + name;
	}

	private void page(HttpExchange ex) throws IOException {
		String html;
		synchronized (this) {
			html = pages.get(ex.getRequestURI().getPath().substring(PATH.length()));
		}
		byte[] body = html != null ? html.getBytes(StandardCharsets.UTF_8) : new byte[0];
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		PlatformStandin.reply(ex, html != null ? 200 : 404, body);
	}
}
