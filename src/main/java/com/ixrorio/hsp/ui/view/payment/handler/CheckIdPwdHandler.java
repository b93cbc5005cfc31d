package com.ixrorio.hsp.ui.view.payment.handler;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

/**
 * The payment's ID and password check page reports that the check is done: the page is closed,
 * so that the view before it is shown again.
 */
public final class CheckIdPwdHandler implements HSPWebClientHandler {

	@Override
	public void process(String url, final HSPWebClient.HSPWebClientCB callback) {
		// Closes whichever view is current, and shows the one before it again.
		HSPUiLauncher.getInstance().closeCurrentView();

		final HSPResult result = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
		UiThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A null script makes ToastWebView run nothing in the page; it still closes the
				// progress dialogs.
				callback.onResult(null, result);
			}
		});
	}
}
