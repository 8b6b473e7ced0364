package com.biz.dataManagement;

import java.io.Serializable;

/**
 * One billing history line: the invoice reference, the charge date, the total, the payment method
 * and the payment status ("0" means the payment failed or is still due).
 */
public class PTBill implements Serializable {
    private String invoice_ref = "";
    private String charge_date = "";
    /**
     * The total stays text as received. Parse it before any arithmetic, and note that the empty
     * default does not parse as a number.
     */
    private String total_price = "";
    private String payment_method = "";
    /**
     * A string, so the failed-or-due check matches the text "0", not a number.
     */
    private String payment_status = "";

    public String getInvoice_ref() {
        return invoice_ref;
    }

    public void setInvoice_ref(String invoice_ref) {
        this.invoice_ref = invoice_ref;
    }

    public String getCharge_date() {
        return charge_date;
    }

    public void setCharge_date(String charge_date) {
        this.charge_date = charge_date;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }
}
