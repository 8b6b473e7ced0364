/*
 * Loads, hides and deletes a business's coupons through the app_admin API, and turns coupon JSON
 * into PTCouponObject values. The three network methods take the base URL from the session and the
 * business id from the activity, which must be a MyApp. Each raw response string goes to the
 * listener together with its request code. The parsing methods are static and need no instance.
 */
package com.models;

import android.app.Activity;
import android.view.ViewGroup;

import com.lormeDex.MyApp;
import com.biz.dataManagement.PTCouponObject;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class couponManager implements apiClass.OnJsonComplete {
    /**
     * The network methods cast this to MyApp, so only instances built with the activity
     * constructor can call them.
     */
    private Activity activity;
    private OnTaskComplete listener;
    /**
     * These request codes are given to apiClass and passed unchanged to the listener, which uses
     * them to tell the three answers apart.
     */
    private static final int GET_COUPONS = 1;
    private static final int HIDE_COUPON = 2;
    private static final int DELETE_COUPON = 3;
    public interface OnTaskComplete {
        void getResponse(int requestCode, Object response);
    }
    public couponManager() {
    }
    public couponManager(OnTaskComplete listener) {
        this.listener = listener;
    }
    public couponManager(Activity activity, OnTaskComplete listener) {
        this.listener = listener;
        this.activity = activity;
    }
    /**
     * Requests the coupon list. Offline, it shows the no-internet message instead and the listener
     * is not called.
     */
    public void getCouponsFromServer() {
        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(GET_COUPONS,this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s",
                    appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()),
                    "getCouponsList",
                    ((MyApp)activity).appData.getAppId());
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    /**
     * getSingleCouponFromJson catches its own failures, so only an entry that is not a JSON object
     * reaches this catch. Parsing then stops and the coupons before that entry are returned.
     */
    public static ArrayList<PTCouponObject> getCouponsFromJson(JSONArray jsData) {
        ArrayList<PTCouponObject> couponsArray = new ArrayList<PTCouponObject>();
        try {
            for (int i = 0; i < jsData.length(); i++) {
                JSONObject jsOneCoupon = jsData.getJSONObject(i);
                couponsArray.add(getSingleCouponFromJson(jsOneCoupon));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return couponsArray;
    }
    /**
     * All reads share one catch, so a missing required key or a non-numeric item_type stops
     * filling at that field and the partly filled coupon is still returned.
     */
    public static PTCouponObject getSingleCouponFromJson(JSONObject jsOneCoupon) {
        PTCouponObject oneCoupone = new PTCouponObject();
        try {
            oneCoupone.setRecordId(jsOneCoupon.getString("recordID"));
            oneCoupone.setBizId(jsOneCoupon.getString("bizID"));
            oneCoupone.setType(jsOneCoupon.getString("cuponType"));
            oneCoupone.setNumberOfClaims(jsOneCoupon.getString("cuponClaimed"));
            oneCoupone.setHeader(jsOneCoupon.getString("cuponHeader"));
            oneCoupone.setCouponImageName(jsOneCoupon.getString("cuponImage"));
            oneCoupone.setShortDescription(jsOneCoupon.getString("shortDescription"));
            oneCoupone.setTimeLeft(jsOneCoupon.getString("timeLeft"));
            oneCoupone.setHours(jsOneCoupon.getString("hours"));
            oneCoupone.setDisclaimer(jsOneCoupon.getString("disclaimer"));
            oneCoupone.setFulldescription(jsOneCoupon.getString("full_description"));
            oneCoupone.setTermsLink(jsOneCoupon.getString("terms"));
            // The key enddate goes to setDate and date goes to setStartDate, each only when
            // present.
            if(jsOneCoupon.has("enddate")) {
                oneCoupone.setDate(jsOneCoupon.getString("enddate"));
            }
            if(jsOneCoupon.has("date")) {
                oneCoupone.setStartDate(jsOneCoupon.getString("date"));
            }
            oneCoupone.setIconImageName(jsOneCoupon.getString("bizIcon"));
            oneCoupone.setCategoryName(jsOneCoupon.getString("cat_name"));
            oneCoupone.setPrice(jsOneCoupon.getString("price"));
            oneCoupone.setVat(jsOneCoupon.getString("vat"));
            oneCoupone.setItem_id(jsOneCoupon.getString("item_id"));
            oneCoupone.setItem_type(Integer.parseInt(jsOneCoupon.getString("item_type")));
            // The key long feeds setLongi and the key call feeds setPhone.
            oneCoupone.setLongi(jsOneCoupon.getString("long"));
            oneCoupone.setLati(jsOneCoupon.getString("lati"));
            oneCoupone.setSms(jsOneCoupon.getString("sms"));
            oneCoupone.setPhone(jsOneCoupon.getString("call"));
            oneCoupone.setEmail(jsOneCoupon.getString("email"));
            oneCoupone.setRedeem_code(jsOneCoupon.getString("redeem_code"));
            oneCoupone.setRedeemDate(jsOneCoupon.getString("cou_redeem_date"));
            // These three flags are true only for the exact string "1".
            oneCoupone.setActive(jsOneCoupon.getString("active").equals("1"));
            oneCoupone.setExpired(jsOneCoupon.getString("expire").equals("1"));
            oneCoupone.setVisible(jsOneCoupon.getString("visible").equals("1"));
            if(jsOneCoupon.has("haveOrders")) {
                // Unlike the flags above, this one is true for any value except "0".
                oneCoupone.setHeveOrders(!jsOneCoupon.getString("haveOrders").equals("0"));
            }
            if(jsOneCoupon.has("cuponTypeId")) {
                oneCoupone.setCouponTypeId(jsOneCoupon.getString("cuponTypeId"));
            }
            if(jsOneCoupon.has("buy")) {
                oneCoupone.setBuy(jsOneCoupon.getString("buy"));
            }
            if(jsOneCoupon.has("get")) {
                oneCoupone.setGet(jsOneCoupon.getString("get"));
            }
            if(jsOneCoupon.has("value")) {
                oneCoupone.setValue(jsOneCoupon.getString("value"));
            }
            if(jsOneCoupon.has("symbol")) {
                oneCoupone.setSymbol(jsOneCoupon.getString("symbol"));
            }
            if(jsOneCoupon.has("symbol_id")) {
                oneCoupone.setSymbolId(jsOneCoupon.getString("symbol_id"));
            }
            if(jsOneCoupon.has("discountId")) {
                oneCoupone.setDiscountId(jsOneCoupon.getString("discountId"));
            }
            if(jsOneCoupon.has("from_time")) {
                oneCoupone.setFromTime(jsOneCoupon.getString("from_time"));
            }
            if(jsOneCoupon.has("to_time")) {
                oneCoupone.setToTime(jsOneCoupon.getString("to_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oneCoupone;
    }
    /**
     * Asks the server to set the coupon's visible state to status. The progress indicator is shown
     * before the request, and nothing in this class hides it.
     */
    public void hideCoupon(String couponId, String status) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(HIDE_COUPON,this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s&tostate=%s",
                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()),
                    "hideCoupon",
                    ((MyApp)activity).appData.getAppId(),
                    couponId,
                    status);
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id),  activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    /**
     * Asks the server to delete the coupon, with the same progress indicator and offline message
     * as hideCoupon.
     */
    public void deleteCoupon(String couponId) {

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            ((MyApp)activity).showPB("");
            apiClass api = new apiClass(DELETE_COUPON,this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s&couponid=%s",
                    appHelpers.getSession("talnonorUrl",TalnonorApplication.getAppContext()),
                    "deleteCoupon",
                    ((MyApp)activity).appData.getAppId(),
                    couponId
            );
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(activity, (ViewGroup)activity.findViewById(R.id.custom_toast_layout_id),  activity.getResources().getString(R.string.no_internet), "error");
        }
    }
    @Override
    public void getJSON(int requestCode, String json) {
        // Forwards every response with its request code. The listener is called without a null
        // check, so it must be set.
        listener.getResponse(requestCode, json);
    }
}
