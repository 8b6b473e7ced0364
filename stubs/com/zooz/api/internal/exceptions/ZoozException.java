/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.api.internal.exceptions;

/** A request that could not be made; getErrorDescription says why. */
public class ZoozException extends Exception {
    private final String errorDescription;

    public ZoozException(String errorDescription) {
        super(errorDescription);
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
