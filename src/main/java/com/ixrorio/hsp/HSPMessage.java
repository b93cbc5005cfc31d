package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetMsgList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendMsg;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetMsgList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendMsg;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendPacket;
import com.ixrorio.hsp.xdr.hsp13.response.MsgInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages between members.
 * <p>
 * A message is text (or an image) that the mashup server keeps for its sender and receiver; a
 * notice is a message from an admin. A packet is not kept: the server pushes it to the receiver
 * (ServerPushService). The callbacks are called on the UI thread.
 */
public class HSPMessage {
	/** Preference keys of the member's ad-push agreement (day and night). */
	public static final String AD_PUSH_KEY = "HSP_AD_PUSH_AGREEMENT";
	public static final String AD_NIGHT_PUSH_KEY = "HSP_AD_NIGHT_PUSH_AGREEMENT";

	public interface HSPAlertAdPushAgreementCB {
		void onCheckResult(boolean adPushAgreement, boolean adNightPushAgreement, HSPResult result);
	}

	private static final String TAG = "HSPMessage";
	/** An image's content type code on the wire; text is 1. */
	private static final int CONTENT_TYPE_IMAGE = 2;

	/**
	 * Mapped from the wire code in the constructor, not by ordinal: text is 1 and image is 2.
	 */
	public enum HSPMessageContentType {
		HSP_MESSAGECONTENTTYPE_TEXT,
		HSP_MESSAGECONTENTTYPE_IMAGE
	}

	private final long mMessageNo;
	private final long mSenderMemberNo;
	private final long mReceiverMemberNo;
	private final HSPMessageContentType mContentType;
	private final String mContent;
	private final Date mSendedDate;
	private final boolean mIsSenderAdmin;
	private final boolean mIsReceiverAdmin;

	HSPMessage(MsgInfo info) {
		mMessageNo = info.msgNo;
		mSenderMemberNo = info.senderMemberNo;
		mReceiverMemberNo = info.receiverMemberNo;
		// Any code other than 2, unknown ones included, is read as text.
		mContentType = info.contentType == CONTENT_TYPE_IMAGE ? HSPMessageContentType.HSP_MESSAGECONTENTTYPE_IMAGE
				: HSPMessageContentType.HSP_MESSAGECONTENTTYPE_TEXT;
		mContent = info.content;
		mSendedDate = new Date(info.sentTime);
		mIsSenderAdmin = info.senderAdmin;
		mIsReceiverAdmin = info.receiverAdmin;
	}

	public long getMessageNo() {
		return mMessageNo;
	}

	public long getSenderMemberNo() {
		return mSenderMemberNo;
	}

	public long getReceiverMemberNo() {
		return mReceiverMemberNo;
	}

	public HSPMessageContentType getContentType() {
		return mContentType;
	}

	public String getContent() {
		return mContent;
	}

	public Date getSendedDate() {
		return mSendedDate;
	}

	public boolean isSenderAdmin() {
		return mIsSenderAdmin;
	}

	public boolean isReceiverAdmin() {
		return mIsReceiverAdmin;
	}

	public interface HSPLoadMessagesCB {
		void onMessagesLoad(List<HSPMessage> messages, HSPResult result);
	}

	public interface HSPQueryNewMessageCountCB {
		void onNewMessageCountReceive(int newMsgCount, HSPResult result);
	}

	public interface HSPQueryNewNoticeCountCB {
		void onNewNoticeCountReceive(int newNoticeCount, HSPResult result);
	}

	public interface HSPSendTextMessageCB {
		void onMessageSend(HSPMessage message, HSPResult result);
	}

	public interface HSPSendPacketCB {
		void onPacketSend(HSPResult result);
	}

	/**
	 * Loads the logged-in member's messages, sent or received, from this message number: at most
	 * forward of them numbered messageNo or later, oldest first, or when forward is negative at most
	 * -forward numbered messageNo or earlier, newest first. The received ones are then read. On
	 * failure the list is null.
	 */
	public static void loadMessagesFromMessageNo(long messageNo, int forward, final HSPLoadMessagesCB callback) {
		Log.i(TAG, "loadMessagesFromMessageNo(messageNo=" + messageNo + ", forward=" + forward + ")");
		ReqGetMsgList req = new ReqGetMsgList();
		MashupMessageUtil.makeHeader(req.header);
		req.msgNo = messageNo;
		req.forward = forward;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetMsgList ans = new AnsGetMsgList();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				// The answer is decoded before the null-callback check, so a missing callback only
				// skips building the list.
				if (callback == null) {
					return;
				}
				List<HSPMessage> messages = null;
				// The list stays null on failure, so callers can tell failure from no messages.
				if (result.isSuccess()) {
					messages = new ArrayList<HSPMessage>();
					for (MsgInfo info : ans.msgList) {
						messages.add(new HSPMessage(info));
					}
				}
				callback.onMessagesLoad(messages, result);
			}
		});
	}

	/**
	 * Counts the unread messages, notices aside, that the logged-in member received.
	 */
	public static void queryNewMessageCount(final HSPQueryNewMessageCountCB callback) {
		Log.i(TAG, "queryNewMessageCount()");
		// The same request serves both counts. false asks for messages without notices.
		requestNewCount(false, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetNewMsg ans = new AnsGetNewMsg();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					// Failure reports 0, so check result to tell it from nothing unread.
					callback.onNewMessageCountReceive(result.isSuccess() ? ans.msgCount : 0, result);
				}
			}
		});
	}

	/**
	 * Counts the unread notices that the logged-in member received.
	 */
	public static void queryNewNoticeCount(final HSPQueryNewNoticeCountCB callback) {
		Log.i(TAG, "queryNewNoticeCount()");
		// true asks for the notice count. The answer has the same shape as the message count's.
		requestNewCount(true, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetNewMsg ans = new AnsGetNewMsg();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					// Failure reports 0, so check result to tell it from nothing unread.
					callback.onNewNoticeCountReceive(result.isSuccess() ? ans.msgCount : 0, result);
				}
			}
		});
	}

	/**
	 * Sends a text message from the logged-in member to the member; the callback gets the message
	 * sent, or null on failure.
	 */
	public static void sendTextMessage(long receiverMemberNo, String content, final HSPSendTextMessageCB callback) {
		Log.i(TAG, "sendTextMessage(receiverMemberNo=" + receiverMemberNo + ")");
		ReqSendMsg req = new ReqSendMsg();
		MashupMessageUtil.makeHeader(req.header);
		req.receiverMemberNo = receiverMemberNo;
		req.content = content;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsSendMsg ans = new AnsSendMsg();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					// The message is built from the answer, so it carries the number and sent time
					// the server returned.
					callback.onMessageSend(result.isSuccess() ? new HSPMessage(ans.msg) : null, result);
				}
			}
		});
	}

	/**
	 * Sends a packet, a tag the game defines and its contents, from the logged-in member to the
	 * member.
	 */
	public static void sendPacket(long receiverMemberNo, int packetTag, byte[] contents, final HSPSendPacketCB callback) {
		Log.i(TAG, "sendPacket(receiverMemberNo=" + receiverMemberNo + ", packetTag=" + packetTag + ")");
		ReqSendPacket req = new ReqSendPacket();
		MashupMessageUtil.makeHeader(req.header);
		req.receiverMemberNo = receiverMemberNo;
		req.packetTag = packetTag;
		// A null array sends no contents. Otherwise the bytes are copied one at a time into the
		// request's list, in order.
		if (contents != null) {
			for (byte b : contents) {
				req.contents.add(b);
			}
		}
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsSendPacket ans = new AnsSendPacket();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					callback.onPacketSend(result);
				}
			}
		});
	}

	/**
	 * Shared by the message and notice counts. The caller's handler decodes the answer, since each
	 * one reports to a different callback.
	 */
	private static void requestNewCount(boolean notice, HSPUiResHandler handler) {
		ReqGetNewMsg req = new ReqGetNewMsg();
		MashupMessageUtil.makeHeader(req.header);
		req.notice = notice;
		MashupMessageUtil.request(req, handler);
	}
}
