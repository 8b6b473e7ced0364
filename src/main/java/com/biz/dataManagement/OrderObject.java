/*
 * Builds the item and order data for a checkout flow, with all state held in static fields shared
 * across the process. fillProduct or fillProductCoupon loads one item into ProductData, and
 * addToCart then writes that item as a tbl_cart row for the current business. fillOrder resets
 * OrdertData, computes the subtotal and total from the cart rows whose cart_order_id is 0, and
 * fills the product list from either those rows or a PTOrderObject. The constructor or fillOrder
 * must run first, because addToCart, getSubTotalCart and getProductObjects use the static db, and
 * the fill methods read the static context for the session base URL.
 */
package com.biz.dataManagement;

import android.content.Context;
import android.database.Cursor;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class OrderObject {

    /**
     * Static, so it is shared by every instance and the static methods; each constructor call
     * replaces it, while fillOrder sets it only when db is still null.
     */
    static Context context;
    /**
     * Database helper used by every query and insert here; it stays null until the constructor or
     * fillOrder assigns it.
     */
    private  static dbUtils db;

    /**
     * The instance keeps no state of its own; creating one only sets the two statics that the
     * static methods then use.
     */
    public OrderObject(Context pContext) {
        db = new dbUtils(pContext);
        context = pContext;
    }

    /**
     * Fills the object with data from a coupon
     * @param couponData Coupon data
     */
    public static void fillProductCoupon(PTCouponObject couponData){
        // Overwrites the ProductData fields with coupon values, except old_price, which keeps
        // whatever an earlier fillProduct stored and is later written by addToCart.
        ProductData.cuponType(couponData.getType());
        ProductData.header(couponData.getHeader());
        ProductData.productDescription(couponData.getShortDescription());
        ProductData.price(couponData.getPrice());
        ProductData.terms(couponData.getTermsLink());
        // The image URL is built from the session's "talnonorUrl" base plus "/bizImages/" and the
        // coupon image name. The name is also passed on its own to returnImageURL.
        ProductData.productImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s",appHelpers.getSession("talnonorUrl",context),couponData.getCouponImageName()),couponData.getCouponImageName()));
        ProductData.recordId(couponData.getRecordId());
        // String.valueOf turns the coupon id and type into text so they fit the String-only
        // ProductData fields.
        ProductData.item_id(String.valueOf(couponData.getItem_id()));
        ProductData.item_type(String.valueOf(couponData.getItem_type()));
        ProductData.redeemCode(couponData.getRedeem_code());
        ProductData.cuponClaimed(couponData.getNumberOfClaims());
        ProductData.timeLeft(couponData.getTimeLeft());
        ProductData.hours(couponData.getHours());
        ProductData.disclaimer(couponData.getDisclaimer());
        ProductData.full_description(couponData.getFulldescription());
        ProductData.enddate(couponData.getDate());

        // A coupon always enters as a single unit in the business currency, with no SKU, discount
        // or variation, and toShip "0".
        ProductData.quantity("1");
        ProductData.currency(BizInfo.BizProperty.get_ess_currency());
        ProductData.productSKU("");
ProductData.discount("");
        ProductData.variationValues("");
        ProductData.variationFullValues("");
        ProductData.toShip("0");

    }

    /**
     * Fills the object with product data
     * @param productData Data to fill.
     */
    public static void fillProduct(PTBizLevelData productData, String selectedVariant,Float price){
    // The price comes from the caller rather than productData, so the caller decides which variant
    // price applies. A null Float becomes the text "null" through String.valueOf, and 12.5f
    // becomes "12.5".
    String imgURL=productData.getLd_icon();

        // With no icon, the image falls back to a fixed placeholder under the session's
        // "talnonorUrl" base.
        if(appHelpers.isNullOrEmpty(imgURL)){
            imgURL= String.format("%s/images/fresh-layout/noimage.png",appHelpers.getSession("talnonorUrl",context)) ;
        }


        ProductData.cuponType(productData.getLd_type());
        ProductData.header(productData.getLd_header());
        // Description, terms and the coupon-only fields are cleared so values from an earlier
        // coupon don't carry over; variationFullValues is not set here and keeps its earlier
        // value.
        ProductData.productDescription("");
        ProductData.price(String.valueOf(price));
        ProductData.old_price( productData.getLd_old_price());
        ProductData.terms("");
        ProductData.productImage(imgURL);
        // The "%s" format turns the row id into text whatever its numeric type.
        ProductData.recordId(String.format("%s",productData.getLd_row_id()));
        ProductData.item_id("");
        ProductData.item_type(String.valueOf(productData.getLd_item_type()));
        ProductData.redeemCode("");
        ProductData.cuponClaimed("");
        ProductData.timeLeft("");
        ProductData.hours("");
        ProductData.disclaimer("");
        ProductData.full_description("");
        ProductData.enddate("");
          ProductData.quantity("1");
        ProductData.currency(BizInfo.BizProperty.get_ess_currency());
        ProductData.productSKU(productData.getLd_sku());
        ProductData.discount("");
        ProductData.variationValues(selectedVariant);
        // The %d format requires an integral value from getBool2, and Locale.ENGLISH keeps the
        // digits ASCII; for example, 1 becomes "1".
        ProductData.toShip(String.format(Locale.ENGLISH,"%d",productData.getBool2()));
    }

    /**
     * Fills the order object from the cart
     * @param pContext context of the application
     */
    public static void fillOrder(Context pContext){
        // Passing null makes fillOrder take the products from the unordered cart rows.
        fillOrder(pContext,null);
    }

    /**
     * Method to fill order object
     * @param pContext Context of the app.
     * @param orderData Order data to be filled from
     */
    public static void fillOrder(Context pContext, PTOrderObject orderData) {
        // Local var
        ArrayList<HashMap<String, String>> products;

        // The db is created only when it is missing, so an existing db and context are kept even
        // when a different pContext is passed.
        if (db == null) {
            db = new dbUtils(pContext);
            context = pContext;
        }

        // The identifiers, dates and status start blank for a new order.
        OrdertData.orderID("");
        OrdertData.orderServerID("");
        OrdertData.orderDate("");
        OrdertData.orderStatus("");
        OrdertData.lastStatusDate("");
        // The subtotal always comes from the cart table, even when orderData supplies the
        // products.
        OrdertData.SubTotal(getSubTotalCart());
        OrdertData.vat(BizInfo.BizProperty.get_ess_tax());
        OrdertData.Currency(BizInfo.BizProperty.get_ess_currency());

       // This is a string comparison, so a tax of "0.0" takes the else branch, which gives the
       // same result. For example, with a subtotal of "100.00" and a tax of "17", the total is 100
       // + 100 / 100 * 17 = "117.00". Each getSubTotalCart call runs the query again.
       if ( BizInfo.BizProperty.get_ess_tax().equals("0")){
           OrdertData.Total(String.format(Locale.ENGLISH,"%.2f", Float.parseFloat(getSubTotalCart())));
       }else{
           OrdertData.Total(String.format(Locale.ENGLISH,"%.2f",
                   Float.parseFloat(getSubTotalCart()) + (Float.parseFloat(getSubTotalCart()) / 100 * Float.parseFloat(BizInfo.BizProperty.get_ess_tax()))));
       }
        // Customer and shipping fields are cleared. paymentMethodLast4Digits and the shipping type
        // and price fields are not reset here and keep their earlier values.
        OrdertData.paymentStatus("");
        OrdertData.CustName("");
        OrdertData.CustEmail("");
        OrdertData.CustPhone("");
        OrdertData.ShipName("");
        OrdertData.ShipAddress1("");
        OrdertData.ShipAddress2("");
        OrdertData.ShipZip("");
        OrdertData.ShipState("");
        OrdertData.ShipCity("");
        OrdertData.ShipCountry("");
        OrdertData.ShipPhone("");
        OrdertData.setComments("");
        // The payment method defaults to "CreditCard" until another caller changes it.
        OrdertData.paymentMethodType("CreditCard");

       // A null orderData reads the products from tbl_cart; otherwise they are rebuilt from the
       // order's own product maps.
       if (orderData == null) {
           products = getProductObjects();
       }else{
           products = getProductsFromOrderData(orderData);
       }

        // Replaces the list reference; a list that a caller held from an earlier fillOrder is not
        // modified.
        OrdertData.products(products);

    }

    /**
     * Method to iterate the db and fill product data.
     * @return ArrayList<HashMap<String, String>> containing products in the database.
     */
    private static ArrayList<HashMap<String, String>>  getProductObjects(){
        // Builds one map per cart row whose cart_order_id is 0 for the current business. The keys
        // mirror the ProductData names plus "id" (the cart row id) and "vat".
        HashMap<String, String> product;
        ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
        Cursor dt;

        // I am going to iterate the records in the DB.
        // I will check in case we have any product and fill the order objects.

        dt = db.dbGetRows(String.format("SELECT * FROM tbl_cart where cart_order_id=0 and cart_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));

        // Checking the count before moveToFirst keeps the do/while from reading an empty cursor;
        // an empty cart returns an empty list.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                product = new HashMap<String, String>();
                // getColumnIndex gives -1 for a column the query didn't return, and reading index
                // -1 from a cursor throws.
                product.put("id", dt.getString(dt.getColumnIndex("cart_id"))); // Keeping cart row id
                product.put("productImage", dt.getString(dt.getColumnIndex("cart_picture"))); // Keeping Product Image
                product.put("recordId", dt.getString(dt.getColumnIndex("cart_product_id"))); // Keeping Product id
                product.put("productSKU", dt.getString(dt.getColumnIndex("cart_sku"))); // Keeping Product SKU
                product.put("header", dt.getString(dt.getColumnIndex("cart_product_name"))); // Keeping Product name
                product.put("productDescription", dt.getString(dt.getColumnIndex("cart_description")));
                product.put("price", dt.getString(dt.getColumnIndex("cart_price")));
                product.put("currency", dt.getString(dt.getColumnIndex("cart_currency")));
                product.put("quantity", dt.getString(dt.getColumnIndex("cart_quantity")));
                product.put("variationValues", dt.getString(dt.getColumnIndex("cart_variant_text")));
                product.put("variationFullValues", dt.getString(dt.getColumnIndex("cart_variant_full_text"))); // Full text if it was shorten
                product.put("item_type", dt.getString(dt.getColumnIndex("cart_item_type")));
                product.put("discount", dt.getString(dt.getColumnIndex("cart_discount")));
                product.put("vat", dt.getString(dt.getColumnIndex("cart_vat")));
                product.put("item_id", dt.getString(dt.getColumnIndex("cart_item_id")));
                product.put("toShip", dt.getString(dt.getColumnIndex("cart_to_ship")));
                product.put("cuponClaimed", dt.getString(dt.getColumnIndex("cart_cuponClaimed")));
                product.put("cuponType", dt.getString(dt.getColumnIndex("cart_cuponType")));
                product.put("timeLeft", dt.getString(dt.getColumnIndex("cart_timeLeft")));
                product.put("hours", dt.getString(dt.getColumnIndex("cart_hours")));
                product.put("disclaimer", dt.getString(dt.getColumnIndex("cart_disclaimer")));
                product.put("full_description", dt.getString(dt.getColumnIndex("cart_full_description")));
                product.put("terms", dt.getString(dt.getColumnIndex("cart_terms")));
                product.put("enddate", dt.getString(dt.getColumnIndex("cart_enddate")));
                product.put("old_price",dt.getString(dt.getColumnIndex("old_price")));


                // Redeem code: product id followed by the last 8 digits of the current unix time
                Long tsLong = System.currentTimeMillis()/1000;
                // The redeem code is the product id followed by the last 8 digits of the current
                // Unix seconds. For example, product "42" at 1234567890 seconds gives
                // "4234567890". The time is read per row, so rows read in the same second get the
                // same suffix, and the substring needs at least 8 digits.
                String redeemCode = String.format("%s%s",dt.getString(dt.getColumnIndex("cart_product_id")),tsLong.toString().substring(tsLong.toString().length()-8));
                product.put("redeemCode",redeemCode);

                // Rows are added in cursor order, which follows the query's row order because the
                // SQL has no ORDER BY.
                products.add(product);
            } while (dt.moveToNext());
        }

        // Returns a new list on every call; nothing is cached.
        return products;
    }

    /**
     * Method to return an ArrayList from Order data
     * @param orderData Order data to parse children from
     * @return  ArrayList<HashMap<String, String>> containing the products of the order.
     */
    private static ArrayList<HashMap<String, String>>  getProductsFromOrderData(PTOrderObject orderData){
        // Converts each product map of the order into the cart-style map shape that
        // getProductObjects produces, so OrdertData.products has the same keys from either source.
        // Only the name, price and quantity come from each entry; the currency and vat come from
        // the order, and the rest are fixed defaults.
        HashMap<String, String> product;
        ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();

        // The for-each needs a non-null list from getProducts.
        for (HashMap<String, String> product_details : orderData.getProducts()) {
            product = new HashMap<String, String>();
            product.put("id", "0"); // Keeping Product id
            product.put("productImage", ""); // Keeping Product Image
            product.put("recordId", "");
            product.put("productSKU", ""); // Keeping Product SKU
            // A missing "tri_name", "tri_price" or "tri_quantity" key makes HashMap.get return
            // null, and that null is stored as is.
            product.put("header", product_details.get("tri_name")); // Keeping Product name
            product.put("productDescription", "");
            product.put("price", product_details.get("tri_price"));
            product.put("currency", orderData.getCurrency());
            product.put("quantity", product_details.get("tri_quantity"));
            product.put("variationValues","");
            product.put("variationFullValues", ""); // Full text if it was shorten
            product.put("item_type", "0");
            product.put("discount", "0");
            product.put("vat", orderData.getVat());
            product.put("item_id", "0");
            product.put("toShip", "0");
            product.put("cuponClaimed","");
            product.put("cuponType", "");
            product.put("timeLeft", "");
            product.put("hours", "");
            product.put("disclaimer","");
            product.put("full_description", "");
            product.put("terms", "");
            product.put("enddate", "");
            // Old price equals the price, so no reduction shows for products taken from an order.
            product.put("old_price",product_details.get("tri_price"));

            // The redeem code stays empty here, unlike cart rows, which get one generated from the
            // time.
            product.put("redeemCode","");

            products.add(product);

        }

        return products;
    }
    /**
     * Inserts the item now in ProductData as a new tbl_cart row for the current business, so
     * fillProduct or fillProductCoupon must run before it. Currency comes from the business rather
     * than ProductData.currency, and cart_discount and cart_item_id are always "0". The discount,
     * item_id and redeemCode of ProductData are not stored.
     */
    public static void addToCart ()
    {
       // The 25 columns and 25 placeholders must stay in the same order as the arguments below.
       // The business id and recordId are inserted unquoted, so they must be numeric text. Every
       // other value is quoted after dbEscapeString, except the constant blank cart_variant_id and
       // the two "0" values.
       String SQL = String.format(
               "INSERT INTO tbl_cart " +
                       "(cart_biz_id," +
                       "cart_product_id," +
                       "cart_sku," +
                       "cart_description," +
                       "cart_price," +
                       "cart_currency," +
                       "cart_quantity," +
                       "cart_variant_text," +
                       "cart_variant_full_text," +
                       "cart_variant_id,"+
                       "cart_picture," +
                       "cart_item_type,"+
                       "cart_product_name," +
                       "cart_discount," +
                       "cart_item_id," +
                       "cart_to_ship," +
                       "cart_cuponClaimed," +
                       "cart_cuponType," +
                       "cart_timeLeft," +
                       "cart_hours," +
                       "cart_disclaimer," +
                       "cart_full_description," +
                       "cart_terms," +
                       "cart_enddate,"+
                       "old_price) " +
                       "values (%s,%s,'%s','%s','%s','%s','%s','%s','%s','%s'," +
                       "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')"





               , BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
       , ProductData.recordId()



       ,appHelpers.dbEscapeString(ProductData.productSKU())
               ,appHelpers.dbEscapeString(ProductData.productDescription())
       , appHelpers.dbEscapeString(ProductData.price())
               , appHelpers.dbEscapeString(BizInfo.BizProperty.get_ess_currency())
       , appHelpers.dbEscapeString(ProductData.quantity())
               ,appHelpers.dbEscapeString( ProductData.variationValues())
               ,appHelpers.dbEscapeString(ProductData.variationFullValues())
               ,""

       , appHelpers.dbEscapeString(ProductData.productImage)
       , appHelpers.dbEscapeString(ProductData.item_type())
               ,appHelpers.dbEscapeString( ProductData.header())
       , "0"
               ,"0"

               ,appHelpers.dbEscapeString(ProductData.toShip)
                ,appHelpers.dbEscapeString(ProductData.cuponClaimed())
                ,appHelpers.dbEscapeString(ProductData.cuponType())
                ,appHelpers.dbEscapeString(ProductData.timeLeft())
                ,appHelpers.dbEscapeString(ProductData.hours())
                ,appHelpers.dbEscapeString(ProductData.disclaimer())
                ,appHelpers.dbEscapeString(ProductData.full_description())
                ,appHelpers.dbEscapeString(ProductData.terms())
                ,appHelpers.dbEscapeString(ProductData.enddate())
                ,appHelpers.dbEscapeString(ProductData.old_price()))

              ;

        // Executes the insert with no result check; the new row appears in later getSubTotalCart
        // and getProductObjects reads because its cart_order_id is not set here.
        db.dbExecuteSQL(SQL);

    }

    // * Method to return SubTotal CART
    public static String getSubTotalCart(){
        // Sums cart_price once per unordered cart row of the current business; cart_quantity is
        // not read. For example, rows "10.50" and "4.25" give "14.75", and an empty cart gives
        // "0.00". A price that Float.parseFloat cannot read throws.
        Float subTotal = 0f;
        Cursor dt;

        // I am going to iterate the records in the DB.
        // I will check in case we have any product and sum their prices.

        dt = db.dbGetRows(String.format("SELECT cart_price FROM tbl_cart where cart_order_id=0 and cart_biz_id=%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()));

        // The count check avoids a moveToFirst and read on an empty result, leaving the subtotal
        // at 0.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {

                subTotal += Float.parseFloat(dt.getString(dt.getColumnIndex("cart_price")));
            } while (dt.moveToNext());
        }

        // Locale.ENGLISH keeps a dot as the decimal separator, so fillOrder can parse the result
        // back with Float.parseFloat.
        return String.format(Locale.ENGLISH,"%.2f",subTotal);
    }

    /**
     * Holds the single item now being added, as process-wide static fields that start empty. One
     * fill method overwrites it, and addToCart reads it.
     */
    public static class ProductData{
        /**
         * addToCart reads this field and toShip directly rather than through their getters, which
         * is allowed because the nested class is inside OrderObject.
         */
        private static String productImage ="";
        private static String header = "";
        private static String productDescription = "";
        private static String productSKU = "";
        private static String discount = "";
        private static String price = "";
        private static String old_price = "";
        private static String quantity = "";
        private static String currency = "";
        private static String item_id ="";
        private static String item_type ="";
        private static String redeemCode ="";
        private static String recordId ="";
        private static String variationValues ="";
        private static String variationFullValues ="";
        private static String cuponType ="";
        private static String terms ="";
        private static String cuponClaimed = "";
        private static String timeLeft = "";
        private static String hours = "";
        private static String disclaimer = "";
        private static String full_description = "";
        private static String enddate = "";
        private static String toShip = "";


        public static String productImage() {
            return productImage;
        }

        public static void  productImage(String p_productImage) {
            productImage = p_productImage;
        }

        public static String header() {
            return header;
        }

        public static void  header(String p_header) {
            header = p_header;
        }

        public static String productDescription() {
            return productDescription;
        }

        public static void  productDescription(String p_productDescription) {
            productDescription = p_productDescription;
        }

        public static String productSKU() {
            return productSKU;
        }

        public static void  productSKU(String p_productSKU) {
            productSKU = p_productSKU;
        }

        public static String discount() {
            return discount;
        }

        public static void  discount(String p_discount) {
            discount = p_discount;
        }

        public static String price() {
            return price;
        }

        public static void  price(String p_price) {
            price = p_price;
        }

        public static String old_price() {
            return old_price;
        }

        public static void old_price(String p_old_price) {
            old_price = p_old_price;
        }

        public static String quantity() {
            return quantity;
        }

        public static void  quantity(String p_quantity) {
            quantity = p_quantity;
        }

        public static String currency() {
            return currency;
        }

        public static void  currency(String p_currency) {
            currency = p_currency;
        }

        public static String item_id() {
            return item_id;
        }

        public static void  item_id(String p_item_id) {
            item_id = p_item_id;
        }

        public static String item_type() {
            return item_type;
        }

        public static void  item_type(String p_item_type) {
            // The item type alone turns null into an empty string; the other setters store null as
            // given.
            if (p_item_type == null){
                item_type = "";
            }else{
                item_type = p_item_type;
            }


        }

        public static String toShip() {
            return toShip;
        }

        public static void  toShip(String p_toShip) {
            toShip = p_toShip;
        }

        public static String redeemCode() {
            return redeemCode;
        }

        public static void  redeemCode(String p_redeemCode) {
            redeemCode = p_redeemCode;
        }

        public static String recordId() {
            return recordId;
        }

        public static void  recordId(String p_recordId) {
            recordId = p_recordId;
        }

        public static String variationValues() {
            return variationValues;
        }

        public static void  variationValues(String p_variationValues) {
            variationValues = p_variationValues;
        }

        public static String variationFullValues() {
            return variationFullValues;
        }

        public static void  variationFullValues(String p_variationFullValues) {
            variationFullValues = p_variationFullValues;
        }

        public static String cuponType() {
            return cuponType;
        }

        public static void  cuponType(String p_cuponType) {
            cuponType = p_cuponType;
        }

        public static String terms() {
            return terms;
        }

        public static void  terms(String p_terms) {
            terms = p_terms;
        }

        public static String cuponClaimed() {
            return cuponClaimed;
        }

        public static void  cuponClaimed(String p_cuponClaimed) {
            cuponClaimed = p_cuponClaimed;
        }

        public static String timeLeft() {
            return timeLeft;
        }

        public static void  timeLeft(String p_timeLeft) {
            timeLeft = p_timeLeft;
        }

        public static String hours() {
            return hours;
        }

        public static void  hours(String p_hours) {
            hours = p_hours;
        }

        public static String disclaimer() {
            return disclaimer;
        }

        public static void  disclaimer(String p_disclaimer) {
            disclaimer = p_disclaimer;
        }

        public static String full_description() {
            return full_description;
        }

        public static void  full_description(String p_full_description) {
            full_description = p_full_description;
        }

        public static String enddate() {
            return enddate;
        }

        public static void  enddate(String p_enddate) {
            enddate = p_enddate;
        }
    }


    /**
     * Holds the order being built as process-wide static fields. fillOrder resets most of them,
     * and the shipping type, shipping price and last-four-digits fields change only through their
     * setters.
     */
    public static class OrdertData{
        private static String orderID = "";
        private static String orderServerID = "";
        private static String orderDate = "";
        private static String orderStatus = "";
        private static String lastStatusDate = "";
        private static String SubTotal = "";
        private static String vat = "";
        private static String Total = "";
        private static String Currency = "";
        private static String paymentMethodType = "";
        /**
         * fillOrder does not reset this field, so it keeps a value set for an earlier order.
         */
        private static String paymentMethodLast4Digits = "";
        private static String paymentStatus = "";
        /**
         * Stays null until fillOrder first runs, so callers reading products before that get null
         * rather than an empty list.
         */
        private static ArrayList<HashMap<String, String>> products = null;
        private static String CustName ="";
        private static String CustEmail ="";
        private static String CustPhone ="";
        private static String ShipName ="";
        private static String ShipAddress1 ="";
        private static String ShipAddress2 ="";
        private static String ShipCity ="";
        private static String ShipZip ="";
        private static String ShipState ="";
        private static String ShipCountry ="";
        private static String ShipPhone ="";
        private static String comments ="";
        /**
         * The shipping price is the only numeric field and starts at 0.
         */
        private static Float SippingPrice =0.0f;
        private static String ShippingTypeID ="";
        private static String ShippingTypeName ="";
        private static String ShippingTypeDays ="";

        public static String getComments() {
            return comments;
        }

        public static void setComments(String comments) {
            OrdertData.comments = comments;
        }

        public static String getShippingTypeName() {
            return ShippingTypeName;
        }

        public static void setShippingTypeName(String p_ShippingTypeName) {
            ShippingTypeName = p_ShippingTypeName;
        }

        public static String getShippingTypeDays() {
            return ShippingTypeDays;
        }

        public static void setShippingTypeDays(String p_ShippingTypeDays) {
            ShippingTypeDays = p_ShippingTypeDays;
        }

        public static Float getSippingPrice() {
            return SippingPrice;
        }

        public static void setSippingPrice(Float p_SippingPrice) {
            SippingPrice = p_SippingPrice;
        }

        public static String getShippingTypeID() {
            return ShippingTypeID;
        }

        public static void setShippingTypeID(String p_ShippingTypeID) {
            ShippingTypeID = p_ShippingTypeID;
        }

        public static String ShipPhone() {
            return ShipPhone;
        }

        public static void ShipPhone(String p_ShipPhone) {
            ShipPhone = p_ShipPhone;
        }

        public static String ShipCountry() {
            return ShipCountry;
        }

        public static void ShipCountry(String p_ShipCountry) {
            ShipCountry = p_ShipCountry;
        }

        public static String ShipState() {
            return ShipState;
        }

        public static void ShipState(String p_ShipState) {
            ShipState = p_ShipState;
        }

        public static String ShipZip() {
            return ShipZip;
        }

        public static void ShipZip(String p_ShipZip) {
            ShipZip = p_ShipZip;
        }

        public static String ShipCity() {
            return ShipCity;
        }

        public static void ShipCity(String p_ShipCity) {
            ShipCity = p_ShipCity;
        }

        public static String ShipAddress2() {
            return ShipAddress2;
        }

        public static void ShipAddress2(String p_ShipAddress2) {
            ShipAddress2 = p_ShipAddress2;
        }

        public static String ShipAddress1() {
            return ShipAddress1;
        }

        public static void ShipAddress1(String p_ShipAddress1) {
            ShipAddress1 = p_ShipAddress1;
        }

        public static String ShipName() {
            return ShipName;
        }

        public static void ShipName(String p_ShipName) {
            ShipName = p_ShipName;
        }

        public static String CustPhone() {
            return CustPhone;
        }

        public static void CustPhone(String p_CustPhone) {
            CustPhone = p_CustPhone;
        }

        public static String CustName() {
            return CustName;
        }

        public static void CustName(String p_CustName) {
            CustName = p_CustName;
        }

        public static String CustEmail() {
            return CustEmail;
        }

        public static void CustEmail(String p_CustEmail) {
            CustEmail = p_CustEmail;
        }

        public static String orderID() {
            return orderID;
        }

        public static void orderID(String p_orderID) {
            orderID = p_orderID;
        }

        public static String orderServerID() {
            return orderServerID;
        }

        public static void orderServerID(String p_orderServerID) {
            orderServerID = p_orderServerID;
        }

        public static String orderDate() {
            return orderDate;
        }

        public static void orderDate(String p_orderDate) {
            orderDate = p_orderDate;
        }

        public static String orderStatus() {
            return orderStatus;
        }

        public static void orderStatus(String p_orderStatus) {
            orderStatus = p_orderStatus;
        }

        public static String lastStatusDate() {
            return lastStatusDate;
        }

        public static void lastStatusDate(String p_lastStatusDate) {
            lastStatusDate = p_lastStatusDate;
        }

        public static String SubTotal() {
            return SubTotal;
        }

        public static void SubTotal(String p_SubTotal) {
            SubTotal = p_SubTotal;
        }

        public static String Currency() {
            return Currency;
        }

        public static void Currency(String p_Currency) {
            Currency = p_Currency;
        }

        public static String vat() {
            return vat;
        }

        public static void vat(String p_vat) {
            vat = p_vat;
        }

        public static String Total() {
            return Total;
        }

        public static void Total(String p_Total) {
            Total = p_Total;
        }

        public static String paymentMethodType() {
            return paymentMethodType;
        }

        public static void paymentMethodType(String p_paymentMethodType) {
            paymentMethodType = p_paymentMethodType;
        }

        public static String paymentMethodLast4Digits() {
            return paymentMethodLast4Digits;
        }

        public static void paymentMethodLast4Digits(String p_paymentMethodLast4Digits) {
            paymentMethodLast4Digits = p_paymentMethodLast4Digits;
        }

        public static String paymentStatus() {
            return paymentStatus;
        }

        public static void paymentStatus(String p_paymentStatus) {
            paymentStatus = p_paymentStatus;
        }

        public static ArrayList<HashMap<String, String>> products() {
            return products;
        }

        /**
         * Stores the given reference, so later changes to that list show through products().
         */
        public static void products(ArrayList<HashMap<String, String>> p_products) {
            products = p_products;
        }
    }

}
