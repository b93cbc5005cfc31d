package com.ixrorio.hsp.util;

import android.net.Uri;

/**
 * The scheme and action (the host part) of an SDK link such as "hsp://closeView".
 */
public final class UriData {
	private final String mScheme;
	private final String mAction;

	private UriData(String scheme, String action) {
		mScheme = scheme;
		mAction = action;
	}

	/**
	 * Null for a null URL or one without a scheme. A URL without a host, such as
	 * "intent:#Intent;...", has a null action.
	 */
	public static UriData createUriData(String url) {
		if (url == null) {
			return null;
		}
		// Uri.parse does not validate, so odd strings do not throw.
		Uri uri = Uri.parse(url);
		if (uri.getScheme() == null) {
			return null;
		}
		// The host keeps its case. HSPWebClientHandlerManager lowercases it when matching.
		return new UriData(uri.getScheme(), uri.getHost());
	}

	/**
	 * True when both URLs have the same scheme, host and port, that is when both pages come from
	 * one server.
	 */
	static boolean isSameOrigin(String url, String otherUrl) {
		if (url == null || otherUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri other = Uri.parse(otherUrl);
		return uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(other.getScheme())
				&& uri.getHost() != null && uri.getHost().equalsIgnoreCase(other.getHost())
				&& uri.getPort() == other.getPort();
	}

	public String getScheme() {
		return mScheme;
	}

	public String getAction() {
		return mAction;
	}
}
