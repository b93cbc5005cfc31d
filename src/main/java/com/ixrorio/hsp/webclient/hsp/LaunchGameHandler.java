/*
 * Handles a request to open a game: it reads the target app's identifiers and game number from the
 * URI and compares the number with the running game's. It then shows one confirm dialog whose OK
 * either closes all views to go back, launches the installed app, or opens its store page. Query
 * names differ by scheme: hsplsp uses URLScheme, StoreURL and gameNo with a fixed requester id,
 * while other schemes use camelCase names plus bundleId and requesterUri. The page callback gets a
 * success result right away, without waiting for the user's choice.
 */
package com.ixrorio.hsp.webclient.hsp;

import android.content.DialogInterface;
import android.net.Uri;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.HSPWebClient;
import com.ixrorio.hsp.auth.lnc.LncInfoManager;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.webclient.HSPWebClientHandler;

/**
 * 게임앱 실행 요청을 처리한다.
 * 현재 게임이면 게임으로 돌아가고, 설치된 앱이면 실행하고, 아니면 스토어를 연다.
 *
 */
public final class LaunchGameHandler implements HSPWebClientHandler {
	
	private static final String TAG = "LaunchGameHandler";
	
	private static final String STR_BACK_GAME = "hsp.common.backtogame";

	@Override
	public void process(String url, final HSPWebClient.HSPWebClientCB callback) {
		Uri uri = Uri.parse(url);
		WebClientHandlerUtil webClientUtil = new WebClientHandlerUtil(uri);
		String urlScheme = null;
		String marketUrl = null;
		String bundleId = null;
		String requestId = null;
		// Stays 0 when gameNo is missing or not a number, since parse failures are only logged.
		int gNo = 0;
		boolean isHsplsp = webClientUtil.isHSPLSP();
		
		if(isHsplsp) {
			urlScheme = uri.getQueryParameter("URLScheme");
			marketUrl = uri.getQueryParameter("StoreURL");
	        try {
	        	gNo = Integer.parseInt(uri.getQueryParameter("gameNo"));
	        } catch(Exception e) {
	        	Log.d(TAG, e.toString());
	        }
			// hsplsp requests carry no requester or bundle id, so bundleId stays null for the
			// installed-app lookup.
			requestId = "HSPLSP://OpenGame";
		} else {
			urlScheme = uri.getQueryParameter("urlScheme");
			bundleId = uri.getQueryParameter("bundleId");
			marketUrl = uri.getQueryParameter("storeUrl");
			requestId = uri.getQueryParameter("requesterUri");
			try {
				gNo = Integer.parseInt(uri.getQueryParameter("gameNo"));
			} catch(Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		// A game number equal to the running game's means the user is already in it, so OK only
		// closes the views opened through HSPUiLauncher.
		if(HSPCore.getInstance().getGameNo() == gNo) {
			DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString(STR_BACK_GAME), 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HSPUiLauncher.getInstance().closeAllView();
				}
			}, null);
		} else {
	        if(AppUtil.isExistApp(urlScheme, bundleId)) {
	        	// Final copies let the anonymous listeners capture values assigned on several
	        	// branches above.
	        	final String urlSchemeFinal = urlScheme;
				final String bundleIdFinal = bundleId;
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gameinstalled"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.launchApp(urlSchemeFinal, bundleIdFinal);
					}
				}, null);
	        } else {
	        	final int gNoFinal = gNo;
				final String marketUrlFinal = marketUrl;
				final String requestIdFinal = requestId;
				DialogManager.showAlertDialogWithOkCancelButton(ResourceUtil.getString("hsp.common.gamenotinstalled"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtil.launchStore(gNoFinal, marketUrlFinal, LncInfoManager.getGameRedirectionUrl(), requestIdFinal);
					}
				}, null);
	        }
		}
		
  		
		// Reached on every branch before any dialog button is pressed, with no script passed.
		final HSPResult result = HSPResult.getSuccessResult("WEBCLIENTSERVICE");
  		UiThreadUtil.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				callback.onResult(null, result);
			}
		});	
	}
}
