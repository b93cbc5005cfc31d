package com.ixrorio.hsp.core;

/**
 * An HSPHttpResHandler that HandlerDelegator calls on the UI thread.
 */
public abstract class HSPUiHttpResHandler extends HSPHttpResHandler {
}
