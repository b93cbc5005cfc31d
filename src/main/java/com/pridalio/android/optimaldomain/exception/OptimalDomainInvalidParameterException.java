package com.pridalio.android.optimaldomain.exception;

/**
 * Thrown when a group or db type value is not registered.
 */
public class OptimalDomainInvalidParameterException extends RuntimeException {
    public OptimalDomainInvalidParameterException() {
        // There is no message; the exception type alone tells the cause.
        super();
    }
}
