/*
 * Wraps a game-mail object found by handle, exposing its fields along with per-mail remove and
 * modify calls. hspMailCall decodes packed string requests to load a mailbox page, count new mail
 * or send mail. Every asynchronous path captures the caller's handle and sends a named
 * UnityMessage with the HSPResult when the SDK calls back. Without a wrapped mail, getters return
 * 0, false, null or an empty date string, and remove or modify do nothing and send no message at
 * all.
 */
package com.milevo.hsp.deprecated;

import com.ixrorio.hsp.HSPGameMail;
import com.ixrorio.hsp.HSPResult;
import com.milevo.hsp.unity.ObjectManager;
import com.milevo.hsp.unity.UnityMessage;
import com.milevo.hsp.unity.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HspGameMail
{
	HSPGameMail mail = null;
	
	public HspGameMail(int handle)
	{
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPGameMail)
		{
			mail = (HSPGameMail)_obj;
		}
	}
	
	public long getMailNo()
	{
		long ret = 0;
		
		if(mail != null)
		{
			ret = mail.getMailNo();
		}
		
		return ret;
	}

	public long getSenderMemberNo()
	{
		long ret = 0;
		
		if(mail != null)
		{
			ret = mail.getSenderMemberNo();
		}
		
		return ret;
	}

	public long getReceiverMemberNo()
	{
		long ret = 0;
		
		if(mail != null)
		{
			ret = mail.getReceiverMemberNo();
		}
		
		return ret;
	}
	
	public boolean isSenderAdmin()
	{
		boolean ret = false;
		
		if(mail != null)
		{
			ret = mail.isSenderAdmin();
		}
		
		return ret;
	}

	public boolean isReceiverAdmin()
	{
		boolean ret = false;
		
		if(mail != null)
		{
			ret = mail.isReceiverAdmin();
		}
		
		return ret;
	}
	
	public int getContentType()
	{
		int ret = 0;
		
		if(mail != null)
		{
			ret = mail.getContentType();
		}
		
		return ret;
	}
	
	public String getContent()
	{
		String ret = null;
		
		if(mail != null)
		{
			ret = mail.getContent();
		}
		
		return ret;
	}

	/**
	 * Falls back to an empty string here, where getContent falls back to null.
	 */
	public String getSentDate()
	{
		String ret = "";
		
		if(mail != null)
		{
			ret = Util.convertDateToString(mail.getSentDate());
		}
		
		return ret;
	}

	public String getReceivedDate()
	{
		String ret = "";
		
		if(mail != null)
		{
			ret = Util.convertDateToString(mail.getReceivedDate());
		}
		
		return ret;
	}
	
	public String getReserved()
	{
		String ret = null;
		
		if(mail != null)
		{
			ret = mail.getReserved();
		}
		
		return ret;
	}

	public void removeGameMail(int boxType, final int handle)
	{
		if(mail != null)
		{
			// Box type 0 maps to outgoing and 1 to incoming; any other value keeps this outgoing
			// default, so passing 5 also removes from the outgoing box.
			HSPGameMail.HSPGameMailBoxType _boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
			
			if(boxType == 0)
			{
				_boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
			}
			else if(boxType == 1)
			{
				_boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
			}
			
			mail.removeGameMail(_boxType, new HSPGameMail.HSPRemoveGameMailCB()
			{
				@Override
				public void onGameMailRemove(HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onGameMailRemove");
					
					msg.sendMessage(handle, result);
				}
			});
		}
	}

	public void modifyGameMail(int contentType, String content, final int handle)
	{
		if(mail != null)
		{
			mail.modifyGameMail(contentType, content, new HSPGameMail.HSPModifyGameMailCB()
			{
				@Override
				public void onGameMailModify(HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onGameMailModify");
					
					msg.sendMessage(handle, result);
				}
			});
		}
	}

	/**
	 * method selects the request: 0 loads a page of mail, 1 counts new mail, 2 sends mail. Any
	 * other value parses the data but starts nothing and sends no reply. strData is read field by
	 * field in a fixed order for each case, so the side that packs it must use exactly the same
	 * order.
	 */
	public static void hspMailCall(int method, final int handle, String strData)
	{
		UnityMessage msgParser = new UnityMessage();
		msgParser.setMessage(strData);
		
		switch(method)
		{
		case 0:
		{
			int pageNo = msgParser.getIntValue();
			int type = msgParser.getIntValue();
			String baseTime = msgParser.getStringValue();
			int fromIndex = msgParser.getIntValue();
			int tail = msgParser.getIntValue();
			boolean newOnly = msgParser.getBoolValue();
			
			// baseTime must be 14 digits, year through second, in yyyyMMddHHmmss form. If parsing
			// fails, the stack trace is printed and a null base time is handed on to
			// loadGameMails.
			Date dtBaseTime = null;
			try
			{
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				dtBaseTime = sdf.parse(baseTime);
			} 
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Same mapping as removeGameMail: 0 is outgoing, 1 is incoming, and any other value
			// stays outgoing.
			HSPGameMail.HSPGameMailBoxType boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
			
			if(type == 0)
			{
				boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_OUTGOING;
			}
			else if(type == 1)
			{
				boxType = HSPGameMail.HSPGameMailBoxType.HSP_GAMEMAIL_BOX_INCOMING;
			}
			
			HSPGameMail.loadGameMails(pageNo, boxType, dtBaseTime, fromIndex, tail, newOnly, new HSPGameMail.HSPLoadGameMailsForPageCB()
			{
				@Override
				public void onGameMailsLoad(List<HSPGameMail> gameMails, int currPage, HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onGameMailsLoad");
					
					msg.addObjectList(gameMails);
					
					// The mail list comes first and the current page follows, so a reader must
					// take them in that order.
					msg.addIntValue(currPage);
					
					msg.sendMessage(handle, result);
				}
			});
			break;
		}
		case 1:
		{
			int type = msgParser.getIntValue();
			
			// Here type is passed through as a raw int, without the box-type mapping used in case
			// 0.
			HSPGameMail.queryNewGameMailCount(type, new HSPGameMail.HSPQueryNewGameMailCountCB()
			{
				@Override
				public void onGameMailCountReceive(int count, HSPResult result)
				{
					// The message name differs from the callback name, so receivers must listen
					// for onGameMailCountLoad.
					UnityMessage msg = new UnityMessage("onGameMailCountLoad");
					
					msg.addIntValue(count);
					
					msg.sendMessage(handle, result);
				}
			});
			
			break;
		}
		case 2:
		{
			long memberNo = msgParser.getLongValue();
			int contentType = msgParser.getIntValue();
			String content = msgParser.getStringValue();
			
			HSPGameMail.sendGameMail(memberNo, contentType, content, new HSPGameMail.HSPSendGameMailCB()
			{
				@Override
				public void onGameMailSend(HSPGameMail mail, HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onGameMailSend");

					// The mail returned by the SDK is attached with addObject before the result is
					// sent.
					msg.addObject(mail);
					
					msg.sendMessage(handle, result);
				}
			});
			break;
		}
		}
	}
	
}
