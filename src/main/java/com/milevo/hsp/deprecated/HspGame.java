/*
 * Wraps a game object looked up by handle behind null-guarded getters and launch methods. Two
 * static loaders fetch game lists, one by offset and limit and one by game numbers, and post them
 * back as an onGamesLoad UnityMessage. Unresolved handles leave the wrapped game null, so getters
 * return -1, 0, null or false and the launch methods return false without acting. Both loaders
 * send the same message name and the same payload shape, so the message alone does not show which
 * loader ran.
 */
package com.milevo.hsp.deprecated;

import com.ixrorio.hsp.HSPGame;
import com.ixrorio.hsp.HSPResult;
import com.milevo.hsp.unity.ObjectManager;
import com.milevo.hsp.unity.UnityMessage;
import com.milevo.hsp.unity.Util;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class HspGame
{
	/**
	 * Null when the constructor's handle did not resolve to an HSPGame; every method below checks
	 * it first.
	 */
	HSPGame game = null;
	
	public HspGame(int handle)
	{
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPGame)
		{
			game = (HSPGame)_obj;
		}
	}
	
	public int getGameNo()
	{
		int ret = -1;
		
		if(game != null)
		{
			ret = game.getGameNo();
		}
		
		return ret;
	}
	
	public String getGameID()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getGameID();
		}
		
		return ret;
	}
	
	public String getGameName()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getGameName();
		}
		
		return ret;
	}
	
	public String getGameIconURL()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getGameIconURL();
		}
		
		return ret;
	}
	
	public String getStatusCode()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getStatusCode();
		}
		
		return ret;
	}
	
	/**
	 * Uses 0 as the fallback, not the -1 that getGameNo uses.
	 */
	public long getAdminMemberNo()
	{
		long ret = 0;
		
		if(game != null)
		{
			ret = game.getAdminMemberNo();
		}
		
		return ret;
	}
	
	public String getRedirectionURL()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getRedirectionURL();
		}
		
		return ret;
	}

	public String getBundleID()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getBundleID();
		}
		
		return ret;
	}
	
	public String getCustomURL()
	{
		String ret = null;
		
		if(game != null)
		{
			ret = game.getCustomURL();
		}
		
		return ret;
	}
	
	public boolean isSupported()
	{
		boolean ret = false;
		
		if(game != null)
		{
			ret = game.isSupported();
		}
		
		return ret;
	}

	public boolean isInstalled()
	{
		boolean ret = false;
		
		if(game != null)
		{
			ret = game.isInstalled();
		}
		
		return ret;
	}
	
	/**
	 * Returns false both when nothing is wrapped and when the SDK call itself returns false.
	 */
	public boolean launchApp(String parameter)
	{
		boolean ret = false;
		
		if(game != null)
		{
			ret = game.launchApp(parameter);
		}
		
		return ret;
	}
	
	public boolean launchStore(String parameter)
	{
		boolean ret = false;
		
		if(game != null)
		{
			ret = game.launchStore(parameter);
		}
		
		return ret;
	}
	
	public boolean launchAppOrStore(String parameter)
	{
		boolean ret = false;
		
		if(game != null)
		{
			// Unlike launchApp and launchStore, this variant needs an activity, taken from
			// UnityPlayer.currentActivity at the moment of the call.
			ret = game.launchAppOrStore(UnityPlayer.currentActivity, parameter);
		}
		
		return ret;
	}
	
	public static void hspLoadGames(int offset, int limit, final int handle)
	{
		// offset and limit go to the SDK as given; no range check is done here.
		HSPGame.loadGames(offset, limit, new HSPGame.HSPLoadGamesCB(){
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) 
			{
				UnityMessage msg = new UnityMessage("onGamesLoad");
				
				msg.addObjectList(games);
				
				msg.sendMessage(handle, result);
			}
		});
	}

	public static void hspLoadGames2(int[] gameNos, final int handle)
	{
		// The int array is converted with Util.convertArrayToList first because this loadGames
		// overload takes a list rather than an array.
		HSPGame.loadGames(Util.convertArrayToList(gameNos), new HSPGame.HSPLoadGamesCB(){
			@Override
			public void onGamesLoad(List<HSPGame> games, HSPResult result) 
			{
				UnityMessage msg = new UnityMessage("onGamesLoad");
				
				msg.addObjectList(games);
				
				msg.sendMessage(handle, result);
			}
		});
	}
}
