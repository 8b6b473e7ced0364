/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.common.client.ecomm.beans.responses;

/** The body of a Zooz answer; a failed answer carries its error description. */
public class ZoozResponseObject {
    private final String errorDescription;

    public ZoozResponseObject(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
