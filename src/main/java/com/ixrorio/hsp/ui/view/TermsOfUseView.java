package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The terms of use and the member's ad-push agreement.
 */
public class TermsOfUseView {
	/**
	 * The notice shown after the ad-push agreement changed: today's date and whether ad push and
	 * night ad push are now agreed.
	 */
	public static String getLastAlertMsg(boolean adPushAgreement, boolean adNightPushAgreement) {
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
		return String.format(ResourceUtil.getString("hsp.termsofuse.adpush.result"), date,
				ResourceUtil.getString(adPushAgreement ? "hsp.termsofuse.adpush.agreed" : "hsp.termsofuse.adpush.refused"),
				ResourceUtil.getString(adNightPushAgreement ? "hsp.termsofuse.adpush.agreed" : "hsp.termsofuse.adpush.refused"));
	}
}
