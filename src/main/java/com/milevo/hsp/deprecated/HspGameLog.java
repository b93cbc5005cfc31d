/*
 * Reads game-log fields straight from a handle on every call instead of wrapping an instance. It
 * also starts a game-log load whose results go back as an onGameLogsLoad UnityMessage. Each getter
 * looks the handle up again and returns -1 or null when it does not resolve to an HSPGameLog.
 */
package com.milevo.hsp.deprecated;

import com.ixrorio.hsp.HSPGameLog;
import com.ixrorio.hsp.HSPResult;
import com.milevo.hsp.unity.ObjectManager;
import com.milevo.hsp.unity.UnityMessage;
import com.milevo.hsp.unity.Util;

import java.util.List;

public class HspGameLog
{
	public static int hspGetGameLogGameNo(int handle)
	{
		int ret = -1;
		
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPGameLog)
		{
			HSPGameLog _gameLog = (HSPGameLog)_obj;
		
			ret = _gameLog.getGameNo();
		}
		
		return ret;
	}
	
	public static String hspGetGameLogFirstPlayedDate(int handle)
	{
		String ret = null;
		
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPGameLog)
		{
			HSPGameLog _gameLog = (HSPGameLog)_obj;
		
			// The Date is turned into a string by Util.convertDateToString before it is returned
			// to the caller.
			ret = Util.convertDateToString(_gameLog.getFirstPlayedDate());
		}
		
		return ret;
	}
	
	public static String hspGetGameLogLastPlayedDate(int handle)
	{
		String ret = null;
		
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPGameLog)
		{
			HSPGameLog _gameLog = (HSPGameLog)_obj;
		
			ret = Util.convertDateToString(_gameLog.getLastPlayedDate());
		}
		
		return ret;
	}
	
	public static void hspLoadGameLogs(int[] gameNos, long memberNo, final int handle)
	{
		// The game-number array is converted to a list for the SDK call, while memberNo passes
		// through unchanged.
		HSPGameLog.loadGameLogs(Util.convertArrayToList(gameNos), memberNo, new HSPGameLog.HSPLoadGameLogsCB()
		{
			@Override
			public void onGameLogsLoad(List<HSPGameLog> gameLogs, HSPResult result)
			{
				UnityMessage msg = new UnityMessage("onGameLogsLoad");
				
				msg.addObjectList(gameLogs);
				
				msg.sendMessage(handle, result);
			}
		});
	}
}
