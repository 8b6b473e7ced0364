/*
 * Turns server answers for the admin screens into PTAppData objects and local tables, and hides
 * views based on the permissions and owner flag kept in the session. getBizListFromJson parses the
 * business list and records each business in tbl_Biz_Admin, while updateCategotyTable rebuilds
 * tbl_sub_categories from scratch. fillPermission stores an object of permission names in the
 * session under "permissions", and hideByPermission and getPermission read it back, so it must run
 * first for their checks to find any permission. The nested view finder sets up the scanner
 * overlay's text paint.
 */
package com.models;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.biz.dataManagement.PTAppData;
import com.global.TalnonorApplication;

import devTools.appHelpers;
import devTools.dbUtils;

import java.util.ArrayList;

import me.dm7.barcodescanner.core.ViewFinderView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class adminManager {
    /**
     * Records bizID in tbl_Biz_Admin with ba_code '1'. INSERT OR REPLACE makes a repeat call for a
     * business already keyed in the table replace its row instead of failing. The id is written
     * unquoted into the SQL, so it is expected to be numeric.
     */
    private static void addBizToAdminDB(String bizID) {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String SQL = String.format("INSERT OR REPLACE INTO tbl_Biz_Admin (ba_biz_id,ba_code) values (%s,'1')",bizID);
        db.dbExecuteSQL(SQL);
    }
    /**
     * Builds one PTAppData per array entry. Required keys are read with getString, which throws on
     * a missing key, and the catch sits outside the loop, so one bad entry ends parsing and only
     * the entries before it are returned (and already recorded in tbl_Biz_Admin). An empty array
     * gives an empty list.
     */
    public static ArrayList<PTAppData> getBizListFromJson(JSONArray jArray) {
        ArrayList<PTAppData> appDataArray = new ArrayList<PTAppData>();
        try  {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jAppData = jArray.getJSONObject(i);
                PTAppData currentAppData = new PTAppData();
                currentAppData.setName(appHelpers.apiNullClear(jAppData.getString("biz_name")));
                currentAppData.setAppId(appHelpers.apiNullClear(jAppData.getString("biz_id")));
                currentAppData.setFirstModuleId(appHelpers.apiNullClear(jAppData.getString("biz_first_mod_id")));
                currentAppData.setNumberOfModules(appHelpers.apiNullClear(jAppData.getString("biz_mod_count")));
                currentAppData.setViewType(appHelpers.apiNullClear(jAppData.getString("current_view_type")));
                currentAppData.setAppLayout(appHelpers.apiNullClear(jAppData.getString("biz_layout")));
                currentAppData.setIconImageName(appHelpers.apiNullClear(jAppData.getString("biz_icon")));
                currentAppData.setInstalls(appHelpers.apiNullClear(jAppData.getString("installs")));
                currentAppData.setPushLeft(appHelpers.apiNullClear(jAppData.getString("biz_push_left")));
                currentAppData.setCouponsLeft(appHelpers.apiNullClear(jAppData.getString("biz_coupon_left")));
                currentAppData.setBiz_theme_name(appHelpers.apiNullClear(jAppData.getString("biz_theme_name")));
                currentAppData.setTotalRevenue(appHelpers.apiNullClear(jAppData.getString("total_revenue")));
                // Optional keys are read only when present, so entries without them keep the
                // PTAppData defaults. Owner is true only for the exact string "1"; "0", "true" or
                // "" all give false.
                if (jAppData.has("biz_is_owner")) {
                    currentAppData.setOwner(
                        jAppData.getString("biz_is_owner").equals("1")
                    );
                }
                if (jAppData.has("currency")) {
                    currentAppData.setCurrency(
                            appHelpers.apiNullClear(jAppData.getString("currency"))
                    );
                }
                if (jAppData.has("currencySymbol")) {
                    currentAppData.setSymbol(
                            appHelpers.apiNullClear(jAppData.getString("currencySymbol"))
                    );
                }
                if (jAppData.has("currencySymbolId")) {
                    currentAppData.setSymbolId(
                            appHelpers.apiNullClear(jAppData.getString("currencySymbolId"))
                    );
                }
                if (jAppData.has("permissions")) {
                    currentAppData.setPermissions(appHelpers.apiNullClear(jAppData.getString("permissions")));
                }
                appDataArray.add(currentAppData);
                addBizToAdminDB(appHelpers.apiNullClear(jAppData.getString("biz_id")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
		}
        return appDataArray;
    }
    /**
     * Adds the app's dashboard to appData from the server's answer (app_admin action=getAppData):
     * the stores' statuses, the current plan, the payment contact, the figures of the charts, and
     * the contact details, address, copyright, logo, splash and working hours its forms edit.
     */
    public static void fillAppDataFromJson(PTAppData appData, JSONObject jAppData) throws JSONException {
        // Each key is read with getString or getJSONArray, which throw when it is absent. The
        // exception leaves this method, so appData keeps the fields set before the missing key and
        // the rest stay unchanged.
        appData.setGoogle_status(appHelpers.apiNullClear(jAppData.getString("google_status")));
        appData.setAppl_status(appHelpers.apiNullClear(jAppData.getString("appl_status")));
        appData.setAmazon_status(appHelpers.apiNullClear(jAppData.getString("amazon_status")));
        appData.setCurrent_plan_id(appHelpers.apiNullClear(jAppData.getString("current_plan_id")));
        appData.setCurrent_plan_name(appHelpers.apiNullClear(jAppData.getString("current_plan_name")));
        appData.setCurrent_plan_price(appHelpers.apiNullClear(jAppData.getString("current_plan_price")));
        appData.setCurrent_plan_group(appHelpers.apiNullClear(jAppData.getString("current_plan_group")));
        appData.setBiz_payment_name(appHelpers.apiNullClear(jAppData.getString("biz_payment_name")));
        appData.setBiz_payment_email(appHelpers.apiNullClear(jAppData.getString("biz_payment_email")));
        appData.setBiz_copyright(appHelpers.apiNullClear(jAppData.getString("biz_copyright")));
        appData.setBiz_logo(appHelpers.apiNullClear(jAppData.getString("biz_logo")));
        appData.setBiz_splash(appHelpers.apiNullClear(jAppData.getString("biz_splash")));
        appData.setBiz_phone1(appHelpers.apiNullClear(jAppData.getString("biz_phone1")));
        appData.setBiz_phone2(appHelpers.apiNullClear(jAppData.getString("biz_phone2")));
        appData.setBiz_email(appHelpers.apiNullClear(jAppData.getString("biz_email")));
        appData.setBiz_website(appHelpers.apiNullClear(jAppData.getString("biz_website")));
        appData.setBiz_facebook_page(appHelpers.apiNullClear(jAppData.getString("biz_facebook_page")));
        appData.setBiz_twitter(appHelpers.apiNullClear(jAppData.getString("biz_twitter")));
        appData.setBiz_google_plus(appHelpers.apiNullClear(jAppData.getString("biz_google_plus")));
        appData.setBiz_instagram(appHelpers.apiNullClear(jAppData.getString("biz_instagram")));
        appData.setBiz_yelp(appHelpers.apiNullClear(jAppData.getString("biz_yelp")));
        appData.setBiz_country(appHelpers.apiNullClear(jAppData.getString("biz_country")));
        appData.setBiz_state(appHelpers.apiNullClear(jAppData.getString("biz_state")));
        appData.setBiz_city(appHelpers.apiNullClear(jAppData.getString("biz_city")));
        appData.setBiz_street(appHelpers.apiNullClear(jAppData.getString("biz_street")));
        appData.setBiz_street_number(appHelpers.apiNullClear(jAppData.getString("biz_street_number")));
        appData.setBiz_zip(appHelpers.apiNullClear(jAppData.getString("biz_zip")));
        // The working hours and the four stats arrays are stored as JSONArray objects without
        // apiNullClear.
        appData.setWorking_howrs(jAppData.getJSONArray("working_hours"));
        appData.setStats_install(jAppData.getJSONArray("stats_install"));
        appData.setStats_location(jAppData.getJSONArray("stats_location"));
        appData.setStats_entry(jAppData.getJSONArray("stats_entry"));
        appData.setStats_top_pages(jAppData.getJSONArray("stats_top_pages"));
    }
    /**
     * A null array returns before the delete, keeping the old rows; an empty array clears the
     * table.
     */
    public static void updateCategotyTable(JSONArray jArray) {
        if (jArray == null) return;
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        // The delete runs before any parsing, so a JSONException at entry k leaves the table
        // holding only entries 0 to k-1.
        String SQL = "delete from tbl_sub_categories";
        db.dbExecuteSQL(SQL);
        try  {
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jAppData = jArray.getJSONObject(i);

                // cat_id becomes sub_sub_id and cat_parent_id becomes sub_cat_id, both as unquoted
                // numbers; the three names are quoted and passed through dbEscapeString.
                SQL = String.format("INSERT INTO tbl_sub_categories (sub_sub_id, sub_cat_id,sub_name_heb,sub_name_eng,sub_name_rus) VALUES (%s,%s,'%s','%s','%s')",
                        jAppData.getString("cat_id"),
                        jAppData.getString("cat_parent_id"),
                        appHelpers.dbEscapeString(jAppData.getString("cat_name_heb")),
                        appHelpers.dbEscapeString(jAppData.getString("cat_name_eng")),
                        appHelpers.dbEscapeString(jAppData.getString("cat_name_rus"))
                );
                db.dbExecuteSQL(SQL);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Stores each permission name as a key with the value false. The readers only test whether a
     * key exists, so the value is never consulted, and a repeated name keeps one key. If an entry
     * lacks "name", the names collected so far are still saved.
     */
    public static void fillPermission(JSONArray permissions) {
        JSONObject permissionObject = new JSONObject();
        try {
            for(int i = 0; i < permissions.length(); i++) {
                permissionObject.put(permissions.getJSONObject(i).getString("name"), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        appHelpers.setSession("permissions", permissionObject,TalnonorApplication.getAppContext());
    }
    public static void hideByPermission(View v, String tag) {
        try {
            // If the session string does not parse as a JSON object, the exception is caught and
            // the view keeps its visibility.
            JSONObject permissions = new JSONObject(appHelpers.getSession("permissions",TalnonorApplication.getAppContext()));
            // This only hides. A view whose tag is granted keeps its current visibility and is
            // never set back to VISIBLE.
            if(!permissions.has(tag)) {
                v.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public static void hideByOwner(View v) {
        hideByOwner(v, appHelpers.getSession("isOwner",TalnonorApplication.getAppContext()).equals("1"));
    }
    public static void hideByOwner(View v, boolean isBizOwner) {

        // The view is left alone only when an admin id other than "-1" is in session and the
        // caller is the owner; every other case hides it.
        if(!appHelpers.getSession("AdminID",TalnonorApplication.getAppContext()).equals("-1") && isBizOwner) {
        } else {
            v.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true when the tag is a key of the stored permissions object, and false when it is
     * absent or the session string is not valid JSON.
     */
    public static boolean getPermission(String tag) {
        try {
            JSONObject permissions = new JSONObject(appHelpers.getSession("permissions",TalnonorApplication.getAppContext()));
            if(permissions.has(tag)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class CustomViewFinderView extends ViewFinderView {
        public static final String TRADE_MARK_TEXT = "ZXing";
        public static final int TRADE_MARK_TEXT_SIZE_SP = 40;
        /**
         * This paint belongs to each instance and is configured by init, which both constructors
         * call after super.
         */
        public final Paint PAINT = new Paint();

        public CustomViewFinderView(Context context) {
            super(context);
            init();
        }

        public CustomViewFinderView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            PAINT.setColor(Color.WHITE);
            PAINT.setAntiAlias(true);
            // Converts 40 sp to pixels using the display metrics; on a screen with a scaled
            // density of 2 the text size becomes 80 px.
            float textPixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    TRADE_MARK_TEXT_SIZE_SP, getResources().getDisplayMetrics());
            PAINT.setTextSize(textPixelSize);
            setSquareViewFinder(true);
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
        }
        /**
         * With a framing rect, the baseline sits one text height plus 10 px below the rect and is
         * left-aligned with it, so a rect bottom of 500 and 80 px text put the baseline at y 590.
         */
        private void drawTradeMark(Canvas canvas) {
            float tradeMarkTop;
            float tradeMarkLeft;
            Rect framingRect = getFramingRect();
            if (framingRect != null) {
                tradeMarkTop = framingRect.bottom + PAINT.getTextSize() + 10;
                tradeMarkLeft = framingRect.left;
            } else {
                // Without a framing rect, the baseline is 10 px from the top and x is the canvas
                // height minus the text size minus 10.
                tradeMarkTop = 10;
                tradeMarkLeft = canvas.getHeight() - PAINT.getTextSize() - 10;
            }
            canvas.drawText(TRADE_MARK_TEXT, tradeMarkLeft, tradeMarkTop, PAINT);
        }
    }
}
