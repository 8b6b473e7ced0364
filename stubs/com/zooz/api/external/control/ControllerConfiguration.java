/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.api.external.control;

import android.content.Context;

/** Where and for whom a request is sent: the Zooz server, the app's program id and the open payment. */
public class ControllerConfiguration {
    private final String serverUrl;
    private final String programId;
    private final String paymentToken;
    private final Context context;

    public ControllerConfiguration(String serverUrl, String programId, String paymentToken, Context context) {
        this.serverUrl = serverUrl;
        this.programId = programId;
        this.paymentToken = paymentToken;
        this.context = context;
    }
}
