package com.ixrorio.hsp.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * One SDK view inside HSPUiActivity. Subclasses have a public constructor taking the HSPUiUri
 * (MainViewContainer builds them by class name), set their layout with setView, and get the life
 * cycle calls below while they are shown.
 */
public abstract class ContentViewContainer {
    /**
     * Stays null until setView runs; MainViewContainer then adds no content to the screen.
     */
    private View mView;
    /** Handed to the view that is shown again when this one is closed. */
    private final Map<String, String> mResult = new HashMap<String, String>();

    /**
     * The request is not kept here; subclasses read what they need from it in their own
     * constructor.
     */
    public ContentViewContainer(HSPUiUri uri) {
    }

    /**
     * Inflates the layout in the SDK's activity as this view's content.
     */
    public void setView(int layoutId) {
        // Inflated without a parent, so the layout root's own layout_ attributes are ignored.
        // Needs ResourceUtil's activity to be set first.
        mView = LayoutInflater.from(ResourceUtil.getActivity()).inflate(layoutId, null);
    }

    protected View getView() {
        return mView;
    }

    /** Called once, when the view is first shown. */
    protected void onCreate() {
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    /** Called once, when the view is replaced or the SDK's activity closes. */
    protected void onClose() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Map<String, String> getResult() {
        // The live map, so a view fills its result in place before it is closed.
        return mResult;
    }

    /**
     * Closes every SDK view and the SDK's activity.
     */
    public void closeAllView() {
        HSPUiLauncher.getInstance().closeAllView();
    }

    /**
     * Goes back to the previous view, or closes the SDK's activity when there is none.
     */
    public void onBackButtonPressed() {
        HSPUiLauncher.getInstance().closeCurrentView();
    }
}
