package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for Tencent XG's client (XG is a push service, not rebuilt here). A register gives this
 * device a token made from the access id and an id made once for this device (this process), so it
 * stays the same for an access id; the callback runs on the main thread.
 */
public class XGPushManager {
	private static final String DEVICE_ID = UUID.randomUUID().toString();
	/** The error code of a register without an access id and key. */
	private static final int ERROR_INVALID_ACCESS = 10004;

	public static void registerPush(Context context, final XGIOperateCallback callback) {
		final long accessId;
		final String accessKey;
		synchronized (XGPushConfig.class) {
			accessId = XGPushConfig.sAccessId;
			accessKey = XGPushConfig.sAccessKey;
		}
		// No server is asked; the result is made locally.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (accessId <= 0 || accessKey == null || accessKey.length() == 0) {
					callback.onFail(null, ERROR_INVALID_ACCESS, "access id or key is not set");
					return;
				}
				callback.onSuccess("xg:" + accessId + ":" + DEVICE_ID, 0);
			}
		});
	}
}
