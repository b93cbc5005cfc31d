package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameLogList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameLogList;
import com.ixrorio.hsp.xdr.hsp13.response.GameLogInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A game a member has played, with when it was first and last played. The callback is called on
 * the UI thread.
 */
public class HSPGameLog {
	private static final String TAG = "HSPGameLog";

	private final int mGameNo;
	private final Date mFirstPlayedDate;
	private final Date mLastPlayedDate;

	HSPGameLog(GameLogInfo info) {
		mGameNo = info.gameNo;
		// firstPlayedTime and lastPlayedTime are taken as milliseconds since the epoch, which is
		// what Date(long) expects.
		mFirstPlayedDate = new Date(info.firstPlayedTime);
		mLastPlayedDate = new Date(info.lastPlayedTime);
	}

	public int getGameNo() {
		return mGameNo;
	}

	public Date getFirstPlayedDate() {
		return mFirstPlayedDate;
	}

	public Date getLastPlayedDate() {
		return mLastPlayedDate;
	}

	public interface HSPLoadGameLogsCB {
		void onGameLogsLoad(List<HSPGameLog> gameLogs, HSPResult result);
	}

	/**
	 * Loads the member's log of these games, or of every game played when the list is empty; on
	 * failure the list is null.
	 */
	public static void loadGameLogs(List<Integer> gameNos, long memberNo, final HSPLoadGameLogsCB callback) {
		Log.i(TAG, "loadGameLogs(gameNos=" + gameNos + ", memberNo=" + memberNo + ")");
		ReqGetGameLogList req = new ReqGetGameLogList();
		MashupMessageUtil.makeHeader(req.header);
		req.memberNo = memberNo;
		// gameNos must not be null, or addAll throws before any request goes out. An empty list
		// asks for every game played.
		req.gameNoList.addAll(gameNos);
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetGameLogList ans = new AnsGetGameLogList();
				// From here on, result is the one loadAnswer returns, and the success check below
				// relies on it.
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback == null) {
					return;
				}
				// This stays null on failure, so callers can tell a failed load from an empty log.
				List<HSPGameLog> gameLogs = null;
				if (result.isSuccess()) {
					gameLogs = new ArrayList<HSPGameLog>();
					for (GameLogInfo info : ans.gameLogList) {
						gameLogs.add(new HSPGameLog(info));
					}
				}
				callback.onGameLogsLoad(gameLogs, result);
			}
		});
	}
}
