/*
 * Wraps an achievement object looked up by an integer handle and exposes its fields through
 * null-guarded getters. It also offers three static calls that start achievement loads or reports
 * and forward each callback's outcome as a named UnityMessage. An instance keeps the object it
 * looked up for its whole life. When the handle does not resolve to an HSPAchievement, every
 * getter returns its fallback (null, -1 or false) instead of throwing. The static methods share no
 * state: each captures the caller's handle and passes it, with the HSPResult, to sendMessage when
 * the SDK calls back.
 */
package com.milevo.hsp.deprecated;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPResult;
import com.milevo.hsp.unity.ObjectManager;
import com.milevo.hsp.unity.UnityMessage;

import java.util.List;

public class HspAchievement
{
	/**
	 * Stays null when the handle fails to resolve, which is why every getter checks it before
	 * delegating.
	 */
	HSPAchievement achievement = null;
	
	/**
	 * Looks the handle up once; later changes to what the handle maps to are not seen by this
	 * instance.
	 */
	public HspAchievement(int handle)
	{
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPAchievement)
		{
			achievement = (HSPAchievement)_obj;
		}
	}
	
	public String getAchievementID()
	{
		String ret = null;
		
		if(achievement != null)
		{
			ret = achievement.getAchievementID();
		}
		
		return ret;
	}

	public String getTitle()
	{
		String ret = null;
		
		if(achievement != null)
		{
			ret = achievement.getTitle();
		}
		
		return ret;
	}

	public String getDetail()
	{
		String ret = null;
		
		if(achievement != null)
		{
			ret = achievement.getDetail();
		}
		
		return ret;
	}

	/**
	 * Falls back to -1 when nothing is wrapped, unlike the string getters, which fall back to
	 * null.
	 */
	public int getScore()
	{
		int ret = -1;
		
		if(achievement != null)
		{
			ret = achievement.getScore();
		}
		
		return ret;
	}

	public String getAchievedIconURL()
	{
		String ret = null;
		
		if(achievement != null)
		{
			ret = achievement.getAchievedIconURL();
		}
		
		return ret;
	}

	public String getUnachievedIconURL()
	{
		String ret = null;
		
		if(achievement != null)
		{
			ret = achievement.getUnachievedIconURL();
		}
		
		return ret;
	}

	public boolean isAchieved()
	{
		boolean ret = false;
		
		if(achievement != null)
		{
			ret = achievement.isAchieved();
		}
		
		return ret;
	}
	
	public static void hspLoadAchievements(int gameNo, long memberNo, final int handle)
	{
		HSPAchievement.loadAchievements(gameNo, memberNo, new HSPAchievement.HSPLoadAchievementsCB(){

			@Override
			public void onAchievementsLoad(List<HSPAchievement> achievements, int achievedNum, int unachievedNum, int currentPage, int maxPage, HSPResult result) {
				
				UnityMessage msg = new UnityMessage("onAchievementsLoad");
				
				// The list goes first and the four counts follow in this order, so whatever reads
				// onAchievementsLoad must take them in the same order.
				msg.addObjectList(achievements);
				msg.addIntValue(achievedNum);
				msg.addIntValue(unachievedNum);
				msg.addIntValue(currentPage);
				msg.addIntValue(maxPage);
				
				msg.sendMessage(handle, result);
			}
		});
	}
	
	public static void hspLoadAchievedInfo(int gameNo, long memberNo, final int handle)
	{
		HSPAchievement.loadAchievedInfo(gameNo, memberNo, new HSPAchievement.HSPLoadAchievedInfoCB(){

			@Override
			public void onAchievedInfoLoad(int achievedNum, int totalNum, HSPResult result) {
				
				UnityMessage msg = new UnityMessage("onAchievedInfoLoad");
				
				msg.addIntValue(achievedNum);
				msg.addIntValue(totalNum);
				
				msg.sendMessage(handle, result);
			}
		});
	}
	
	public static void hspReportAchievement(String achievementID, final int handle)
	{
		HSPAchievement.reportAchievement(achievementID, new HSPAchievement.HSPReportAchievementCB(){

			@Override
			public void onAchievementReport(HSPResult result) {
				
				UnityMessage msg = new UnityMessage("onAchievementReport");
				
				// Only the result travels back; this message carries no values of its own.
				msg.sendMessage(handle, result);
			}});
	}
}
