package com.ixrorio.hsp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixrorio.hsp.HSPCore;

/**
 * Holds the game's activity and application context for the SDK, and looks up the SDK's
 * resources by name.
 */
public final class ResourceUtil {
    private static Context sContext;
    private static Activity sActivity;

    private ResourceUtil() {
    }

    public static Context getContext() {
        return sContext;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
        // activity must not be null. The application context is kept for lookups that outlive the
        // activity.
        sContext = activity.getApplicationContext();
    }

    /**
     * Called when the SDK's own activity goes away: the game's activity is current again.
     */
    public static void removeActivity() {
        HSPCore core = HSPCore.getInstance();
        // The context stays the one taken from the last setActivity.
        sActivity = core != null ? core.getGameActivity() : null;
    }

    public static int getLayout(String name) {
        return getResourceId(name, "layout");
    }

    public static View getLayout(Activity activity, String name) {
        return activity.getLayoutInflater().inflate(getLayout(name), null);
    }

    /**
     * The id of the app's resource of this name and type ("layout", "id", "drawable", ...), or 0
     * when there is none.
     */
    public static int getResourceId(String name, String type) {
        // Looks only in the app's package, so the SDK's resources must be merged into it. Needs
        // setActivity to have run, since sContext is null before that.
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    /**
     * Null when the SDK has no drawable of that name.
     */
    public static Drawable getDrawable(String name) {
        int id = getResourceId(name, "drawable");
        // Context.getDrawable(int) needs API 21.
        return id != 0 ? sContext.getDrawable(id) : null;
    }

    public static String getString(String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return sContext.getString(getResourceId(name, "string"));
    }
}
