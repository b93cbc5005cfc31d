package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the result of an SDK request, with the answer's bytes when there are any. It is called
 * on the thread that finished the request; see HSPUiResHandler for the UI thread.
 */
public abstract class HSPResHandler {
    /**
     * data is null when delegated through the overload without bytes.
     */
    public abstract void onReceive(Object sender, HSPResult result, byte[] data);
}
