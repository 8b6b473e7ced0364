/*
 * Holds device and user attributes in static fields and turns them into the parameters sent with
 * server requests. fillUserData fills them from an Activity, calling fillDeviceOrient and
 * fillLocation after the screen size is known, and reads country, state and language from the
 * local settings table. getQueryString renders them as a URL query string. getPostStringJson
 * merges them into a caller's JSONObject and flattens it to a form body. Both builders can
 * overwrite country, state and language for later calls, and until fillUserData runs they send the
 * field defaults, such as width 0 and empty strings.
 */
package user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Display;
import android.view.Surface;

import com.biz.dataManagement.BizInfo;
import com.global.TalnonorApplication;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.dbUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class userData {
    /**
     * Filled from ANDROID_ID, either by fillUserData or lazily by getQueryString when still empty.
     */
    public static String deviceID = "";
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String appVersion = "";
    public static String OS = "Android";
    public static String deviceModel ="";
    public static String deviceType ="";
    public static String OSVersion = "";
    /**
     * Last known position in degrees; keeps 0.0, or its previous value, when no fix is found.
     */
    public static double longitude = 0.0f;
    public static double latitude = 0.0f;
    private static String orientation   ="";
    public static String country = "";
    private static String state = "";
    private static String lang = "";
    private static String phoneNumber = "";
    /**
     * Display density scale; the builders divide screenWidth by it, so fillUserData never stores 0
     * here.
     */
    public static float  screenDensity = 1.0f;


    /**
     * Maps the display rotation to Portrait, LandScapeRight or LandScapeLeft, judging the natural
     * orientation from the stored screen size, so screenWidth and screenHeight must be set first.
     * For example, rotation 90 with width 1920 and height 1080 takes the first branch and gives
     * LandScapeRight. Rotation 0 with the same size takes the second branch and also gives
     * LandScapeRight. A square screen always takes the second branch.
     */
    public  static void fillDeviceOrient(Activity activity)
    {


        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && userData.screenHeight > userData.screenWidth ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && userData.screenWidth > userData.screenHeight) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = "Portrait";
                    break;
                case Surface.ROTATION_90:
                    orientation = "LandScapeRight";
                    break;
                case Surface.ROTATION_180:
                    orientation =  "Portrait";
                    break;
                case Surface.ROTATION_270:
                    orientation =  "LandScapeLeft";
                    break;
                default:
                    orientation =  "Portrait";
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation =  "LandScapeRight";
                    break;
                case Surface.ROTATION_90:
                    orientation =  "Portrait";
                    break;
                case Surface.ROTATION_180:
                    orientation =  "LandScapeLeft";
                    break;
                case Surface.ROTATION_270:
                    orientation =  "Portrait";
                    break;
               default:
                    orientation =  "LandScapeRight";
            }
        }

    }

    /**
     * Copies a last known location from an enabled provider into longitude and latitude; both
     * location permissions must be granted, or the fields keep their values. On non-Amazon devices
     * the loop keeps the latest non-null fix but stops at the best provider once found; on Amazon
     * devices it keeps the fix with the smallest accuracy value.
     */
    public static void fillLocation(Activity activity) {

        LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location l = null;
        if (!appHelpers.isAmazon()) {

            Criteria crta = new Criteria();
            // An empty Criteria with enabledOnly false places no constraint on the provider
            // returned.
            String locationProvider = mLocationManager.getBestProvider(crta, false);
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // prefer the best provider's fix, otherwise keep the last one found
                for (String provider : mLocationManager.getProviders(true)) {
                    Location l2 = mLocationManager.getLastKnownLocation(provider);
                    if (l2 != null) {
                        l = l2;
                        if (locationProvider != null && provider.equals(locationProvider)) {
                            break;
                        }
                    }
                }
            }


            if (l != null) {
                longitude = l.getLongitude();
                latitude = l.getLatitude();
            }
        } else {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // pick the most accurate last known location
                for (String provider : mLocationManager.getProviders(true)) {
                    Location l2 = mLocationManager.getLastKnownLocation(provider);
                    // A lower getAccuracy value means a tighter radius, so the smallest wins; for
                    // example, 20 beats 150.
                    if (l2 != null && (l == null || l2.getAccuracy() < l.getAccuracy())) {
                        l = l2;
                    }
                }
            }


        if (l != null) {
            longitude = l.getLongitude();
            latitude = l.getLatitude();
        }
        }


    }

    /**
     * Fills the static fields other than OS and phoneNumber from the Activity, the system build
     * values and the local database.
     */
    public static void fillUserData(Activity activity)
    {

        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();

        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        // A density of 0 would make the width sent as iphone infinite, so 1 is used instead.
        if (density == 0.0)
            density = 1.0f;
        screenDensity = density;

        Point size = new Point();
        // Display.getSize is missing on old API levels and throws NoSuchMethodError there, so the
        // older width and height getters are used.
        try {
            display.getSize(size);
        } catch (java.lang.NoSuchMethodError e)
        {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        userData.deviceID = getDeviceId();
        // A zero size falls back to 768 by 1024.
        userData.screenWidth = (size.x != 0) ? size.x : 768;
        userData.screenHeight = (size.y != 0) ? size.y : 1024;

        try {
            // A missing package only leaves appVersion as it was; the error is logged.
            userData.appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e("error",e.getMessage());
        }

        userData.deviceModel = String.format("%s %s", Build.MANUFACTURER.toString(),Build.MODEL.toString());
        // Large and xlarge screen layouts count as Tablet, smaller ones as Phone.
        userData.deviceType = ((activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? "Tablet" : "Phone";
        userData.OSVersion = Build.VERSION.RELEASE;
        userData.fillDeviceOrient(activity);

        fillLocation(activity);
        dbUtils db = new dbUtils(activity);

        // Joins settings with the language marked as the user's default; when a row comes back,
        // its country, state and language prefix replace the fields.
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        if (dt.getCount() > 0) {
            userData.country = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
            userData.state = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
            userData.lang = dt.getString(dt.getColumnIndex("LNG_PREFIX"));
        }

        dt.close();

    }

    public static String getDeviceId()
    {

        // Read through the application context, so no Activity is needed.
        String androidId = Settings.Secure.getString(TalnonorApplication.getAppContext().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * Convenience form with no country, state or language override.
     */
    public  static String getQueryString(String pBizId, Context cnt)
    {
        return userData.getQueryString("","","",pBizId,cnt);
    }

    /**
     * Returns '&'-joined pairs without a leading '?'. Non-empty overrides are stored in the static
     * fields and so persist for later calls; they must not be null, since equals is called on
     * them. A null pBizId skips the database and sends isadmin=0; otherwise isadmin is 1 when
     * tbl_Biz_Admin has any row for that id.
     */
    public  static String getQueryString(String pCountry, String pState, String pLang,String pBizId, Context cnt)
    {

        if (appHelpers.isNullOrEmpty(userData.deviceID))
            userData.deviceID = userData.getDeviceId();

        if (!pLang.equals(""))
            userData.lang = pLang;
        if (!pCountry.equals(""))
            userData.country = pCountry;
        if (!pState.equals(""))
            userData.state = pState;

        String isAdmin = "0";
        if (pBizId != null) {
            dbUtils db = new dbUtils(cnt);
            // sqlEscapeString quotes the id and escapes any quotes inside it, so the SQL stays
            // valid for any id text.
            Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_Biz_Admin where ba_biz_id=%s",DatabaseUtils.sqlEscapeString(pBizId)));

            if (dt != null && dt.getCount() > 0)
                isAdmin = "1";
            else
                isAdmin = "0";
            if (dt != null)
                dt.close();
        }
        String retString = "";
        String language = appHelpers.getDisplayLanguage();
        try {

            // Text values are URL-encoded, with null defaults of 0 for country and state and eng
            // for language; long and lati go in as raw doubles. iphone is the width in
            // density-independent pixels, e.g. 1080 / 3.0 gives 360.0. sess is a new random UUID
            // on every call.
            retString = String.format("android=%s&deviceID=%s&iphone=%s&country=%s&state=%s&lang=%s&deviceType=%s&deviceModel=%s&deviceOrient=%s&OS=%s&OSVersion=%s&papTapVersion=%s&long=%s&lati=%s&phoneNumber=%s&isadmin=%s&resellerId=%s&marketId=%s&displayLang=%s&sess=%s",
                            "1", URLEncoder.encode(userData.deviceID != null ? userData.deviceID : "", "utf-8"),String.format("%s",userData.screenWidth / userData.screenDensity),URLEncoder.encode(userData.country != null ? userData.country : "0", "utf-8"),
                            URLEncoder.encode(userData.state != null ? userData.state : "0", "utf-8"),URLEncoder.encode(userData.lang != null ? userData.lang : "eng", "utf-8"),
                            URLEncoder.encode(userData.deviceType != null ? userData.deviceType : "", "utf-8"), URLEncoder.encode(userData.deviceModel != null ? userData.deviceModel : "", "utf-8"),
                            URLEncoder.encode(userData.orientation != null ? userData.orientation : "", "utf-8"),URLEncoder.encode(userData.OS, "utf-8"),
                            URLEncoder.encode(userData.OSVersion != null ? userData.OSVersion : "", "utf-8"),
                            URLEncoder.encode(userData.appVersion != null ? userData.appVersion : "", "utf-8"), userData.longitude,
                            userData.latitude,
                            URLEncoder.encode(userData.phoneNumber != null ? userData.phoneNumber : "", "utf-8"),isAdmin,
                            TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id),TalnonorApplication.getAppContext().getResources().getString(R.string.market_id),language,
                            UUID.randomUUID());

        } catch (Exception e) {
            // Any failure yields an empty string, since retString starts empty.
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        return retString;
    }




    public  static String getPostStringJson(JSONObject nameValuePairs)
    {
        return getPostStringJson(nameValuePairs,"","","",false);
    }

    public  static String getPostStringJson(JSONObject nameValuePairs,boolean isAdmin)
    {
        return getPostStringJson(nameValuePairs,"","","",isAdmin);
    }


    public  static String getPostStringJson(JSONObject nameValuePairs,String pCountry, String pState, String pLang)
    {
        return getPostStringJson(nameValuePairs,pCountry,pState,pLang,false);
    }

    /**
     * Adds the device fields to nameValuePairs itself, changing the caller's object, then returns
     * it as key=value pairs joined by '&'. Country and state come from the argument when
     * non-empty, else from the JSON's own value, else stay as they were; for example, pCountry ""
     * with {"country":"5"} stores 5 in userData.country. Keys the caller set under the same names
     * are overwritten.
     */
    public  static String getPostStringJson(JSONObject nameValuePairs,String pCountry, String pState, String pLang,boolean isAdmin)
    {
        try {
            if (!pLang.equals(""))
                userData.lang = pLang;
            if (!pCountry.equals(""))
                userData.country = pCountry;
            else
                userData.country = (nameValuePairs.has("country")) ? nameValuePairs.getString("country") : userData.country;
            if (!pState.equals(""))
                userData.state = pState;
            else
                userData.state = (nameValuePairs.has("state")) ? nameValuePairs.getString("state") : userData.state;


            String language = appHelpers.getDisplayLanguage();

                nameValuePairs.put("android", "1");
                nameValuePairs.put("deviceID", URLEncoder.encode(userData.deviceID != null ? userData.deviceID : "", "utf-8"));
                nameValuePairs.put("iphone", String.format("%s", userData.screenWidth / userData.screenDensity));
                nameValuePairs.put("country", URLEncoder.encode(userData.country != null ? userData.country : "0", "utf-8"));
                nameValuePairs.put("state", URLEncoder.encode(userData.state != null ? userData.state : "0", "utf-8"));
                nameValuePairs.put("lang", URLEncoder.encode(userData.lang != null ? userData.lang : "eng", "utf-8"));
                nameValuePairs.put("deviceType", URLEncoder.encode(userData.deviceType != null ? userData.deviceType : "", "utf-8"));
                nameValuePairs.put("deviceModel", URLEncoder.encode(userData.deviceModel != null ? userData.deviceModel : "", "utf-8"));
                nameValuePairs.put("deviceOrient", URLEncoder.encode(userData.orientation != null ? userData.orientation : "", "utf-8"));
                nameValuePairs.put("OS", URLEncoder.encode(userData.OS, "utf-8"));
                nameValuePairs.put("OSVersion", URLEncoder.encode(userData.OSVersion != null ? userData.OSVersion : "", "utf-8"));
                nameValuePairs.put("talnoNorVersion", URLEncoder.encode(userData.appVersion != null ? userData.appVersion : "", "utf-8"));
                nameValuePairs.put("long", userData.longitude + "");
                nameValuePairs.put("lati", userData.latitude + "");
                nameValuePairs.put("phoneNumber", URLEncoder.encode(userData.phoneNumber != null ? userData.phoneNumber : "", "utf-8"));
                // 1 when the current business marks the user as admin or the caller passes true.
                nameValuePairs.put("isadmin",URLEncoder.encode((BizInfo.BizProperty.get_is_admin() || isAdmin) ? "1" : "0", "utf-8"));
                nameValuePairs.put("marketId", TalnonorApplication.getAppContext().getResources().getString(R.string.market_id));
                nameValuePairs.put("resellerId", TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id));
                nameValuePairs.put("resellerId", TalnonorApplication.getAppContext().getResources().getString(R.string.reseller_id));
                nameValuePairs.put("displayLang", language);
                nameValuePairs.put("sess", UUID.randomUUID().toString());

        }
        catch (Exception e)
        {
            // An exception stops the additions midway, but the keys already put are still
            // flattened below.
            if (e.getMessage() != null)
                Log.e("error",e.getMessage());
        }

        // Device values were URL-encoded above and are not encoded again, while values the caller
        // put are sent as given; keys are written as they are, in keys() order.
        String postData = "";
        String saparator = "";
        Iterator<String> iter = nameValuePairs.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = "";
            try {
                value = nameValuePairs.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The separator is empty before the first pair, so the result has no leading '&'.
            postData += String.format("%s%s=%s", saparator, key,value);
            saparator = "&";


        }
        return postData;

    }

}
