package com.pridalio.android.optimaldomain.exception;

/**
 * A connect, read or handshake timeout while testing a domain (Error.TIMEOUT).
 */
public class OptimalDomainTimeoutException extends RuntimeException {
    public OptimalDomainTimeoutException(Throwable cause) {
        // The original timeout is kept as the cause, available from getCause().
        super(cause);
    }
}
