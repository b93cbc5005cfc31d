package com.pridalio.android.optimaldomain.exception;

/**
 * Thrown when the API is used before DomainOptimizer.init().
 */
public class OptimalDomainNotInitializedException extends RuntimeException {
    public OptimalDomainNotInitializedException() {
        // There is no message; the type alone tells that init came first.
        super();
    }
}
