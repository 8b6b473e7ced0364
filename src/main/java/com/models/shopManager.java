/*
 * Bridges the shop's admin screens and a remote admin API, and caches orders and payment requests
 * in a local SQLite database. JSON arrays from the server become PTOrderObject, PTProductObject
 * and CategoryObject values through static parsers. The order and request fill methods then upsert
 * rows into tbl_orders or tbl_pay_request, keyed by the current business id from BizInfo. Instance
 * methods build app_admin.php or user_payment_request.php URLs from the stored talnonorUrl session
 * value and start an apiClass call. apiClass reports back through getJSON, which forwards the
 * request code and raw JSON to the OnTaskComplete listener. The listener tells replies apart by
 * the integer codes declared at the top of the class.
 */
package com.models;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CategoryObject;
import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTProductObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * The instance side issues asynchronous API calls and relays their replies; the static side parses
 * JSON and reads and writes the local cache without needing an instance.
 */
public class shopManager implements apiClass.OnJsonComplete {
    /**
     * Request codes are handed to apiClass and come back unchanged in getJSON, so the listener can
     * tell which call a reply belongs to. Code 0 is none of these and is used below to report
     * offline failures.
     */
    private static final int GET_PRODUCTS = 1;
    private static final int HIDE_PRODUCT = 2;
    private static final int SET_FEATURED = 3;
    private static final int DELETE_PRODUCT = 4;
    private static final int SAVE_PRODUCT_CATEGORY = 5;
    private static final int DELETE_ATTRIBUTE = 6;
    private static final int SAVE_ATTRIBUTES = 7;
    private static final int GET_CATEGORY = 8;
    private static final int ACTIVE_CATEGORY = 9;
    private static final int DELETE_CATEGORY = 10;
    private static final int GET_CONNECTED_PRODUCTS = 11;
    private static final int SAVE_CATEGORY_PRODUCT = 12;
    private static final int GET_ORDERS = 13;
    private static final int LOAD_MORE_PRODUCTS = 14;
    private static final int LOAD_MORE_ORDERS = 15;

    /**
     * Used for the single payment-request fetch, which calls a different endpoint from the admin
     * actions.
     */
    private static final int GET_SINGLE_REQUEST = 17;

    /**
     * EDIT_ORDER and EDIT_ORDER_PAYMENT tag the replies of the two order-editing calls, which skip
     * the online check.
     */
    private static final int EDIT_ORDER = 24;
    private static final int EDIT_ORDER_PAYMENT = 25;
    /**
     * Needed by every method that casts it to MyApp for the app id or progress indicator, or that
     * shows the offline toast; stays null when built with the listener-only or no-arg constructor.
     */
    private Activity activity;
    /**
     * Receives every apiClass reply through getJSON and the code-0 offline message from some
     * methods; getJSON calls it without a null check, so any instance that issues API calls needs
     * one.
     */
    private OnTaskComplete listener;

    /**
     * Leaves both fields null; enough only for the static helpers.
     */
    public shopManager() {
    }

    /**
     * Full constructor required by the methods that read the app id from the activity or show
     * toasts in it.
     */
    public shopManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }

    /**
     * Without an activity, only the calls that take bizId as a parameter and report offline
     * through the listener can run here.
     */
    public shopManager(OnTaskComplete listener) {
        this.listener = listener;
    }

    /**
     * Upserts each order from a server array into tbl_orders via getOrderFromJson and
     * saveOrderToDB; unlike fillDataRequests it never deletes rows that the server no longer
     * returns.
     */
    public static void fillDataOrderss(JSONArray bizData) {
        try {
            // A first element whose recordID is "0" marks an empty result, so nothing is saved. An
            // empty array makes getJSONObject(0) throw; the catch below prints it and the method
            // returns with nothing written.
            if (!bizData.getJSONObject(0).getString("recordID").equals("0"))
                for (int i = 0; i < bizData.length(); i++) {
                    JSONObject jsOrder = bizData.getJSONObject(i);
                    PTOrderObject oneOrder = getOrderFromJson(jsOrder);
                    saveOrderToDB(oneOrder);
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default sync mode: after saving, rows the server did not return are deleted.
     */
    public static void fillDataRequests(JSONArray bizData) {
        fillDataRequests(bizData, true);
    }

    /**
     * Mirrors the server's payment requests into tbl_pay_request for the current business. With
     * delete set, the local table ends up holding exactly the returned ids for this business.
     * Example: the server returns recordIDs 7 and 9, so both rows are upserted and then every
     * other row of this business is removed. With delete false, rows are only added or replaced.
     */
    public static void fillDataRequests(JSONArray bizData, boolean delete) {
        try {
            String SQL = "";
            // Same "0" sentinel as for orders; in that case, with delete set, all of this
            // business's requests are removed.
            if (!bizData.getJSONObject(0).getString("recordID").equals("0")) {
                ArrayList<String> tempArray = new ArrayList<>();
                for (int i = 0; i < bizData.length(); i++) {
                    JSONObject jsOrder = bizData.getJSONObject(i);
                    PTOrderObject oneOrder = getOrderFromJson(jsOrder);
                    saveRequestToDB(oneOrder);
                    // Each id is escaped and wrapped in single quotes so the joined list can sit
                    // in a SQL "not in" clause, e.g. 'A1','B2'.
                    tempArray.add("'" + appHelpers.dbEscapeString(oneOrder.getOrderServerID()) + "'");
                }

                // The delete runs after all upserts and matches only ord_biz_id of the current
                // business, so other businesses' cached requests are untouched.
                if (delete) {
                    String existingIds = TextUtils.join(",", tempArray);
                    SQL = String.format("delete from tbl_pay_request where ord_biz_id=%s and ord_server_id not in (%s)",
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), existingIds);
                }
            } else {
                // An empty server result with delete set clears every cached request for this
                // business.
                if (delete)
                    SQL = String.format("delete from tbl_pay_request where ord_biz_id=%s",
                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            }
            // When delete is false SQL is still the empty string, so this guard keeps it from
            // being executed.
            if (delete) {
                dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
                db.dbExecuteSQL(SQL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses orders without touching the database. Each element has its own try, so a non-object
     * element is skipped and the rest still parse.
     */
    public static ArrayList<PTOrderObject> getOrdersListFromJson(JSONArray orders) {
        ArrayList<PTOrderObject> data = new ArrayList<>();
        for (int i = 0; i < orders.length(); i++) {
            try {
                JSONObject jsOrder = orders.getJSONObject(i);
                PTOrderObject oneOrder = getOrderFromJson(jsOrder);
                data.add(oneOrder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Builds one order from a server JSON object. Some keys are required: recordID,
     * cto_order_tyme, the three amounts, cto_long_order_id, cto_currency, tr_paymentMethodType and
     * items. If one is missing, the outer catch stops the parse and returns an object holding only
     * the fields set before that key. Every other key is optional and leaves its field at the
     * PTOrderObject default when absent.
     */
    public static PTOrderObject getOrderFromJson(JSONObject jsOrder) {
        PTOrderObject oneOrder = new PTOrderObject();
        try {
            oneOrder.setOrderServerID(jsOrder.getString("recordID"));
            oneOrder.setOrderDate(jsOrder.getString("cto_order_tyme"));

            // Due date and title are what saveRequestToDB writes for payment requests.
            if (jsOrder.has("cto_due_date"))
                oneOrder.setOrderDueDate(jsOrder.getString("cto_due_date"));

            if (jsOrder.has("cto_title"))
                oneOrder.setOrderTitle(jsOrder.getString("cto_title"));

            if (jsOrder.has("status_id")) {
                oneOrder.setOrderStatus(jsOrder.getString("status_id"));
            }

            if (jsOrder.has("status_name")) {
                oneOrder.setOrderStatusName(jsOrder.getString("status_name"));
            }

            if (jsOrder.has("status_date")) {
                oneOrder.setLastStatusDate(jsOrder.getString("status_date"));
            }

            // Amounts are kept as strings exactly as the server sends them; no numeric parsing
            // happens here.
            oneOrder.setTotal(jsOrder.getString("cto_amount"));
            oneOrder.setSubTotal(jsOrder.getString("cto_without_vat"));
            oneOrder.setVat(jsOrder.getString("cto_vat"));

            if (jsOrder.has("cto_addr_country")) {
                oneOrder.setShipCountry(jsOrder.getString("cto_addr_country"));
            }
            if (jsOrder.has("cto_addr_state")) {
                oneOrder.setShipState(jsOrder.getString("cto_addr_state"));
            }
            if (jsOrder.has("cto_addr_city")) {
                oneOrder.setShipCity(jsOrder.getString("cto_addr_city"));
            }
            if (jsOrder.has("cto_addr_line1")) {
                oneOrder.setShipAddress1(jsOrder.getString("cto_addr_line1"));
            }
            if (jsOrder.has("cto_addr_line2")) {
                oneOrder.setShipAddress2(jsOrder.getString("cto_addr_line2"));
            }
            if (jsOrder.has("cto_addr_postcode")) {
                oneOrder.setShipZip(jsOrder.getString("cto_addr_postcode"));
            }
            if (jsOrder.has("cto_addr_name")) {
                oneOrder.setShipName(jsOrder.getString("cto_addr_name"));
            }
            if (jsOrder.has("cto_addr_phone")) {
                oneOrder.setShipPhone(jsOrder.getString("cto_addr_phone"));
            }
            if (jsOrder.has("cto_note")) {
                oneOrder.setComments(jsOrder.getString("cto_note"));
            }

            if (jsOrder.has("cto_buyer_email")) {
                oneOrder.setCustEmail(jsOrder.getString("cto_buyer_email"));
            }

            if (jsOrder.has("cto_sipping")) {
                oneOrder.setSippingPrice(jsOrder.getString("cto_sipping"));
            }

            if (jsOrder.has("cto_shipping_type_id")) {
                oneOrder.setShippingTypeID(jsOrder.getString("cto_shipping_type_id"));
            }

            if (jsOrder.has("ship_method_name")) {
                oneOrder.setShippingTypeName(jsOrder.getString("ship_method_name"));
            }

            if (jsOrder.has("ship_method_time")) {
                oneOrder.setShippingTypeDays(jsOrder.getString("ship_method_time"));
            }
            // These two plus tr_paymentMethodType are read unguarded, so an object without them
            // ends parsing here with products left unset.
            oneOrder.setOrderLongID(jsOrder.getString("cto_long_order_id"));
            oneOrder.setCurrency(jsOrder.getString("cto_currency"));

            oneOrder.setPaymentMethodType(jsOrder.getString("tr_paymentMethodType"));
            // The display text depends on the status value: "1" picks the menu_label_404 string
            // resource and anything else picks not_paid. The text comes from the application
            // context's resources, so it follows the device locale.
            if (jsOrder.has("tr_paymentMethodStatus")) {
                oneOrder.setPaymentStatus(
                        jsOrder.getString("tr_paymentMethodStatus").equals("1") ?
                                TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_404)
                                :
                                TalnonorApplication.getAppContext().getResources().getString(R.string.not_paid)
                );
            }

            // The numeric id is normalised to "1" or "0" so that saveRequestToDB can store it and
            // get_requests can compare it with "1".
            if (jsOrder.has("tr_paymentMethodStatus")) {
                oneOrder.setPaymentStatusId(jsOrder.getString("tr_paymentMethodStatus").equals("1") ?
                        "1" : "0");
            }

            // The raw items string is kept alongside the parsed list because both save methods
            // write it to ord_products and get_requests re-parses it from there.
            oneOrder.setProductsAsString(jsOrder.getString("items"));
            ArrayList<HashMap<String, String>> products = new ArrayList<>();
            // The items parse has its own try, so a malformed items string leaves products as an
            // empty list while the raw string above is still stored.
            try {
                JSONArray items = new JSONArray(jsOrder.getString("items"));
                for (int j = 0; j < items.length(); j++) {
                    JSONObject jsItem = items.getJSONObject(j);
                    HashMap<String, String> item = new HashMap<>();
                    item.put("tri_name", jsItem.getString("tri_name"));
                    item.put("tri_quantity", jsItem.getString("tri_quantity"));
                    item.put("tri_price", jsItem.getString("tri_price"));
                    // Variation values and icon are added only when present, so item maps from
                    // this parser may lack those keys.
                    if (jsItem.has("tri_variation_values")) {
                        item.put("tri_variation_values", jsItem.getString("tri_variation_values"));
                    }
                    if (jsItem.has("md_icon")) {
                        item.put("md_icon", jsItem.getString("md_icon"));
                    }
                    products.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Always runs once items has been read, giving setProducts a list that may be empty.
            oneOrder.setProducts(products);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oneOrder;
    }

    /**
     * Reads cached payment requests for the current business, newest ord_date first. An empty
     * orderID returns all of them; any other value limits the result to that server id, so the
     * list then holds at most the matching rows.
     */
    public static ArrayList<PTOrderObject> get_requests(String orderID) {
        ArrayList<PTOrderObject> bizRequestsArray = new ArrayList<>();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

        String limitByID;
        // The empty filter expands to nothing, leaving the query as "ord_biz_id=<id>  order by
        // ...".
        if (orderID.equals(""))
            limitByID = "";
        else
            limitByID = String.format(" and ord_server_id = '%s' ", appHelpers.dbEscapeString(orderID));
        // The business id is inserted unquoted, while the order id is escaped and quoted.
        Cursor dt = db.dbGetRows(String.format("select * from tbl_pay_request where " +
                        "ord_biz_id=%s %s order by ord_date desc",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), limitByID));

        // moveToFirst followed by do/while walks every row; the count check keeps the loop from
        // reading an empty cursor.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTOrderObject oneOrder = new PTOrderObject();
                oneOrder.setOrderID(dt.getString(dt.getColumnIndex("ord_id")));
                oneOrder.setOrderServerID(dt.getString(dt.getColumnIndex("ord_server_id")));
                oneOrder.setOrderDate(dt.getString(dt.getColumnIndex("ord_date")));
                oneOrder.setOrderDueDate(dt.getString(dt.getColumnIndex("ord_due_date")));
                oneOrder.setOrderTitle(dt.getString(dt.getColumnIndex("ord_title")));
                oneOrder.setCurrency(dt.getString(dt.getColumnIndex("ord_currency")));
                oneOrder.setTotal(dt.getString(dt.getColumnIndex("ord_total")));
                oneOrder.setSubTotal(dt.getString(dt.getColumnIndex("ord_sub_total")));
                oneOrder.setVat(dt.getString(dt.getColumnIndex("ord_vat")));
                oneOrder.setOrderLongID(dt.getString(dt.getColumnIndex("ord_long_id")));
                oneOrder.setPaymentMethodType(dt.getString(dt.getColumnIndex("ord_paymentMethodType")));
                // Same mapping as getOrderFromJson: the stored id "1" becomes the menu_label_404
                // text, anything else becomes not_paid.
                oneOrder.setPaymentStatus(
                        dt.getString(dt.getColumnIndex("ord_paymentStatus")).equals("1") ?
                                TalnonorApplication.getAppContext().getResources().getString(R.string.menu_label_404)
                                :
                                TalnonorApplication.getAppContext().getResources().getString(R.string.not_paid)
                );

                // The id is copied as stored, which saveRequestToDB wrote from getPaymentStatusId.
                oneOrder.setPaymentStatusId(dt.getString(dt.getColumnIndex("ord_paymentStatus")));
                // Marks rows from tbl_pay_request as requests, a type that getOrderFromJson never
                // sets.
                oneOrder.setOrderType("request");
                ArrayList<HashMap<String, String>> products = new ArrayList<>();
                try {
                    JSONArray items = new JSONArray(dt.getString(dt.getColumnIndex("ord_products")));
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject jsItem = items.getJSONObject(j);
                        HashMap<String, String> item = new HashMap<>();
                        item.put("tri_name", jsItem.getString("tri_name"));
                        item.put("tri_quantity", jsItem.getString("tri_quantity"));
                        item.put("tri_price", jsItem.getString("tri_price"));
                        // Variation values and icon are not kept for requests, so they are set to
                        // empty strings and each item map still carries those keys.
                        item.put("tri_variation_values", "");
                        item.put("md_icon", "");
                        products.add(item);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                oneOrder.setProducts(products);
                bizRequestsArray.add(oneOrder);
            } while (dt.moveToNext());
        }
        return bizRequestsArray;
    }

    /**
     * Upserts one order into tbl_orders using the 28 columns listed. Every value except the
     * business id is escaped and quoted. ord_paymentStatus receives the display text from
     * getPaymentStatus, not the "1"/"0" id that requests store.
     */
    private static void saveOrderToDB(PTOrderObject card) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

        // The placeholder count matches the column list: one unquoted %s for ord_biz_id followed
        // by 27 quoted ones. Adding a column means adding a placeholder and an argument in the
        // same position.
        String SQL = String.format("insert or replace INTO tbl_orders " +
                        "(ord_biz_id,ord_server_id,ord_date,ord_sub_total,ord_vat,ord_total,ord_status," +
                        "ord_status_date,ord_paymentMethodType,ord_paymentMethodLast4Digits,ord_paymentStatus," +
                        "ord_sip_name,ord_sip_country,ord_sip_state,ord_sip_city,ord_sip_address1,ord_sip_address2," +
                        "ord_sip_zip,ord_sip_phone,ord_comments,ord_SippingPrice,ord_ShippingTypeID,ord_ShippingTypeName," +
                        "ord_ShippingTypeDays,ord_long_id,ord_status_name,ord_currency,ord_products) " +
                        "VALUES ( %s,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',"+
                        "'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')",
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                appHelpers.dbEscapeString(card.getOrderServerID()),
                appHelpers.dbEscapeString(card.getOrderDate()),
                appHelpers.dbEscapeString(card.getSubTotal()),
                appHelpers.dbEscapeString(card.getVat()),
                appHelpers.dbEscapeString(card.getTotal()),
                appHelpers.dbEscapeString(card.getOrderStatus()),
                appHelpers.dbEscapeString(card.getLastStatusDate()),
                appHelpers.dbEscapeString(card.getPaymentMethodType()),
                appHelpers.dbEscapeString(card.getPaymentMethodLast4Digits()),
                appHelpers.dbEscapeString(card.getPaymentStatus()),

                appHelpers.dbEscapeString(card.getShipName()),
                appHelpers.dbEscapeString(card.getShipCountry()),
                appHelpers.dbEscapeString(card.getShipState()),
                appHelpers.dbEscapeString(card.getShipCity()),
                appHelpers.dbEscapeString(card.getShipAddress1()),
                appHelpers.dbEscapeString(card.getShipAddress2()),
                appHelpers.dbEscapeString(card.getShipZip()),
                appHelpers.dbEscapeString(card.getShipPhone()),

                appHelpers.dbEscapeString(card.getComments()),
                appHelpers.dbEscapeString(String.valueOf(card.getSippingPrice())),
                appHelpers.dbEscapeString(card.getShippingTypeID()),
                appHelpers.dbEscapeString(card.getShippingTypeName()),
                appHelpers.dbEscapeString(card.getShippingTypeDays()),
                appHelpers.dbEscapeString(card.getOrderLongID()),
                appHelpers.dbEscapeString(card.getOrderStatusName()),
                appHelpers.dbEscapeString(card.getCurrency()),
                appHelpers.dbEscapeString(card.getProductsAsString())
        );


        db.dbExecuteSQL(SQL);
    }

    /**
     * Upserts one payment request into tbl_pay_request. ord_cust_id is filled with the device id
     * from userData, and ord_paymentStatus is filled with the "1"/"0" id, which get_requests later
     * maps back to text.
     */
    private static void saveRequestToDB(PTOrderObject card) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

        // Fifteen columns and fifteen placeholders. The first is the quoted device id and the
        // second the unquoted business id, so the two orders must stay aligned.
        String SQL = String.format("insert or replace INTO tbl_pay_request (ord_cust_id,ord_biz_id,ord_server_id," +
                        "ord_date,ord_sub_total,ord_vat,ord_total,ord_paymentMethodType," +
                        "ord_paymentMethodLast4Digits,ord_paymentStatus,ord_long_id,ord_currency," +
                        "ord_products,ord_due_date,ord_title) VALUES ('%s', %s,'%s','%s','%s','%s','%s','%s'," +
                        "'%s','%s','%s','%s','%s','%s','%s')",

                userData.getDeviceId(),
                BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                appHelpers.dbEscapeString(card.getOrderServerID()),
                appHelpers.dbEscapeString(card.getOrderDate()),
                appHelpers.dbEscapeString(card.getSubTotal()),
                appHelpers.dbEscapeString(card.getVat()),
                appHelpers.dbEscapeString(card.getTotal()),
                appHelpers.dbEscapeString(card.getPaymentMethodType()),
                appHelpers.dbEscapeString(card.getPaymentMethodLast4Digits()),
                appHelpers.dbEscapeString(card.getPaymentStatusId()),
                appHelpers.dbEscapeString(card.getOrderLongID()),
                appHelpers.dbEscapeString(card.getCurrency()),
                appHelpers.dbEscapeString(card.getProductsAsString()),
                appHelpers.dbEscapeString(card.getOrderDueDate()),
                appHelpers.dbEscapeString(card.getOrderTitle())
        );

        db.dbExecuteSQL(SQL);
    }

    /**
     * Writes a changed payment method and status id back into the cache. The row is matched by
     * ord_server_id alone, so every cached row with that server id is updated whatever its
     * business.
     */
    public static void updateRequest(PTOrderObject card) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

        // Only these two columns change; other cached fields keep their earlier values.
        String SQL = String.format("update tbl_pay_request set ord_paymentMethodType='%s'," +
                        "ord_paymentStatus = '%s' where ord_server_id = '%s'",

                appHelpers.dbEscapeString(card.getPaymentMethodType()),
                appHelpers.dbEscapeString(card.getPaymentStatusId()),
                appHelpers.dbEscapeString(card.getOrderServerID())
        );
        db.dbExecuteSQL(SQL);
    }

    /**
     * Sends an order status change and reports the reply under EDIT_ORDER. Unlike most calls here
     * it runs without an online check or progress indicator, and the ids and status go into the
     * URL as given.
     */
    public void setOrderStatus(String BizId, String orderId, String status) {
        apiClass api = new apiClass(EDIT_ORDER, this, TalnonorApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                "setOrderStatus",
                BizId,
                orderId,
                status);
        // The second array element is null because this is a plain request with no body, as in the
        // other single-URL calls.
        api.execute(new String[]{apiURL, null});
    }

    /**
     * Same request shape as setOrderStatus but with the setOrderPaymentStatus action; the reply
     * comes back under EDIT_ORDER_PAYMENT.
     */
    public void setOrderPaymentStatus(String BizId, String orderId, String status) {
        apiClass api = new apiClass(EDIT_ORDER_PAYMENT, this, TalnonorApplication.getAppContext());
        String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&orderId=%s&status=%s",
                appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                "setOrderPaymentStatus",
                BizId,
                orderId,
                status);
        api.execute(new String[]{apiURL, null});
    }

    /**
     * First-page style call that tags the reply as GET_PRODUCTS.
     */
    public void getProductsFromServer(int startIndex, String filter, String category) {
        getProductsFromServer(startIndex, filter, GET_PRODUCTS, category);
    }

    /**
     * Fetches a page of products. startIndex goes out as existingItems, and responseId lets the
     * caller choose the code the reply is tagged with. The activity must be a MyApp, since its app
     * id fills bizid.
     */
    public void getProductsFromServer(int startIndex, String filter, int responseId, String category) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(responseId, this, TalnonorApplication.getAppContext());
            // Filter and category are passed through Uri.encode, so spaces and reserved characters
            // survive in the query string; other values are inserted as they are.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s&filter=%s&category=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getProductsList",
                    ((MyApp) activity).appData.getAppId(),
                    startIndex,
                    Uri.encode(filter),
                    Uri.encode(category));
            api.execute(new String[]{apiURL, null});
        } else {
            // When offline the user sees an error toast in the activity's custom_toast_layout_id
            // view, and the listener is not called.
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Default call for the orders list, tagged GET_ORDERS.
     */
    public void getOrdersFromServer(int startIndex) {
        getOrdersFromServer(startIndex, GET_ORDERS);
    }

    /**
     * Same paging pattern as products: startIndex is sent as existingItems, and the app id comes
     * from the MyApp activity.
     */
    public void getOrdersFromServer(int startIndex, int responseId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(responseId, this, TalnonorApplication.getAppContext());
            // The orders request has no filter; the server returns the page after the given
            // existingItems offset.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&existingItems=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getOrdersList",
                    ((MyApp) activity).appData.getAppId(),
                    startIndex);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Turns a server product array into PTProductObject values. Every key is optional. Flags such
     * as featured, visible, discount and category link are true only when the string is exactly
     * "1". A JSONException, for example a non-object element or a categories value that is not an
     * array, ends the loop and returns the products parsed up to that point.
     */
    public static ArrayList<PTProductObject> getProductsFromJson(JSONArray jsData) {
        ArrayList<PTProductObject> productsArray = new ArrayList<>();
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneProduct = jsData.getJSONObject(i);
                PTProductObject oneProduct = new PTProductObject();
                // The server's "id" becomes the record id, which seveCategoryProduct later sends
                // back as "id".
                if (jsOneProduct.has("id")) {
                    oneProduct.setRecordId(jsOneProduct.getString("id"));
                }
                if (jsOneProduct.has("name")) {
                    oneProduct.setProductName(jsOneProduct.getString("name"));
                }
                if (jsOneProduct.has("price")) {
                    oneProduct.setPrice(jsOneProduct.getString("price"));
                }
                if (jsOneProduct.has("original_price")) {
                    oneProduct.setOriginalPrice(jsOneProduct.getString("original_price"));
                }
                if (jsOneProduct.has("description")) {
                    oneProduct.setFulldescription(jsOneProduct.getString("description"));
                }
                if (jsOneProduct.has("pic")) {
                    oneProduct.setProductImageUrl(jsOneProduct.getString("pic"));
                }
                // getString converts a numeric 1 into "1" as well, so both forms count as true.
                if (jsOneProduct.has("is_featured")) {
                    oneProduct.setFeatured(jsOneProduct.getString("is_featured").equals("1"));
                }
                if (jsOneProduct.has("is_visible")) {
                    oneProduct.setVisible(jsOneProduct.getString("is_visible").equals("1"));
                }
                if (jsOneProduct.has("discount_type")) {
                    oneProduct.setDiscountType(jsOneProduct.getString("discount_type"));
                }
                if (jsOneProduct.has("discount_amount")) {
                    oneProduct.setDiscountAmount(jsOneProduct.getString("discount_amount"));
                }
                if (jsOneProduct.has("has_discount")) {
                    oneProduct.setHasDiscount(jsOneProduct.getString("has_discount").equals("1"));
                }
                if (jsOneProduct.has("sku")) {
                    oneProduct.setProductSKU(jsOneProduct.getString("sku"));
                }
                if (jsOneProduct.has("weight")) {
                    oneProduct.setWeight(jsOneProduct.getString("weight"));
                }
                if (jsOneProduct.has("variants")) {
                    oneProduct.setVariants(jsOneProduct.getString("variants"));
                }
                if (jsOneProduct.has("categories_count")) {
                    oneProduct.setCategoriesCount(jsOneProduct.getString("categories_count"));
                }
                if (jsOneProduct.has("connected_to_cat")) {
                    oneProduct.setConnected_to_cat(jsOneProduct.getString("connected_to_cat").equals("1"));
                }
                if (jsOneProduct.has("currency")) {
                    oneProduct.setCurency(jsOneProduct.getString("currency"));
                }
                if (jsOneProduct.has("weight_units")) {
                    oneProduct.setWeight_units(jsOneProduct.getString("weight_units"));
                }
                if (jsOneProduct.has("currency_symbol")) {
                    oneProduct.setCurrency_symbol(jsOneProduct.getString("currency_symbol"));
                }
                if (jsOneProduct.has("tax_rate")) {
                    oneProduct.setTax_rate(jsOneProduct.getString("tax_rate"));
                }

                // Categories and attributes are stored as JSON arrays rather than being parsed
                // into objects here.
                if (jsOneProduct.has("categories")) {
                    oneProduct.setCategories(jsOneProduct.getJSONArray("categories"));
                }

                if (jsOneProduct.has("attributes")) {
                    oneProduct.setAttrebutes(jsOneProduct.getJSONArray("attributes"));
                }

                productsArray.add(oneProduct);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return productsArray;
    }


    /**
     * Shows the MyApp progress indicator, then asks the server to set the product's visibility to
     * the given status (sent as tostate); the reply is tagged HIDE_PRODUCT.
     */
    public void hideProduct(String productId, String status) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(HIDE_PRODUCT, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s&tostate=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "hideProduct",
                    ((MyApp) activity).appData.getAppId(),
                    productId,
                    status);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Shows progress and sends only the product id with the setProductFeatured action; the request
     * carries no target state. The reply is tagged SET_FEATURED.
     */
    public void setUnsetFeatured(String productId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(SET_FEATURED, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "setProductFeatured",
                    ((MyApp) activity).appData.getAppId(),
                    productId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Shows progress and requests deletion of one product; the reply is tagged DELETE_PRODUCT.
     */
    public void deleteProduct(String productId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_PRODUCT, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteProduct",
                    ((MyApp) activity).appData.getAppId(),
                    productId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Posts a product's full category selection. Each category becomes {"category_id", "checked"},
     * and the array is sent as a form field named data. Example: category 3 connected and category
     * 5 not give data=[{"category_id":3,"checked":true},{"category_id":5,"checked":false}].
     */
    public void seveProductCategoryServer(String bizId, String productId, ArrayList<CategoryObject> categories) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            // An empty category list still posts data=[], so the request goes out with an empty
            // selection.
            JSONArray dataToSave = new JSONArray();
            if (categories.size() > 0)
                for (int i = 0; i < categories.size(); i++) {
                    CategoryObject category = categories.get(i);
                    JSONObject oneCategory = new JSONObject();
                    try {
                        oneCategory.put("category_id", category.getId());
                        oneCategory.put("checked", category.isConnected_to_product());
                        dataToSave.put(oneCategory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // The JSON text is appended as it is to the "data=" prefix.
            String postData =
                    String.format("data=%s",
                            dataToSave.toString());

            apiClass api = new apiClass(SAVE_PRODUCT_CATEGORY, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&productid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveProductCategory",
                    bizId,
                    productId);
            // The three-element form carries the business id and the body after the URL; the other
            // save calls here use the same form.
            api.execute(new String[]{apiURL, bizId, postData});
        } else {
            // Offline is reported to the listener as code 0 with the no_internet text, so this
            // method works without an activity.
            if (listener != null)
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Shows progress and asks the server to delete one attribute by its numeric id; the reply is
     * tagged DELETE_ATTRIBUTE.
     */
    public void deleteAttribute(int attributeId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_ATTRIBUTE, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&attributeid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteAttribute",
                    ((MyApp) activity).appData.getAppId(),
                    attributeId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Posts attribute data built entirely by the caller; postData is passed through unchanged.
     */
    public void seveAttributesServer(String bizId, String postData) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(SAVE_ATTRIBUTES, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveAttributes",
                    bizId);
            // The business id comes from the parameter rather than the activity, so no MyApp cast
            // happens on this path.
            api.execute(new String[]{apiURL, bizId, postData});
        } else {
            if (listener != null)
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Requests the category list for the app; the reply is tagged GET_CATEGORY and can be parsed
     * with getCategories.
     */
    public void getCategoriesFromServer() {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_CATEGORY, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getCategoriesList",
                    ((MyApp) activity).appData.getAppId());
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Parses category JSON. Each element has its own try, so an element without id, name or active
     * is skipped and the rest are still returned.
     */
    public static ArrayList<CategoryObject> getCategories(JSONArray categories) {
        ArrayList<CategoryObject> data = new ArrayList<>();
        for (int i = 0; i < categories.length(); i++) {
            try {
                JSONObject categoryData = categories.getJSONObject(i);
                CategoryObject category = new CategoryObject();
                category.setId(categoryData.getInt("id"));
                // apiNullClear is applied to the name before it is stored.
                category.setName(appHelpers.apiNullClear(categoryData.getString("name")));
                // The server's "active" field sets connected_to_product, true only for "1" after
                // apiNullClear; this is the flag seveProductCategoryServer later sends as
                // "checked".
                category.setConnected_to_product(appHelpers.apiNullClear(categoryData.getString("active")).equals("1"));
                // connected_products is optional; when it is absent the count keeps the
                // CategoryObject default.
                if (categoryData.has("connected_products"))
                    category.setNumber_connected_products(categoryData.getInt("connected_products"));
                data.add(category);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Sends a category's active flag as given; the reply is tagged ACTIVE_CATEGORY.
     */
    public void setCategoryActive(int categoryId, String active) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(ACTIVE_CATEGORY, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s&active=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "categoryStatus",
                    ((MyApp) activity).appData.getAppId(),
                    categoryId,
                    active);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Shows progress and requests deletion of a category; the reply is tagged DELETE_CATEGORY.
     */
    public void deleteCategory(int categoryId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp) activity).showPB("");
            apiClass api = new apiClass(DELETE_CATEGORY, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "deleteCategory",
                    ((MyApp) activity).appData.getAppId(),
                    categoryId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Reuses the getProductsList action with a categoryid instead of paging parameters. The reply
     * is tagged GET_CONNECTED_PRODUCTS so the listener can tell it apart from a normal product
     * page.
     */
    public void getConnectedProducts(int categoryId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_CONNECTED_PRODUCTS, this, TalnonorApplication.getAppContext());
            // No existingItems or filter is sent, so what the server does with paging here is not
            // set by this call.
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getProductsList",
                    ((MyApp) activity).appData.getAppId(),
                    categoryId);
            api.execute(new String[]{apiURL, null});
        } else {
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * Posts which products belong to a category, each as {"id", "checked"} from the product's
     * record id and connected_to_cat flag. An empty list still posts data=[].
     */
    public void seveCategoryProduct(String bizId, int categoryId, ArrayList<PTProductObject> products) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (products.size() > 0)
                for (int i = 0; i < products.size(); i++) {
                    PTProductObject product = products.get(i);
                    JSONObject oneProduct = new JSONObject();
                    try {
                        oneProduct.put("id", product.getRecordId());
                        oneProduct.put("checked", product.isConnected_to_cat());
                        dataToSave.put(oneProduct);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            // Same "data=" form body as seveProductCategoryServer.
            String postData =
                    String.format("data=%s",
                            dataToSave.toString());
            apiClass api = new apiClass(SAVE_CATEGORY_PRODUCT, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&categoryid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "saveCategoryProduct",
                    bizId,
                    categoryId);
            api.execute(new String[]{apiURL, bizId, postData});
        } else {
            // Unlike the other save calls, offline here shows a toast, so this path needs the
            // activity constructor.
            appHelpers.mess(activity,
                    (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                    activity.getResources().getString(R.string.no_internet),
                    "error");
        }
    }

    /**
     * apiClass callback: every reply started by this instance arrives here with its request code.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        // The raw JSON string is passed on without parsing, so each listener must parse it for the
        // code it handles.
        listener.getResponse(requestCode, json);
    }

    /**
     * Fetches one payment request through user_payment_request.php rather than the admin endpoint;
     * the reply is tagged GET_SINGLE_REQUEST.
     */
    public void getSingleRequestFromServer(String bizId, String requestId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_SINGLE_REQUEST, this, TalnonorApplication.getAppContext());
                // Any exception while building or starting the call is caught with no action, so
                // in that case the listener receives nothing.
                String apiURL = String.format("%s/api/user_payment_request.php?action=%s&requestid=%s&bizid=%s",
                        appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                        "getSingleRequest",
                        requestId,
                        bizId);
                api.execute(new String[]{apiURL, null});
            } catch (Exception e) {

            }
        } else {
            // Offline goes to the listener as code 0 with the no_internet text, as in the save
            // calls.
            if (listener != null)
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Receives either the raw JSON string under one of the request codes, or code 0 with a
     * no-internet message string from the methods that report offline through the listener.
     */
    public interface OnTaskComplete {
        void getResponse(int responseCode, Object response);
    }
}
