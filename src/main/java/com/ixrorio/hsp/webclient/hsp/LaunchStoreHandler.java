/*
 * Handles a store request by reading the store URL, requester id and, outside hsplsp, the game
 * number, then showing the not-installed confirm dialog. Its OK opens the store through AppUtil
 * with the redirection URL from LncInfoManager. A success result with no script goes to the page
 * callback on the UI thread as soon as the dialog is shown.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.content.DialogInterface;
import android.net.Uri;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

/**
 * 스토어 실행 요청을 처리한다.
 * 확인 시 게임의 스토어 페이지를 연다.
 *
 */
public final class LaunchStoreHandler implements HSPWebClientHandler {
	
	private static final String TAG = "LaunchStoreHandler";

	@Override
	public void process(String url, final HSPWebClient.HSPWebClientCB callback) {
		Uri uri = Uri.parse(url);
		WebClientHandlerUtil webClientUtil = new WebClientHandlerUtil(uri);
		String marketUrl = null;
		String requestId = null;
		// Stays 0 for hsplsp requests, whose gameNo is not read, and for a missing or non-numeric
		// value in other schemes.
		int gNo = 0;
		boolean isHsplsp = webClientUtil.isHSPLSP();
		
		if(isHsplsp) {
			marketUrl = uri.getQueryParameter("StoreURL");
			requestId = "HSPLSP://DownloadGame"; 
		} else {
			marketUrl = uri.getQueryParameter("storeUrl");
			requestId = uri.getQueryParameter("requesterUri");
			try {
				gNo = Integer.parseInt(uri.getQueryParameter("gameNo"));
			} catch(Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		// Final copies let the anonymous listener capture values assigned on either branch.
		final int gNoFinal = gNo;
		final String marketUrlFinal = marketUrl;
		final String requestIdFinal = requestId;
		DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gamenotinstalled"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppUtil.launchStore(gNoFinal, marketUrlFinal, LncInfoManager.getGameRedirectionUrl(), requestIdFinal);
			}
		}, null);
		
  		// Sent before the user answers the dialog, so it reports only that the request was taken.
  		final HSPResult result = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
  		UiThreadUtil.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				callback.onResult(null, result);
			}
		});	
	}
}
