package com.ixrorio.hsp;

import android.app.Activity;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameList;
import com.ixrorio.hsp.xdr.hsp13.response.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the platform, as the mashup server lists it, and the starting of its app on this
 * device: by its package (bundle id) or URL scheme (custom URL) when installed, else by its page in
 * the store. The callbacks are called on the UI thread.
 */
public class HSPGame {
	private static final String TAG = "HSPGame";

	private final int mGameNo;
	private final String mGameID;
	private final String mGameName;
	private final String mGameIconURL;
	private final String mStatusCode;
	private final long mAdminMemberNo;
	private final String mRedirectionURL;
	private final String mBundleID;
	private final String mCustomURL;
	private final boolean mIsSupported;

	HSPGame(GameInfo info) {
		mGameNo = info.gameNo;
		mGameID = info.gameId;
		mGameName = info.gameName;
		mGameIconURL = info.gameIconUrl;
		mStatusCode = info.statusCode;
		mAdminMemberNo = info.adminMemberNo;
		mRedirectionURL = info.redirectionUrl;
		mBundleID = info.bundleId;
		mCustomURL = info.customUrl;
		mIsSupported = info.supported;
	}

	public int getGameNo() {
		return mGameNo;
	}

	public String getGameID() {
		return mGameID;
	}

	public String getGameName() {
		return mGameName;
	}

	public String getGameIconURL() {
		return mGameIconURL;
	}

	public String getStatusCode() {
		return mStatusCode;
	}

	public long getAdminMemberNo() {
		return mAdminMemberNo;
	}

	public String getRedirectionURL() {
		return mRedirectionURL;
	}

	public String getBundleID() {
		return mBundleID;
	}

	public String getCustomURL() {
		return mCustomURL;
	}

	public boolean isSupported() {
		return mIsSupported;
	}

	public boolean isInstalled() {
		// Installed means found by its URL scheme or its package.
		return AppUtil.isExistApp(mCustomURL, mBundleID);
	}

	/**
	 * Starts the game's app: by its package's launch intent, else by its URL scheme, with the
	 * parameter appended to the custom URL.
	 */
	public boolean launchApp(String parameter) {
		String urlScheme = (mCustomURL != null && parameter != null) ? mCustomURL + parameter : mCustomURL;
		return AppUtil.launchApp(urlScheme, mBundleID);
	}

	/**
	 * Opens the game's page in the store (market:), or without a package the redirection address;
	 * the parameter names the requester.
	 */
	public boolean launchStore(String parameter) {
		// A null or empty package gives no store URL, and AppUtil then gets only the redirection
		// address.
		String storeUrl = StringUtil.isEmpty(mBundleID) ? null : "market://details?id=" + mBundleID;
		return AppUtil.launchStore(mGameNo, storeUrl, mRedirectionURL, parameter);
	}

	/**
	 * Starts the game's app when it is installed, else opens its store page. The apps are started
	 * from the SDK's game activity.
	 */
	public boolean launchAppOrStore(Activity activity, String parameter) {
		return isInstalled() ? launchApp(parameter) : launchStore(parameter);
	}

	public interface HSPLoadGamesCB {
		void onGamesLoad(List<HSPGame> games, HSPResult result);
	}

	/**
	 * Loads at most limit of the platform's games from offset; on failure the list is null.
	 */
	public static void loadGames(int offset, int limit, HSPLoadGamesCB callback) {
		Log.i(TAG, "loadGames(offset=" + offset + ", limit=" + limit + ")");
		// An empty number list asks for the platform's games by offset and limit.
		requestGames(offset, limit, new ArrayList<Integer>(), callback);
	}

	/**
	 * Loads the games of these numbers; on failure the list is null.
	 */
	public static void loadGames(List<Integer> gameNos, HSPLoadGamesCB callback) {
		Log.i(TAG, "loadGames(gameNos=" + gameNos + ")");
		// Offset and limit are 0 here; the number list alone picks the games.
		requestGames(0, 0, gameNos, callback);
	}

	private static void requestGames(int offset, int limit, List<Integer> gameNos, final HSPLoadGamesCB callback) {
		ReqGetGameList req = new ReqGetGameList();
		MashupMessageUtil.makeHeader(req.header);
		req.offset = offset;
		req.limit = limit;
		req.gameNoList.addAll(gameNos);
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetGameList ans = new AnsGetGameList();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback == null) {
					return;
				}
				// The list is null only on failure; a successful answer with no games gives an
				// empty list.
				List<HSPGame> games = null;
				if (result.isSuccess()) {
					games = new ArrayList<HSPGame>();
					for (GameInfo info : ans.gameList) {
						games.add(new HSPGame(info));
					}
				}
				callback.onGamesLoad(games, result);
			}
		});
	}
}
