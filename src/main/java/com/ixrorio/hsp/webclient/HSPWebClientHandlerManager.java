package com.ixrorio.hsp.webclient;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The handlers of the SDK calls that web pages make, by scheme and action. Both are matched
 * without regard to case.
 */
public final class HSPWebClientHandlerManager {
	/**
	 * The map allows registering and looking up from different threads. A null handler cannot be
	 * stored.
	 */
	private static final Map<String, HSPWebClientHandler> sHandlers = new ConcurrentHashMap<String, HSPWebClientHandler>();

	private HSPWebClientHandlerManager() {
	}

	public static void setWebClientHandler(String scheme, String action, HSPWebClientHandler handler) {
		// A second handler for the same scheme and action replaces the first.
		sHandlers.put(key(scheme, action), handler);
	}

	/** Null when none is registered. */
	public static HSPWebClientHandler getWebClientHandler(String scheme, String action) {
		if (scheme == null || action == null) {
			return null;
		}
		return sHandlers.get(key(scheme, action));
	}

	private static String key(String scheme, String action) {
		return (scheme + "://" + action).toLowerCase(Locale.US);
	}
}
