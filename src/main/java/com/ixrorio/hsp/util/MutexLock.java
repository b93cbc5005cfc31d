package com.ixrorio.hsp.util;

/**
 * A lock that one thread takes and any thread may release; releasing a free lock does nothing.
 */
public final class MutexLock {
    private boolean mLocked = false;

    private MutexLock() {
    }

    public static MutexLock createLock() {
        return new MutexLock();
    }

    public synchronized void lock() {
        // This is a loop because wait() can return spuriously, or to a waiter that lost the race
        // to another thread.
        while (mLocked) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait without taking the lock. The flag is set again so the
                // caller can see it.
                Thread.currentThread().interrupt();
                return;
            }
        }
        mLocked = true;
    }

    /**
     * Marks the lock as held, whoever holds it, so that the next lock() waits for an unlock.
     */
    public synchronized void resetLock() {
        mLocked = true;
    }

    public synchronized void unlock() {
        mLocked = false;
        // Every waiter wakes up, and the loop in lock() lets only one of them take the lock.
        notifyAll();
    }

    public synchronized boolean isLock() {
        return mLocked;
    }
}
