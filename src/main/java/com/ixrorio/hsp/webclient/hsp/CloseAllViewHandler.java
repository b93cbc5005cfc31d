/*
 * Answers a page's call by closing every SDK view on the thread process runs on, then posting
 * success to the callback on the UI thread with no script to run.
 */
package com.ixrorio.hsp.webclient.hsp;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

/**
 * Closes all of the SDK's views at the page's request.
 */
public final class CloseAllViewHandler implements HSPWebClientHandler {

	@Override
	public void process(String url, final HSPWebClient.HSPWebClientCB callback) {
		HSPUiLauncher.getInstance().closeAllView();

		final HSPResult result = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
		UiThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null first argument means no script is run in the page.
				callback.onResult(null, result);
			}
		});
	}
}
