package com.ixrorio.hsp.ui;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The stack of view requests shown in HSPUiActivity, newest on top. HSPUiLauncher calls it under
 * its lock.
 */
final class ViewHistoryManager {
    /**
     * Not thread-safe; HSPUiLauncher's lock is the only guard. ArrayDeque rejects null, so
     * push(null) throws NullPointerException.
     */
    private static final Deque<HSPUiUri> sHistory = new ArrayDeque<HSPUiUri>();

    private ViewHistoryManager() {
    }

    static void clearHistory() {
        sHistory.clear();
    }

    static void push(HSPUiUri uri) {
        sHistory.push(uri);
    }

    /** The top request, removed; null when empty. */
    static HSPUiUri pop() {
        // pollFirst returns null on an empty stack, where Deque.pop would throw.
        return sHistory.pollFirst();
    }

    static boolean isEmpty() {
        return sHistory.isEmpty();
    }

    /** The top request, or null when empty. */
    static HSPUiUri getCurrentView() {
        return sHistory.peekFirst();
    }
}
