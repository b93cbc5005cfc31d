package com.ixrorio.hsp.core;

import com.ixrorio.hsp.HSPResult;

/**
 * Receives the result of an HTTP request: the HTTP status and the content read for the requested
 * response type. It is called on the thread that finished the request.
 */
public abstract class HSPHttpResHandler {
    /**
     * status is 0 and content null when delegated without an answer.
     */
    public abstract void onReceive(Object sender, HSPResult result, int status, Object content);
}
