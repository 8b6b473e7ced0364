/*
 * Keeps a business's customer records in two places: static methods read and write the local
 * tbl_Customers table through dbUtils, and instance methods send HTTP requests to the server API
 * through apiClass. Each request URL starts with the base URL stored in the session. The request
 * is tagged with one of the request-code constants and runs with this object as its callback, so
 * apiClass later calls getJSON with that code and the raw reply. getJSON turns customer-detail
 * replies into a PTCustomerData and hands every reply to the OnTaskComplete listener given to the
 * constructor. Server JSON reaches the device table through saveCustomerToDB, or becomes
 * PTCustomer objects through getCustomers and getCustomer. Most network methods check connectivity
 * first and, when offline, send the no-internet string to the listener with code 0.
 */
package com.models;

import android.database.Cursor;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import user.userData;

import static java.lang.String.format;

/**
 * Implements OnJsonComplete so that apiClass can return each server reply to getJSON along with
 * the request code it was built with.
 */
public class customerManager implements apiClass.OnJsonComplete {

    /**
     * Request codes are given to apiClass and come back in getJSON. Only GET_CUSTOMER_DATA and
     * SET_GROUPS get special handling there; every other code's reply goes to the listener
     * unchanged. Codes must therefore stay distinct, and none may be 0, which marks the offline
     * reply.
     */
    private final static int VALIDATE_PHONE_CODE = 16;
    private final static int GET_CUSTOMERS = 15;
    private final static int SAVE_GROUP_CUSTOMERS = 2;
    private final static int SAVE_DATE_CUSTOMERS = 4;
    private final static int GET_DATE_CUSTOMERS = 3;
    /**
     * These codes play the same role as the constants above; getJSON compares requestCode against
     * GET_CUSTOMER_DATA and SET_GROUPS by value.
     */
    private static int GET_CUSTOMER_DATA = 20;
    private static int SET_GROUPS = 21;
    private static int REDEEM_BENEFIT = 22;
    private static int PUNCH_CARD = 23;
    private static int GET_GROUP_CUSTOMERS = 1;

    /**
     * Builds the customer list for a business from local tables. Each customer is left-joined to
     * its latest chat message and to a count of its unread (msg_new=1) messages, so customers
     * without chat still appear, with null message columns. Rows with an empty cust_id and the row
     * whose cust_id equals deviceID are left out. module only decides the sort order.
     */
    public static ArrayList<PTCustomer> getCustomersList(String bizID, String deviceID,String module) {
        ArrayList<PTCustomer> customersArray = new ArrayList<>();

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor dt;
        // "customers" sorts by first name only. Any other module sorts by latest message time,
        // newest first, then by name; SQLite sorts nulls last in descending order, so customers
        // with no chat come after those with messages.
        if (module.equals("customers")) {
            // %1$s is reused for bizID in three places and is inserted without quotes, so bizID
            // must be numeric text; %2$s is the quoted deviceID. Subquery t2 finds each customer's
            // latest msg_time, and t then keeps the chat row with that exact time for this
            // business.
            dt = db.dbGetRows(format("select * from tbl_Customers cust " +
                    "left join ( " +
                    "select custrow.*,ifnull(newmess, 0) newmess " +
                    "from ( " +
                    "select t.* from tbl_Chat t " +
                    "inner join ( " +
                    "select msg_cust_id, max(msg_time) as msg_time " +
                    "from tbl_Chat group by msg_cust_id " +
                    ") as t2 " +
                    "where t2.msg_cust_id = t.msg_cust_id  " +
                    "and t2.msg_time = t.msg_time  " +
                    "and t.msg_biz_id=%1$s " +
                    ") custrow " +
                    "left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id " +
                    ") mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by cust.cust_first_name", bizID,deviceID));

        } else {
            dt = db.dbGetRows(format("select * from tbl_Customers cust " +
                    "left join ( " +
                    "select custrow.*,ifnull(newmess, 0) newmess " +
                    "from ( " +
                    "select t.* from tbl_Chat t " +
                    "inner join ( " +
                    "select msg_cust_id, max(msg_time) as msg_time " +
                    "from tbl_Chat group by msg_cust_id " +
                    ") as t2 " +
                    "where t2.msg_cust_id = t.msg_cust_id  " +
                    "and t2.msg_time = t.msg_time  " +
                    "and t.msg_biz_id=%1$s " +
                    ") custrow " +
                    "left join (select msg_cust_id, count(msg_new) newmess from tbl_Chat where msg_new=1 and msg_biz_id=%1$s group by msg_cust_id) mescount on mescount.msg_cust_id = custrow.msg_cust_id " +
                    ") mess on cust.cust_id=mess.msg_cust_id and cust.cust_biz_id=mess.msg_biz_id where cust.cust_biz_id=%1$s and cust.cust_id<>'' and cust.cust_id<>'%2$s' order by mess.msg_time desc, cust.cust_first_name", bizID,deviceID));

        }

        // The count is checked first because the do-while reads the current row before moveToNext.
        // An empty cursor skips the loop and returns an empty list.
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                PTCustomer customerData = new PTCustomer();
                customerData.setCust_id(dt.getString(dt.getColumnIndex("cust_id")));
                // The business id comes from the argument rather than the row; the query already
                // limits rows to that business.
                customerData.setBiz_id(bizID);
                customerData.setCust_first_name(dt.getString(dt.getColumnIndex("cust_first_name")));
                // A placeholder email of "N/A" is stripped, so it shows as an empty string.
                customerData.setCust_email(dt.getString(dt.getColumnIndex("cust_email")).replaceAll("N/A", ""));
                customerData.setCust_phone1(dt.getString(dt.getColumnIndex("cust_phone1")));
                customerData.setCust_phone2(dt.getString(dt.getColumnIndex("cust_phone2")));
                customerData.setCust_address(dt.getString(dt.getColumnIndex("cust_address")));
                customerData.setCust_city(dt.getString(dt.getColumnIndex("cust_city")));
                customerData.setCust_zip(dt.getString(dt.getColumnIndex("cust_zip")));
                customerData.setCust_state(dt.getString(dt.getColumnIndex("cust_state")));
                customerData.setCust_country(dt.getString(dt.getColumnIndex("cust_country")));
                customerData.setCust_gender(dt.getString(dt.getColumnIndex("cust_gender")));
                customerData.setCust_birth_date(dt.getString(dt.getColumnIndex("cust_birth_date")));
                customerData.setCust_wedding_date(dt.getString(dt.getColumnIndex("cust_wedding_date")));
                customerData.setCust_pic(dt.getString(dt.getColumnIndex("cust_pic")));
                customerData.setCust_last_seen(dt.getString(dt.getColumnIndex("cust_last_seen")));
                customerData.setNew_messages(dt.getString(dt.getColumnIndex("new_messages")));
                // msg_text and msg_time come from the joined latest chat row, so both are null for
                // a customer who has never chatted.
                customerData.setLast_message_text(dt.getString(dt.getColumnIndex("msg_text")));
                customerData.setLast_message_date(dt.getString(dt.getColumnIndex("msg_time")));
                customersArray.add(customerData);
            } while (dt.moveToNext());
        }
        return customersArray;
    }

    /**
     * For each JSON customer, gathers column names and matching SQL values from a fixed set of
     * keys and runs "insert or replace" into tbl_Customers, so an incoming row replaces any stored
     * row with the same key. Keys outside these sets are ignored. Text values are quoted, numeric
     * ones go in raw, and dates are reformatted first.
     */
    public static void saveCustomerToDB(JSONArray jArray) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        ArrayList<String> insertFields = new ArrayList<>();
        ArrayList<String> insertVal = new ArrayList<>();
        for(int i=0;i<jArray.length();i++){
            try {
                JSONObject oneCustomerJSN = jArray.getJSONObject(i);
                // The lists are reset for each customer, so each statement carries only that
                // customer's fields.
                insertFields = new ArrayList<>();
                insertVal = new ArrayList<>();
                Iterator<String> iter = oneCustomerJSN.keys();

                // When the server sends cust_need_photo_update as "1" and the customer has a
                // picture, the small and large cached images (user_<id>.png and user_big_<id>.png)
                // are deleted from the customers/<bizid> folder. If the key is missing, get throws
                // here before any field is gathered.
                if (oneCustomerJSN.get("cust_need_photo_update").toString().equals("1")) {
                    myImageLoader imageLoader = new myImageLoader(TalnonorApplication.getAppContext());
                    if (!appHelpers.isNullOrEmpty(oneCustomerJSN.get("cust_pic").toString())) {
                        String fileName = format("user_%s.png",oneCustomerJSN.get("cust_id"));
                        String fileNameBig = format("user_big_%s.png",oneCustomerJSN.get("cust_id"));
                        imageLoader.DeleteImage(fileName, format("customers/%s",oneCustomerJSN.get("cust_biz_id")));
                        imageLoader.DeleteImage(fileNameBig, format("customers/%s",oneCustomerJSN.get("cust_biz_id")));
                    }
                }


                while (iter.hasNext()) {
                    String key = iter.next();
                    String fValue = oneCustomerJSN.get(key).toString();
                    // Text columns are wrapped in single quotes with inner quotes doubled; for
                    // example O'Brien becomes 'O''Brien'.
                    if (key.equals("cust_id") || key.equals("cust_first_name") || key.equals("cust_pic") || key.equals("cust_email") || key.equals("cust_address") || key.equals("cust_city")
                            || key.equals("cust_zip") || key.equals("cust_phone1") || key.equals("cust_phone2") || key.equals("cust_gender")) {
                        insertFields.add(key);
                        insertVal.add(format("'%s'", fValue.replace("'", "''")));
                    }
                    // These values go in unquoted, so they must be numeric text; for example a
                    // cust_biz_id of 12 is written as 12.
                    if (key.equals("cust_biz_id") || key.equals("cust_country") || key.equals("cust_state") || key.equals("new_messages")) {
                        insertFields.add(key);
                        insertVal.add(format("%s", fValue));
                    }
                    // Dates arrive as yyyy-mm-dd with an optional time. For "1985-03-07 14:30:00",
                    // userData.country "1" gives "03/07/1985 14:30" and any other country gives
                    // "07/03/1985 14:30"; seconds are dropped. A date without a time gives
                    // "03/07/1985" or "07/03/1985". An empty value is stored as ''.
                    if (key.equals("cust_birth_date") || key.equals("cust_wedding_date")) {
                        insertFields.add(key);
                        if (!appHelpers.isNullOrEmpty(fValue)) {
                            String[] allDateParts = fValue.split(" ");
                            String[] dateParts = allDateParts[0].split("-");
                            String[] timeParts = null;
                            if (allDateParts.length>1) {
                                timeParts = allDateParts[1].split(":");
                            }
                            if (userData.country.equals("1")) {
                                fValue = format("%s/%s/%s", dateParts[1], dateParts[2], dateParts[0]);
                            } else {
                                fValue = format("%s/%s/%s", dateParts[2], dateParts[1], dateParts[0]);
                            }
                            if (timeParts!=null){
                                fValue = format("%s %s:%s", fValue, timeParts[0], timeParts[1]);
                            }
                        }
                        insertVal.add(format("'%s'", fValue));
                    }
                    // The last-seen value is split into date and time text by the appHelpers SQL
                    // formatters and stored as "date time"; an empty value is stored as ''.
                    if (key.equals("cust_last_seen")) {
                        insertFields.add(key);

                        if (!appHelpers.isNullOrEmpty(fValue)){
                            String date = appHelpers.getFormatedDateSQL(fValue);
                            String time = appHelpers.getFormatedTimeSQL(fValue);
                            fValue = format("%s %s",date,time);
                        }
                        insertVal.add(format("'%s'", fValue));
                    }
                }

            } catch (Exception e){
                e.printStackTrace();
            }

            // The two lists stay in step because every branch above adds a field and its value
            // together. If an exception stopped the loop early, the statement still runs with only
            // the fields gathered before it.
            String SqlFields = appHelpers.listArrayToSQL(insertFields);
            String SqlVal = appHelpers.listArrayToSQL(insertVal);


            String SQLupdateString = String.format("insert or replace into tbl_Customers (%s) values (%s)", SqlFields, SqlVal);
            db.dbExecuteSQL(SQLupdateString);

        }

    }

    /**
     * The device id doubles as this device's customer id. The method returns true when at least
     * one row matches that id in the given business.
     */
    public static boolean checkRegisteredCustomer(String bizId) {
        boolean isRegistered;
        String cust_id = userData.getDeviceId();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        Cursor customerRow = db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, cust_id));
        if (customerRow.getCount() == 0) {
            isRegistered = false;
        } else {
            isRegistered = true;
        }
        return isRegistered;
    }

    /**
     * Returns the stored first name of the customer matching both bizId (unquoted, so numeric) and
     * custId.
     */
    public static String getCustFirstName(String bizId, String custId) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String customerName = db.dbGetString(String.format("SELECT cust_first_name FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if (customerName.isEmpty()) {
            customerName = "";
        }
        return customerName;
    }

    /**
     * Returns the stored cust_pic value of the matching customer.
     */
    public static String getCustPic(String bizId, String custId) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String customerName = db.dbGetString(String.format("SELECT cust_pic FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
        if (customerName.isEmpty()) {
            customerName = "";
        }
        return customerName;
    }

    /**
     * Returns the raw cursor of matching rows; the caller must move it to a row before reading and
     * close it afterwards.
     */
    public static Cursor getCustRow(String bizId, String custId) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        return db.dbGetRows(String.format("SELECT * FROM tbl_Customers where cust_biz_id=%s and cust_id='%s'", bizId, custId));
    }

    /**
     * Copies the contact and shipping fields of the current OrderObject.OrdertData into the
     * existing row for customerID in the current business. If no row matches, nothing changes;
     * addCustomerFromOrder is the inserting counterpart. Every text value passes through sqlText.
     */
    public static void updateCustomerFromOrder(String customerID) {

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQLupdateString = format("update tbl_Customers set cust_first_name='%s',cust_email='%s',cust_phone1='%s',cust_ship_name='%s',cust_ship_address1='%s',cust_ship_address2='%s',cust_ship_country='%s',cust_ship_state='%s',cust_ship_zip='%s',cust_ship_phone='%s',cust_ship_city='%s' where cust_id='%s' and cust_biz_id=%s"
                , sqlText(OrderObject.OrdertData.CustName())
                , sqlText(OrderObject.OrdertData.CustEmail())
                , sqlText(OrderObject.OrdertData.CustPhone())
                , sqlText(OrderObject.OrdertData.ShipName())
                , sqlText(OrderObject.OrdertData.ShipAddress1())
                , sqlText(OrderObject.OrdertData.ShipAddress2())
                , sqlText(OrderObject.OrdertData.ShipCountry())
                , sqlText(OrderObject.OrdertData.ShipState())
                , sqlText(OrderObject.OrdertData.ShipZip())
                , sqlText(OrderObject.OrdertData.ShipPhone())
                , sqlText(OrderObject.OrdertData.ShipCity())
                , sqlText(customerID)
                , BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        db.dbExecuteSQL(SQLupdateString);


    }

    /**
     * Inserts a new row built from the current order data, with cust_send_email fixed at 1 and the
     * business id taken from BizInfo.
     */
    public static void addCustomerFromOrder(String customerID) {

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQLupdateString = format("insert into tbl_Customers (cust_id,cust_biz_id,cust_send_email,cust_first_name,cust_email,cust_phone1,cust_ship_name,cust_ship_address1,cust_ship_address2,cust_ship_country,cust_ship_state,cust_ship_zip,cust_ship_phone,cust_ship_city) values ('%s',%s,1,'%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s')"
                , sqlText(customerID)
                , BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()
                , sqlText(OrderObject.OrdertData.CustName())
                , sqlText(OrderObject.OrdertData.CustEmail())
                , sqlText(OrderObject.OrdertData.CustPhone())
                , sqlText(OrderObject.OrdertData.ShipName())
                , sqlText(OrderObject.OrdertData.ShipAddress1())
                , sqlText(OrderObject.OrdertData.ShipAddress2())
                , sqlText(OrderObject.OrdertData.ShipCountry())
                , sqlText(OrderObject.OrdertData.ShipState())
                , sqlText(OrderObject.OrdertData.ShipZip())
                , sqlText(OrderObject.OrdertData.ShipPhone())
                , sqlText(OrderObject.OrdertData.ShipCity()));
        db.dbExecuteSQL(SQLupdateString);


    }

    /**
     * String.valueOf turns null into the text "null", and inner single quotes are doubled. For
     * example, null becomes "null" and Joe's becomes Joe''s.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public static void addCustomerFromString(String bizId, String customerID, String SqlFields, String SqlVal) {

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQLupdateString = format("insert into tbl_Customers (cust_id,cust_biz_id,%s) values ('%s',%s,%s)", SqlFields, customerID, bizId, SqlVal);
        db.dbExecuteSQL(SQLupdateString);


    }

    /**
     * updateString must be a ready assignment list such as "cust_city='X',cust_zip='1'"; it is
     * placed after "set" unchanged.
     */
    public static void updateCustomerFromString(String bizId, String customerID, String updateString) {

        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQLupdateString = format("update tbl_Customers set %s where cust_id='%s' and cust_biz_id=%s", updateString, customerID, bizId);
        db.dbExecuteSQL(SQLupdateString);


    }

    /**
     * The listener is null when the no-argument constructor is used; every callback checks for
     * that first.
     */
    private OnTaskComplete listener;
    public customerManager(){}
    public customerManager(OnTaskComplete listener) {
        this.listener=listener;
    }
    // interface
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }

    /**
     * Requests the full customer detail; getJSON parses the reply under GET_CUSTOMER_DATA. An
     * exception while setting up the request is swallowed, and the listener then gets no call.
     */
    public void getCustomerFromServer (String bizId, String custId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
        try {
            apiClass api = new apiClass(GET_CUSTOMER_DATA, this, TalnonorApplication.getAppContext());
            String apiURL = format("%s/api/app_admin.php?action=%s&custid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getCustomer", custId,bizId);
            api.execute(apiURL,null);
        } catch (Exception ignored) {

        }
    } else {
        if (listener!=null) {
            listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
        }
    }
    }

    /**
     * Same as the four-argument version with an empty qs.
     */
    public void getCustomersFromServer (String bizId, int oneDevice, int isadmin) {
        getCustomersFromServer (bizId,oneDevice,isadmin,"");
    }
    /**
     * Fetches the business's customer list. oneDevice and isadmin are sent as integers, and qs is
     * added to the URL as given. bizId is also passed to execute as its second argument.
     */
    public void getCustomersFromServer (String bizId, int oneDevice, int isadmin, String qs) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String apiURL = format("%s/api/get_customers.php?bizid=%s&oneDevice=%s&isadmin=%s&qs=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), bizId,oneDevice,isadmin,qs);
                api.execute(apiURL,bizId);
            } catch (Exception ignored) {

            }
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Fetches the customers of one group; the raw reply reaches the listener under
     * GET_GROUP_CUSTOMERS.
     */
    public void getGroupCustomersFromServer (String bizId, String groupId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_GROUP_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String apiURL = format("%s/api/app_admin.php?action=%s&groupid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getGroupCustomers",groupId,bizId);
                api.execute(apiURL,null);
            } catch (Exception ignored) {

            }
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }

    }

    /**
     * Posts group membership as data=[{"cust_number":"7","checked":true},...], one entry per
     * customer, with checked taken from isGroup_connected. An empty list still posts data=[]. A
     * customer whose put fails is left out and the rest are still sent.
     */
    public void sevGroupCustomersFromServer (String bizId,String groupId, ArrayList<PTCustomer> customers) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (customers.size()>0) {
                for (int i=0;i<customers.size();i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();
                    try {
                        oneCustomer.put("cust_number",customer.getCust_number());
                        oneCustomer.put("checked",customer.isGroup_connected());
                        dataToSave.put(oneCustomer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = format("data=%s",dataToSave.toString());
            apiClass api = new apiClass(SAVE_GROUP_CUSTOMERS, this, TalnonorApplication.getAppContext());
            String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&groupid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "saveGroupCustomers",bizId,groupId);
            api.execute(apiURL,bizId,postData);
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }


    }

    /**
     * Posts the customer's groups as data=[{"group_id":...,"checked":...}]. The reply reaches the
     * listener under SET_GROUPS with a null response, so only completion is signalled.
     */
    public void saveCustomerGroups (String bizId,String custId, ArrayList<CustomerGroup> groups) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (groups.size()>0) {
                for (int i=0;i<groups.size();i++) {
                    CustomerGroup group = groups.get(i);
                    JSONObject oneGroup = new JSONObject();
                    try {
                        oneGroup.put("group_id",group.getId());
                        oneGroup.put("checked",group.isConnected());
                        dataToSave.put(oneGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = format("data=%s",dataToSave.toString());
            apiClass api = new apiClass(SET_GROUPS, this, TalnonorApplication.getAppContext());
            String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&custid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setCustomerGroups",bizId,custId);
            api.execute(apiURL,bizId,postData);
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Sent without a connectivity check, so there is no no-internet reply. redeamCoupon and
     * redeamReward share REDEEM_BENEFIT, so the listener cannot tell their replies apart by code.
     */
    public void redeamCoupon (String BizId,String couponId, String code,String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, TalnonorApplication.getAppContext());
        String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&couponId=%s&code=%s&custDeviceId=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "redeemCoupon",BizId,couponId,code,custDeviceID);
        api.execute(apiURL,null);
    }

    /**
     * Same as redeamCoupon, but the benefit id is sent as rewardId with the redeemReward action.
     */
    public void redeamReward (String BizId,String benefitId, String code,String custDeviceID) {
        apiClass api = new apiClass(REDEEM_BENEFIT, this, TalnonorApplication.getAppContext());
        String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&rewardId=%s&code=%s&custDeviceId=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "redeemReward",BizId,benefitId,code,custDeviceID);
        api.execute(apiURL,null);
    }

    /**
     * Sent without a connectivity check; the raw reply reaches the listener under PUNCH_CARD.
     */
    public void punchLoyalty (String BizId,String custCardId, String programdId,String custID) {
        apiClass api = new apiClass(PUNCH_CARD, this, TalnonorApplication.getAppContext());
        String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&cardId=%s&programId=%s&custid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "punchLoyalty",BizId,custCardId,programdId,custID);
        api.execute(apiURL,null);
    }

    /**
     * An element that is not a JSON object throws, is skipped, and the loop continues. getCustomer
     * catches its own errors, so a customer with missing keys is still added, only partly filled.
     */
    public static ArrayList<PTCustomer> getCustomers (JSONArray customers) {
        ArrayList<PTCustomer> data = new ArrayList<>();
        for (int i=0;i<customers.length();i++) {
            try {
                JSONObject customerJson = customers.getJSONObject(i);
                PTCustomer customerData = getCustomer(customerJson);
                data.add(customerData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }
    /**
     * The required keys are read in order with getString, and the first missing key ends filling;
     * fields after it keep their defaults. The optional keys are checked with has first, so they
     * are set only when present.
     */
    public static PTCustomer getCustomer (JSONObject customerJson) {
        PTCustomer customerData = new PTCustomer();
        try {
            customerData.setCust_id(customerJson.getString("cust_id"));
            customerData.setBiz_id(customerJson.getString("cust_biz_id"));
            customerData.setCust_first_name(customerJson.getString("cust_first_name"));
            customerData.setCust_email(customerJson.getString("cust_email").replaceAll("N/A",""));
            customerData.setCust_phone1(customerJson.getString("cust_phone1"));
            customerData.setCust_phone2(customerJson.getString("cust_phone2"));
            customerData.setCust_address(customerJson.getString("cust_address"));
            customerData.setCust_city(customerJson.getString("cust_city"));
            customerData.setCust_zip(customerJson.getString("cust_zip"));
            customerData.setCust_state(customerJson.getString("cust_state"));
            customerData.setCust_country(customerJson.getString("cust_country"));
            customerData.setCust_gender(customerJson.getString("cust_gender"));
            customerData.setCust_birth_date(customerJson.getString("cust_birth_date"));
            customerData.setCust_wedding_date(customerJson.getString("cust_wedding_date"));
            customerData.setCust_pic(customerJson.getString("cust_pic"));
            if (customerJson.has("cust_last_seen")) {
                customerData.setCust_last_seen(customerJson.getString("cust_last_seen"));
            }
            if (customerJson.has("cust_reg_date")) {
                customerData.setCust_reg_date(customerJson.getString("cust_reg_date"));
            }
            if (customerJson.has("new_messages")) {
                customerData.setNew_messages(customerJson.getString("new_messages"));
            }
            if (customerJson.has("msg_text")) {
                customerData.setLast_message_text(customerJson.getString("msg_text"));
            }
            if (customerJson.has("msg_time")) {
                customerData.setLast_message_date(customerJson.getString("msg_time"));
            }
            if (customerJson.has("connected_to_group")) {
                // "1" gives true; any other value gives false.
                customerData.setGroup_connected(customerJson.getString("connected_to_group").equals("1"));
            }
            if (customerJson.has("cust_number")) {
                customerData.setCust_number(customerJson.getString("cust_number"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customerData;
    }

    /**
     * Sent without a connectivity check; the raw reply reaches the listener under
     * VALIDATE_PHONE_CODE.
     */
    public void validate_phone_code (String biz_id,String code) {
        apiClass api = new apiClass(VALIDATE_PHONE_CODE, this, TalnonorApplication.getAppContext());
        String apiURL = format("%s/api/validate_phone_code.php?bizid=%s&code=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), biz_id,code);
        api.execute(apiURL,biz_id);
    }

    /**
     * Fetches the customers tied to one date; the raw reply reaches the listener under
     * GET_DATE_CUSTOMERS.
     */
    public void getDateCustomersFromServer (String bizId, String dateId) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            try {
                apiClass api = new apiClass(GET_DATE_CUSTOMERS, this, TalnonorApplication.getAppContext());
                String apiURL = format("%s/api/app_admin.php?action=%s&dateid=%s&bizid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "getDateCustomers",dateId,bizId);
                api.execute(apiURL,null);
            } catch (Exception ignored) {

            }
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Posts the same cust_number and checked shape as sevGroupCustomersFromServer, with classID
     * added to the URL.
     */
    public void seveDateCustomers (String bizId,String dateId, ArrayList<PTCustomer> customers,String classID) {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            JSONArray dataToSave = new JSONArray();
            if (customers.size()>0) {
                for (int i=0;i<customers.size();i++) {
                    PTCustomer customer = customers.get(i);
                    JSONObject oneCustomer = new JSONObject();
                    try {
                        oneCustomer.put("cust_number",customer.getCust_number());
                        oneCustomer.put("checked",customer.isGroup_connected());
                        dataToSave.put(oneCustomer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            String postData = format("data=%s",dataToSave.toString());
            apiClass api = new apiClass(SAVE_DATE_CUSTOMERS, this, TalnonorApplication.getAppContext());
            String apiURL = format("%s/api/app_admin.php?action=%s&bizid=%s&dateid=%s&classid=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "saveDateCustomers",bizId,dateId,classID);
            api.execute(apiURL,bizId,postData);
        } else {
            if (listener!=null) {
                listener.getResponse(0, TalnonorApplication.getAppContext().getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * For GET_CUSTOMER_DATA, an empty reply gives an empty PTCustomerData. If parsing fails, the
     * sections set before the failing key are kept and the listener still gets the object.
     * SET_GROUPS replies are passed on as null, and every other code passes the raw string.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == GET_CUSTOMER_DATA) {
            PTCustomerData custData = new PTCustomerData();
            try {
                if (!json.equals("")) {
                    JSONObject jsMain = new JSONObject(json);
                    custData.setDetails(jsMain.getJSONObject("details"));
                    custData.setHistory(jsMain.getJSONArray("history"));
                    custData.setGroups(jsMain.getJSONArray("groups"));
                    custData.setRewards(jsMain.getJSONArray("rewards"));
                    custData.setCoupons(jsMain.getJSONArray("coupons"));
                    custData.setMeetings(jsMain.getJSONArray("meetings"));
                    custData.setOrders(jsMain.getJSONArray("orders"));
                    custData.setLoyaltyCards(jsMain.getJSONArray("loyalty"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listener!=null) {
                listener.getResponse(GET_CUSTOMER_DATA,custData);
            }
        } else if (requestCode == SET_GROUPS) {
            if (listener!=null) {
                listener.getResponse(SET_GROUPS,null);
            }
        } else {
            if (listener!=null) {
                listener.getResponse(requestCode,json);
            }
        }
    }
}
