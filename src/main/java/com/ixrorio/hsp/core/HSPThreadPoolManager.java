/*
 * Queues the SDK's background work on one shared cached pool, so idle worker threads are reused
 * and new ones are made only when all are busy.
 */
package com.ixrorio.hsp.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the SDK's work off the UI thread.
 */
public final class HSPThreadPoolManager {
    /**
     * The cached pool has no upper bound on threads; each thread gets the same name.
     */
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HSPThreadPool");
            // Daemon threads never keep the process alive after the other threads end.
            thread.setDaemon(true);
            return thread;
        }
    });

    private HSPThreadPoolManager() {
    }

    public static void execute(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
