/*
 * Opens the url query value in the default viewer through AppUtil, adding an http scheme when none
 * is present, and reports success or result code 1 to the callback on the calling thread.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.net.Uri;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

/**
 * 파라미터로 연결된 웹페이지를 시스템 기본 브라우저로 실행한다.
 *
 */
public final class OpenBrowserHandler implements HSPWebClientHandler {
	private static final String SCHEME_DELIMITER = "://";
	/**
	 * Percent-encoded form of "://", so a target starting "https%3A%2F%2F" counts as already
	 * having a scheme.
	 */
	private static final String SCHEME_ENCODE_DELIMITER = "%3A%2F%2F";
	
	private static final String HTTP_SCHEME = "http";
	private static final String HTTPS_SCHEME = "https";
	
	/**
	 * url 파라미터로 전달된 웹 페이지를 실행한다.
	 * 실행된 페이지의 callback이 따로 필요하지 않으므로 callback은 null을 설정한다.
	 */
	@Override
	public void process(String url, HSPWebClient.HSPWebClientCB cb) {
		String targetUrl = Uri.parse(url).getQueryParameter("url");
		boolean existHttpScheme = targetUrl.startsWith(HTTP_SCHEME + SCHEME_DELIMITER) || targetUrl.startsWith(HTTP_SCHEME + SCHEME_ENCODE_DELIMITER)
				|| targetUrl.startsWith(HTTPS_SCHEME + SCHEME_DELIMITER) || targetUrl.startsWith(HTTPS_SCHEME + SCHEME_ENCODE_DELIMITER);
		
		if(!existHttpScheme) {
			targetUrl = HTTP_SCHEME + SCHEME_DELIMITER + targetUrl;
		}

		boolean result = AppUtil.launchDefaultViewer(Uri.parse(targetUrl));
		
		// Called directly, not posted to the UI thread as the other handlers do.
		cb.onResult(
			null, result ? 
				HSPResult.getSuccessResult("WEBCLIENTSERVICE") : 
				HSPResult.getResult("WEBCLIENTSERVICE", 1)
		);
	}
}
