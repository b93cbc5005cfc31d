package com.ixrorio.hsp.core;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.MutexLock;

/**
 * The SDK's state, and the lock that a login or an SDK view holds while it changes that state.
 */
public enum HSPInternalState {
    HSP_STATE_INITIALIZED,
    HSP_STATE_LNC_ONLINE,
    HSP_STATE_MASHUP_ONLINE,
    HSP_STATE_MASHUP_OFFLINE,
    HSP_STATE_UNAVAILABLE,
    HSP_STATE_INVALID;

    private static final String TAG = "HSPInternalState";

    /**
     * Stays INVALID until a state is set.
     */
    private static volatile HSPInternalState sCurrentState = HSP_STATE_INVALID;
    /**
     * One lock shared by every holder. setCurrentStateWithUnlock releases it, so the caller must
     * hold it first.
     */
    private static final MutexLock sLock = MutexLock.createLock();

    public static HSPInternalState getCurrentState() {
        return sCurrentState;
    }

    public static void setCurrentState(HSPInternalState state) {
        Log.d(TAG, "state " + sCurrentState + " -> " + state);
        sCurrentState = state;
    }

    public static void setCurrentStateWithUnlock(HSPInternalState state) {
        // The state is set before unlocking, so the next holder sees the new state.
        setCurrentState(state);
        unlock();
    }

    /**
     * Blocks until the lock is free.
     */
    public static void lock() {
        sLock.lock();
    }

    public static void unlock() {
        sLock.unlock();
    }

    public static boolean isLock() {
        return sLock.isLock();
    }
}
