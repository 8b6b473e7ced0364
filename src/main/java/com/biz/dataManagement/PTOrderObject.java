/*
 * Carries a single order: identifiers and status, money amounts, payment details, customer and
 * shipping data, and the ordered products. Every amount, date and id is held as a string, so no
 * arithmetic, parsing or formatting happens here and callers must convert values themselves.
 * Products appear in three independent forms: a flat string, a list of string maps and a list of
 * PTProductObject. Nothing in the class keeps those three forms consistent with each other. Each
 * accessor reads or writes its field unchanged, with no validation.
 */
package com.biz.dataManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds order vars for passing them through the application.
 * 
 */

public class PTOrderObject implements Serializable {

    /**
     * Most string fields start empty, so getters return "" rather than null until a setter stores
     * null. The exceptions with preset values are orderType, paymentStatusId and SippingPrice.
     */
    private String orderID = "";
    private String orderServerID = "";
    private String orderLongID = "";
    private String orderDate = "";
    private String orderDueDate = "";
    private String orderStatus = "";
    private String orderStatusName = "";
    private String orderTitle = "";
    /**
     * Defaults to "eCommerce" when the caller never sets a type.
     */
    private String orderType = "eCommerce";

    private String lastStatusDate = "";
    /**
     * SubTotal, vat, Total and Currency are independent strings. Total is not derived from
     * SubTotal, vat or the shipping price, so each must be set explicitly.
     */
    private String SubTotal = "";
    private String vat = "";
    private String Total = "";
    private String Currency = "";
    private String paymentMethodType = "";
    private String paymentMethodToken = "";
    private String paymentToken = "";
    private String cvv = "";
    private String paymentMethodLast4Digits = "";
    private String paymentStatus = "";
    /**
     * Starts as "0" while paymentStatus starts empty, so an untouched order returns "0" here but
     * "" from getPaymentStatus.
     */
    private String paymentStatusId = "0";

	/**
	 * The capitalized fields below are assigned without this in their setters. That works because
	 * each parameter name differs in case from its field, for example custName versus CustName.
	 */
	private String CustOrBizId = "";
    private String CustName = "";
    private String CustEmail = "";
    private String CustPhone = "";
    private String ShipName = "";
    private String ShipAddress1 = "";
    private String ShipAddress2 = "";
    private String ShipCity = "";
    private String ShipZip = "";
    private String ShipState = "";
    private String ShipCountry = "";
    private String ShipPhone = "";
    private String comments = "";
    /**
     * Starts as "0", so a shipping price read before any setter is a parseable zero rather than an
     * empty string.
     */
    private String SippingPrice = "0";
    private String ShippingTypeID = "";
    private String ShippingTypeName = "";
    private String ShippingTypeDays = "";
    private String productsAsString = "";
    /**
     * Both list fields start null, unlike the string fields. getProducts and getProductsObject
     * return null until a list has been set, so callers must check before iterating.
     */
    private ArrayList<HashMap<String, String>> products = null;
    private String additionalDetails = "";
    private String invoiceID = "";
    private String invoiceAditionalData = "";
    private String processorReferenceId = "";

    private String captureCode = "";
    private String reconciliationId = "";
    
    private String ip = "";

    private ArrayList<PTProductObject> productsObject = null;
    
    
	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}

	public String getOrderDueDate() {
		return orderDueDate;
	}

	public void setOrderDueDate(String orderDueDate) {
		this.orderDueDate = orderDueDate;
	}

	public String getProcessorReferenceId() {
		return processorReferenceId;
	}

	public void setProcessorReferenceId(String processorReferenceId) {
		this.processorReferenceId = processorReferenceId;
	}

	public String getPaymentStatusId() {
		return paymentStatusId;
	}

	/**
	 * Takes the status id as text; nothing here ties it to paymentStatus, so the two can disagree
	 * if only one is updated.
	 */
	public void setPaymentStatusId(String paymentStatusId) {
		this.paymentStatusId = paymentStatusId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCaptureCode() {
		return captureCode;
	}

	public void setCaptureCode(String captureCode) {
		this.captureCode = captureCode;
	}

	public String getReconciliationId() {
		return reconciliationId;
	}

	public void setReconciliationId(String reconciliationId) {
		this.reconciliationId = reconciliationId;
	}

	public String getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(String invoiceID) {
		this.invoiceID = invoiceID;
	}

	public String getInvoiceAditionalData() {
		return invoiceAditionalData;
	}

	public void setInvoiceAditionalData(String invoiceAditionalData) {
		this.invoiceAditionalData = invoiceAditionalData;
	}

	public String getAdditionalDetails() {
		return additionalDetails;
	}

	public void setAdditionalDetails(String additionalDetails) {
		this.additionalDetails = additionalDetails;
	}

	public String getCustOrBizId() {
		return CustOrBizId;
	}

	public void setCustOrBizId(String custOrBizId) {
		// Assigns the capitalized field directly; renaming the parameter to CustOrBizId would make
		// this a self-assignment and the setter would store nothing.
		CustOrBizId = custOrBizId;
	}

	public String getProductsAsString() {
		return productsAsString;
	}

	/**
	 * Replaces only the string form of the products; the two product lists keep whatever they
	 * held.
	 */
	public void setProductsAsString(String productsAsString) {
		this.productsAsString = productsAsString;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPaymentMethodToken() {
		return paymentMethodToken;
	}

	public void setPaymentMethodToken(String paymentMethodToken) {
		this.paymentMethodToken = paymentMethodToken;
	}

	public String getPaymentToken() {
		return paymentToken;
	}

	public void setPaymentToken(String paymentToken) {
		this.paymentToken = paymentToken;
	}

	public String getCvv() {
		return cvv;
	}

	public void setCvv(String cvv) {
		this.cvv = cvv;
	}

	public String getOrderLongID() {
		return orderLongID;
	}

	public void setOrderLongID(String orderLongID) {
		this.orderLongID = orderLongID;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public String getOrderServerID() {
		return orderServerID;
	}

	public void setOrderServerID(String orderServerID) {
		this.orderServerID = orderServerID;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

	public String getLastStatusDate() {
		return lastStatusDate;
	}

	public void setLastStatusDate(String lastStatusDate) {
		this.lastStatusDate = lastStatusDate;
	}

	public String getSubTotal() {
		return SubTotal;
	}

	public void setSubTotal(String subTotal) {
		SubTotal = subTotal;
	}

	public String getVat() {
		return vat;
	}

	public void setVat(String vat) {
		this.vat = vat;
	}

	public String getTotal() {
		return Total;
	}

	public void setTotal(String total) {
		Total = total;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getPaymentMethodType() {
		return paymentMethodType;
	}

	public void setPaymentMethodType(String paymentMethodType) {
		this.paymentMethodType = paymentMethodType;
	}

	public String getPaymentMethodLast4Digits() {
		return paymentMethodLast4Digits;
	}

	public void setPaymentMethodLast4Digits(String paymentMethodLast4Digits) {
		this.paymentMethodLast4Digits = paymentMethodLast4Digits;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(String paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public String getCustName() {
		return CustName;
	}

	public void setCustName(String custName) {
		CustName = custName;
	}

	public String getCustEmail() {
		return CustEmail;
	}

	public void setCustEmail(String custEmail) {
		CustEmail = custEmail;
	}

	public String getCustPhone() {
		return CustPhone;
	}

	public void setCustPhone(String custPhone) {
		CustPhone = custPhone;
	}

	public String getShipName() {
		return ShipName;
	}

	public void setShipName(String shipName) {
		ShipName = shipName;
	}

	public String getShipAddress1() {
		return ShipAddress1;
	}

	public void setShipAddress1(String shipAddress1) {
		ShipAddress1 = shipAddress1;
	}

	public String getShipAddress2() {
		return ShipAddress2;
	}

	public void setShipAddress2(String shipAddress2) {
		ShipAddress2 = shipAddress2;
	}

	public String getShipCity() {
		return ShipCity;
	}

	public void setShipCity(String shipCity) {
		ShipCity = shipCity;
	}

	public String getShipZip() {
		return ShipZip;
	}

	public void setShipZip(String shipZip) {
		ShipZip = shipZip;
	}

	public String getShipState() {
		return ShipState;
	}

	public void setShipState(String shipState) {
		ShipState = shipState;
	}

	public String getShipCountry() {
		return ShipCountry;
	}

	public void setShipCountry(String shipCountry) {
		ShipCountry = shipCountry;
	}

	public String getShipPhone() {
		return ShipPhone;
	}

	public void setShipPhone(String shipPhone) {
		ShipPhone = shipPhone;
	}

	public String getSippingPrice() {
		return SippingPrice;
	}

	public void setSippingPrice(String sippingPrice) {
		SippingPrice = sippingPrice;
	}

	public String getShippingTypeID() {
		return ShippingTypeID;
	}

	public void setShippingTypeID(String shippingTypeID) {
		ShippingTypeID = shippingTypeID;
	}

	public String getShippingTypeName() {
		return ShippingTypeName;
	}

	public void setShippingTypeName(String shippingTypeName) {
		ShippingTypeName = shippingTypeName;
	}

	public String getShippingTypeDays() {
		return ShippingTypeDays;
	}

	public void setShippingTypeDays(String shippingTypeDays) {
		ShippingTypeDays = shippingTypeDays;
	}

	public ArrayList<PTProductObject> getProductsObject() {
		return productsObject;
	}
	/**
	 * Keeps the caller's list itself, so later changes the caller makes to it are visible through
	 * getProductsObject. Passing null restores the unset state.
	 */
	public void setProductsObject(ArrayList<PTProductObject> productsObject) {
		this.productsObject = productsObject;
	}

	public ArrayList<HashMap<String, String>> getProducts() {
		return products;
	}

	/**
	 * Stores the given list of string maps as is; its contents are not compared with
	 * productsAsString or productsObject.
	 */
	public void setProducts(ArrayList<HashMap<String, String>> products) {
		this.products = products;
	}
    
   
}
