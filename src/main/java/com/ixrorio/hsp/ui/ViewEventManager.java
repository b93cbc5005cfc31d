package com.ixrorio.hsp.ui;

import com.ixrorio.hsp.util.Log;

/**
 * Reports the views that were closed one by one (HSPUiLauncher.closeCurrentView). No part of this
 * build listens for them, so they are logged.
 */
final class ViewEventManager {
    private static final String TAG = "ViewEventManager";

    private ViewEventManager() {
    }

    static void notifyCloseViewEvent(HSPUiUri uri) {
        // Only logged; a null uri prints as "null".
        Log.d(TAG, "notifyCloseViewEvent(" + uri + ")");
    }
}
