/*
 * Each overload wraps the handler call in a Runnable, so that one call can run inline on the
 * caller's thread or be posted through UiThreadUtil; the byte and HTTP variants differ only in
 * handler type and arguments.
 */
package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.UiThreadUtil;

/**
 * Hands a result to its handler: on the UI thread for the Ui handlers, at once for the others.
 * A null handler drops the result.
 */
public final class HandlerDelegator {
    private HandlerDelegator() {
    }

    /**
     * Results with no answer pass null bytes.
     */
    public static void delegateEventHolder(HSPResHandler handler, Object sender, HSPResult result) {
        delegateEventHolder(handler, sender, result, null);
    }

    public static void delegateEventHolder(final HSPResHandler handler, final Object sender, final HSPResult result, final byte[] data) {
        if (handler == null) {
            return;
        }
        Runnable event = new Runnable() {
            @Override
            public void run() {
                handler.onReceive(sender, result, data);
            }
        };
        // The test is on the runtime class, so any subclass of HSPUiResHandler is posted and
        // returns at once, while other handlers finish before this method returns.
        if (handler instanceof HSPUiResHandler) {
            UiThreadUtil.runOnUiThread(event);
        } else {
            event.run();
        }
    }

    public static void delegateEventHolder(HSPHttpResHandler handler, Object sender, HSPResult result) {
        // Results with no HTTP answer pass status 0 and null content.
        delegateEventHolder(handler, sender, result, 0, null);
    }

    public static void delegateEventHolder(final HSPHttpResHandler handler, final Object sender, final HSPResult result,
                                           final int status, final Object content) {
        if (handler == null) {
            return;
        }
        Runnable event = new Runnable() {
            @Override
            public void run() {
                handler.onReceive(sender, result, status, content);
            }
        };
        // Same rule as the byte variant: only HSPUiHttpResHandler subclasses are posted.
        if (handler instanceof HSPUiHttpResHandler) {
            UiThreadUtil.runOnUiThread(event);
        } else {
            event.run();
        }
    }
}
