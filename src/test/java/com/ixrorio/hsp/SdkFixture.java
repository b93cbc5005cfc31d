package com.ixrorio.hsp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixrorio.hsp.ui.HSPUiActivity;
import com.milevo.hsp.unity.HspUnityActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.PlatformStandin;

/**
 * What the SDK's tests share: the game's activity, the platform stand-in on the port of the
 * shipped launching address, and a login that waits for its callback on the UI thread.
 */
public final class SdkFixture {
    /**
     * The game number every test creates the SDK with.
     */
    public static final int GAME_NO = 10321;

    /** The SDK's activities that tests started; the SDK's static launcher outlives a test. */
    private static final List<ActivityController<HSPUiActivity>> sdkActivities = new ArrayList<ActivityController<HSPUiActivity>>();

    private SdkFixture() {
    }

    /** Starts the game's activity, after destroying the SDK activities that earlier tests left, as Android would. */
    public static Activity startGame() {
        // Some tests destroy their own SDK activity, so only the ones still alive are destroyed.
        for (ActivityController<HSPUiActivity> left : sdkActivities) {
            if (!left.get().isDestroyed()) {
                left.destroy();
            }
        }
        sdkActivities.clear();
        return Robolectric.buildActivity(HspUnityActivity.class).setup().get();
    }

    /** Starts the SDK's activity from the intent the SDK started, as Android would. */
    public static ActivityController<HSPUiActivity> startSdkActivity(Intent intent) {
        ActivityController<HSPUiActivity> controller = Robolectric.buildActivity(HSPUiActivity.class, intent).setup();
        sdkActivities.add(controller);
        return controller;
    }

    public static PlatformStandin startStandin(Activity activity) {
        int port = Uri.parse(HSPConfiguration.getInstance(activity).getAddressLaunching()).getPort();
        return PlatformStandin.start(port);
    }

    public static HSPCore createSdk(Activity activity) {
        return HSPCore.createInstance(activity, GAME_NO, "HSPTEST", "1.0.0");
    }

    /**
     * Logs in and returns the result, checking that it came on the UI thread.
     */
    public static HSPResult login(HSPCore core) {
        return login(core::login);
    }

    /**
     * Makes the login call with a callback and returns its result, as login(core) does.
     */
    public static HSPResult login(Consumer<HSPCore.HSPLoginCB> loginCall) {
        // done::accept adapts the SDK's login callback to the consumer that result waits on.
        return result(done -> loginCall.accept(done::accept));
    }

    /**
     * Makes the call with a callback and returns what the callback got, checking that it came on
     * the UI thread.
     */
    public static <T> T result(Consumer<Consumer<T>> call) {
        // A null value counts as not yet arrived, so a callback that hands on null makes the wait
        // time out.
        final AtomicReference<T> result = new AtomicReference<T>();
        final AtomicReference<Boolean> onUiThread = new AtomicReference<Boolean>();
        call.accept(value -> {
            // Checked inside the callback, because the thread that ran it is gone by the time
            // result returns.
            onUiThread.set(Looper.myLooper() == Looper.getMainLooper());
            result.set(value);
        });
        waitFor(() -> result.get() != null);
        assertTrue(onUiThread.get());
        return result.get();
    }

    /**
     * Runs the UI thread's queue until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
