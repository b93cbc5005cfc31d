package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ixrorio.hsp.util.Log;

/**
 * The HSPUiActivity's screen: it holds one content view at a time, builds it from the view
 * request's class name (a constructor taking the HSPUiUri) and passes the activity's life cycle
 * on to it.
 */
class MainViewContainer {
    private static final String TAG = "MainViewContainer";

    private final Activity mActivity;
    private FrameLayout mRootLayout;
    private ContentViewContainer mContentView;

    MainViewContainer(Activity activity) {
        mActivity = activity;
    }

    /**
     * Must run before showContentView, which adds the view to this layout.
     */
    void onCreate() {
        mRootLayout = new FrameLayout(mActivity);
        mActivity.setContentView(mRootLayout);
    }

    /**
     * Replaces the current view with the one uri names. False, leaving the current view, when
     * uri is null or its view cannot be built.
     */
    boolean showContentView(HSPUiUri uri) {
        Log.d(TAG, "showContentView(" + uri + ")");
        if (uri == null) {
            return false;
        }
        ContentViewContainer view;
        try {
            // The class needs a public constructor taking HSPUiUri. A missing class or
            // constructor, a throwing constructor or a wrong type all end in the catch below.
            view = (ContentViewContainer) Class.forName(uri.getClassName()).getConstructor(HSPUiUri.class).newInstance(uri);
        } catch (Exception e) {
            Log.e(TAG, "Cannot create the view of " + uri, e);
            return false;
        }

        // The old view is closed only after the new one was built, so a failure above leaves it
        // shown and open.
        if (mContentView != null) {
            mContentView.onClose();
        }
        mContentView = view;
        mRootLayout.removeAllViews();
        View content = view.getView();
        if (content != null) {
            mRootLayout.addView(content);
        }
        // onCreate runs once the view's layout is on screen, and onResume follows straight away.
        view.onCreate();
        view.onResume();
        return true;
    }

    ContentViewContainer getContentView() {
        return mContentView;
    }

    void onResume() {
        if (mContentView != null) {
            mContentView.onResume();
        }
    }

    void onPause() {
        if (mContentView != null) {
            mContentView.onPause();
        }
    }

    void onClose() {
        if (mContentView != null) {
            mContentView.onClose();
        }
    }

    /**
     * Views keep no state across a re-created activity; the history lives in ViewHistoryManager.
     */
    void onSaveInstanceState(Bundle outState) {
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    void onWindowFocusChanged(boolean hasFocus) {
        Log.v(TAG, "onWindowFocusChanged(" + hasFocus + ")");
    }

    /**
     * The views fill the screen in either orientation, so rotation needs no work here.
     */
    void onRotate(int orientation) {
        Log.d(TAG, "onRotate(" + orientation + ")");
    }
}
