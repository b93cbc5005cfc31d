package com.ixrorio.hsp.ui;

import android.app.Activity;

/**
 * Holds the activity that currently shows the SDK's views, while there is one.
 */
final class DeviceController {
    private static Activity sActivity;

    private DeviceController() {
    }

    static void setActivity(Activity activity) {
        sActivity = activity;
    }

    static void removeActivity() {
        sActivity = null;
    }
}
