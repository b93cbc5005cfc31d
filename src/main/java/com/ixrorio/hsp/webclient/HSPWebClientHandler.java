package com.ixrorio.hsp.webclient;

import com.ixrorio.hsp.HSPWebClient;

/**
 * Handles one kind of SDK call from a web page ("scheme://action?..."), registered with
 * HSPWebClientHandlerManager. The callback gets the script to run in the page, or null.
 */
public interface HSPWebClientHandler {
	/**
	 * The handler may call back later. CloseAllViewHandler calls back on the UI thread.
	 */
	void process(String url, HSPWebClient.HSPWebClientCB callback);
}
