/*
 * Holds one app's status, business profile, payment, plan, chat and statistics values as mutable
 * fields that callers fill through setters and read through getters. Most values are plain
 * strings, while the five list fields are built from org.json arrays: each such setter turns every
 * fully readable object element into one typed record whose values first pass through
 * appHelpers.apiNullClear. A list setter builds a fresh list and assigns it only at the end, so
 * each call replaces the previous list. clone makes a shallow copy, so a clone and its source
 * share the same list objects.
 */
package com.biz.dataManagement;

import devTools.appHelpers;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTAppData implements Serializable, Cloneable {

    private String appId;
    private String name;
    /**
     * The three store statuses are separate strings, and no fixed set of values is enforced here.
     */
    private String appl_status;
    private String google_status;
    private String amazon_status;
    private String firstModuleId;
    /**
     * Counts and totals such as this one and installs, pushLeft, couponsLeft and totalRevenue are
     * held as text. Nothing here parses them or checks a range, so a caller that needs a number
     * must convert it.
     */
    private String numberOfModules;
    private String viewType;
    private String appLayout;
    private String iconImageName;
    private String installs;
    private String pushLeft;
    private String couponsLeft;
    private String totalRevenue;

    /**
     * The theme value and the theme name are set separately, so changing one does not update the
     * other.
     */
    private String biz_logo;
    private String biz_splash;
    private String biz_copyright;
    private String biz_theme;
    private String biz_theme_name;


    /**
     * Contact and address parts are stored separately and never combined here, so a caller must
     * build any formatted address itself.
     */
    private String biz_phone1;
    private String biz_phone2;
    private String biz_email;
    private String biz_website;
    private String biz_facebook_page;
    private String biz_twitter;
    private String biz_google_plus;
    private String biz_instagram;
    private String biz_yelp;
    private String biz_country;
    private String biz_state;
    private String biz_city;
    private String biz_street;
    private String biz_street_number;
    private String biz_zip;

    /**
     * Payment details are kept only as the strings passed to their setters. Nothing here validates
     * or derives them; for example, biz_cc_last_digits is not computed from any other field.
     */
    private String biz_paymentMethodToken;
    private String biz_paymentMethodType;
    private String biz_cvv;
    private String biz_cc_last_digits;
    private String biz_payment_name;
    private String biz_payment_email;

    private String current_plan_name;
    private String current_plan_price;
    private String current_plan_id;
    /**
     * Defaults to "0" rather than null, so getCurrent_plan_group returns a non-null value before
     * any setter call; the other plan fields start as null.
     */
    private String current_plan_group = "0";


    /**
     * The five lists stay null until their JSON setter is called. After that each one holds a
     * list, which is empty when the array was empty or when every element failed.
     */
    private ArrayList<PTWorkHours> working_howrs;
    private ArrayList<PTStatsInstall> stats_install;
    private ArrayList<PTStatsEntry> stats_entry;
    private ArrayList<PTStatsTopPages> stats_top_pages;
    private ArrayList<PTStatsLocation> stats_location;

    private String chat_id;
    private String chat_cust_id;
    /**
     * Both flags start false, as Java booleans do, and have no link to chat_id or pushMessage,
     * which are set separately.
     */
    private boolean openChat;
    private boolean openPush;
    private String pushMessage;

    private String symbol;
    private String symbolId;
    private String currency;

    /**
     * isOwner starts false and permissions starts as an empty string, so both have a value before
     * any setter call; the permissions string is stored as given, with no parsing here.
     */
    private boolean isOwner = false;
    private String permissions = "";

    public boolean isOwner() {
        return isOwner;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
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

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }


    /**
     * Object.clone copies each field value, so each ArrayList ends up shared between the copies.
     * Replacing a list through a setter on one copy leaves the other copy alone, but changing a
     * shared list through a getter shows in both. Because the class implements Cloneable,
     * super.clone does not throw here.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCurrent_plan_group() {
        return current_plan_group;
    }

    public void setCurrent_plan_group(String current_plan_group) {
        this.current_plan_group = current_plan_group;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public boolean isOpenPush() {
        return openPush;
    }

    public void setOpenPush(boolean openPush) {
        this.openPush = openPush;
    }

    public String getChat_cust_id() {
        return chat_cust_id;
    }

    public void setChat_cust_id(String chat_cust_id) {
        this.chat_cust_id = chat_cust_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public boolean isOpenChat() {
        return openChat;
    }

    public void setOpenChat(boolean openChat) {
        this.openChat = openChat;
    }

    public String getBiz_theme_name() {
        return biz_theme_name;
    }

    public void setBiz_theme_name(String biz_theme_name) {
        this.biz_theme_name = biz_theme_name;
    }

    public String getCurrent_plan_name() {
        return current_plan_name;
    }

    public void setCurrent_plan_name(String current_plan_name) {
        this.current_plan_name = current_plan_name;
    }

    public String getCurrent_plan_price() {
        return current_plan_price;
    }

    public void setCurrent_plan_price(String current_plan_price) {
        this.current_plan_price = current_plan_price;
    }

    public String getCurrent_plan_id() {
        return current_plan_id;
    }

    public void setCurrent_plan_id(String current_plan_id) {
        this.current_plan_id = current_plan_id;
    }

    public String getBiz_logo() {
        return biz_logo;
    }

    public void setBiz_logo(String biz_logo) {
        this.biz_logo = biz_logo;
    }

    public String getBiz_splash() {
        return biz_splash;
    }

    public void setBiz_splash(String biz_splash) {
        this.biz_splash = biz_splash;
    }

    public String getBiz_copyright() {
        return biz_copyright;
    }

    public void setBiz_copyright(String biz_copyright) {
        this.biz_copyright = biz_copyright;
    }

    public String getBiz_theme() {
        return biz_theme;
    }

    public void setBiz_theme(String biz_theme) {
        this.biz_theme = biz_theme;
    }

    public String getBiz_phone1() {
        return biz_phone1;
    }

    public void setBiz_phone1(String biz_phone1) {
        this.biz_phone1 = biz_phone1;
    }

    public String getBiz_phone2() {
        return biz_phone2;
    }

    public void setBiz_phone2(String biz_phone2) {
        this.biz_phone2 = biz_phone2;
    }

    public String getBiz_email() {
        return biz_email;
    }

    public void setBiz_email(String biz_email) {
        this.biz_email = biz_email;
    }

    public String getBiz_website() {
        return biz_website;
    }

    public void setBiz_website(String biz_website) {
        this.biz_website = biz_website;
    }

    public String getBiz_facebook_page() {
        return biz_facebook_page;
    }

    public void setBiz_facebook_page(String biz_facebook_page) {
        this.biz_facebook_page = biz_facebook_page;
    }

    public String getBiz_twitter() {
        return biz_twitter;
    }

    public void setBiz_twitter(String biz_twitter) {
        this.biz_twitter = biz_twitter;
    }

    public String getBiz_google_plus() {
        return biz_google_plus;
    }

    public void setBiz_google_plus(String biz_google_plus) {
        this.biz_google_plus = biz_google_plus;
    }

    public String getBiz_instagram() {
        return biz_instagram;
    }

    public void setBiz_instagram(String biz_instagram) {
        this.biz_instagram = biz_instagram;
    }

    public String getBiz_yelp() {
        return biz_yelp;
    }

    public void setBiz_yelp(String biz_yelp) {
        this.biz_yelp = biz_yelp;
    }

    public String getBiz_country() {
        return biz_country;
    }

    public void setBiz_country(String biz_country) {
        this.biz_country = biz_country;
    }

    public String getBiz_state() {
        return biz_state;
    }

    public void setBiz_state(String biz_state) {
        this.biz_state = biz_state;
    }

    public String getBiz_city() {
        return biz_city;
    }

    public void setBiz_city(String biz_city) {
        this.biz_city = biz_city;
    }

    public String getBiz_street() {
        return biz_street;
    }

    public void setBiz_street(String biz_street) {
        this.biz_street = biz_street;
    }

    public String getBiz_street_number() {
        return biz_street_number;
    }

    public void setBiz_street_number(String biz_street_number) {
        this.biz_street_number = biz_street_number;
    }

    public String getBiz_zip() {
        return biz_zip;
    }

    public void setBiz_zip(String biz_zip) {
        this.biz_zip = biz_zip;
    }

    public String getBiz_paymentMethodToken() {
        return biz_paymentMethodToken;
    }

    public void setBiz_paymentMethodToken(String biz_paymentMethodToken) {
        this.biz_paymentMethodToken = biz_paymentMethodToken;
    }

    public String getBiz_paymentMethodType() {
        return biz_paymentMethodType;
    }

    public void setBiz_paymentMethodType(String biz_paymentMethodType) {
        this.biz_paymentMethodType = biz_paymentMethodType;
    }

    public String getBiz_cvv() {
        return biz_cvv;
    }

    public void setBiz_cvv(String biz_cvv) {
        this.biz_cvv = biz_cvv;
    }

    public String getBiz_cc_last_digits() {
        return biz_cc_last_digits;
    }

    public void setBiz_cc_last_digits(String biz_cc_last_digits) {
        this.biz_cc_last_digits = biz_cc_last_digits;
    }

    public String getBiz_payment_name() {
        return biz_payment_name;
    }

    public void setBiz_payment_name(String biz_payment_name) {
        this.biz_payment_name = biz_payment_name;
    }

    public String getBiz_payment_email() {
        return biz_payment_email;
    }

    public void setBiz_payment_email(String biz_payment_email) {
        this.biz_payment_email = biz_payment_email;
    }

    public String getAppl_status() {
        return appl_status;
    }

    public void setAppl_status(String appl_status) {
        this.appl_status = appl_status;
    }

    public String getGoogle_status() {
        return google_status;
    }

    public void setGoogle_status(String google_status) {
        this.google_status = google_status;
    }

    public String getAmazon_status() {
        return amazon_status;
    }

    public void setAmazon_status(String amazon_status) {
        this.amazon_status = amazon_status;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String appName) {
        this.name = appName;
    }

    public String getFirstModuleId() {
        return firstModuleId;
    }

    public void setFirstModuleId(String firstModuleId) {
        this.firstModuleId = firstModuleId;
    }

    public String getNumberOfModules() {
        return numberOfModules;
    }

    public void setNumberOfModules(String numberOfModules) {
        this.numberOfModules = numberOfModules;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        // The exact, case-sensitive value "Add_Event" is stored as "Calendar". Any other value,
        // such as "add_event" or "Grid", is kept unchanged. The argument must not be null, because
        // equals is called on it.
        this.viewType = viewType.equals("Add_Event") ? "Calendar" : viewType;
    }

    public String getAppLayout() {
        return appLayout;
    }

    public void setAppLayout(String appLayout) {
        this.appLayout = appLayout;
    }

    public String getIconImageName() {
        return iconImageName;
    }

    public void setIconImageName(String iconImageName) {
        this.iconImageName = iconImageName;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getPushLeft() {
        return pushLeft;
    }

    public void setPushLeft(String pushLeft) {
        this.pushLeft = pushLeft;
    }

    public String getCouponsLeft() {
        return couponsLeft;
    }

    public void setCouponsLeft(String couponsLeft) {
        this.couponsLeft = couponsLeft;
    }

    public String getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this
     * object's list. It is null until setWorking_howrs has run.
     */
    public ArrayList<PTWorkHours> getWorking_howrs() {
        return working_howrs;
    }

    /**
     * The array must not be null, because its length is read first. Each element becomes one
     * PTWorkHours with five day fields, in array order. Example: given three elements where the
     * second lacks "day_name", index 0 is added, index 1 throws at that key and its half-filled
     * record is dropped, and index 2 is added, so the stored list has two entries.
     */
    public void setWorking_howrs(JSONArray wHours) {
        ArrayList<PTWorkHours> working_howrs = new ArrayList<>();
        for (int i = 0; i < wHours.length(); i++) {
            PTWorkHours oneDay = new PTWorkHours();
            try {
                // An element that is not a JSONObject throws JSONException, which the catch below
                // logs, so only that element is skipped.
                JSONObject jOneDay = wHours.getJSONObject(i);
                oneDay.setDay_start_hour(appHelpers.apiNullClear(jOneDay.getString("day_start_hour")));
                oneDay.setDay_end_hour(appHelpers.apiNullClear(jOneDay.getString("day_end_hour")));
                oneDay.setDay_name(appHelpers.apiNullClear(jOneDay.getString("day_name")));
                oneDay.setDay_no(appHelpers.apiNullClear(jOneDay.getString("day_no")));
                oneDay.setDay_is_active(appHelpers.apiNullClear(jOneDay.getString("day_is_active")));
                // The record is added only after all five keys have been read, so a record that
                // fails part way is never put in the list.
                working_howrs.add(oneDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Assigning after the loop leaves the field on its previous list until the new one is
        // complete, then replaces it entirely rather than merging the two.
        this.working_howrs = working_howrs;
    }

    public ArrayList<PTStatsInstall> getStats_install() {
        return stats_install;
    }

    /**
     * Built the same way as working hours: the list is built locally, and a record with a missing
     * key, or an element that is not an object, is dropped with its stack trace printed.
     */
    public void setStats_install(JSONArray statsInstall) {
        ArrayList<PTStatsInstall> stats_install = new ArrayList<>();
        for (int i = 0; i < statsInstall.length(); i++) {
            PTStatsInstall oneDay = new PTStatsInstall();
            try {
                JSONObject jOneDay = statsInstall.getJSONObject(i);
                // Reads the keys dDate, Android, iOS, monthNo and yearNo. All five values stay
                // strings, so no date or number check happens here.
                oneDay.setdDate(appHelpers.apiNullClear(jOneDay.getString("dDate")));
                oneDay.setAndroid(appHelpers.apiNullClear(jOneDay.getString("Android")));
                oneDay.setiOS(appHelpers.apiNullClear(jOneDay.getString("iOS")));
                oneDay.setMonthNo(appHelpers.apiNullClear(jOneDay.getString("monthNo")));
                oneDay.setYearNo(appHelpers.apiNullClear(jOneDay.getString("yearNo")));
                stats_install.add(oneDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_install = stats_install;
    }

    public ArrayList<PTStatsEntry> getStats_entry() {
        return stats_entry;
    }

    /**
     * Follows the same pattern with three keys per element: xAxis, Android and iOS. An element
     * missing any of them is skipped, so a four-element array with one bad element yields three
     * entries in the same relative order.
     */
    public void setStats_entry(JSONArray statsEntry) {
        ArrayList<PTStatsEntry> stats_entry = new ArrayList<>();
        for (int i = 0; i < statsEntry.length(); i++) {
            PTStatsEntry oneDay = new PTStatsEntry();
            try {
                JSONObject jOneDay = statsEntry.getJSONObject(i);
                oneDay.setxAxis(appHelpers.apiNullClear(jOneDay.getString("xAxis")));
                oneDay.setAndroid(appHelpers.apiNullClear(jOneDay.getString("Android")));
                oneDay.setiOS(appHelpers.apiNullClear(jOneDay.getString("iOS")));
                stats_entry.add(oneDay);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_entry = stats_entry;
    }

    public ArrayList<PTStatsTopPages> getStats_top_pages() {
        return stats_top_pages;
    }

    /**
     * Each element needs both mod_name and vol to be kept. The stored order is the array's order
     * and nothing here sorts by vol, so any ranking must already be present in the input.
     */
    public void setStats_top_pages(JSONArray statsTopPages) {
        ArrayList<PTStatsTopPages> stats_top_pages = new ArrayList<>();
        for (int i = 0; i < statsTopPages.length(); i++) {
            PTStatsTopPages oneModule = new PTStatsTopPages();
            try {
                JSONObject jOneDay = statsTopPages.getJSONObject(i);
                oneModule.setMod_name(appHelpers.apiNullClear(jOneDay.getString("mod_name")));
                oneModule.setVol(appHelpers.apiNullClear(jOneDay.getString("vol")));
                stats_top_pages.add(oneModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_top_pages = stats_top_pages;
    }

    public ArrayList<PTStatsLocation> getStats_location() {
        return stats_location;
    }

    /**
     * Works like setStats_top_pages but reads city_name instead of mod_name. A null argument fails
     * at length() before the field is assigned, so the previous list stays in place.
     */
    public void setStats_location(JSONArray statsLocation) {
        ArrayList<PTStatsLocation> stats_location = new ArrayList<>();
        for (int i = 0; i < statsLocation.length(); i++) {
            PTStatsLocation oneLocation = new PTStatsLocation();
            try {
                JSONObject jOneDay = statsLocation.getJSONObject(i);
                oneLocation.setCity_name(appHelpers.apiNullClear(jOneDay.getString("city_name")));
                oneLocation.setVol(appHelpers.apiNullClear(jOneDay.getString("vol")));
                stats_location.add(oneLocation);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.stats_location = stats_location;
    }
}
