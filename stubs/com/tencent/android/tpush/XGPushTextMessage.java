package com.tencent.android.tpush;

/**
 * Stand-in for a Tencent XG text message (XG is a push service, not rebuilt here).
 */
public class XGPushTextMessage {
	private final String title;
	private final String content;

	public XGPushTextMessage(String title, String content) {
		this.title = title;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
