package com.pridalio.android.optimaldomain.exception;

/**
 * Thrown when a registered group and db type pair has no domains.
 */
public class OptimalDomainNotExistDomainException extends RuntimeException {
    public OptimalDomainNotExistDomainException() {
        // There is no message; the type alone tells what was empty.
        super();
    }
}
