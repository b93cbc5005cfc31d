/*
 * Wraps a message object found by handle behind null-guarded getters and handles messaging
 * requests. hspMsgCall decodes a packed string to load messages, count new messages or notices, or
 * send a text, while hspSendPacket sends raw bytes. Each request captures the caller's handle and
 * reports back through a named UnityMessage carrying the HSPResult. Without a wrapped message,
 * getters return 0, null or false, and getContentType returns 1.
 */
package com.milevo.hsp.deprecated;

import com.ixrorio.hsp.HSPMessage;
import com.ixrorio.hsp.HSPResult;
import com.milevo.hsp.unity.ObjectManager;
import com.milevo.hsp.unity.UnityMessage;
import com.milevo.hsp.unity.Util;

import java.util.List;

public class HspMessage
{
	HSPMessage msg = null;
	
	public HspMessage(int handle)
	{
		Object _obj = ObjectManager.getObject(handle);
		if(_obj != null && _obj instanceof HSPMessage)
		{
			msg = (HSPMessage)_obj;
		}
	}
	
	public long getMessageNo()
	{
		long ret = 0;
		
		if(msg != null)
		{
			ret = msg.getMessageNo();
		}
		
		return ret;
	}

	public long getSenderMemberNo()
	{
		long ret = 0;
		
		if(msg != null)
		{
			ret = msg.getSenderMemberNo();
		}
		
		return ret;
	}

	public long getReceiverMemberNo()
	{
		long ret = 0;
		
		if(msg != null)
		{
			ret = msg.getReceiverMemberNo();
		}
		
		return ret;
	}
	
	/**
	 * Maps the SDK enum to integers: image becomes 2 and anything else becomes 1. It also returns
	 * 1 when nothing is wrapped, so a missing message looks like a non-image one.
	 */
	public int getContentType()
	{
		int ret = 1;
		
		if(msg != null)
		{
			if(msg.getContentType() == HSPMessage.HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE)
			{
				ret = 2;
			}
			else
			{
				ret = 1;
			}
		}
		
		return ret;
	}
	
	public String getContent()
	{
		String ret = null;
		
		if(msg != null)
		{
			ret = msg.getContent();
		}
		
		return ret;
	}

	public String getSentDate()
	{
		String ret = null;
		
		if(msg != null)
		{
			// Returns null when nothing is wrapped, whereas HspGameMail's date getters return an
			// empty string.
			ret = Util.convertDateToString(msg.getSendedDate());
		}
		
		return ret;
	}

	public boolean isSenderAdmin()
	{
		boolean ret = false;
		
		if(msg != null)
		{
			ret = msg.isSenderAdmin();
		}
		
		return ret;
	}

	public boolean isReceiverAdmin()
	{
		boolean ret = false;
		
		if(msg != null)
		{
			ret = msg.isReceiverAdmin();
		}
		
		return ret;
	}
	
	/**
	 * method 0 loads messages starting from a message number, 1 counts new messages, 2 counts new
	 * notices and 3 sends a text; other values start nothing. Cases 1 and 2 read nothing from
	 * strData. Cases 0 and 3 each read a long and then one more field, in that order.
	 */
	public static void hspMsgCall(int method, final int handle, String strData)
	{
		UnityMessage msgParser = new UnityMessage();
		msgParser.setMessage(strData);
		
		switch(method)
		{
		case 0:
		{
			long messageNo = msgParser.getLongValue();
			int forward = msgParser.getIntValue();
			
			HSPMessage.loadMessagesFromMessageNo(messageNo, forward, new HSPMessage.HSPLoadMessagesCB()
			{
				@Override
				public void onMessagesLoad(List<HSPMessage> messages, HSPResult result)
				{
					// Sent as onMessageLoad, singular, although the callback is onMessagesLoad.
					UnityMessage msg = new UnityMessage("onMessageLoad");
					
					msg.addObjectList(messages);
					
					msg.sendMessage(handle, result);
				}
			});
			
			break;
		}
		case 1:
		{
			HSPMessage.queryNewMessageCount(new HSPMessage.HSPQueryNewMessageCountCB()
			{
				@Override
				public void onNewMessageCountReceive(int newMsgCount, HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onNewMessageCountLoad");
					
					msg.addIntValue(newMsgCount);
					
					msg.sendMessage(handle, result);
				}
			});
			break;
		}
		case 2:
		{
			HSPMessage.queryNewNoticeCount(new HSPMessage.HSPQueryNewNoticeCountCB()
			{
				@Override
				public void onNewNoticeCountReceive(int newNoticeCount, HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onNewNoticeCountLoad");
					
					msg.addIntValue(newNoticeCount);
					
					msg.sendMessage(handle, result);
				}
			});
			break;
		}
		case 3:
		{
			long memberNo = msgParser.getLongValue();
			String content = msgParser.getStringValue();
			
			HSPMessage.sendTextMessage(memberNo, content, new HSPMessage.HSPSendTextMessageCB()
			{
				@Override
				public void onMessageSend(HSPMessage message, HSPResult result)
				{
					UnityMessage msg = new UnityMessage("onMessageSend");

					// The sent message is registered with ObjectManager, and only the new int
					// handle goes back. That handle is the kind this class's constructor accepts.
					int msgHandle = ObjectManager.addObject(message);
					
					msg.addIntValue(msgHandle);
					
					msg.sendMessage(handle, result);
				}
			});
		}
		break;
		}
	}

	public static void hspSendPacket(long receiverMemberNo, int packetTag, byte[] contents, final int handle)
	{
		// The byte array is passed on as given, and the reply carries only the result with no
		// payload.
		HSPMessage.sendPacket(receiverMemberNo, packetTag, contents, new HSPMessage.HSPSendPacketCB(){
			@Override
			public void onPacketSend(HSPResult result) {
				
				UnityMessage msg = new UnityMessage("onPacketSend");
				msg.sendMessage(handle, result);
			}});
	}

}
