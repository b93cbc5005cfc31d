package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent XG's settings (XG is a push service, not rebuilt here): the app's access id
 * and key, which XGPushManager registers with.
 */
public class XGPushConfig {
	static long sAccessId;
	static String sAccessKey;

	public static synchronized void setAccessId(Context context, long accessId) {
		sAccessId = accessId;
	}

	public static synchronized void setAccessKey(Context context, String accessKey) {
		sAccessKey = accessKey;
	}
}
