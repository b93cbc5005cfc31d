package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.HSPUtil;
import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * Tells the player that the login succeeded.
 */
final class BridgeToast {
    private BridgeToast() {
    }

    /**
     * A login without the welcome (HSPLoginService.setWelcomeLogin(false)) shows none, and the
     * next login shows it again.
     */
    static void showToast(Activity activity) {
        if (!HSPLoginService.isWelcomeLogin()) {
            // Reset before returning, so a skipped welcome covers this one login only.
            HSPLoginService.setWelcomeLogin(true);
            return;
        }
        HSPUtil.showToastMessage(activity, ResourceUtil.getString("hsp.login.success"), Toast.LENGTH_SHORT);
    }
}
