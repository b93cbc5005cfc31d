/*
 * Runs a single HSPUiActivity and its MainViewContainer for the whole process, showing views
 * described by HSPUiUri and recording them in ViewHistoryManager. A launch either starts the
 * activity, whose first onResumeActivity shows the top of history, or pushes the uri and shows it
 * on the UI thread. closeCurrentView walks back through history and relaunches an earlier entry
 * with the closed view's results. The static lock guards the activity, container and history, and
 * getLock shares it within the package. closeAllView tears down on the UI thread and holds back
 * launches that arrive meanwhile through mProcesslock, and lifecycle callbacks reach the container
 * and, as UiEvent values, registered listeners.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.debug.DebugManager;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Not instantiable from outside; every caller shares the instance returned by getInstance.
 */
public final class HSPUiLauncher {
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String TAG = "HSPUiLauncher";

    // ===========================================================
    // Enum
    // ===========================================================

    private enum UiEvent {
        /**
         * Each value selects one listener callback in notifyUiEvent; only ROTATE uses the int
         * parameter, which is passed on as the orientation.
         */
        SHOW, HIDE, CLOSE, ROTATE, ON_USER_INTERACTION
    }

    // ===========================================================
    // Fields
    // ===========================================================

    private static final Object lock = new Object[]{};

    /**
     * Set only by onCreateActivity and cleared by handleDestroy; null means there is no activity,
     * so the next launch starts one.
     */
    private HSPUiActivity mHSPUiActivity;
    /**
     * Created with the activity in onCreateActivity and dropped in handleDestroy, so runnables
     * posted earlier must check it for null before use.
     */
    private MainViewContainer mMainViewContainer;
    private static HSPUiLauncher mInstance = new HSPUiLauncher();
    /**
     * Used as a gate: launchView locks it while a closeAllView teardown is pending, and that
     * teardown unlocks it when isLock reports it held.
     */
    private MutexLock mProcesslock = MutexLock.createLock();
    /**
     * Set by closeAllView and cleared by its UI-thread teardown, which also releases a waiting
     * launch. launchView's check and the teardown's clearing both hold mProcesslock, so a launch
     * either sees the flag cleared or waits before the teardown releases it. It must go back to
     * false only after the teardown has finished, or a launch could race the dying activity.
     */
    private volatile boolean mIsRunningCloseAllView = false;     //UiThread에서 동작을 마친 다음 false로 변경해야 한다.
    /**
     * When true, updateOrientation drops rotations entirely, so neither the container nor the
     * listeners hear of them.
     */
    private boolean mIsLockScreenOrientationEvent = false;
    private final Set<HSPUiEventListener> mUiEventListenerSet = new LinkedHashSet<HSPUiEventListener>();

    /**
     * True from onCreateActivity until the first onResumeActivity, which uses it to show the
     * current history entry once; later resumes only forward onResume to the container.
     */
    private boolean isFirstContentView;

    // ===========================================================
    // Constructors
    // ===========================================================
    private HSPUiLauncher() {
    }

    public Activity getActivity(){
        return mHSPUiActivity;
    }

    public static HSPUiLauncher getInstance() {
        return mInstance;
    }

    // ===========================================================
    // Methods
    // ===========================================================
    public HSPResult launch(HSPUiUri uri) {
        Log.w(TAG, "launch() " + uri + " from " + DebugManager.getCallerTrace());

        // Both failures return code 1 under UILAUNCHER and launch nothing.
        if (uri == null) {
            Log.e(TAG, "HSPUiUri is null");
            return HSPResult.getResult("UILAUNCHER", 1, "HSPUiUri is null");
        }

        if (HSPCore.getInstance() == null) {
            Log.e(TAG, "HSPCore is not initialized");
            return HSPResult.getResult("UILAUNCHER", 1, "HSPCore is not initialized");
        }

        // Success only means the request was queued: the view appears later, in onResumeActivity
        // or in a UI-thread runnable, and a failure to show it there closes the UI rather than
        // reaching the caller.
        launchView(uri);
        return HSPResult.getSuccessResult("UILAUNCHER");
    }

    private void launchView(final HSPUiUri uri) {

        Log.d(TAG, "mIsRunningCloseAllView : before : " + mIsRunningCloseAllView);

        // While a closeAllView teardown is still pending, the gate is locked again and the launch
        // waits on it, so the code below sees the activity either alive or fully cleared, not half
        // destroyed.
        synchronized (mProcesslock) {
            if (mIsRunningCloseAllView) {
                mProcesslock.resetLock();
                mProcesslock.lock();
            }
        }

        Log.d(TAG, "mIsRunningCloseAllView : after : " + mIsRunningCloseAllView);

        synchronized (lock) {

            Log.d(TAG, "launch() : " + uri);

            //1. 엑티비티를 실행시킨다.
            if (this.mHSPUiActivity == null) {
                // With no activity, history restarts with this uri as its only entry, and the
                // activity, once created and resumed, shows it through onResumeActivity.
                ViewHistoryManager.clearHistory();
                ViewHistoryManager.push(uri);
                launchActivity();
            }
            else if (this.mHSPUiActivity != null) {
                ViewHistoryManager.push(uri);

                // Showing has to happen on the UI thread; the uri is pushed first, so
                // getCurrentView already reports it before this runnable runs.
                UiThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // The activity may have been torn down since the post; then there is
                            // nothing to show the view in.
                            if (mMainViewContainer == null) {
                                return;
                            }
                            if (mMainViewContainer.showContentView(uri)) {
                                Log.d(TAG, "View is launched: " + uri);
                            }
                            else {
                                // 뷰를 다시 띄우는데 실패하면 엑티비티를 닫는다.
                                closeAllView();
                            }
                        }
                    }
                });
            }
            else {
                Log.e(TAG, "HSPUiActivity is not created");
            }
        }
    }

    private void launchActivity() {
        Log.d(TAG, "launchActivity()");

        Context context = ResourceUtil.getContext();

        // NEW_TASK lets startActivity be called from a context that is not an Activity; with
        // SINGLE_TOP and CLEAR_TOP, an existing HSPUiActivity in the task is brought up and reused
        // instead of a second one being created.
        Intent intent = new Intent(context, HSPUiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    public HSPUiUri getCurrentView() {
        synchronized (lock) {
            return ViewHistoryManager.getCurrentView();
        }
    }

    public void closeCurrentView() {
        synchronized (lock) {
            Log.d(TAG, "closeCurrentView() from " + DebugManager.getCallerTrace());

            if (this.mMainViewContainer != null) {
                // The closing view's result map is read before anything is popped, because it is
                // handed to whichever view is shown next.
                Map<String, String> resultMap = this.mMainViewContainer.getContentView().getResult();

                // Removes the closing view; if history is then empty, the whole UI is closed.
                HSPUiUri returnView = ViewHistoryManager.pop();

                if (ViewHistoryManager.isEmpty()) {
                    closeAllView();
                }
                else {
                    // Walks back past entries whose _history parameter equals false in any case.
                    // For history A, B(_history=false), C with C closing: C is popped as
                    // returnView, B is popped and skipped, and A is popped and relaunched. If the
                    // walk empties history, everything closes instead.
                    HSPUiUri uri = ViewHistoryManager.pop();
                    while ( "false".equalsIgnoreCase(uri.getParameter(HSPUiUri.HSPUiUriParameterKey.HISTORY))) {
                        if ( ViewHistoryManager.isEmpty() ) {
                            closeAllView();
                            ViewEventManager.notifyCloseViewEvent(returnView);
                            return;
                        }
                        uri = ViewHistoryManager.pop();
                    }
                    // The chosen entry receives the closed view's results plus returnView set to
                    // its action, then goes through launch, which pushes it back onto history.
                    uri.setParameter(resultMap);
                    uri.setParameter("returnView",returnView.getAction());
                    launch(uri);
                }

                ViewEventManager.notifyCloseViewEvent(returnView);
            }
        }
    }

    public void closeAllView() {
        Log.d(TAG, "closeAllView() from " + DebugManager.getCallerTrace());

        // The flag is raised only while an activity exists; with none there is no teardown for a
        // launch to wait on.
        if( mHSPUiActivity != null ) {
            mIsRunningCloseAllView = true;
        }

        // Teardown runs later on the UI thread, so when this method returns the activity may still
        // be alive.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (mHSPUiActivity != null) {
                        Log.d(TAG, "closeAllView(): finish activity");
                        mHSPUiActivity.requestDestroy();

                        // Called right after requestDestroy, so the launcher's references are
                        // cleared here without waiting for onDestroyActivity.
                        handleDestroy();

                        ViewHistoryManager.clearHistory();
                    }

                    // Also when the activity's own onDestroy came first, or a waiting launch
                    // would never be released.
                    synchronized (mProcesslock) {
                        mIsRunningCloseAllView = false;

                        Log.d(TAG, "mProcesslock : before : " + mProcesslock.isLock());
                        if( mProcesslock.isLock() ) {
                            mProcesslock.unlock();
                        }
                        Log.d(TAG, "mProcesslock : after : " + mProcesslock.isLock());
                    }
                }
            }
        });
    }

    public boolean isShow() {
        synchronized (lock) {
            if (this.mHSPUiActivity == null) {
                return false;
            }
            return this.mHSPUiActivity.isShow();
        }
    }

    boolean isFinishing() {
        synchronized (lock) {
            if (this.mHSPUiActivity == null) {
                // With no activity this reports true, so callers treat a missing activity the same
                // as one that is going away.
                return true;
            }
            return this.mHSPUiActivity.isFinishing();
        }
    }

    public void addUiEventListener(final HSPUiEventListener listener) {
        synchronized (this.mUiEventListenerSet) {
            // Null is ignored; the set keeps registration order and holds an already registered
            // listener only once.
            if (listener == null) {
                return;
            }
            Log.d(TAG, "addUiEventListener(): ");
            this.mUiEventListenerSet.add(listener);
        }
    }

    public void removeUiEventListener(final HSPUiEventListener listener) {
        synchronized (this.mUiEventListenerSet) {
            if (listener == null) {
                return;
            }
            Log.d(TAG, "removeUiEventListener(): ");
            this.mUiEventListenerSet.remove(listener);
        }
    }

    private void notifyUiEvent(final UiEvent event, final int param) {
        synchronized (this.mUiEventListenerSet) {
            Log.v(TAG, "notifyUiEvent(): " + event);
            // Listeners are called on a copy, so a callback may add or remove listeners without
            // disturbing this loop; the calling thread already holds the set's monitor, so such
            // calls from a callback do not block.
            final Set<HSPUiEventListener> listenerSet = new LinkedHashSet<HSPUiEventListener>();
            listenerSet.addAll(this.mUiEventListenerSet);

            switch (event) {
                case SHOW:
                    for (final HSPUiEventListener listener : listenerSet) {
                        // Each callback's Throwable is logged and swallowed, so one failing
                        // listener does not stop the rest from being notified.
                        try {
                            listener.onShow();
                        }
                        catch (Throwable t) {
                            Log.v(TAG, "HSPUiEventListener.onShow()", t);
                        }
                    }
                    break;

                case HIDE:
                    for (final HSPUiEventListener listener : listenerSet) {
                        try {
                            listener.onHide();
                        }
                        catch (Throwable t) {
                            Log.v(TAG, "HSPUiEventListener.onHide()", t);
                        }
                    }
                    break;

                case CLOSE:
                    for (final HSPUiEventListener listener : listenerSet) {
                        try {
                            listener.onClose();
                        }
                        catch (Throwable t) {
                            Log.v(TAG, "HSPUiEventListener.onClose()", t);
                        }
                    }
                    break;

                case ROTATE:
                    for (final HSPUiEventListener listener : listenerSet) {
                        try {
                            listener.onRotate(param);
                        }
                        catch (Throwable t) {
                            Log.v(TAG, "HSPUiEventListener.onRotate()", t);
                        }
                    }
                    break;

                case ON_USER_INTERACTION:
                    for (final HSPUiEventListener listener : listenerSet) {
                        try {
                            listener.onUserInteraction();
                        }
                        catch (Throwable t) {
                            Log.v(TAG, "HSPUiEventListener.onUserInteraction()", t);
                        }
                    }
                    break;
            }

        }
    }

    // ===========================================================
    // onActivity~() Event Handler
    // ===========================================================

    void onCreateActivity(HSPUiActivity activity) {
        synchronized (lock) {
            Log.d(TAG, "onCreateActivity():");
            this.mHSPUiActivity = activity;

            this.isFirstContentView = true;
            // The activity is also handed to ResourceUtil and DeviceController; handleDestroy
            // removes it from both.
            ResourceUtil.setActivity(this.mHSPUiActivity);
            DeviceController.setActivity(this.mHSPUiActivity);

            this.mMainViewContainer = new MainViewContainer(activity);
            this.mMainViewContainer.onCreate();
        }
    }

    void onResumeActivity() {
        synchronized (lock) {
            Log.d(TAG, "onResumeActivity()");

            if (this.mMainViewContainer != null) {
                // activity 가 생성된 직 후에만 onResume() 이 호출 될 때 컨텐츠를 바로 표시한다.
                if (this.isFirstContentView) {
                    this.isFirstContentView = false;
                    // A failed first show closes the UI rather than leaving an empty activity on
                    // screen.
                    if (this.mMainViewContainer.showContentView(getCurrentView()) == false) {
                        closeAllView();
                    }
                }
                else {
                    this.mMainViewContainer.onResume();
                }
            }
        }
        // SHOW is sent after lock is released, as HIDE is in onPauseActivity.
        notifyUiEvent(UiEvent.SHOW, 0);
    }

    void onPauseActivity() {
        synchronized (lock) {
            Log.d(TAG, "onPauseActivity()");
            if (this.mMainViewContainer != null) {
                this.mMainViewContainer.onPause();
            }
        }
        notifyUiEvent(UiEvent.HIDE, 0);
    }

    void onDestroyActivity() {
        synchronized (lock) {
            Log.d(TAG, "onDestroyActivity()");
            // Runs even when closeAllView has already cleared everything; handleDestroy checks the
            // container for null, so only its remaining steps take effect.
            handleDestroy();
        }
    }

    void onSaveInstanceState(Bundle outState) {
        synchronized (lock) {
            if (this.mMainViewContainer != null) {
                this.mMainViewContainer.onSaveInstanceState(outState);
            }
        }
    }

    void onRestoreInstanceState(Bundle savedInstanceState) {
        synchronized (lock) {
            if (this.mMainViewContainer != null) {
                this.mMainViewContainer.onRestoreInstanceState(savedInstanceState);
            }
        }
    }

    void onWindowFocusChanged(boolean hasFocus) {
        synchronized (lock) {
            if (this.mMainViewContainer != null) {
                this.mMainViewContainer.onWindowFocusChanged(hasFocus);
            }
        }
    }

    private void handleDestroy() {
        Log.d(TAG, "handleDestroy()");

        // Callers hold lock. Dropping both references below makes the next launch start a new
        // activity, and CLOSE goes to listeners last.
        if (this.mMainViewContainer != null) {
            this.mMainViewContainer.onClose();
        }

        ResourceUtil.removeActivity();
        DeviceController.removeActivity();
        this.mHSPUiActivity = null;
        this.mMainViewContainer = null;

        System.gc();

        notifyUiEvent(UiEvent.CLOSE, 0);
    }

    void onBackButtonPressed() {
        synchronized (lock) {
            Log.d(TAG, "onBackButtonPressed()");
            if (this.mMainViewContainer != null) {
                ContentViewContainer view = this.mMainViewContainer.getContentView();
                if (view != null) {
                    view.onBackButtonPressed();
                }
            }
        }
    }

    void onUserInteraction() {
        synchronized (lock) {
            Log.d(TAG, "onUserInteraction()");
            // Unlike SHOW and HIDE, this notification is sent while lock is held.
            notifyUiEvent(UiEvent.ON_USER_INTERACTION, 0);
        }
    }

    // ===========================================================
    // SubClass
    // ===========================================================

    public interface HSPUiEventListener {

        void onShow();

        void onHide();

        void onClose();

        void onRotate(int orientation);

        void onUserInteraction();

    }

    void updateOrientation(int orientation) {

        Log.d(TAG, "updateOrientation(): " + orientation);
        Log.d(TAG, "isLockScreenOrientationEvent(): " + mIsLockScreenOrientationEvent);

        if( mIsLockScreenOrientationEvent ) {
            return;
        }

        synchronized (lock) {
            if (this.mMainViewContainer != null) {
                this.mMainViewContainer.onRotate(orientation);
            }
        }

        // Listeners get the raw orientation value, and only when the lock-screen flag is off.
        this.notifyUiEvent(UiEvent.ROTATE, orientation);
    }

    void startActivityForResult(Intent intent, int requestCode) {
        synchronized (lock) {
            // With no activity the request is dropped without any error.
            if (mHSPUiActivity != null) {
                mHSPUiActivity.startActivityForResult(intent, requestCode);
            }
        }
    }

    MainViewContainer getMainViewContainer() {
        synchronized ( HSPUiLauncher.lock ) {
            return this.mMainViewContainer;
        }
    }

    /**
     * Gives package classes the same monitor, so their work on the container is serialised with
     * the launcher's.
     */
    static Object getLock() {
        return lock;
    }

    public boolean isLockScreenOrientationEvent() {
        return mIsLockScreenOrientationEvent;
    }

    public void setLockScreenOrientationEvent(boolean mIsLockScreenOrientationEvent) {
        this.mIsLockScreenOrientationEvent = mIsLockScreenOrientationEvent;
    }
}
