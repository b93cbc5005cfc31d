package com.pridalio.android.optimaldomain.exception;

/**
 * Thrown when the database is missing or a query fails, or no domain can be returned.
 */
public class OptimalDomainUnknownException extends RuntimeException {
    public OptimalDomainUnknownException() {
        super();
    }

    /**
     * The text describes which lookup or query failed.
     */
    public OptimalDomainUnknownException(String message) {
        super(message);
    }

    /**
     * The failure that led here is kept as the cause.
     */
    public OptimalDomainUnknownException(Throwable cause) {
        super(cause);
    }
}
