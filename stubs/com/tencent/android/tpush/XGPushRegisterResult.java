package com.tencent.android.tpush;

/**
 * Stand-in for one of Tencent XG's reports to XGPushBaseReceiver (XG is a push service, not rebuilt
 * here); nothing reads its content.
 */
public class XGPushRegisterResult {
}
