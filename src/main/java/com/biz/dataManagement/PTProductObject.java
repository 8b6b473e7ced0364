/*
 * Holds one product or cart line as mutable, serializable state, with most values kept as text
 * rather than numbers. Plain getters and setters cover the scalar fields. Two setters, for
 * attributes and categories, take raw JSON arrays and turn each element into a typed object. In
 * each, a bad element is logged and skipped, and the whole list is then swapped in. Categories
 * stay null until their setter runs, while attributes start as an empty list, so callers must
 * treat the two lists differently before parsing.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTProductObject implements Serializable {
    /**
     * Every string starts as "" (originalPrice as "0"), so a getter returns empty text rather than
     * null until its setter is called, unless a caller passes null in.
     */
    private String productName = "",
            quantity = "",
            totalPrice = "",
            price = "" ,
            originalPrice = "0",
            item_id = "",
            redeemCode = "",
            item_type = "",
            recordId = "",
            productSKU = "",
            variationValues = "",
            bizId = "",
            cart_id = "",
            productImageUrl = "",
            needsShipment = "",
            shortDescription = "",
            fulldescription = "",
            date = "",
            timeLeft = "",
            hours ="",
            disclaimer = "",
            termsLink = "",
            redeemDate = "";
    private boolean isFeatured = false;
    /**
     * Both flags, like isFeatured, start false until set.
     */
    private boolean isVisible = false,
            hasDiscount = false;
    /**
     * Amount, weight, variant and category-count values are numeric text defaulting to "0";
     * currency, units and tax rate default to "".
     */
    private String  discountType = "",
                    discountAmount = "0",
                    weight = "0",
                    variants = "0",
                    categoriesCount = "0",
                    curency = "",
                    weight_units = "",
                    currency_symbol = "",
                    tax_rate = "";
    private boolean connected_to_cat = false;
    /**
     * Starts empty rather than null, so getAttrebutes can be iterated before any parsing;
     * setAttrebutes replaces this list rather than adding to it.
     */
    private ArrayList<AttributeObject> attrebutes= new ArrayList<>();

    public boolean isConnected_to_cat() {
        return connected_to_cat;
    }

    public void setConnected_to_cat(boolean connected_to_cat) {
        this.connected_to_cat = connected_to_cat;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this object's
     * attributes.
     */
    public ArrayList<AttributeObject> getAttrebutes() {
        return attrebutes;
    }

    /**
     * Each element must supply "id", "name", "type" and "values"; an element lacking any of them
     * throws JSONException and is dropped from the result. Passing null fails on length() before
     * anything changes, and an empty array leaves an empty list.
     */
    public void setAttrebutes(JSONArray pAttributes) {
        // Built into a local list and assigned only after the loop, so the old attributes are
        // discarded as a whole once the new array has been read.
        ArrayList<AttributeObject> attributes = new ArrayList<>();
        for (int i = 0; i < pAttributes.length(); i++){
            AttributeObject oneAttribute = new AttributeObject();
            try {
                // An element that is not a JSONObject throws JSONException here, so the catch
                // below skips it.
                JSONObject jOneAttribute = pAttributes.getJSONObject(i);
                oneAttribute.setId(jOneAttribute.getInt("id"));
                // Only the name goes through apiNullClear; type is stored exactly as received.
                oneAttribute.setName(appHelpers.apiNullClear(jOneAttribute.getString("name")));
                oneAttribute.setType(jOneAttribute.getString("type"));
                oneAttribute.setValues(jOneAttribute.getJSONArray("values"));

                // Added only after every field has been set, so an element that fails partway
                // leaves no half-filled attribute in the list.
                attributes.add(oneAttribute);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.attrebutes = attributes;
    }

    public String getWeight_units() {
        return weight_units;
    }

    public void setWeight_units(String weight_units) {
        this.weight_units = weight_units;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    public void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getTax_rate() {
        return tax_rate;
    }

    public void setTax_rate(String tax_rate) {
        this.tax_rate = tax_rate;
    }

    public String getCurency() {
        return curency;
    }

    public void setCurency(String curency) {
        this.curency = curency;
    }

    /**
     * Has no initializer, so getCategories returns null until setCategories has run, unlike
     * attrebutes. Because the class is Serializable, the element types of this list and of
     * attrebutes must be serializable for a filled object to serialize.
     */
    private ArrayList<CategoryObject> categories;

    public ArrayList<CategoryObject> getCategories() {
        return categories;
    }

    /**
     * Reads "id", "name" and "active" from each element; a missing key drops that element, and the
     * finished list replaces any earlier categories.
     */
    public void setCategories(JSONArray pCategories) {
        ArrayList<CategoryObject> categories = new ArrayList<>();
        for (int i = 0; i < pCategories.length(); i++){
            CategoryObject oneCategory = new CategoryObject();
            try {
                JSONObject jOneCategory = pCategories.getJSONObject(i);
                oneCategory.setId(jOneCategory.getInt("id"));
                oneCategory.setName(appHelpers.apiNullClear(jOneCategory.getString("name")));
                // The flag is true only for the exact text "1" after apiNullClear: "active":"1"
                // gives true, while "0" or "true" give false.
                oneCategory.setConnected_to_product(appHelpers.apiNullClear(jOneCategory.getString("active")).equals("1"));
                categories.add(oneCategory);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.categories = categories;
    }

    /**
     * Set separately and never computed from the categories list, so it can differ from
     * getCategories().size().
     */
    public String getCategoriesCount() {
        return categoriesCount;
    }

    public void setCategoriesCount(String categoriesCount) {
        this.categoriesCount = categoriesCount;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public void setFeatured(boolean featured) {
        isFeatured = featured;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public boolean isHasDiscount() {
        return hasDiscount;
    }

    public void setHasDiscount(boolean hasDiscount) {
        this.hasDiscount = hasDiscount;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(String discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVariants() {
        return variants;
    }

    public void setVariants(String variants) {
        this.variants = variants;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getProductSKU() {
        return productSKU;
    }

    public void setProductSKU(String productSKU) {
        this.productSKU = productSKU;
    }

    public String getVariationValues() {
        return variationValues;
    }

    public void setVariationValues(String variationValues) {
        this.variationValues = variationValues;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
    }

    public String getProductImageUrl() {
        return productImageUrl;
    }

    public void setProductImageUrl(String productImageUrl) {
        this.productImageUrl = productImageUrl;
    }

    public String getNeedsShipment() {
        return needsShipment;
    }

    public void setNeedsShipment(String needsShipment) {
        this.needsShipment = needsShipment;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFulldescription() {
        return fulldescription;
    }

    public void setFulldescription(String fulldescription) {
        this.fulldescription = fulldescription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getTermsLink() {
        return termsLink;
    }

    public void setTermsLink(String termsLink) {
        this.termsLink = termsLink;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }
}
