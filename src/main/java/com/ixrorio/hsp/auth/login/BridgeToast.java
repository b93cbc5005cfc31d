package com.ixrorio.hsp.auth.login;

import android.app.Activity;
import android.widget.Toast;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;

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
    static void showToast(final Activity activity) {
        if (!HSPLoginService.isWelcomeLogin()) {
            HSPLoginService.setWelcomeLogin(true);
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, ResourceUtil.getString("hsp.login.success"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
