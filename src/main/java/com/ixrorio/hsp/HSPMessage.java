package com.ixrorio.hsp;

/**
 * Messages between members.
 */
public class HSPMessage {
	/** Preference keys of the member's ad-push agreement (day and night). */
	public static final String AD_PUSH_KEY = "HSP_AD_PUSH_AGREEMENT";
	public static final String AD_NIGHT_PUSH_KEY = "HSP_AD_NIGHT_PUSH_AGREEMENT";

	public interface HSPAlertAdPushAgreementCB {
		void onCheckResult(boolean adPushAgreement, boolean adNightPushAgreement, HSPResult result);
	}
}
