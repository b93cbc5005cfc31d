package com.ixrorio.hsp;

import com.ixrorio.hsp.core.HSPUiResHandler;
import com.ixrorio.hsp.core.MashupMessageUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetGameMailList;
import com.ixrorio.hsp.xdr.hsp13.request.ReqGetNewGameMailCount;
import com.ixrorio.hsp.xdr.hsp13.request.ReqModifyGameMail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqRemoveGameMail;
import com.ixrorio.hsp.xdr.hsp13.request.ReqSendGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetGameMailList;
import com.ixrorio.hsp.xdr.hsp13.response.AnsGetNewGameMailCount;
import com.ixrorio.hsp.xdr.hsp13.response.AnsModifyGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsRemoveGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.AnsSendGameMail;
import com.ixrorio.hsp.xdr.hsp13.response.GameMailInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A mail between members within the current game, kept in the sender's outgoing and the
 * receiver's incoming box. The received date is null until the receiver has read it. The callbacks
 * are called on the UI thread.
 */
public class HSPGameMail {
	private static final String TAG = "HSPGameMail";

	/** The boxes, in the order of their codes on the wire (0 outgoing, 1 incoming). */
	public enum HSPGameMailBoxType {
		HSP_GAMEMAIL_BOX_OUTGOING,
		HSP_GAMEMAIL_BOX_INCOMING
	}

	private final long mMailNo;
	private final long mSenderMemberNo;
	private final long mReceiverMemberNo;
	private final boolean mIsSenderAdmin;
	private final boolean mIsReceiverAdmin;
	/**
	 * Not final, because modifyGameMail replaces the content type and content once the server
	 * accepts the change.
	 */
	private int mContentType;
	private String mContent;
	private final Date mSentDate;
	private final Date mReceivedDate;
	private final String mReserved;

	HSPGameMail(GameMailInfo info) {
		mMailNo = info.mailNo;
		mSenderMemberNo = info.senderMemberNo;
		mReceiverMemberNo = info.receiverMemberNo;
		mIsSenderAdmin = info.senderAdmin;
		mIsReceiverAdmin = info.receiverAdmin;
		mContentType = info.contentType;
		mContent = info.content;
		mSentDate = new Date(info.sentTime);
		// A received time of 0 means unread. It becomes a null date rather than a date at the
		// epoch.
		mReceivedDate = info.receivedTime != 0 ? new Date(info.receivedTime) : null;
		mReserved = info.reserved;
	}

	public long getMailNo() {
		return mMailNo;
	}

	public long getSenderMemberNo() {
		return mSenderMemberNo;
	}

	public long getReceiverMemberNo() {
		return mReceiverMemberNo;
	}

	public boolean isSenderAdmin() {
		return mIsSenderAdmin;
	}

	public boolean isReceiverAdmin() {
		return mIsReceiverAdmin;
	}

	public int getContentType() {
		return mContentType;
	}

	public String getContent() {
		return mContent;
	}

	public Date getSentDate() {
		return mSentDate;
	}

	public Date getReceivedDate() {
		return mReceivedDate;
	}

	public String getReserved() {
		return mReserved;
	}

	public interface HSPRemoveGameMailCB {
		void onGameMailRemove(HSPResult result);
	}

	public interface HSPModifyGameMailCB {
		void onGameMailModify(HSPResult result);
	}

	public interface HSPLoadGameMailsForPageCB {
		void onGameMailsLoad(List<HSPGameMail> gameMails, int currentPage, HSPResult result);
	}

	public interface HSPQueryNewGameMailCountCB {
		void onGameMailCountReceive(int count, HSPResult result);
	}

	public interface HSPSendGameMailCB {
		void onGameMailSend(HSPGameMail gameMail, HSPResult result);
	}

	/**
	 * Removes this mail from the logged-in member's box of that type.
	 */
	public void removeGameMail(HSPGameMailBoxType boxType, final HSPRemoveGameMailCB callback) {
		Log.i(TAG, "removeGameMail(mailNo=" + mMailNo + ", boxType=" + boxType + ")");
		ReqRemoveGameMail req = new ReqRemoveGameMail();
		MashupMessageUtil.makeHeader(req.header);
		req.mailNo = mMailNo;
		// The box code is the enum's ordinal, so reordering HSPGameMailBoxType changes what the
		// server receives.
		req.boxType = boxType.ordinal();
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsRemoveGameMail ans = new AnsRemoveGameMail();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					callback.onGameMailRemove(result);
				}
			}
		});
	}

	/**
	 * Changes the content of this mail, which the logged-in member sent; this object takes the new
	 * content when the server has.
	 */
	public void modifyGameMail(final int contentType, final String content, final HSPModifyGameMailCB callback) {
		Log.i(TAG, "modifyGameMail(mailNo=" + mMailNo + ", contentType=" + contentType + ")");
		ReqModifyGameMail req = new ReqModifyGameMail();
		MashupMessageUtil.makeHeader(req.header);
		req.mailNo = mMailNo;
		req.contentType = contentType;
		req.content = content;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsModifyGameMail ans = new AnsModifyGameMail();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				// The fields change only on success, so after a failed modify this object still
				// matches the server.
				if (result.isSuccess()) {
					// contentType and content are the final parameters captured by this handler,
					// not values read back from the answer.
					mContentType = contentType;
					mContent = content;
				}
				if (callback != null) {
					callback.onGameMailModify(result);
				}
			}
		});
	}

	/**
	 * Loads a page of the logged-in member's box, newest first: page pageNo (from 1) of tail mails,
	 * page 1 starting at index fromIndex, of the mails sent up to baseTime (null for no bound), only
	 * the unread ones when newOnly. Loading the incoming box marks its mails read. On failure the
	 * list is null.
	 */
	public static void loadGameMails(int pageNo, HSPGameMailBoxType boxType, Date baseTime, int fromIndex, int tail, boolean newOnly,
			final HSPLoadGameMailsForPageCB callback) {
		Log.i(TAG, "loadGameMails(pageNo=" + pageNo + ", boxType=" + boxType + ", baseTime=" + baseTime + ")");
		ReqGetGameMailList req = new ReqGetGameMailList();
		MashupMessageUtil.makeHeader(req.header);
		req.boxType = boxType.ordinal();
		req.pageNo = pageNo;
		// A null baseTime is sent as 0, which stands for no bound.
		req.baseTime = baseTime != null ? baseTime.getTime() : 0;
		req.fromIndex = fromIndex;
		req.tail = tail;
		req.newOnly = newOnly;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetGameMailList ans = new AnsGetGameMailList();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback == null) {
					return;
				}
				List<HSPGameMail> gameMails = null;
				if (result.isSuccess()) {
					gameMails = new ArrayList<HSPGameMail>();
					// The list keeps the order of the answer, which is newest first.
					for (GameMailInfo info : ans.gameMailList) {
						gameMails.add(new HSPGameMail(info));
					}
				}
				// currentPage is read from the answer whatever the result; only the list is nulled
				// on failure, so check result first.
				callback.onGameMailsLoad(gameMails, ans.currentPage, result);
			}
		});
	}

	/**
	 * Counts the unread mails of the logged-in member's box of this code (0 outgoing, 1 incoming).
	 */
	public static void queryNewGameMailCount(int boxType, final HSPQueryNewGameMailCountCB callback) {
		Log.i(TAG, "queryNewGameMailCount(boxType=" + boxType + ")");
		ReqGetNewGameMailCount req = new ReqGetNewGameMailCount();
		MashupMessageUtil.makeHeader(req.header);
		// This takes a raw box code, unlike the other calls, which take the enum. 0 is outgoing
		// and 1 is incoming, matching the enum's ordinals.
		req.boxType = boxType;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsGetNewGameMailCount ans = new AnsGetNewGameMailCount();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					// A failed query reports 0, so callers must check result to tell failure from
					// no unread mail.
					callback.onGameMailCountReceive(result.isSuccess() ? ans.mailCount : 0, result);
				}
			}
		});
	}

	/**
	 * Sends a mail from the logged-in member to the member; the callback gets the mail sent, or
	 * null on failure.
	 */
	public static void sendGameMail(long receiverMemberNo, int contentType, String content, final HSPSendGameMailCB callback) {
		Log.i(TAG, "sendGameMail(receiverMemberNo=" + receiverMemberNo + ", contentType=" + contentType + ")");
		ReqSendGameMail req = new ReqSendGameMail();
		MashupMessageUtil.makeHeader(req.header);
		req.receiverMemberNo = receiverMemberNo;
		req.contentType = contentType;
		req.content = content;
		MashupMessageUtil.request(req, new HSPUiResHandler() {
			@Override
			public void onReceive(Object sender, HSPResult result, byte[] data) {
				AnsSendGameMail ans = new AnsSendGameMail();
				result = MashupMessageUtil.loadAnswer(result, data, ans, ans.header);
				if (callback != null) {
					// The mail is built from the answer rather than from the arguments, so it
					// carries the mail number and sent time the server returned.
					callback.onGameMailSend(result.isSuccess() ? new HSPGameMail(ans.gameMail) : null, result);
				}
			}
		});
	}
}
