/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.common.client.ecomm.utils;

import java.util.UUID;

/** Ids that tell one transaction from every other. */
public class UniqueTransactionId {

    /** A new random id: 32 hex digits. */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
