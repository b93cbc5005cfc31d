package com.ixrorio.hsp.core;

/**
 * An HSPResHandler that HandlerDelegator calls on the UI thread.
 */
public abstract class HSPUiResHandler extends HSPResHandler {
}
