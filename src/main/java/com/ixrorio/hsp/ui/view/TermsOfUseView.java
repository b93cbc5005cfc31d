package com.ixrorio.hsp.ui.view;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Texts of the terms-of-use screens.
 */
public final class TermsOfUseView {
    private TermsOfUseView() {
    }

    /**
     * The message that confirms the member's last ad-push choice, dated today. Night pushes count
     * only with ad pushes agreed.
     */
    public static String getLastAlertMsg(boolean adPushAgree, boolean adNightPushAgree) {
        String name;
        if (!adPushAgree) {
            name = "hsp.terms.adpush.disagree";
        } else if (adNightPushAgree) {
            name = "hsp.terms.adpush.agree.night";
        } else {
            name = "hsp.terms.adpush.agree";
        }
        // Locale.US keeps the digits Latin on any device. The date is taken in the device's time
        // zone.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The string resource needs one %s for the date; a missing name throws in getString.
        return String.format(ResourceUtil.getString(name), date);
    }
}
