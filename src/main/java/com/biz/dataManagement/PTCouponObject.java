/*
 * Keeps one coupon as independent fields with a getter and setter each and no logic between them.
 * Every string starts empty rather than null, item_type starts at 0 and the four flags start
 * false, so a new coupon reads as empty, not active, not expired, not visible and without orders
 * until a caller sets them. Nothing is parsed or checked here, so values such as price, vat, buy,
 * get and value keep whatever text they were given, and any parsing is the caller's job. Every
 * field is a string, an int or a boolean, so default Java serialization covers the whole object.
 */
package com.biz.dataManagement;

import java.io.Serializable;

/**
 * Serializable coupon model for the coupon lists, the coupon screen, the personal zone and the
 * admin editor. Text and numeric values are kept as strings, as received from the API or the
 * database; only item_type is an int, and the admin status flags are booleans.
 */
public class PTCouponObject implements Serializable {
    private String recordId = "";
    private String bizId = "";
    private String type = "";
    /**
     * numberOfClaims is held as text, and the empty default is not a number, so a caller that
     * parses it must handle that case.
     */
    private String numberOfClaims = "";
    private String header = "";
    private String couponImageName = "";
    private String shortDescription = "";
    /**
     * timeLeft and hours are stored as given. Nothing here derives timeLeft from date or
     * startDate, so the fields can disagree if only one of them is updated.
     */
    private String timeLeft = "";
    private String hours = "";
    private String disclaimer = "";
    private String fulldescription = "";
    private String termsLink = "";
    /**
     * End date of the coupon.
     */
    private String date = "";
    /**
     * startDate pairs with the end date above, and nothing checks that it comes before that end
     * date.
     */
    private String startDate = "";
    private String iconImageName = "";
    private String categoryName = "";
    /**
     * price and vat are text. An amount such as "12.50" stays "12.50", and no total or tax is
     * computed from these fields here.
     */
    private String price = "";
    private String vat = "";
    private String item_id = "";
    /**
     * item_type is stored as an int while item_id is a string, so a caller reading both from text
     * must convert the type value before it calls setItem_type.
     */
    private int item_type = 0;
    /**
     * longi and lati are plain text and are never parsed or range-checked here.
     */
    private String longi = "";
    private String lati = "";
    private String sms = "";
    private String phone = "";
    private String email = "";
    /**
     * redeem_code and redeemDate are set independently, so a non-empty code with an empty
     * redeemDate is possible, since nothing ties the two together.
     */
    private String redeem_code = "";
    private String redeemDate = "";
    /**
     * The four flags start false and are set one at a time, so nothing here stops a coupon from
     * being both active and expired.
     */
    private boolean active = false;
    private boolean expired = false;
    private boolean visible = false;
    /**
     * True when orders were already made for the coupon.
     */
    private boolean heveOrders = false;
    /**
     * couponTypeId, buy, get, value, symbol, symbolId and discountId are all free text, and no
     * setter checks that the fields a given couponTypeId needs are filled.
     */
    private String couponTypeId = "";
    private String buy = "";
    private String get = "";
    private String value = "";
    private String symbol = "";
    private String symbolId = "";
    private String discountId = "";
    /**
     * fromTime and toTime are stored as given, with no check that fromTime comes before toTime.
     */
    private String fromTime = "";
    private String toTime = "";

    /**
     * Each getter returns the stored value directly. A setter given null stores null, so a getter
     * can then return null even though every default is an empty string.
     */
    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNumberOfClaims() {
        return numberOfClaims;
    }

    public void setNumberOfClaims(String numberOfClaims) {
        this.numberOfClaims = numberOfClaims;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getCouponImageName() {
        return couponImageName;
    }

    public void setCouponImageName(String couponImageName) {
        this.couponImageName = couponImageName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getVat() {
        return vat;
    }

    public void setVat(String vat) {
        this.vat = vat;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public int getItem_type() {
        return item_type;
    }

    public void setItem_type(int item_type) {
        this.item_type = item_type;
    }

    public String getLongi() {
        return longi;
    }

    public void setLongi(String longi) {
        this.longi = longi;
    }

    public String getLati() {
        return lati;
    }

    public void setLati(String lati) {
        this.lati = lati;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRedeem_code() {
        return redeem_code;
    }

    public void setRedeem_code(String redeem_code) {
        this.redeem_code = redeem_code;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The flag stays false until setHeveOrders(true) is called.
     */
    public boolean isHeveOrders() {
        return heveOrders;
    }

    public void setHeveOrders(boolean heveOrders) {
        this.heveOrders = heveOrders;
    }

    public String getCouponTypeId() {
        return couponTypeId;
    }

    public void setCouponTypeId(String couponTypeId) {
        this.couponTypeId = couponTypeId;
    }

    public String getBuy() {
        return buy;
    }

    public void setBuy(String buy) {
        this.buy = buy;
    }

    public String getGet() {
        return get;
    }

    public void setGet(String get) {
        this.get = get;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbolId() {
        return symbolId;
    }

    public void setSymbolId(String symbolId) {
        this.symbolId = symbolId;
    }

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getFromTime() {
        return fromTime;
    }

    public void setFromTime(String fromTime) {
        this.fromTime = fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public void setToTime(String toTime) {
        this.toTime = toTime;
    }
}
