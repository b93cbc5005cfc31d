package com.ixrorio.hsp.ui;

import android.app.Activity;

/**
 * Told of the activity that shows the SDK's views; nothing in this build reads it.
 */
final class DeviceController {
    private DeviceController() {
    }

    /**
     * Keeps nothing, so any activity, or null, may be passed.
     */
    static void setActivity(Activity activity) {
    }

    static void removeActivity() {
    }
}
