/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.common.client.ecomm.beans.server.response;

import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;

/** A Zooz answer: status 0 for success, any other value for failure, and its body. */
public class ZoozServerResponse<T extends ZoozResponseObject> {
    private final int responseStatus;
    private final T responseObject;

    public ZoozServerResponse(int responseStatus, T responseObject) {
        this.responseStatus = responseStatus;
        this.responseObject = responseObject;
    }

    public int getResponseStatus() {
        return responseStatus;
    }

    public T getResponseObject() {
        return responseObject;
    }
}
