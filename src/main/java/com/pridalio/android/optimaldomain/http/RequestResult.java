package com.pridalio.android.optimaldomain.http;

/**
 * Outcome of one domain test. error is null on success; otherwise it tells why the test failed
 * (OptimalDomainHttpException, OptimalDomainTimeoutException or the exception that occurred).
 */
public class RequestResult {
    /**
     * null means success, so callers check this field alone.
     */
    public Throwable error;

    public RequestResult(Throwable error) {
        this.error = error;
    }
}
