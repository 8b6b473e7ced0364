/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.api.external.requests;

import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.internal.exceptions.ZoozException;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;
import com.zooz.common.client.ecomm.beans.responses.ZoozResponseObject;
import com.zooz.common.client.ecomm.beans.server.response.ZoozServerResponse;
import com.zooz.common.client.ecomm.utils.UniqueTransactionId;

import org.json.JSONObject;

/**
 * Adds a card to an open payment. The stand-in declines every card (status 1, "Payment method
 * declined") unless a test has called acceptPaymentsForTest(true); an accepted card gets a new
 * token, type "CreditCard" and its last four digits.
 */
public class AddPaymentMethod extends AbstractPaymentMethod {
    /** Status of a declined answer; 0 is success. */
    private static final int STATUS_DECLINED = 1;
    private static final String DECLINED_DESCRIPTION = "Payment method declined";

    private static volatile boolean acceptPayments = false;

    private final String paymentToken;
    private final String email;
    private final JSONObject billingAddress;
    private final ClientPaymentMethodDetails paymentMethodDetails;
    private final boolean rememberPaymentMethod;
    private final ControllerConfiguration configuration;

    /**
     * Of these arguments only the card number is ever read; no request goes out, where the SDK
     * sends the token, e-mail, address and the remember choice to Zooz.
     */
    public AddPaymentMethod(String paymentToken, String email, JSONObject billingAddress,
                            ClientPaymentMethodDetails paymentMethodDetails, boolean rememberPaymentMethod,
                            ControllerConfiguration configuration) {
        this.paymentToken = paymentToken;
        this.email = email;
        this.billingAddress = billingAddress;
        this.paymentMethodDetails = paymentMethodDetails;
        this.rememberPaymentMethod = rememberPaymentMethod;
        this.configuration = configuration;
    }

    /** For tests only: true makes later requests accept the card, false (the default) declines them. */
    public static void acceptPaymentsForTest(boolean accept) {
        acceptPayments = accept;
    }

    @Override
    public ZoozServerResponse<? extends ZoozResponseObject> postToZooz() throws ZoozException {
        if (!acceptPayments) {
            return new ZoozServerResponse<>(STATUS_DECLINED, new ZoozResponseObject(DECLINED_DESCRIPTION));
        }
        String digits = paymentMethodDetails.getCardNumber().replaceAll("[^0-9]", "");
        String lastFour = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        return new ZoozServerResponse<>(0,
                new AddPaymentMethodResponse(UniqueTransactionId.generateId(), "CreditCard", lastFour));
    }
}
