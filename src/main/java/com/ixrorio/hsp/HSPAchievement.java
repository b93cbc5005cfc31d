/*
 * Wraps the mashup server's achievement records and offers three static requests: two loads that
 * share requestAchievements to ask for one member's achievement list of a game, and one report.
 * Each request builds its message, fills the common header with MashupMessageUtil.makeHeader and
 * sends it with a handler. The handler decodes the answer with MashupMessageUtil.loadAnswer and
 * reads the answer's fields only when the result it returns succeeds. A null callback still sends
 * the request and decodes the answer, but nothing is delivered.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetAchievementList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSetAchievement;
import com.ixrorio.hsp.xdr.hsp13.response.AchievementInfo;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetAchievementList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSetAchievement;

import java.util.ArrayList;
import java.util.List;

/**
 * An achievement of a game, as the mashup server lists it for a member: achieved or not. The
 * callbacks are called on the UI thread.
 */
public class HSPAchievement {
	private static final String TAG = "HSPAchievement";

	private final String mAchievementID;
	private final String mTitle;
	private final String mDetail;
	private final int mScore;
	private final String mAchievedIconURL;
	private final String mUnachievedIconURL;
	private final boolean mIsAchieved;

	/**
	 * Copies every field of the server's record once; all fields are final, so a later answer
	 * yields new objects instead of changing these.
	 */
	HSPAchievement(AchievementInfo info) {
		mAchievementID = info.achievementId;
		mTitle = info.title;
		mDetail = info.detail;
		mScore = info.score;
		mAchievedIconURL = info.achievedIconUrl;
		mUnachievedIconURL = info.unachievedIconUrl;
		mIsAchieved = info.achieved;
	}

	public String getAchievementID() {
		return mAchievementID;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDetail() {
		return mDetail;
	}

	public int getScore() {
		return mScore;
	}

	public String getAchievedIconURL() {
		return mAchievedIconURL;
	}

	public String getUnachievedIconURL() {
		return mUnachievedIconURL;
	}

	public boolean isAchieved() {
		return mIsAchieved;
	}

	public interface HSPLoadAchievementsCB {
		void onAchievementsLoad(List<HSPAchievement> achievements, int achievedNum, int unachievedNum, int currentPage, int maxPage, HSPResult result);
	}

	public interface HSPLoadAchievedInfoCB {
		void onAchievedInfoLoad(int achievedNum, int totalNum, HSPResult result);
	}

	public interface HSPReportAchievementCB {
		void onAchievementReport(HSPResult result);
	}

	/**
	 * Loads the game's achievements for the member; on failure the list is null and the numbers 0.
	 */
	public static void loadAchievements(int gameNo, long memberNo, final HSPLoadAchievementsCB callback) {
		Log.i(TAG, "loadAchievements(gameNo=" + gameNo + ", memberNo=" + memberNo + ")");
		requestAchievements(gameNo, memberNo, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetAchievementList ans = new AnsGetAchievementList();
				// The result returned by loadAnswer replaces the one the handler received, and
				// only that result decides whether the answer's fields are read.
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback == null) {
					return;
				}
				// On failure the callback gets a null list rather than an empty one, so callers
				// must check the result before using the list.
				if (!result.isSuccess()) {
					callback.onAchievementsLoad(null, 0, 0, 0, 0, result);
					return;
				}
				List<HSPAchievement> achievements = new ArrayList<HSPAchievement>();
				// Keeps the server's order; the list is only the current page of maxPage pages,
				// while the counts and page numbers are passed on as the server gave them.
				for (AchievementInfo info : ans.achievementList) {
					achievements.add(new HSPAchievement(info));
				}
				callback.onAchievementsLoad(achievements, ans.achievedCount, ans.unachievedCount, ans.currentPage, ans.maxPage, result);
			}
		});
	}

	/**
	 * Gives how many of the game's achievements the member achieved, and how many there are.
	 */
	public static void loadAchievedInfo(int gameNo, long memberNo, final HSPLoadAchievedInfoCB callback) {
		Log.i(TAG, "loadAchievedInfo(gameNo=" + gameNo + ", memberNo=" + memberNo + ")");
		requestAchievements(gameNo, memberNo, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetAchievementList ans = new AnsGetAchievementList();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					if (result.isSuccess()) {
						// The total is derived as achieved plus unachieved, e.g. 3 achieved and 7
						// unachieved give 3 of 10; this load sends the same list request but
						// ignores the list itself.
						callback.onAchievedInfoLoad(ans.achievedCount, ans.achievedCount + ans.unachievedCount, result);
					} else {
						callback.onAchievedInfoLoad(0, 0, result);
					}
				}
			}
		});
	}

	/**
	 * Marks the achievement of the current game achieved for the logged-in member.
	 */
	public static void reportAchievement(String achievementID, final HSPReportAchievementCB callback) {
		Log.i(TAG, "reportAchievement(achievementID=" + achievementID + ")");
		ReqSetAchievement req = new ReqSetAchievement();
		MashupMessageUtil.makeHeader(req.header);
		// Only the achievement id is set besides the header; the request names no game or member
		// number.
		req.achievementId = achievementID;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsSetAchievement ans = new AnsSetAchievement();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					callback.onAchievementReport(result);
				}
			}
		});
	}

	/**
	 * Both loads send this same request and differ only in how their handlers read the answer.
	 */
	private static void requestAchievements(int gameNo, long memberNo, HSPUiResHandler handler) {
		ReqGetAchievementList req = new ReqGetAchievementList();
		MashupMessageUtil.makeHeader(req.header);
		req.gameNo = gameNo;
		req.memberNo = memberNo;
		MashupMessageUtil.request(req, handler);
	}
}
