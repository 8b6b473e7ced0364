/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.api.external.requests;

import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;

/** A payment-method request; postToZooz sends it and returns the server's answer. */
public abstract class AbstractPaymentMethod {

    /**
     * Sends the request. A declined request is an answer with a non-zero status; ZoozException is
     * for requests that could not be made at all.
     */
    public abstract ZoozServerResponse<? extends ZoozResponseObject> postToZooz() throws ZoozException;
}
