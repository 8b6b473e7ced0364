/*
 * Stand-in for the Zooz payment SDK (com.zooz), which no registry serves. Payments are a service
 * that is not rebuilt here: the stand-in answers UNPAID, so every attempt to add a payment method
 * comes back declined (see AddPaymentMethod); only a test may switch it to accept.
 */
package com.zooz.common.client.ecomm.beans.client.beans;

/** The card a customer enters: holder, expiry month and year, CVV and number. */
public class ClientPaymentMethodDetails {
    private final String cardHolderName;
    private final String expirationMonth;
    private final String expirationYear;
    private final String cvvNumber;
    private final String cardNumber;
    private String userIdNumber;

    public ClientPaymentMethodDetails(String cardHolderName, String expirationMonth, String expirationYear,
                                      String cvvNumber, String cardNumber) {
        this.cardHolderName = cardHolderName;
        this.expirationMonth = expirationMonth;
        this.expirationYear = expirationYear;
        this.cvvNumber = cvvNumber;
        this.cardNumber = cardNumber;
    }

    public void setUserIdNumber(String userIdNumber) {
        this.userIdNumber = userIdNumber;
    }

    public String getCardNumber() {
        return cardNumber;
    }
}
