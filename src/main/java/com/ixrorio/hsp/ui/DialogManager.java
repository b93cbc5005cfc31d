/*
 * Each method only posts a Runnable through UiThreadUtil and returns, so the dialog shows or
 * closes later, on the UI thread. Alerts are not kept once shown, while progress dialogs go on a
 * static list used as a stack: each close pops the newest, and closing all empties it. When there
 * is no activity, or it is finishing, nothing is shown. Alerts log a warning then, while progress
 * dialogs return silently.
 */
package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's dialogs, shown on the UI thread over ResourceUtil's current activity. Progress
 * dialogs are kept until closeProgressDialog or closeAllProgressDialog dismisses them.
 */
public final class DialogManager {
    private static final String TAG = "DialogManager";

    /** Touched on the UI thread only. */
    private static final List<ProgressDialog> sProgressDialogs = new ArrayList<ProgressDialog>();

    private DialogManager() {
    }

    /**
     * A null listener just closes the dialog.
     */
    public static void showAlertDialogWithOkCancelButton(final String message, final DialogInterface.OnClickListener okListener,
                                                         final DialogInterface.OnClickListener cancelListener) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ResourceUtil.getActivity();
                // Read when the Runnable runs, not at the call, so the activity is the one current
                // on the UI thread at that moment.
                if (activity == null || activity.isFinishing()) {
                    Log.w(TAG, "No activity to show: " + message);
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, okListener)
                        .setNegativeButton(android.R.string.cancel, cancelListener)
                        .show();
            }
        });
    }

    /**
     * An alert with an OK button over the activity, unless it is finishing.
     */
    public static void showAlertDialog(final Activity activity, final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Here the activity is the caller's, fixed at the call, instead of ResourceUtil's
                // current one.
                if (activity == null || activity.isFinishing()) {
                    Log.w(TAG, "No activity to show: " + message);
                    return;
                }
                new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
            }
        });
    }

    public static void showProgressDialog() {
        showProgressDialog(null);
    }

    /**
     * A null message shows none.
     */
    public static void showProgressDialog(final String message) {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = ResourceUtil.getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setMessage(message);
                // Back can cancel it without taking it off the list; a later close still pops it
                // and skips dismiss, as it is no longer showing.
                dialog.setCancelable(true);
                dialog.show();
                // Added only after a successful show, so a call skipped for lack of an activity
                // adds nothing.
                sProgressDialogs.add(dialog);
            }
        });
    }

    /**
     * Closes the progress dialog shown last.
     */
    public static void closeProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!sProgressDialogs.isEmpty()) {
                    // With dialogs A then B shown, the first close removes B and the second
                    // removes A.
                    ProgressDialog dialog = sProgressDialogs.remove(sProgressDialogs.size() - 1);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    public static void closeAllProgressDialog() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses in the order shown, then clears every entry, including canceled ones.
                for (ProgressDialog dialog : sProgressDialogs) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                sProgressDialogs.clear();
            }
        });
    }
}
