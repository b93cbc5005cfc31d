package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PermissionsUtil;
import com.ixrorio.hsp.util.PictureUtil;

/**
 * The one activity that shows the SDK's views. HSPUiLauncher starts it and drives it; this class
 * only hands its life cycle, back button, rotation and results on to the launcher and the current
 * view.
 */
public class HSPUiActivity extends Activity {
    private static final String TAG = "HSPUiActivity";

    private boolean mIsShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        // The launcher builds the screen and the first view only after the platform's own
        // onCreate.
        HSPUiLauncher.getInstance().onCreateActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the launcher is told, so isShow already reads true during onResumeActivity.
        mIsShow = true;
        HSPUiLauncher.getInstance().onResumeActivity();
    }

    @Override
    protected void onPause() {
        // Cleared before the launcher and the platform are told of the pause.
        mIsShow = false;
        HSPUiLauncher.getInstance().onPauseActivity();
        super.onPause();
    }

    /**
     * A closed activity may be destroyed after the next one was created; only the launcher's
     * current activity clears the launcher's state.
     */
    @Override
    protected void onDestroy() {
        if (HSPUiLauncher.getInstance().getActivity() == this) {
            HSPUiLauncher.getInstance().onDestroyActivity();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The launcher adds its state after the platform has written its own.
        HSPUiLauncher.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        HSPUiLauncher.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        HSPUiLauncher.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * The current view decides what back means.
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, since it would finish the activity whatever the view
        // wants.
        HSPUiLauncher.getInstance().onBackButtonPressed();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Called for every touch, key or trackball event before it is dispatched.
        HSPUiLauncher.getInstance().onUserInteraction();
    }

    /**
     * Declared with configChanges for orientation, so rotation arrives here instead of
     * re-creating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // One of the Configuration.ORIENTATION_ values.
        HSPUiLauncher.getInstance().updateOrientation(newConfig.orientation);
    }

    /**
     * A picture that a page asked for goes to PictureUtil; any other result to the current view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        if (PictureUtil.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        MainViewContainer container = HSPUiLauncher.getInstance().getMainViewContainer();
        // Without a view, for example before the first one is shown, the result is dropped.
        if (container != null && container.getContentView() != null) {
            container.getContentView().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * True while the activity is in the foreground.
     */
    boolean isShow() {
        return mIsShow;
    }

    void requestDestroy() {
        // Only asks to finish; onDestroy comes later and clears the launcher only while this is
        // still its activity.
        finish();
    }
}
