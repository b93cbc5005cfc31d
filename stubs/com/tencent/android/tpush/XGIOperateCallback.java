package com.tencent.android.tpush;

/**
 * Stand-in for Tencent XG's callback of an operation (XG is a push service, not rebuilt here): a
 * register gives the device token as data, or an error code and message.
 */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
