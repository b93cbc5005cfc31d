package com.pridalio.android.optimaldomain.exception;

/**
 * The server answered with a non-2xx HTTP status. The domain was reached, so the scheduler
 * counts it as a response (Error.NONE).
 */
public class OptimalDomainHttpException extends RuntimeException {
    public OptimalDomainHttpException(int statusCode) {
        // The message carries the status, for example "HTTP status 404".
        super("HTTP status " + statusCode);
    }
}
