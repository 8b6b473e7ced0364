/*
 * Builds the JSON request strings for a payment flow from a PTOrderObject: one to open a payment,
 * one to make a sale or authorize a payment, and one post string that records the finished
 * purchase. Each public method reads the order's getters, nests JSONObjects and returns the
 * serialized text. fillItems supplies the invoice item array to getOpenPaymentData. No method
 * keeps state between calls. On any exception a method prints the stack trace and returns an empty
 * string, so callers have to treat "" as a failed build.
 */
package com.models;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.global.TalnonorApplication;

import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

public class zoozManager  {

    /**
     * The result has three parts at the top level: the "openPayment" command, paymentDetails
     * (amount, currency, the invoice with its items and the customer name) and customerDetails
     * (login id and business name). Any exception thrown along the way, such as a null getter
     * result, leaves returnData as "".
     */
    public static String getOpenPaymentData(PTOrderObject i_order, String i_shortBizName) {
        String returnData = "";
        try {
            JSONObject invicePayment = new JSONObject();
            invicePayment.put("number", i_order.getInvoiceID());
            invicePayment.put("additionalDetails", i_order.getInvoiceAditionalData());
            invicePayment.put("items", fillItems(i_order.getProductsObject()));
            // The shipping block is added only when the price string is not exactly "0". The test
            // compares text, not numbers, so "0.00" still adds the block, and a null price throws
            // and the method returns "".
            if(!i_order.getSippingPrice().equals("0")) {
                JSONObject shippingDetails = new JSONObject();
                shippingDetails.put("amount", i_order.getSippingPrice());
                shippingDetails.put("method", i_order.getShippingTypeName());
                invicePayment.put("shippingDetails", shippingDetails);
            }

            JSONObject customerDetails = new JSONObject();
            customerDetails.put("firstName", i_order.getCustName());
            customerDetails.put("additionalDetails", i_order.getAdditionalDetails());

            JSONObject paymentDetails = new JSONObject();
            paymentDetails.put("amount", i_order.getTotal());
            paymentDetails.put("currencyCode", i_order.getCurrency());
            paymentDetails.put("invoice", invicePayment);
            paymentDetails.put("user", customerDetails);

            JSONObject customerLogin = new JSONObject();
            customerLogin.put("customerLoginID", i_order.getCustOrBizId());
            // Each regex matches a literal backslash followed by a quote and drops the backslash,
            // so Joe\'s becomes Joe's. A null business name throws here and the method returns "".
            customerLogin.put("customerLoginName", i_shortBizName.replaceAll("\\\\'","'").replaceAll("\\\\\"","\""));

            JSONObject returnObject = new JSONObject();
            returnObject.put("command", "openPayment");
            returnObject.put("paymentDetails", paymentDetails);
            returnObject.put("customerDetails", customerLogin);
            returnData = returnObject.toString();
        } catch (Exception a) {a.printStackTrace();}

        return returnData;
    }

    /**
     * The payment method type is compared with "CreditCard" three times, and each test picks the
     * same branch. A card builds a "sale" that carries the CVV, an empty redirect,
     * authorize3DSecure false and the client IP. Any other type builds an "authorizePayment" that
     * redirects to verify_sale.php.
     */
    public static String getMakeSaleData(PTOrderObject i_order, String i_bizID) {
        try {

            JSONObject paymentMethodDetails = new JSONObject();
            if(i_order.getPaymentMethodType().equals("CreditCard")){
                paymentMethodDetails.put("cvvNumber", i_order.getCvv());
                paymentMethodDetails.put("redirectUrl", "");
                paymentMethodDetails.put("authorize3DSecure", false);
            }
            else {
                // The base URL comes from the "talnonorUrl" session value. If that value is missing,
                // the redirect is malformed but the request is still built.
                paymentMethodDetails.put("redirectUrl", String.format("%s/checkout/verify_sale.php?bizid=%s&pytoken=%s",
                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                        i_bizID, i_order.getPaymentToken()));
                // This flag is sent only for non-card methods. The redirect above carries the
                // business id and the payment token, so the verify page can tie the answer back to
                // this order.
                paymentMethodDetails.put("allowPayPalCreditCardPayment", true);
            }

            JSONObject paymentMethod = new JSONObject();
            // Only the card branch sends the paymentMethodToken. The other branch sends just the
            // type and the details.
            if(i_order.getPaymentMethodType().equals("CreditCard")){
                paymentMethod.put("paymentMethodToken", i_order.getPaymentMethodToken());
                paymentMethod.put("paymentMethodType", i_order.getPaymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }
            else {
                paymentMethod.put("paymentMethodType", i_order.getPaymentMethodType());
                paymentMethod.put("paymentMethodDetails", paymentMethodDetails);
            }

            JSONObject returnObject = new JSONObject();
            if(i_order.getPaymentMethodType().equals("CreditCard")){
                returnObject.put("command", "sale");
                returnObject.put("paymentToken", i_order.getPaymentToken());
                returnObject.put("ipAddress", i_order.getIp());
                returnObject.put("paymentMethod", paymentMethod);
            }
            else {
                returnObject.put("command", "authorizePayment");
                returnObject.put("paymentToken", i_order.getPaymentToken());
                returnObject.put("paymentMethod", paymentMethod);
            }

            // The successful result returns from inside the try. A failure falls through to the
            // empty string below.
            return returnObject.toString();
        } catch (Exception a) {
            a.printStackTrace();
        }

        return "";
    }

    /**
     * The purchase outcome goes into one flat object: references, capture code, card token, type,
     * CVV, IP, amount, customer name and email, last four digits and payment token.
     * userData.getPostStringJson then turns it into the returned string.
     */
    public static String getSetPurchaseData(PTOrderObject i_order) {
        String returnData = "";
        try {
            JSONObject myData = new JSONObject();
            myData.put("invoiceID", i_order.getInvoiceID());
            myData.put("processorReferenceId", i_order.getProcessorReferenceId());
            myData.put("captureCode", i_order.getCaptureCode());
            myData.put("reconciliationId", i_order.getReconciliationId());
            myData.put("paymentMethodToken", i_order.getPaymentMethodToken());
            myData.put("paymentMethodType", i_order.getPaymentMethodType());
            myData.put("cvvNumber", i_order.getCvv());
            myData.put("ipAddress", i_order.getIp());
            myData.put("amount", i_order.getTotal());
            myData.put("currency", i_order.getCurrency());
            myData.put("ufullname", i_order.getCustName());
            myData.put("uEmail", i_order.getCustEmail());
            myData.put("lastFourDigits", i_order.getPaymentMethodLast4Digits());
            myData.put("paymentToken", i_order.getPaymentToken());
            returnData = userData.getPostStringJson(myData, true);
        } catch (Exception a) {a.printStackTrace();}

        return returnData;
    }

    /**
     * Adds one JSON object per product, in list order. If a put fails, the partly filled object is
     * still appended, so the array always has one entry per product. A null list throws a
     * NullPointerException here, and getOpenPaymentData catches it.
     */
    private static JSONArray fillItems(ArrayList<PTProductObject> productsObject) {

        JSONArray itemsArray = new JSONArray();

        for(int i = 0; i < productsObject.size(); i++){

            PTProductObject product = productsObject.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", product.getProductName());
                jsonObject.put("quantity", product.getQuantity());
                jsonObject.put("totalPrice", product.getTotalPrice());
                jsonObject.put("price", product.getPrice());
                jsonObject.put("item_id",product.getItem_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            itemsArray.put(jsonObject);
        }
        return itemsArray;
    }



}
