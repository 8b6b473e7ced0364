/*
 * Wraps the app's backend HTTP endpoints and several social feeds as static calls that return
 * parsed Java collections, JSON objects or the raw reply text. Most backend calls build their
 * address from the base URL stored under the session key talnonorUrl, add request values and the
 * extra query string from userData.getQueryString, then read the reply. Plain requests go through
 * URLConnection; form-style submissions build a JSONObject and send it through sendPost. Many list
 * readers treat a reply of "0" as failure and return a one-element list whose id key is "error",
 * while others return an empty list, so callers must check per method. Several methods also write
 * shared state on BizInfo.BizProperty, such as the coupon, loyalty and level lists, the variation
 * matrices and the active and update flags, so their results can be the shared lists themselves.
 * Every call blocks the calling thread on network I/O.
 */
package devTools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCreateAppObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.ValueObject;
import com.biz.dataManagement.VariationObject;
import com.global.T4JTwitterLoginActivity;
import com.global.YelpAPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.MediaEntity;
import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.URLEntity;
import twitter4j.conf.ConfigurationBuilder;

import user.userData;

/**
 * No fields live here; each method is a self-contained static request, and the only state carried
 * between calls is what individual methods read or write in BizInfo.BizProperty, the local
 * database, session values and shared preferences.
 */
public class appApi
{
    /**
     * Looks up the device's country code and region from the public IP geolocation service.
     * Failures while opening or reading the connection propagate as IOException, while a malformed
     * or incomplete JSON body is only logged, so the caller can get a map missing some or all
     * keys.
     */
    public static HashMap<String,String> getCountryCode() throws IOException, JSONException
    {
        URL url = new URL("http://ip-api.com/json");
        // openConnection does not contact the server yet; the request is made when getInputStream
        // is called, and that is where an HTTP error status surfaces as an IOException. The same
        // holds for every URLConnection call below.
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        HashMap<String,String> countryArray =  new HashMap<String,String>();
        try
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            // status is stored before the success check so a caller can tell a "fail" answer,
            // which has status but no other keys, from a parse failure. Keys put before a throw
            // stay in the map: a reply with status "success" and countryCode but no region keeps
            // both, then the missing region throws and is logged.
            countryArray.put("status",jsMain.getString("status"));
            if(jsMain.getString("status").equals("success"))
            {
                countryArray.put("countryCode",jsMain.getString("countryCode"));
                countryArray.put("region",jsMain.getString("region"));
            }
        }
        catch(Exception ex)
        {
            // The null check keeps a message-less exception away from Log.e, which rejects a null
            // message; either way the exception is swallowed and the partial map is returned.
            if (ex.getMessage()!=null)
                Log.e("error", ex.getMessage());
        }
        return countryArray;
    }

    /**
     * Registers a nickname together with country, state and language for this app build and
     * returns the server's reply text unparsed. Only the nick is URL-encoded here; the other
     * values reach the address through userData.getQueryString.
     */
    public static String set_user(String nick,String country,String state,String lang,Context pContext) throws IOException
    {
        String QS = userData.getQueryString(country,state,lang,null,null);
        String pNick = URLEncoder.encode(nick,"utf-8");
        // The user_id metadata value goes through toString and then parseInt, so a value that is
        // not a decimal integer throws NumberFormatException before any request is made. Every
        // method that sends appid uses this same conversion.
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());

        // The appid placeholder receives the parsed int, and %s prints it in decimal, e.g. 1234
        // becomes "1234".
        String apiURL=String.format("%s/api/set_user.php?nick=%s&appid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,pNick
                ,metaDataUserId
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Uploads a customer record with an optional picture and returns the server's reply text, or
     * the exception's toString when anything fails, so no Exception reaches the caller despite the
     * throws clause. The outer try covers building the payload, including the user_id parse and
     * JSON puts; the inner try covers sending it. Both produce the same kind of string, so callers
     * cannot tell an error from a reply by type.
     */
    public static String set_customer(Bitmap cutomersBitmap,String bizid, String customerID, HashMap<String,String> spiFields,Context pContext) throws IOException
    {
        try
        {
            String encodedString = "";
            // Parsed before anything else, so a bad user_id ends in the outer catch and returns
            // its toString without any network call.
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;

            // With a null bitmap the encoding step is skipped and encodedString keeps the value it
            // was declared with.
            if (cutomersBitmap !=  null)
            {
                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                // PNG is lossless and Bitmap.compress ignores the quality argument for it, so 90
                // has no effect on the bytes produced.
                cutomersBitmap.compress(Bitmap.CompressFormat.PNG, 90, bao);
                byte [] ba = bao.toByteArray();
                // No Base64 class is imported, so this resolves to the one in this package; its
                // output is then passed through Uri.encode below.
                encodedString = Base64.encodeBytes(ba);
            }

            JSONObject parent = new JSONObject();
            String postString = "";
            // Uri.encode percent-encodes characters of the Base64 text such as '+', '/' and '=',
            // so they arrive intact inside the form body instead of being read as separators or
            // spaces.
            parent.put("image",Uri.encode(encodedString));
            // The file name uses the biz id held in BizInfo.BizProperty.bizGeneralInfoData, not
            // the bizid parameter, joined with the customer id: biz 77 and customer 5 give
            // "77_5.png".
            parent.put("imageName",String.format("%s_%s.png",BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),customerID));
            parent.put("customerID",customerID);
            parent.put("bizid",bizid);
            parent.put("appid", String.valueOf(metaDataUserId));



            // Extra fields are copied after the fixed keys, and JSONObject.put overwrites, so an
            // spiFields key such as "bizid" replaces the value set above. Null values become empty
            // strings first because URLEncoder.encode throws on null; a null map itself throws
            // here and ends in the outer catch.
            for (String pKey: spiFields.keySet())
            {
                String pValue = spiFields.get(pKey);
                if (pValue==null)
                    pValue = "";
                parent.put(pKey, URLEncoder.encode(pValue,"utf-8"));
            }

            try
            {
                String apiURL = String.format("%s/api/set_customer.php",appHelpers.getSession("talnonorUrl", pContext));
                // The body handed to sendPost is whatever userData.getPostStringJson builds from
                // the JSON object; the reply text then replaces postString.
                postString = userData.getPostStringJson(parent);
                postString = sendPost(apiURL, postString);
            }
            catch(Exception e)
            {
                // A network or HTTP failure is reported as text, e.g. a refused connection returns
                // the exception's toString in place of a reply.
                postString = e.toString();
            }

            return postString;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Asks the server to calculate shipping for a customer of a business, sending customerID,
     * bizid, appid and the spiFields entries in one POST body. It follows set_customer's error
     * convention: reply text on success, exception text on any failure, and no Exception escapes.
     */
    public static String get_shipping(String bizid, String customerID, HashMap<String,String> spiFields,Context pContext) throws IOException
    {
        try
        {

            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());

            JSONObject parent = new JSONObject();
            String postString = "";
            parent.put("customerID",customerID);
            parent.put("bizid",bizid);
            parent.put("appid", String.valueOf(metaDataUserId));

            // Each spiFields value is URL-encoded on its own, while customerID and bizid are put
            // as given; duplicate keys in spiFields override the fixed ones because they are put
            // last.
            for (String pKey: spiFields.keySet())
            {
                String pValue = spiFields.get(pKey);
                if (pValue==null)
                    pValue = "";
                parent.put(pKey, URLEncoder.encode(pValue,"utf-8"));
            }

            try
            {
                String apiURL = String.format("%s/api/calculate_shipping.php",appHelpers.getSession("talnonorUrl", pContext));
                postString = userData.getPostStringJson(parent);
                postString = sendPost(apiURL, postString);
            }
            catch(Exception e)
            {
                postString = e.toString();
            }

            return postString;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Registers a new app through the createApp action of the admin endpoint and returns the
     * parsed JSON reply. It returns null when building the payload fails or when the request or
     * the parse fails, and it changes appObject before sending.
     */
    public static JSONObject create_app(PTCreateAppObject appObject,Context pContext) throws IOException
    {
        // These checks run outside the try, so a null regType, ownerId or page id throws to the
        // caller. The order matters: a regType of "1" clears the page id first, which keeps the
        // next rule from marking that registration as "register". For example regType "2", ownerId
        // "0", page "555" sets source to "register"; regType "1" with the same values leaves
        // source unchanged.
        if (appObject.getRegType().equals("1"))
            appObject.setPageId("");

        if (appObject.getOwnerId().equals("0") && (!appObject.getPageId().isEmpty()))
            appObject.setSource("register");

        JSONObject pairs = new JSONObject();
        JSONObject object = null;

        try
        {

            // The four Facebook fields are tested with isNullOrEmpty and only sent when present;
            // the later fields are tested with isEmpty directly, so a null from one of those
            // getters throws NullPointerException, is caught below and makes the method return
            // null.
            if (!appHelpers.isNullOrEmpty(appObject.getFacebookId()))
                pairs.put("fb_user", appObject.getFacebookId());

            if (!appHelpers.isNullOrEmpty(appObject.getFacebookEmail()))
                pairs.put("fb_email", appObject.getFacebookEmail());

            if (!appHelpers.isNullOrEmpty(appObject.getFacebookToken()))
                pairs.put("fb_token", appObject.getFacebookToken());

            if (!appHelpers.isNullOrEmpty(appObject.getPageId()))
                pairs.put("fb_page", appObject.getPageId());

            // Email, password, app name and the user name are URL-encoded before going into the
            // JSON; category, website, registration type, source and owner id are sent as given.
            if (!appObject.getEmailString().isEmpty())
                pairs.put("reg_user", URLEncoder.encode(appObject.getEmailString(),"utf-8"));

            if (!appObject.getPasswordString().isEmpty())
                pairs.put("reg_pass", URLEncoder.encode(appObject.getPasswordString(),"utf-8"));

            if (!appObject.getSubcategoryId().isEmpty())
                pairs.put("p_category", appObject.getSubcategoryId());

            if (!appObject.getWebsiteUrl().isEmpty())
                pairs.put("p_website", appObject.getWebsiteUrl());

            if (!appObject.getRegType().isEmpty())
                pairs.put("reg_type", appObject.getRegType());

            if (!appObject.getAppName().isEmpty())
                pairs.put("appName", URLEncoder.encode(appObject.getAppName(),"utf-8"));

            if (!appObject.getFacebookUserName().isEmpty())
                pairs.put("oname", URLEncoder.encode(appObject.getFacebookUserName(), "utf-8"));

            if (!appObject.getSource().isEmpty())
                pairs.put("source", appObject.getSource());

            if (!appObject.getOwnerId().isEmpty())
                pairs.put("ownerId", appObject.getOwnerId());

            // action is always createApp for this method and is the one key set unconditionally.
            pairs.put("action","createApp");
        }
        catch(Exception e)
        {
            // object is still null at this point, so a failure while building the payload returns
            // null without making any request.
            return object;
        }

        try
        {
            String postString = "";
            String apiURL = String.format("%s/api/app_admin.php",appHelpers.getSession("talnonorUrl", pContext));
            postString = userData.getPostStringJson(pairs);
            postString = sendPost(apiURL, postString);
            // A reply that is not a JSON object makes this constructor throw; the trace is printed
            // and null is returned, exactly as for a network failure.
            object = new JSONObject(postString);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Submits a customer order for a business, returning the reply text or the exception text.
     * Unlike the neighbouring methods it sends no appid and passes country to the four-argument
     * getPostStringJson overload, with two empty strings for the remaining arguments.
     */
    public static String set_customer_purchase(String bizid, String customerID, String country, HashMap<String,String> spiFields,Context pContext) throws IOException
    {
        try
        {
            JSONObject parent = new JSONObject();
            String postString = "";
            parent.put("customerID",customerID);
            parent.put("bizid",bizid);

            for (String pKey: spiFields.keySet())
            {
                String pValue = spiFields.get(pKey);
                if (pValue==null)
                    pValue = "";
                parent.put(pKey, URLEncoder.encode(pValue,"utf-8"));
            }

            try
            {
                String apiURL = String.format("%s/api/set_customer_order.php",appHelpers.getSession("talnonorUrl", pContext));
                postString = userData.getPostStringJson(parent,country,"","");
                postString = sendPost(apiURL, postString);
            }
            catch(Exception e)
            {
                postString = e.toString();
            }

            return postString;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Requests a customer number for a customer of a business; it builds the same payload as
     * get_shipping, including appid and the encoded spiFields, and posts it to a different
     * endpoint with the same string-only error convention.
     */
    public static String get_customer_number(String bizid, String customerID, HashMap<String,String> spiFields,Context pContext) throws IOException
    {
        try
        {
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());

            JSONObject parent = new JSONObject();
            String postString = "";
            parent.put("customerID",customerID);
            parent.put("bizid",bizid);
            parent.put("appid", String.valueOf(metaDataUserId));

            for (String pKey: spiFields.keySet())
            {
                String pValue = spiFields.get(pKey);
                if (pValue==null)
                    pValue = "";
                parent.put(pKey, URLEncoder.encode(pValue,"utf-8"));
            }

            try
            {
                String apiURL = String.format("%s/api/get_customer_number.php",appHelpers.getSession("talnonorUrl", pContext));
                postString = userData.getPostStringJson(parent);
                postString = sendPost(apiURL, postString);
            }
            catch(Exception e)
            {
                postString = e.toString();
            }

            return postString;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    /**
     * Fetches the top-level category list. A reply of exactly "0", compared case-insensitively,
     * yields a one-element list whose cat_id is "error"; otherwise each element of "rows" becomes
     * a map of six string fields. A non-JSON reply or a missing field throws JSONException to the
     * caller.
     */
    public static ArrayList<HashMap<String,String>> get_category(Context pContext) throws IOException, JSONException
    {
        // Called with two nulls; biz-scoped methods below pass the biz id and context instead.
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_category.php?%s",appHelpers.getSession("talnonorUrl", pContext),QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> categoryList = new ArrayList<HashMap<String,String>>();
        // The failure marker is a list with one map rather than an empty list, so callers must
        // inspect the first element's cat_id; an empty "rows" array, by contrast, yields an empty
        // list.
        if(jsonresponse.equalsIgnoreCase("0")){
            HashMap<String,String> oneCategory = new HashMap<String,String>();
            oneCategory.put("cat_id","error");
            categoryList.add(oneCategory);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsCategoryList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsCategoryList.length();i++)
            {
                JSONObject jsOneCategory =jsCategoryList.getJSONObject(i);
                HashMap<String,String> oneCategory = new HashMap<String,String>();
                oneCategory.put("cat_id",jsOneCategory.getString("cat_id"));
                oneCategory.put("cat_name",jsOneCategory.getString("cat_name"));
                oneCategory.put("biz_count",jsOneCategory.getString("biz_count"));
                oneCategory.put("cat_icon",jsOneCategory.getString("cat_icon"));
                oneCategory.put("cat_background",jsOneCategory.getString("cat_background"));
                oneCategory.put("cat_stamp",jsOneCategory.getString("cat_stamp"));
                categoryList.add(oneCategory);
            }
        }
        return categoryList;
    }

    /**
     * Reads one page of news posts for a business, bounded by LastID and oldestID, which go into
     * the query as given. A "0" reply yields one map with recordID "error"; otherwise fifteen
     * string fields are copied per row and any missing one throws JSONException.
     */
    public static LinkedList<HashMap<String,String>> get_news(String bizID,String LastID,String oldestID,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizID,pContext);
        String apiURL=String.format("%s/api/get_news.php?bizid=%s&lastid=%s&oldestid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizID,LastID,oldestID,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        LinkedList<HashMap<String,String>> newsList = new LinkedList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0")){
            HashMap<String,String> oneNews = new HashMap<String,String>();
            oneNews.put("recordID","error");
            newsList.add(oneNews);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsCategoryList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsCategoryList.length();i++)
            {
                JSONObject jsOneCategory =jsCategoryList.getJSONObject(i);
                HashMap<String,String> oneNews = new HashMap<String,String>();
                oneNews.put("recordID",jsOneCategory.getString("recordID"));
                oneNews.put("bizID",jsOneCategory.getString("bizID"));
                oneNews.put("bizShortName",jsOneCategory.getString("bizShortName"));
                oneNews.put("bizIcon",jsOneCategory.getString("bizIcon"));
                oneNews.put("postTime",jsOneCategory.getString("postTime"));
                oneNews.put("postTime_date",jsOneCategory.getString("postTime_date"));
                oneNews.put("headLine",jsOneCategory.getString("headLine"));
                oneNews.put("story",jsOneCategory.getString("story"));
                oneNews.put("bodyImage",jsOneCategory.getString("bodyImage"));
                oneNews.put("html",jsOneCategory.getString("html"));
                oneNews.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneNews.put("biz_mod_mod_name",jsOneCategory.getString("biz_mod_mod_name"));
                // The ms_view_type key is filled from the reply's md_next_view field here, whereas
                // get_feed reads a field named ms_view_type.
                oneNews.put("ms_view_type",jsOneCategory.getString("md_next_view"));
                oneNews.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));
                oneNews.put("news",jsOneCategory.getString("news"));
                newsList.add(oneNews);
            }
        }
        return newsList;
    }

    //get_feed
    public static LinkedList<HashMap<String,String>> get_feed(String LastID, String oldestID, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_feed.php?lastid=%s&oldestid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),LastID,oldestID,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        LinkedList<HashMap<String,String>> newsList = new LinkedList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0")){
            HashMap<String,String> oneNews = new HashMap<String,String>();
            oneNews.put("recordID","error");
            newsList.add(oneNews);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsCategoryList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsCategoryList.length();i++)
            {
                JSONObject jsOneCategory =jsCategoryList.getJSONObject(i);
                HashMap<String,String> oneNews = new HashMap<String,String>();
                oneNews.put("recordID",jsOneCategory.getString("recordID"));
                oneNews.put("bizID",jsOneCategory.getString("bizID"));
                oneNews.put("bizShortName",jsOneCategory.getString("bizShortName"));
                oneNews.put("bizIcon",jsOneCategory.getString("bizIcon"));
                oneNews.put("postTime",jsOneCategory.getString("postTime"));
                oneNews.put("postTime_date",jsOneCategory.getString("postTime_date"));
                oneNews.put("headLine",jsOneCategory.getString("headLine"));
                oneNews.put("story",jsOneCategory.getString("story"));
                oneNews.put("story_short",jsOneCategory.getString("story_short"));
                oneNews.put("bodyImage",jsOneCategory.getString("bodyImage"));
                oneNews.put("html",jsOneCategory.getString("html"));
                oneNews.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneNews.put("biz_mod_mod_name",jsOneCategory.getString("biz_mod_mod_name"));
                oneNews.put("ms_view_type",jsOneCategory.getString("ms_view_type"));
                oneNews.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));

                oneNews.put("cat_id",jsOneCategory.getString("cat_id"));
                oneNews.put("cat_name",jsOneCategory.getString("cat_name"));
                oneNews.put("tap_likes",jsOneCategory.getString("tap_likes"));
                newsList.add(oneNews);
            }
        }
        return newsList;
    }

    /**
     * Reads a page of coupons for a business. For the first page it also fills the shared coupon
     * list and returns that list; for later pages it returns a fresh list. The coupon id filter
     * coupid and the paging values go into the query as given.
     */
    public static ArrayList<PTCouponObject> get_coupons(String bizID, String LastID, String oldestID, String coupid,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizID,pContext);
        String apiURL=String.format("%s/api/get_coupons.php?bizid=%s&lastid=%s&oldestid=%s&coupid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext),bizID,LastID,oldestID,coupid,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<PTCouponObject> couponsObjectsArray = new ArrayList<PTCouponObject>();
        // The shared list is cleared on every call, including later pages and a "0" reply, so
        // after any call other than a first page it is empty.
        BizInfo.BizProperty.couponsObjectsArray.clear();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            // A "0" reply returns an empty list here, not an error marker.
            couponsObjectsArray = new ArrayList<PTCouponObject>();
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsCategoryList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsCategoryList.length();i++)
            {
                JSONObject jsOneCategory =jsCategoryList.getJSONObject(i);
                PTCouponObject oneCoupone = new PTCouponObject();
                oneCoupone.setRecordId(jsOneCategory.getString("recordID"));
                oneCoupone.setBizId(jsOneCategory.getString("bizID"));
                oneCoupone.setType(jsOneCategory.getString("cuponType"));
                oneCoupone.setNumberOfClaims(jsOneCategory.getString("cuponClaimed"));
                oneCoupone.setHeader(jsOneCategory.getString("cuponHeader"));
                oneCoupone.setCouponImageName(jsOneCategory.getString("cuponImage"));
                oneCoupone.setShortDescription(jsOneCategory.getString("shortDescription"));
                oneCoupone.setTimeLeft(jsOneCategory.getString("timeLeft"));
                oneCoupone.setHours(jsOneCategory.getString("hours"));
                oneCoupone.setDisclaimer(jsOneCategory.getString("disclaimer"));
                oneCoupone.setFulldescription(jsOneCategory.getString("full_description"));
                oneCoupone.setTermsLink(jsOneCategory.getString("terms"));
                oneCoupone.setDate(jsOneCategory.getString("enddate"));
                oneCoupone.setIconImageName(jsOneCategory.getString("bizIcon"));
                oneCoupone.setCategoryName(jsOneCategory.getString("cat_name"));
                oneCoupone.setPrice(jsOneCategory.getString("price"));
                oneCoupone.setVat(jsOneCategory.getString("vat"));
                oneCoupone.setItem_id(jsOneCategory.getString("item_id"));
                // item_type is parsed as an int, so a non-numeric value throws
                // NumberFormatException; coupons added before that row stay in whichever list they
                // were added to.
                oneCoupone.setItem_type(Integer.parseInt(jsOneCategory.getString("item_type")));
                oneCoupone.setLongi(jsOneCategory.getString("long"));
                oneCoupone.setLati(jsOneCategory.getString("lati"));
                oneCoupone.setSms(jsOneCategory.getString("sms"));
                oneCoupone.setPhone(jsOneCategory.getString("call"));
                oneCoupone.setEmail(jsOneCategory.getString("email"));
                // A LastID of "-1" marks the first page. Example: LastID "-1" with 3 rows returns
                // the shared BizInfo list holding 3 coupons; LastID "42" with 3 rows returns a new
                // list of 3 and leaves the shared list empty.
                if (LastID.equals("-1"))
                {
                    BizInfo.BizProperty.couponsObjectsArray.add(oneCoupone);
                }
                else
                {
                    couponsObjectsArray.add(oneCoupone);
                }
            }
            // On the first page the returned list is the shared list object itself, so later
            // changes to BizInfo.BizProperty.couponsObjectsArray show up in what the caller holds.
            if (LastID.equals("-1"))
                couponsObjectsArray = BizInfo.BizProperty.couponsObjectsArray;
        }
        return couponsObjectsArray;
    }

    /**
     * Loads the loyalty cards of a business into the shared loyalty list and returns that shared
     * list object, so a later call changes the contents an earlier caller holds. Cards with stamps
     * are also saved to the local database.
     */
    public static ArrayList<PTLoyaltyObject> get_loyalty(String bizID, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizID,pContext);
        String apiURL=String.format("%s/api/get_loyalty.php?bizid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizID,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        //loyaltyObjectsArray
        BizInfo.BizProperty.loyaltyObjectsArray.clear();

        // A "0" reply returns a fresh empty list while the shared list stays cleared.
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            return new ArrayList<PTLoyaltyObject>();
        }
        else
        {
            // This reply is a bare JSON array of cards, not an object with "rows" as in the other
            // readers; an object here throws JSONException.
            JSONArray jsCardsList = new JSONArray(jsonresponse);
            for(int i=0;i<jsCardsList.length();i++)
            {
                JSONObject jsOneCategory =jsCardsList.getJSONObject(i);
                PTLoyaltyObject oneCard = new PTLoyaltyObject();

                oneCard.setCard_id(jsOneCategory.getString("card_id"));
                oneCard.setImage(jsOneCategory.getString("image"));
                oneCard.setHeader(jsOneCategory.getString("header"));
                oneCard.setDescription(jsOneCategory.getString("description"));
                oneCard.setProgram_type(jsOneCategory.getString("program_type"));
                oneCard.setStamp_type(jsOneCategory.getString("stamp_type"));
                oneCard.setStamp_number(jsOneCategory.getString("stamp_number"));
                oneCard.setReward_type(jsOneCategory.getString("reward_type"));
                oneCard.setReward_number(jsOneCategory.getString("reward_number"));
                oneCard.setValid_from(jsOneCategory.getString("valid_from"));
                oneCard.setValid_to(jsOneCategory.getString("valid_to"));
                oneCard.setDisclaimer(jsOneCategory.getString("disclaimer"));
                oneCard.setCustomer_card_id(jsOneCategory.getString("customer_card_id"));
                oneCard.setStamps(jsOneCategory.getString("stamps"));
                // These four values are fixed for cards from this endpoint: benefit id "0", empty
                // redeemed flag and code, and type "loyalty".
                oneCard.setBenefit_id("0");
                oneCard.setCustomer_card_redeemed("");
                oneCard.setCustomer_card_code("");
                oneCard.setBenefit_type("loyalty");
                // The test is textual, so only exactly "0" counts as unstamped and skips the
                // database save; every card, stamped or not, still goes into the shared list.
                if(!jsOneCategory.getString("stamps").equals("0"))
                {
                    BizInfo.saveLoyaltyCardToDB(oneCard,pContext);
                }
                BizInfo.BizProperty.loyaltyObjectsArray.add(oneCard);
            }
        }
        return BizInfo.BizProperty.loyaltyObjectsArray;
    }

    //get_sub_category
    public static ArrayList<HashMap<String,String>> get_sub_category(String category, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        // category goes into the query as given, so it must already be URL-safe.
        String apiURL=String.format("%s/api/get_sub_category.php?category=%s&%s",appHelpers.getSession("talnonorUrl", pContext),category,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> categoryList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0")){
            HashMap<String,String> oneCategory = new HashMap<String,String>();
            oneCategory.put("sub_cat_id","error");
            categoryList.add(oneCategory);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsCategoryList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsCategoryList.length();i++)
            {
                JSONObject jsOneCategory =jsCategoryList.getJSONObject(i);
                HashMap<String,String> oneCategory = new HashMap<String,String>();
                oneCategory.put("sub_cat_id",jsOneCategory.getString("sub_cat_id"));
                oneCategory.put("sub_cat_name",jsOneCategory.getString("sub_cat_name"));
                oneCategory.put("biz_count",jsOneCategory.getString("biz_count"));
                oneCategory.put("sub_cat_icon",jsOneCategory.getString("sub_cat_icon"));
                oneCategory.put("sub_cat_background",jsOneCategory.getString("sub_cat_background"));
                oneCategory.put("sub_cat_stamp",jsOneCategory.getString("sub_cat_stamp"));

                categoryList.add(oneCategory);
            }
        }
        return categoryList;
    }

    //get_biz_list
    public static ArrayList<HashMap<String,String>> get_biz_list(String subcategory,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_biz_list.php?subcategory=%s&%s",appHelpers.getSession("talnonorUrl", pContext),subcategory,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> bizList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,String> oneBiz = new HashMap<String,String>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneCategory =jsBizList.getJSONObject(i);
                HashMap<String,String> oneBiz = new HashMap<String,String>();
                oneBiz.put("biz_id",jsOneCategory.getString("biz_id"));
                oneBiz.put("biz_short_name",jsOneCategory.getString("biz_short_name"));
                oneBiz.put("biz_icon",jsOneCategory.getString("biz_icon"));
                oneBiz.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));
                oneBiz.put("biz_mod_mod_name",jsOneCategory.getString("biz_mod_mod_name"));
                oneBiz.put("ms_view_type",jsOneCategory.getString("ms_view_type"));
                oneBiz.put("cat_name",jsOneCategory.getString("cat_name"));
                oneBiz.put("email",jsOneCategory.getString("email"));
                oneBiz.put("sms",jsOneCategory.getString("sms"));
                oneBiz.put("call",jsOneCategory.getString("call"));
                oneBiz.put("lati",jsOneCategory.getString("lati"));
                oneBiz.put("long",jsOneCategory.getString("long"));
                oneBiz.put("description",jsOneCategory.getString("description"));
                oneBiz.put("rating",jsOneCategory.getString("rating"));
                // biz_modules is kept as text here, whereas get_biz stores the same name as a
                // JSONArray.
                oneBiz.put("biz_modules",jsOneCategory.getString("biz_modules"));
                oneBiz.put("biz_layout",jsOneCategory.getString("biz_layout"));
                bizList.add(oneBiz);
            }
        }
        return bizList;
    }

    //get_near_me
    public static ArrayList<HashMap<String,String>> get_near_me(String category,String distance,String unit ,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_near_me.php?category=%s&distance=%s&unit=%s&%s",appHelpers.getSession("talnonorUrl", pContext),category,distance,unit,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> bizList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,String> oneBiz = new HashMap<String,String>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("near_app");
            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneCategory =jsBizList.getJSONObject(i);
                HashMap<String,String> oneBiz = new HashMap<String,String>();
                oneBiz.put("biz_id",jsOneCategory.getString("biz_id"));
                oneBiz.put("biz_short_name",jsOneCategory.getString("biz_short_name"));
                oneBiz.put("biz_icon",jsOneCategory.getString("biz_icon"));
                oneBiz.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));
                // The reply's rows are not read for this key; it is still set, as an empty string,
                // so reading it by name gives "" instead of null. search does the same.
                oneBiz.put("biz_mod_mod_name","");
                oneBiz.put("ms_view_type",jsOneCategory.getString("ms_view_type"));
                oneBiz.put("cat_name",jsOneCategory.getString("cat_name"));
                oneBiz.put("cat_id",jsOneCategory.getString("cat_id"));
                oneBiz.put("email",jsOneCategory.getString("email"));
                oneBiz.put("sms",jsOneCategory.getString("sms"));
                oneBiz.put("call",jsOneCategory.getString("call"));
                oneBiz.put("lati",jsOneCategory.getString("lati"));
                oneBiz.put("long",jsOneCategory.getString("long"));
                oneBiz.put("description",jsOneCategory.getString("description"));
                oneBiz.put("rating",jsOneCategory.getString("rating"));
                oneBiz.put("biz_modules",jsOneCategory.getString("biz_modules"));
                oneBiz.put("biz_layout",jsOneCategory.getString("biz_layout"));
                oneBiz.put("biz_address",jsOneCategory.getString("biz_address"));
                bizList.add(oneBiz);
            }
        }
        return bizList;
    }

    /**
     * Reads the settings of one pack; values are stored as Object but every one is a string from
     * getString. A "0" reply yields one map with pack_id "error".
     */
    public static ArrayList<HashMap<String,Object>> get_pack(String packid,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_pack.php?packid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),packid,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,Object>> packList = new ArrayList<HashMap<String,Object>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,Object> onePack = new HashMap<String,Object>();
            onePack.put("pack_id","error");
            packList.add(onePack);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOnePack =jsBizList.getJSONObject(i);
                HashMap<String,Object> onePack = new HashMap<String,Object>();
                onePack.put("pack_id",jsOnePack.getString("pack_id"));
                onePack.put("pack_label",jsOnePack.getString("pack_label"));
                onePack.put("pack_label_color",jsOnePack.getString("pack_label_color"));
                onePack.put("pack_icon_text_color",jsOnePack.getString("pack_icon_text_color"));
                onePack.put("pack_menu_1",jsOnePack.getString("pack_menu_1"));
                onePack.put("pack_menu_2",jsOnePack.getString("pack_menu_2"));
                onePack.put("pack_menu_3",jsOnePack.getString("pack_menu_3"));
                onePack.put("pack_menu_4",jsOnePack.getString("pack_menu_4"));
                onePack.put("pack_menu_5",jsOnePack.getString("pack_menu_5"));
                onePack.put("pack_font",jsOnePack.getString("pack_font"));
                onePack.put("pack_mail_subject",jsOnePack.getString("pack_mail_subject"));
                onePack.put("pack_email",jsOnePack.getString("pack_email"));
                onePack.put("pack_share_subject",jsOnePack.getString("pack_share_subject"));
                onePack.put("pack_share_body",jsOnePack.getString("pack_share_body"));
                onePack.put("pack_about_text",jsOnePack.getString("pack_about_text"));
                packList.add(onePack);
            }
        }
        return packList;
    }

    //get_pack_apps
    public static ArrayList<HashMap<String,String>> get_pack_apps(String packID,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_pack_apps.php?packid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),packID,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> bizList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,String> oneBiz = new HashMap<String,String>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneCategory =jsBizList.getJSONObject(i);
                HashMap<String,String> oneBiz = new HashMap<String,String>();
                oneBiz.put("biz_id",jsOneCategory.getString("biz_id"));
                oneBiz.put("biz_short_name",jsOneCategory.getString("biz_short_name"));
                oneBiz.put("biz_icon",jsOneCategory.getString("biz_icon"));
                oneBiz.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));
                oneBiz.put("ms_view_type",jsOneCategory.getString("ms_view_type"));
                oneBiz.put("biz_layout",jsOneCategory.getString("biz_layout"));
                bizList.add(oneBiz);
            }
        }
        return bizList;
    }

    //search
    public static ArrayList<HashMap<String,String>> search(String search,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        String query = URLEncoder.encode(search,"utf-8");
        String apiURL=String.format("%s/api/search.php?search=%s&%s",appHelpers.getSession("talnonorUrl", pContext),query,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> bizList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,String> oneBiz = new HashMap<String,String>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");
            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneCategory =jsBizList.getJSONObject(i);
                HashMap<String,String> oneBiz = new HashMap<String,String>();
                oneBiz.put("biz_id",jsOneCategory.getString("biz_id"));
                oneBiz.put("biz_short_name",jsOneCategory.getString("biz_short_name"));
                oneBiz.put("biz_icon",jsOneCategory.getString("biz_icon"));
                oneBiz.put("biz_first_id",jsOneCategory.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneCategory.getString("biz_num_mod"));
                oneBiz.put("biz_mod_mod_name","");
                oneBiz.put("ms_view_type",jsOneCategory.getString("ms_view_type"));
                oneBiz.put("cat_name",jsOneCategory.getString("cat_name"));
                oneBiz.put("email",jsOneCategory.getString("email"));
                oneBiz.put("sms",jsOneCategory.getString("sms"));
                oneBiz.put("call",jsOneCategory.getString("call"));
                oneBiz.put("lati",jsOneCategory.getString("lati"));
                oneBiz.put("long",jsOneCategory.getString("long"));
                oneBiz.put("description",jsOneCategory.getString("description"));
                oneBiz.put("rating",jsOneCategory.getString("rating"));
                oneBiz.put("biz_modules",jsOneCategory.getString("biz_modules"));
                oneBiz.put("biz_layout",jsOneCategory.getString("biz_layout"));
                bizList.add(oneBiz);
            }
        }
        return bizList;
    }

    //get_cust_meetings
    public static ArrayList<HashMap<String,Object>> get_cust_meetings(String bizid, String custId, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_cust_meetings.php?bizid=%s&cust_id=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,custId,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,Object>> customersList = new ArrayList<HashMap<String,Object>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,Object> oneBiz = new HashMap<String,Object>();
            oneBiz.put("biz_id","error");
            customersList.add(oneBiz);
        }
        else
        {
            // An empty body skips parsing and returns an empty list; constructing a JSONObject
            // from an empty string would throw.
            if (!jsonresponse.equals(""))
            {
                JSONObject jsMain = new JSONObject(jsonresponse);
                JSONArray jsBizList = jsMain.getJSONArray("featured");
                for(int i=0;i<jsBizList.length();i++)
                {
                    JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                    HashMap<String,Object> oneBiz = new HashMap<String,Object>();


                    try
                    {
                        oneBiz.put("event_data",jsOneBiz);
                    }
                    catch (Exception e)
                    {
                        oneBiz.put("event_data",null);
                    }

                    customersList.add(oneBiz);
                }
            }
        }
        return customersList;
    }

    //get_chat
    public static ArrayList<HashMap<String,Object>> get_chat(String bizid, String cust_id, String lastChatId, Context pContext,String pMessage) throws IOException, JSONException
    {
        ArrayList<HashMap<String,Object>> chatList = new ArrayList<HashMap<String,Object>>();
        try
        {
            // The same call serves both sides: direction "1" when shared state marks the current
            // user as admin, otherwise "0".
            String direction = "0";
            if (BizInfo.BizProperty.get_is_admin())
                direction = "1";

            JSONObject parent = new JSONObject();
            String postString = "";

            parent.put("bizid",bizid);
            parent.put("custid",cust_id);
            parent.put("lastid", lastChatId);
            // A null message is replaced by an empty string before UTF-8 form encoding, since
            // URLEncoder.encode throws on null.
            parent.put("message", URLEncoder.encode(pMessage==null?"":pMessage,"utf-8")) ;
            parent.put("direction",direction);

            try
            {
                String apiURL = String.format("%s/api/get_chat.php",appHelpers.getSession("talnonorUrl", pContext));
                postString = userData.getPostStringJson(parent);
                String jsonresponse = sendPost(apiURL, postString);
                // A "0" reply returns at once with only the error marker.
                if(jsonresponse.equalsIgnoreCase("0"))
                {
                    HashMap<String,Object> oneChat = new HashMap<String,Object>();
                    oneChat.put("biz_id","error");
                    chatList.add(oneChat);
                    return chatList;
                }
                else
                {
                    // An empty reply returns the empty list without parsing.
                    if (!jsonresponse.equals(""))
                    {
                        JSONObject jsMain = new JSONObject(jsonresponse);
                        JSONArray jsChatList = jsMain.getJSONArray("rows");
                        for(int i=0;i<jsChatList.length();i++)
                        {
                            JSONObject jsOneChat = jsChatList.getJSONObject(i);
                            HashMap<String,Object> oneChat = new HashMap<String,Object>();
                            try
                            {
                                // A missing or non-array chat_data leaves that row with a null
                                // value instead of dropping it, so the list length matches the
                                // number of rows.
                                oneChat.put("chat_data",jsOneChat.getJSONArray("chat_data"));
                            }
                            catch (JSONException e)
                            {
                                oneChat.put("chat_data",null);
                            }
                            chatList.add(oneChat);
                        }
                    }
                    return chatList;
                }
            }
            catch(Exception e)
            {
                if (e.getMessage()!=null)
                    Log.e("error", e.getMessage());
            }
        }
        catch(Exception e)
        {
            if (e.getMessage()!=null)
                Log.e("error", e.getMessage());
        }
        // Reached only after a caught exception; the marker is appended after any rows added
        // before the failure, so callers must not assume it is the only element.
        HashMap<String,Object> oneChat = new HashMap<String,Object>();
        oneChat.put("biz_id","error");
        chatList.add(oneChat);
        return chatList;
    }

    //get_employees
    public static ArrayList<HashMap<String,String>> get_employees(String bizid, String meet_type, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_employees.php?bizid=%s&meet_type=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext),bizid,meet_type,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());


        ArrayList<HashMap<String,String>> workersList = new ArrayList<HashMap<String,String>>();
        // Both failure replies fall through with the list left empty.
        if(jsonresponse.equalsIgnoreCase("0") || jsonresponse.equalsIgnoreCase("Not Found"))
        {
        }
        else
        {
            if (!jsonresponse.equals(""))
            {
                JSONObject jsMain = new JSONObject(jsonresponse);
                JSONArray jsBizList = jsMain.getJSONArray("rows");
                for(int i=0;i<jsBizList.length();i++)
                {
                    JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                    HashMap<String,String> oneBiz = new HashMap<String,String>();
                    oneBiz.put("_id",jsOneBiz.getString("emp_id"));
                    oneBiz.put("_value",jsOneBiz.getString("emp_name"));
                    oneBiz.put("_pic",jsOneBiz.getString("emp_pic"));
                    workersList.add(oneBiz);
                }
            }
        }
        return workersList;
    }

    //check_user
    public static String check_user(String email,String pass,String type, Context pContext, String token) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,pContext);
        String apiURL=String.format("%s/api/check_user.php?email=%s&pass=%s&type=%s&token=%s&%s",appHelpers.getSession("talnonorUrl", pContext),
                encodeQueryValue(email),encodeQueryValue(pass),encodeQueryValue(type),encodeQueryValue(token),QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //get_meet_types
    public static ArrayList<HashMap<String,String>> get_meet_types(String bizid, String workerID,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_meet_types.php?bizid=%s&emp_id=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,workerID,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,String>> meetingList = new ArrayList<HashMap<String,String>>();
        if(jsonresponse.equalsIgnoreCase("0") || jsonresponse.equalsIgnoreCase("Not Found"))
        {
        }
        else
        {
            if (!jsonresponse.equals(""))
            {
                JSONObject jsMain = new JSONObject(jsonresponse);
                JSONArray jsBizList = jsMain.getJSONArray("rows");
                for(int i=0;i<jsBizList.length();i++)
                {
                    JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                    HashMap<String,String> oneBiz = new HashMap<String,String>();
                    oneBiz.put("_id",jsOneBiz.getString("type_id"));
                    oneBiz.put("_value",jsOneBiz.getString("type_name"));
                    meetingList.add(oneBiz);
                }
            }
        }
        return meetingList;
    }

    //get_biz
    public static ArrayList<HashMap<String,Object>> get_biz(String bizid, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_biz_free_style.php?bizid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,Object>> bizList = new ArrayList<HashMap<String,Object>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,Object> oneBiz = new HashMap<String,Object>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");

            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                HashMap<String,Object> oneBiz = new HashMap<String,Object>();
                oneBiz.put("biz_info",jsOneBiz.getString("biz_info"));
                oneBiz.put("biz_logo",jsOneBiz.getString("biz_logo"));
                oneBiz.put("biz_office_tele",jsOneBiz.getString("biz_office_tele"));
                oneBiz.put("biz_mobile_tele",jsOneBiz.getString("biz_mobile_tele"));
                oneBiz.put("biz_email",jsOneBiz.getString("biz_email"));
                oneBiz.put("biz_addr_street",jsOneBiz.getString("biz_addr_street"));
                oneBiz.put("biz_addr_no",jsOneBiz.getString("biz_addr_no"));
                oneBiz.put("biz_addr_town_id",jsOneBiz.getString("biz_addr_town_id"));
                oneBiz.put("biz_addr_state_id",jsOneBiz.getString("biz_addr_state_id"));
                oneBiz.put("biz_addr_country_id",jsOneBiz.getString("biz_addr_country_id"));
                oneBiz.put("biz_id",jsOneBiz.getString("biz_id"));
                oneBiz.put("biz_icon",jsOneBiz.getString("biz_icon"));
                oneBiz.put("biz_short_name",jsOneBiz.getString("biz_short_name"));
                // get keeps the JSON type of biz_info_img, object, array or string, instead of
                // converting it to text.
                oneBiz.put("biz_info_img",jsOneBiz.get("biz_info_img"));
                oneBiz.put("biz_first_id",jsOneBiz.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneBiz.getString("biz_num_mod"));
                // These array fields, like tabbar, pzArray and biz_navigation below, are stored as
                // JSONArray objects for the caller to walk; a non-array value throws
                // JSONException.
                oneBiz.put("biz_modules",jsOneBiz.getJSONArray("biz_modules"));
                oneBiz.put("biz_fields",jsOneBiz.getJSONArray("biz_fields"));
                oneBiz.put("biz_modules_struct",jsOneBiz.getJSONArray("biz_modules_struct"));
                oneBiz.put("biz_menu_header",jsOneBiz.getString("biz_menu_header"));
                oneBiz.put("biz_theme_id",jsOneBiz.getString("biz_theme_id") );
                oneBiz.put("biz_theme_name",jsOneBiz.getString("biz_theme_name") );
                oneBiz.put("biz_theme_transparent",jsOneBiz.getString("biz_theme_transparent") );
                oneBiz.put("biz_theme_font",jsOneBiz.getString("biz_theme_font") );
                oneBiz.put("biz_theme_font_color",jsOneBiz.getString("biz_theme_font_color") );
                oneBiz.put("biz_theme_head_color",jsOneBiz.getString("biz_theme_head_color") );
                oneBiz.put("biz_theme_feel",jsOneBiz.getString("biz_theme_feel") );
                oneBiz.put("biz_theme_bckg_type",jsOneBiz.getString("biz_theme_bckg_type") );
                oneBiz.put("biz_theme_tabbar_type",jsOneBiz.getString("biz_theme_tabbar_type") );
                oneBiz.put("biz_theme_shade_type",jsOneBiz.getString("biz_theme_shade_type") );
                oneBiz.put("biz_theme_navbar_type",jsOneBiz.getString("biz_theme_navbar_type") );
                oneBiz.put("biz_theme_sidebar_type",jsOneBiz.getString("biz_theme_sidebar_type") );
                oneBiz.put("biz_theme_magic_type",jsOneBiz.getString("biz_theme_magic_type") );
                oneBiz.put("biz_theme_shadow_alpha",jsOneBiz.getString("biz_theme_shadow_alpha") );
                oneBiz.put("biz_mainmenu_view_type",jsOneBiz.getString("biz_mainmenu_view_type") );
                oneBiz.put("biz_lang_code",jsOneBiz.getString("biz_lang_code") );
                oneBiz.put("biz_zooz_app_key",jsOneBiz.getString("biz_zooz_app_key") );
                oneBiz.put("biz_zooz_unique_id",jsOneBiz.getString("biz_zooz_unique_id") );
                oneBiz.put("owner_zooz_merchant_id",jsOneBiz.getString("owner_zooz_merchant_id") );
                oneBiz.put("accept_cash",jsOneBiz.getString("accept_cash") );
                oneBiz.put("ess_currency",jsOneBiz.getString("ess_currency") );
                oneBiz.put("ess_currency_symbol",jsOneBiz.getString("ess_currency_symbol") );
                oneBiz.put("ess_tax",jsOneBiz.getString("ess_tax") );
                oneBiz.put("biz_theme_icon_type",jsOneBiz.getString("biz_theme_icon_type") );
                oneBiz.put("biz_theme_color1",jsOneBiz.getString("biz_theme_color1") );
                oneBiz.put("biz_theme_color2",jsOneBiz.getString("biz_theme_color2") );
                oneBiz.put("biz_theme_color3",jsOneBiz.getString("biz_theme_color3") );
                oneBiz.put("biz_theme_color4",jsOneBiz.getString("biz_theme_color4") );
                oneBiz.put("biz_theme_color5",jsOneBiz.getString("biz_theme_color5") );
                oneBiz.put("biz_theme_color6",jsOneBiz.getString("biz_theme_color6") );
                oneBiz.put("biz_theme_color7",jsOneBiz.getString("biz_theme_color7") );
                oneBiz.put("biz_cal_def_employee",jsOneBiz.getString("biz_cal_def_employee") );
                oneBiz.put("biz_cal_def_meeting",jsOneBiz.getString("biz_cal_def_meeting") );
                oneBiz.put("biz_category_id",jsOneBiz.getString("biz_category_id") );
                oneBiz.put("tabbar",jsOneBiz.getJSONArray("tabbar") );
                oneBiz.put("pzArray",jsOneBiz.getJSONArray("pzArray") );
                oneBiz.put("biz_layout",jsOneBiz.getString("biz_layout") );
                // engagement_data is the only optional field; when absent an empty JSONArray is
                // stored, so readers always find an array.
                if (jsOneBiz.has("engagement_data"))
                    oneBiz.put("engagement_data",jsOneBiz.getJSONArray("engagement_data"));
                else
                    oneBiz.put("engagement_data",new JSONArray());
                oneBiz.put("biz_navigation",jsOneBiz.getJSONArray("biz_navigation") );

                bizList.add(oneBiz);
            }
        }
        return bizList;
    }

    //get_biz_full_free_style
    public static ArrayList<HashMap<String,Object>> get_biz_full(String bizid, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_biz_full_free_style.php?bizid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        InputStream is = urlcon.getInputStream();
        String jsonresponse = appHelpers.convertStreamToString(is);
        ArrayList<HashMap<String,Object>> bizList = new ArrayList<HashMap<String,Object>>();
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,Object> oneBiz = new HashMap<String,Object>();
            oneBiz.put("biz_id","error");
            bizList.add(oneBiz);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsBizList = jsMain.getJSONArray("rows");

            for(int i=0;i<jsBizList.length();i++)
            {
                JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                HashMap<String,Object> oneBiz = new HashMap<String,Object>();
                oneBiz.put("biz_info",jsOneBiz.getString("biz_info"));
                oneBiz.put("biz_logo",jsOneBiz.getString("biz_logo"));
                oneBiz.put("biz_office_tele",jsOneBiz.getString("biz_office_tele"));
                oneBiz.put("biz_mobile_tele",jsOneBiz.getString("biz_mobile_tele"));
                oneBiz.put("biz_email",jsOneBiz.getString("biz_email"));
                oneBiz.put("biz_addr_street",jsOneBiz.getString("biz_addr_street"));
                oneBiz.put("biz_addr_no",jsOneBiz.getString("biz_addr_no"));
                oneBiz.put("biz_addr_town_id",jsOneBiz.getString("biz_addr_town_id"));
                oneBiz.put("biz_addr_state_id",jsOneBiz.getString("biz_addr_state_id"));
                oneBiz.put("biz_addr_country_id",jsOneBiz.getString("biz_addr_country_id"));
                oneBiz.put("biz_id",jsOneBiz.getString("biz_id"));
                oneBiz.put("biz_icon",jsOneBiz.getString("biz_icon"));
                oneBiz.put("biz_short_name",jsOneBiz.getString("biz_short_name"));
                oneBiz.put("biz_info_img",jsOneBiz.get("biz_info_img"));
                oneBiz.put("biz_first_id",jsOneBiz.getString("biz_first_id"));
                oneBiz.put("biz_num_mod",jsOneBiz.getString("biz_num_mod"));
                oneBiz.put("biz_modules",jsOneBiz.getJSONArray("biz_modules"));
                oneBiz.put("biz_fields",jsOneBiz.getJSONArray("biz_fields"));
                oneBiz.put("biz_modules_struct",jsOneBiz.getJSONArray("biz_modules_struct"));
                oneBiz.put("biz_menu_header",jsOneBiz.getString("biz_menu_header"));
                oneBiz.put("biz_level_2",jsOneBiz.getJSONArray("biz_level_2"));
                oneBiz.put("biz_theme_id",jsOneBiz.getString("biz_theme_id") );
                oneBiz.put("biz_theme_name",jsOneBiz.getString("biz_theme_name") );
                oneBiz.put("biz_theme_transparent",jsOneBiz.getString("biz_theme_transparent") );
                oneBiz.put("biz_theme_font",jsOneBiz.getString("biz_theme_font") );
                oneBiz.put("biz_theme_font_color",jsOneBiz.getString("biz_theme_font_color") );
                oneBiz.put("biz_theme_head_color",jsOneBiz.getString("biz_theme_head_color") );
                oneBiz.put("biz_theme_feel",jsOneBiz.getString("biz_theme_feel") );
                oneBiz.put("biz_theme_bckg_type",jsOneBiz.getString("biz_theme_bckg_type") );
                oneBiz.put("biz_theme_tabbar_type",jsOneBiz.getString("biz_theme_tabbar_type") );
                oneBiz.put("biz_theme_shade_type",jsOneBiz.getString("biz_theme_shade_type") );
                oneBiz.put("biz_theme_navbar_type",jsOneBiz.getString("biz_theme_navbar_type") );
                oneBiz.put("biz_theme_sidebar_type",jsOneBiz.getString("biz_theme_sidebar_type") );
                oneBiz.put("biz_theme_magic_type",jsOneBiz.getString("biz_theme_magic_type") );
                oneBiz.put("biz_theme_shadow_alpha",jsOneBiz.getString("biz_theme_shadow_alpha") );
                oneBiz.put("biz_mainmenu_view_type",jsOneBiz.getString("biz_mainmenu_view_type") );
                oneBiz.put("biz_lang_code",jsOneBiz.getString("biz_lang_code") );
                oneBiz.put("biz_zooz_app_key",jsOneBiz.getString("biz_zooz_app_key") );
                oneBiz.put("biz_zooz_unique_id",jsOneBiz.getString("biz_zooz_unique_id") );
                oneBiz.put("owner_zooz_merchant_id",jsOneBiz.getString("owner_zooz_merchant_id") );
                oneBiz.put("accept_cash",jsOneBiz.getString("accept_cash") );
                oneBiz.put("ess_currency",jsOneBiz.getString("ess_currency") );
                oneBiz.put("ess_currency_symbol",jsOneBiz.getString("ess_currency_symbol") );
                oneBiz.put("ess_tax",jsOneBiz.getString("ess_tax") );
                oneBiz.put("biz_theme_icon_type",jsOneBiz.getString("biz_theme_icon_type") );
                oneBiz.put("biz_theme_color1",jsOneBiz.getString("biz_theme_color1") );
                oneBiz.put("biz_theme_color2",jsOneBiz.getString("biz_theme_color2") );
                oneBiz.put("biz_theme_color3",jsOneBiz.getString("biz_theme_color3") );
                oneBiz.put("biz_theme_color4",jsOneBiz.getString("biz_theme_color4") );
                oneBiz.put("biz_theme_color5",jsOneBiz.getString("biz_theme_color5") );
                oneBiz.put("biz_theme_color6",jsOneBiz.getString("biz_theme_color6") );
                oneBiz.put("biz_theme_color7",jsOneBiz.getString("biz_theme_color7") );
                oneBiz.put("biz_cal_def_employee",jsOneBiz.getString("biz_cal_def_employee") );
                oneBiz.put("biz_cal_def_meeting",jsOneBiz.getString("biz_cal_def_meeting") );
                oneBiz.put("biz_category_id",jsOneBiz.getString("biz_category_id") );
                oneBiz.put("tabbar",jsOneBiz.getJSONArray("tabbar") );
                oneBiz.put("pzArray",jsOneBiz.getJSONArray("pzArray") );
                oneBiz.put("biz_layout",jsOneBiz.getString("biz_layout") );
                if (jsOneBiz.has("engagement_data"))
                    oneBiz.put("engagement_data",jsOneBiz.getJSONArray("engagement_data"));
                else
                    oneBiz.put("engagement_data",new JSONArray());
                oneBiz.put("biz_navigation",jsOneBiz.getJSONArray("biz_navigation") );

                bizList.add(oneBiz);
            }
        }
        return bizList;
    }



    //get_need_update
    public static String get_need_update(String bizid, String deviceID, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        //get_active_on_open
        BizInfo.BizProperty.set_is_active(get_active(Integer.parseInt(bizid),0,pContext).equals("1"));
        String jsonresponse = null;
        // An empty theme name or the must_update flag gives "1" locally; the flag is reset here,
        // so the next call asks the server unless the theme name is still empty.
        if((BizInfo.BizProperty.themeObject.getBiz_theme_name().equals("")) || (BizInfo.BizProperty.get_must_update()))
        {
            jsonresponse = "1";
            BizInfo.BizProperty.set_must_update(false);
        }
        else
        {
            // In this branch the user_id metadata must be numeric, and the device id is sent as
            // user.
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
            String apiURL=String.format("%s/api/get_need_update.php?bizid=%s&user=%s&appid=%s&%s",
                    appHelpers.getSession("talnonorUrl", pContext),bizid,deviceID,metaDataUserId,QS);
            URL url = new URL(apiURL);
            URLConnection urlcon = url.openConnection();
            jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        }
        return jsonresponse;
    }

    //get_active
    public static String get_active(int bizid,Context pContext) throws IOException, JSONException
    {
        return get_active(bizid,bizid,pContext);
    }

    /**
     * Returns the server's active status for a business and app as raw text. The session value
     * isAppetize is sent under the parameter name is_apptize.
     */
    public static String get_active(int bizid, int appid, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        // Offline returns "1" without any request, so callers treat an offline device as active.
        if (!appHelpers.isOnline(pContext))
        {
            return "1";
        }
        String apiURL=String.format("%s/api/get_active.php?bizid=%s&appid=%s&is_apptize=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,appid,appHelpers.getSession("isAppetize",pContext),QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();

        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //claim_coupon
    public static String claim_coupon(String bizid, String couponID,HashMap<String,String> spiFields, String amount, String currency, String redeem_code,Context pContext) throws IOException
    {
        try
        {
            dbUtils db = new dbUtils(pContext);
            // A null redeem code is replaced by "-1" before the lookup.
            if (redeem_code==null)
                redeem_code = "-1";
            // Single quotes are doubled so the code sits inside the SQL literal: AB'C is looked up
            // as 'AB''C'. The count comes back as text.
            String exist = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = '%s'",redeem_code.replace("'", "''")));
            String action = "0";
            // Only a count of exactly "0" gives action "1"; any stored match, such as "1" or "2",
            // leaves action "0".
            if (exist.equals("0"))
                action = "1";
            JSONObject parent = new JSONObject();
            String postString = "";
            parent.put("couponID",couponID);
            parent.put("bizid",bizid);
            parent.put("amount",amount);
            parent.put("currency",currency);
            parent.put("action", action);

            for (String pKey: spiFields.keySet())
            {
                String pValue = spiFields.get(pKey);
                if (pValue==null)
                    pValue = "";
                parent.put(pKey, URLEncoder.encode(pValue,"utf-8"));
            }
            try
            {
                String apiURL = String.format("%s/api/claim_coupon.php",appHelpers.getSession("talnonorUrl", pContext));
                // Uses the four-argument getPostStringJson overload with three empty strings.
                postString = userData.getPostStringJson(parent,"","","");
                postString = sendPost(apiURL, postString);
            }
            catch(Exception e)
            {
                postString = e.toString();
            }
            return postString;
        }
        catch(Exception e)
        {
            return e.toString();
        }
    }

    //set_favorites
    public static String set_favorites(String bizid, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
        String apiURL=String.format("%s/api/set_favorites.php?bizid=%s&in_favorites=0&appid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,bizid
                ,metaDataUserId
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    /**
     * Reports that a push message reached the device; nothing is returned.
     */
    public static void set_push_delivered(String bizid, String push_id, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL = String.format("%s/api/get_push.php?action=delivered&bizid=%s&push_id=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,push_id,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        // The body is read only so the request is sent and drained; its content is discarded.
        appHelpers.convertStreamToString(urlcon.getInputStream());
        return;
    }

    //unset_favorites
    public static String unset_favorites(String bizid, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(bizid,pContext);
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
        String apiURL=String.format("%s/api/unset_favorites.php?bizid=%s&in_favorites=1&appid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,bizid
                ,metaDataUserId
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //set_is_updated
    public static String set_is_updated(String bizid, String deviceID, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(null,null);
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
        String apiURL=String.format("%s/api/set_is_updated.php?bizid=%s&user=%s&appid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),bizid,deviceID,metaDataUserId,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //gsm_reg
    public static String gsm_reg(String token,String deviceID,Context pContext) throws IOException
    {
        String QS = userData.getQueryString(null,null);
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
        // The pack metadata is cast straight to Integer, so any other type throws
        // ClassCastException, unlike user_id, which goes through toString.
        int pack = (Integer) appHelpers.metaData("pack", 0, pContext);
        // Any nonzero pack, e.g. 3, replaces the appid with -1; pack 0 keeps the numeric user_id.
        if (pack != 0)
            metaDataUserId = -1;
        String apiURL=String.format("%s/api/gsm_reg.php?token=%s&user=%s&appid=%s&%s",appHelpers.getSession("talnonorUrl", pContext),
                token,deviceID,metaDataUserId,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Unregisters a push token; unlike gsm_reg it applies no pack rule and adds no extra query
     * string.
     */
    public static String gsm_unreg(String token,String deviceID,Context pContext) throws IOException
    {
        int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
        String apiURL=String.format("%s/api/gsm_unreg.php?token=%s&user=%s&appid=%s",appHelpers.getSession("talnonorUrl", pContext),token,deviceID,metaDataUserId);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Variant with a product id; category, subcategory and search are empty, and results go into
     * the shared levels list.
     */
    public static ArrayList<PTBizLevelData> get_levels(String biz_id,String mod_id,String level_no,String parent, String prodId, Context pContext) throws IOException, JSONException
    {
        return get_levels(biz_id, mod_id, level_no, parent, "", "", "", false, prodId, pContext);
    }

    /**
     * Variant with no filters or product id; customObject chooses between a caller-owned list and
     * the shared levels list.
     */
    public static ArrayList<PTBizLevelData> get_levels(String biz_id,String mod_id,String level_no,String parent,boolean customObject, Context pContext) throws IOException, JSONException
    {
        return get_levels(biz_id, mod_id, level_no, parent, "", "", "", customObject, "", pContext);
    }

    /**
     * Variant filtering by category and subcategory, with results in the shared levels list.
     */
    public static ArrayList<PTBizLevelData> get_levels(String biz_id,String mod_id,String level_no,String parent,String category, String subcategory, Context pContext) throws IOException, JSONException
    {
        return get_levels(biz_id, mod_id, level_no, parent, category, subcategory, "", false, "", pContext);
    }

    /**
     * Variant that adds a search string, URL-encoded by the main method; a null searchString
     * throws NullPointerException there.
     */
    public static ArrayList<PTBizLevelData> get_levels(String biz_id,String mod_id,String level_no,String parent,String category, String subcategory, String searchString, Context pContext) throws IOException, JSONException
    {
        return get_levels(biz_id, mod_id, level_no, parent, category, subcategory, searchString, false, "", pContext);
    }

    /**
     * Fetches one level of items for a module and parent and parses each row into a
     * PTBizLevelData. With customObject true the rows go into a new list that is returned;
     * otherwise they go into BizInfo.BizProperty.levelsData, the shared variation matrices are
     * refreshed from "variants", and the shared list itself is returned.
     */
    private static ArrayList<PTBizLevelData> get_levels(String biz_id, String mod_id, String level_no, String parent, String category, String subcategory, String searchString, boolean customObject, String prodId,Context pContext) throws IOException, JSONException
    {
        // The search term is the only value encoded here; the ids go into the query as given, and
        // in_favorites is always 0.
        String query = URLEncoder.encode(searchString,"utf-8");
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL = String.format("%s/api/get_levels_free_style.php?bizid=%s&mod_id=%s&level_no=%s&parent=%s&subcategory=%s&category=%s&in_favorites=%s&qs=%s&prodId=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,mod_id
                ,level_no
                ,parent
                ,subcategory
                ,category
                ,0
                ,query
                ,prodId
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<PTBizLevelData> levelsData = new ArrayList<PTBizLevelData>();
        // In shared mode the list is created on first use, and clear_biz_levels runs before the
        // reply is parsed, even when the reply turns out to be "0".
        if (!customObject)
        {
            if (BizInfo.BizProperty.levelsData==null)
                BizInfo.BizProperty.levelsData=new ArrayList<PTBizLevelData>();
            BizInfo.BizProperty.clear_biz_levels(mod_id,level_no,parent) ;
        }
        // The error row goes into the local list, and the switch to the shared list happens only
        // in the else branch, so a shared-mode caller also gets this one-element local list.
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            PTBizLevelData levelData = new PTBizLevelData();
            levelData.setLd_type("error");
            levelsData.add(levelData);
        }
        else
        {
            JSONObject jsMain = new JSONObject(jsonresponse);
            JSONArray jsElementsList = jsMain.getJSONArray("rows");

            for(int i=0;i<jsElementsList.length();i++)
            {
                JSONObject jsOneElement = jsElementsList.getJSONObject(i);
                PTBizLevelData levelData = new PTBizLevelData();
                // Numeric fields arrive as strings and go through parseInt; any non-numeric value
                // throws NumberFormatException and ends the call with the rows added so far left
                // in the shared list.
                levelData.setLd_row_id(Integer.parseInt(jsOneElement.getString("md_row_id")));
                levelData.setLd_biz_id(Integer.parseInt(jsOneElement.getString("md_biz_id")));
                levelData.setLd_mod_id(Integer.parseInt(jsOneElement.getString("md_mod_id")));
                // The level number comes from the request argument, not from the row;
                // get_shop_display reads md_level_no from each row instead.
                levelData.setLd_level_no(Integer.parseInt(level_no));
                levelData.setLd_parent(Integer.parseInt(jsOneElement.getString("md_parent")));
                levelData.setLd_index(Integer.parseInt(jsOneElement.getString("md_index")));
                levelData.setLd_icon(jsOneElement.getString("md_icon"));
                levelData.setLd_header(jsOneElement.getString("md_head"));
                levelData.setLd_desc(jsOneElement.getString("md_desc"));
                levelData.setLd_location(jsOneElement.getString("md_loc"));
                levelData.setLd_date(jsOneElement.getString("md_date"));
                // Removes one level of backslash escaping before quotes: the regex matches a
                // backslash followed by a quote, so It\'s becomes It's and \"hi\" becomes "hi".
                levelData.setLd_big_info(jsOneElement.getString("md_info").replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
                levelData.setLd_score(jsOneElement.getString("md_score"));
                levelData.setLd_price(jsOneElement.getString("md_price"));
                levelData.setLd_childCount(Integer.parseInt(jsOneElement.getString("cnt")));
                levelData.setLd_nextViewType(jsOneElement.getString("md_next_view"));
                levelData.setLd_type(jsOneElement.getString("md_type"));
                // biz_level_img must be a JSON object; any other value fails this cast with
                // ClassCastException.
                levelData.setLd_sub_images((JSONObject)jsOneElement.get("biz_level_img"));
                levelData.setBool1(Integer.parseInt(jsOneElement.getString("md_bool1")));
                levelData.setBool2(Integer.parseInt(jsOneElement.getString("md_bool2")));
                levelData.setMd_first_img((jsOneElement.getString("md_icon")));
                levelData.setMd_link((jsOneElement.getString("md_link")));
                levelData.setMd_albums(Integer.parseInt(jsOneElement.getString("md_albums")));
                levelData.setMd_photos(Integer.parseInt(jsOneElement.getString("md_photos")));
                levelData.setLd_old_price(jsOneElement.getString("md_original_price"));
                levelData.setLd_currency(jsOneElement.getString("currency"));
                levelData.setAtributesCount(Integer.parseInt(jsOneElement.getString("variations_count")));
                // A JSON null read with getString comes back as the text "null"; then the setter
                // is skipped and the item type keeps its default.
                if (!jsOneElement.getString("item_type").equals("null"))
                    levelData.setLd_item_type(Integer.parseInt(jsOneElement.getString("item_type")));
                levelData.setLd_sku(jsOneElement.getString("item_sku"));
                if (jsOneElement.has("attributeValues"))
                {
                    // Attribute values are inserted in reply order, each marked active.
                    for(int j=0;j<jsOneElement.getJSONArray("attributeValues").length();j++)
                    {
                        JSONObject dict = (JSONObject) jsOneElement.getJSONArray("attributeValues").get(j);
                        ValueObject singleValue = new ValueObject();
                        singleValue.setValId(Integer.parseInt(dict.getString("id")));
                        singleValue.setValName(dict.getString("name"));
                        singleValue.setValData(dict.getString("data"));
                        singleValue.setValPos(Integer.parseInt(dict.getString("pos")));
                        singleValue.setValActive(true);
                        levelData.getAttributesValuesArray().add(j,singleValue);
                    }

                }



                // add(i, ...) inserts at index i, so new rows fill positions 0 to n-1 ahead of
                // anything clear_biz_levels left. With 2 leftover rows and 3 new ones, the new
                // rows sit at 0, 1 and 2 and the leftovers move to 3 and 4.
                if (customObject)
                    levelsData.add(i,levelData);
                else
                    BizInfo.BizProperty.levelsData.add(i,levelData);
            }


            // Variants are applied only in shared mode. Both matrices are cleared and then receive
            // the same VariationObject instances, so a change made through one matrix is seen
            // through the other.
            if ((jsMain.has("variants")) && (!customObject))
            {
                JSONArray jVariantsResponseModules = jsMain.getJSONArray("variants");

                BizInfo.BizProperty.bizGeneralInfoData.getCurrentMainMatrix().getVariationsArray().clear();
                BizInfo.BizProperty.bizGeneralInfoData.getCurrentTempMatrix().getVariationsArray().clear();


                for (int i=0; i<jVariantsResponseModules.length();i++)
                {
                    JSONObject varient = jVariantsResponseModules.getJSONObject(i);
                    VariationObject newVarient = new VariationObject();
                    newVarient.setVariationId(varient.getString("id"));
                    newVarient.setVariationSku(varient.getString("sku"));
                    newVarient.setVariationSurcharge(varient.getString("surcharge"));
                    String attTempString = varient.getString("attributes");
                    String valuesTempString = varient.getString("values_ids");
                    // Attribute names and value ids are comma lists paired by position:
                    // "color,size" with "12,40" gives [{color=12}, {size=40}]. The loop is driven
                    // by the number of values, so fewer names than values throws
                    // ArrayIndexOutOfBoundsException.
                    String[] attributesTemp = attTempString.split(",");
                    String[] valuesTemp = valuesTempString.split(",");
                    for (int index=0;index<valuesTemp.length ;index++ )
                    {
                        HashMap<String, Object> smallDict = new HashMap<String, Object>();
                        smallDict.put(attributesTemp[index],valuesTemp[index]);
                        newVarient.getAttributesArray().add(index,smallDict);
                    }
                    BizInfo.BizProperty.bizGeneralInfoData.getCurrentMainMatrix().getVariationsArray().add(i,newVarient);
                    BizInfo.BizProperty.bizGeneralInfoData.getCurrentTempMatrix().getVariationsArray().add(i,newVarient);
                }
            }
            // In shared mode the return value is the shared list itself, with every row left in
            // it.
            if (!customObject)
                levelsData = BizInfo.BizProperty.levelsData;
        }
        return levelsData;
    }

    //get_shop_display
    public static HashMap<String,Object> get_shop_display(String biz_id, Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL = String.format("%s/api/get_shop_display.php?bizid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<PTBizLevelData> featuredData = new ArrayList<PTBizLevelData>();
        ArrayList<PTBizLevelData> discountedData = new ArrayList<PTBizLevelData>();
        // There is no "0" check; any reply that is not a JSON object makes this constructor throw
        // JSONException, and both arrays are required.
        JSONObject jsMain = new JSONObject(jsonresponse);
        JSONArray jsFeaturedList = jsMain.getJSONArray("featured");
        JSONArray jsDiscountedList = jsMain.getJSONArray("discounted");

        for(int i=0;i<jsFeaturedList.length();i++)
        {
            JSONObject jsOneElement = jsFeaturedList.getJSONObject(i);
            PTBizLevelData levelData = new PTBizLevelData();
            levelData.setLd_row_id(Integer.parseInt(jsOneElement.getString("md_row_id")));
            levelData.setLd_biz_id(Integer.parseInt(jsOneElement.getString("md_biz_id")));
            levelData.setLd_mod_id(Integer.parseInt(jsOneElement.getString("md_mod_id")));
            // The level number is taken from each row here, not from an argument.
            levelData.setLd_level_no(Integer.parseInt(jsOneElement.getString("md_level_no")));
            levelData.setLd_parent(Integer.parseInt(jsOneElement.getString("md_parent")));
            levelData.setLd_index(Integer.parseInt(jsOneElement.getString("md_index")));
            levelData.setLd_icon(jsOneElement.getString("md_icon"));
            levelData.setLd_header(jsOneElement.getString("md_head"));
            levelData.setLd_desc(jsOneElement.getString("md_desc"));
            levelData.setLd_location(jsOneElement.getString("md_loc"));
            levelData.setLd_date(jsOneElement.getString("md_date"));
            levelData.setLd_big_info(jsOneElement.getString("md_info").replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
            levelData.setLd_score(jsOneElement.getString("md_score"));
            levelData.setLd_price(jsOneElement.getString("md_price"));
            levelData.setLd_childCount(Integer.parseInt(jsOneElement.getString("cnt")));
            levelData.setLd_nextViewType(jsOneElement.getString("md_next_view"));
            levelData.setLd_type(jsOneElement.getString("md_type"));
            levelData.setLd_sub_images((JSONObject)jsOneElement.get("biz_level_img"));
            levelData.setBool1(Integer.parseInt(jsOneElement.getString("md_bool1")));
            levelData.setBool2(Integer.parseInt(jsOneElement.getString("md_bool2")));
            levelData.setMd_first_img((jsOneElement.getString("md_icon")));
            levelData.setMd_link((jsOneElement.getString("md_link")));
            levelData.setMd_albums(Integer.parseInt(jsOneElement.getString("md_albums")));
            levelData.setMd_photos(Integer.parseInt(jsOneElement.getString("md_photos")));
            levelData.setLd_old_price(jsOneElement.getString("md_original_price"));
            levelData.setLd_currency(jsOneElement.getString("currency"));
            levelData.setAtributesCount(Integer.parseInt(jsOneElement.getString("variations_count")));
            if (!jsOneElement.getString("item_type").equals("null"))
                levelData.setLd_item_type(Integer.parseInt(jsOneElement.getString("item_type")));
            levelData.setLd_sku(jsOneElement.getString("item_sku"));
            if (jsOneElement.has("attributeValues"))
            {
                for(int j=0;j<jsOneElement.getJSONArray("attributeValues").length();j++)
                {
                    JSONObject dict = (JSONObject) jsOneElement.getJSONArray("attributeValues").get(j);
                    ValueObject singleValue = new ValueObject();
                    singleValue.setValId(Integer.parseInt(dict.getString("id")));
                    singleValue.setValName(dict.getString("name"));
                    singleValue.setValData(dict.getString("data"));
                    singleValue.setValPos(Integer.parseInt(dict.getString("pos")));
                    singleValue.setValActive(true);
                    levelData.getAttributesValuesArray().add(j,singleValue);
                }
            }
            featuredData.add(i,levelData);
        }

        // The discounted rows are parsed field for field like the featured rows, with the same
        // exceptions on missing or non-numeric values.
        for(int i=0;i<jsDiscountedList.length();i++)
        {
            JSONObject jsOneElement = jsDiscountedList.getJSONObject(i);
            PTBizLevelData levelData = new PTBizLevelData();
            levelData.setLd_row_id(Integer.parseInt(jsOneElement.getString("md_row_id")));
            levelData.setLd_biz_id(Integer.parseInt(jsOneElement.getString("md_biz_id")));
            levelData.setLd_mod_id(Integer.parseInt(jsOneElement.getString("md_mod_id")));
            levelData.setLd_level_no(Integer.parseInt(jsOneElement.getString("md_level_no")));
            levelData.setLd_parent(Integer.parseInt(jsOneElement.getString("md_parent")));
            levelData.setLd_index(Integer.parseInt(jsOneElement.getString("md_index")));
            levelData.setLd_icon(jsOneElement.getString("md_icon"));
            levelData.setLd_header(jsOneElement.getString("md_head"));
            levelData.setLd_desc(jsOneElement.getString("md_desc"));
            levelData.setLd_location(jsOneElement.getString("md_loc"));
            levelData.setLd_date(jsOneElement.getString("md_date"));
            levelData.setLd_big_info(jsOneElement.getString("md_info").replaceAll("\\\\'", "'").replaceAll("\\\\\"","\""));
            levelData.setLd_score(jsOneElement.getString("md_score"));
            levelData.setLd_price(jsOneElement.getString("md_price"));
            levelData.setLd_childCount(Integer.parseInt(jsOneElement.getString("cnt")));
            levelData.setLd_nextViewType(jsOneElement.getString("md_next_view"));
            levelData.setLd_type(jsOneElement.getString("md_type"));
            levelData.setLd_sub_images((JSONObject)jsOneElement.get("biz_level_img"));
            levelData.setBool1(Integer.parseInt(jsOneElement.getString("md_bool1")));
            levelData.setBool2(Integer.parseInt(jsOneElement.getString("md_bool2")));
            levelData.setMd_first_img((jsOneElement.getString("md_icon")));
            levelData.setMd_link((jsOneElement.getString("md_link")));
            levelData.setMd_albums(Integer.parseInt(jsOneElement.getString("md_albums")));
            levelData.setMd_photos(Integer.parseInt(jsOneElement.getString("md_photos")));
            levelData.setLd_old_price(jsOneElement.getString("md_original_price"));
            levelData.setLd_currency(jsOneElement.getString("currency"));
            levelData.setAtributesCount(Integer.parseInt(jsOneElement.getString("variations_count")));
            if (!jsOneElement.getString("item_type").equals("null"))
                levelData.setLd_item_type(Integer.parseInt(jsOneElement.getString("item_type")));
            levelData.setLd_sku(jsOneElement.getString("item_sku"));
            if (jsOneElement.has("attributeValues"))
            {
                for(int j=0;j<jsOneElement.getJSONArray("attributeValues").length();j++)
                {
                    JSONObject dict = (JSONObject) jsOneElement.getJSONArray("attributeValues").get(j);
                    ValueObject singleValue = new ValueObject();
                    singleValue.setValId(Integer.parseInt(dict.getString("id")));
                    singleValue.setValName(dict.getString("name"));
                    singleValue.setValData(dict.getString("data"));
                    singleValue.setValPos(Integer.parseInt(dict.getString("pos")));
                    singleValue.setValActive(true);
                    levelData.getAttributesValuesArray().add(j,singleValue);
                }
            }
            discountedData.add(i,levelData);
        }
        // Both keys are always present, each holding an ArrayList of PTBizLevelData, possibly
        // empty.
        HashMap<String,Object> returnData = new HashMap<String,Object>();
        returnData.put("featured",featuredData);
        returnData.put("discounted",discountedData);
        return returnData;
    }

    //set_stats
    public static void set_stats(String bizid, Context pContext) throws IOException, JSONException
    {
        if (appHelpers.isOnline(pContext))
        {
            String QS = userData.getQueryString(bizid,pContext);
            String apiURL=String.format("%s/api/set_stats.php?bizid=%s&%s",
                    appHelpers.getSession("talnonorUrl", pContext)
                    ,bizid
                    ,QS);
            URL url = new URL(apiURL);
            URLConnection urlcon = url.openConnection();
            appHelpers.convertStreamToString(urlcon.getInputStream());
        }
    }

    //set_rate
    public static String set_rate(String bizid, float userScore, Context pContext) throws IOException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/set_rate.php?bizid=%s&rating=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,bizid
                ,userScore
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    /**
     * Adds or removes a like on a feed record; recid and addlike go into the query as given and
     * the reply is returned as text.
     */
    public static String set_tap_like(String recid,String addlike,Context pContext) throws IOException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/set_tap_like.php?recid=%s&addlike=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,recid
                , addlike
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //get_rate
    public static String get_rate(String bizid, Context pContext) throws IOException
    {
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_rate.php?bizid=%s&%s",
                appHelpers.getSession("talnonorUrl", pContext)
                ,bizid
                , QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return jsonresponse;
    }

    //get_meetings_list
    public static ArrayList<HashMap<String,Object>> get_meetings_list(String bizid, String workerID, String meetType, String timestamp, Context pContext) throws IOException, JSONException
    {
        Calendar cal = Calendar.getInstance();
        // getOffset at the current instant includes daylight saving; UTC+2 gives 7200000 ms, so
        // 7200 seconds are sent, and a zone five hours behind UTC sends -18000.
        int offset = (cal.getTimeZone().getOffset(cal.getTimeInMillis())); // milis
        offset = offset/1000;//to get in seconds
        String QS = userData.getQueryString(bizid,pContext);
        String apiURL=String.format("%s/api/get_meetings_list.php?bizid=%s&emp_id=%s&meet_type=%s&date_from=%s&offset=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,bizid
                ,workerID
                ,meetType
                ,timestamp
                ,offset
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        ArrayList<HashMap<String,Object>> meetingList = new ArrayList<HashMap<String,Object>>();

        // A "0" reply and an empty JSON object both yield one map with meet_emp_id "error"; an
        // empty body yields an empty list.
        if(jsonresponse.equalsIgnoreCase("0"))
        {
            HashMap<String,Object> oneBiz = new HashMap<String,Object>();
            oneBiz.put("meet_emp_id","error");
            meetingList.add(oneBiz);
        }
        else
        {
            if (!jsonresponse.equals(""))
            {
                JSONObject jsMain = new JSONObject(jsonresponse);
                if (jsMain.length()==0)
                {
                    HashMap<String,Object> oneBiz = new HashMap<String,Object>();
                    oneBiz.put("meet_emp_id","error");
                    meetingList.add(oneBiz);
                }
                else
                {
                    // A non-empty object without "rows" throws JSONException, as does a missing
                    // field in any row.
                    JSONArray jsBizList = jsMain.getJSONArray("rows");
                    for(int i=0;i<jsBizList.length();i++)
                    {
                        JSONObject jsOneBiz =jsBizList.getJSONObject(i);
                        HashMap<String,Object> oneBiz = new HashMap<String,Object>();
                        oneBiz.put("meet_emp_id",jsOneBiz.getString("meet_emp_id"));
                        oneBiz.put("meet_emp_name",jsOneBiz.getString("meet_emp_name"));
                        oneBiz.put("meet_type_id",jsOneBiz.getString("meet_type_id"));
                        oneBiz.put("meet_type_name",jsOneBiz.getString("meet_type_name"));
                        oneBiz.put("meet_start_timestamp",jsOneBiz.getString("meet_start_timestamp"));
                        oneBiz.put("meet_end_timestamp",jsOneBiz.getString("meet_end_timestamp"));
                        oneBiz.put("meet_emp_pic",jsOneBiz.getString("meet_emp_pic"));
                        meetingList.add(oneBiz);
                    }
                }
            }
        }
        return meetingList;
    }

    /**
     * Books a meeting and returns a map with code, meeting_id and localized_no read from the
     * reply's "result" object. Any failure, in building the payload or in the request or parse,
     * gives the fixed fallback "10", "0" and "85" instead.
     */
    public static HashMap<String,Object> set_meeting(String bizid, String empID, String meetID, String meetName, String startTime, String endTime, String customerID, String edittextRequest, Context pContext) throws IOException
    {
        HashMap<String,Object> responseHash = new HashMap<String,Object>();
        try
        {
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, pContext).toString());
            JSONObject parent = new JSONObject();
            String postString = "";
            parent.put("bizid",bizid);
            parent.put("custid",customerID);
            parent.put("emp_id",empID);
            parent.put("meet_type",meetID);
            parent.put("meet_name",meetName);
            parent.put("start_time",startTime);
            parent.put("end_time",endTime);
            parent.put("custom_text",edittextRequest);
            parent.put("appid",String.valueOf(metaDataUserId));

            try
            {
                String apiURL = String.format("%s/api/set_meeting.php",appHelpers.getSession("talnonorUrl", pContext));
                postString = userData.getPostStringJson(parent);
                String jResponse = sendPost(apiURL, postString);
                JSONObject jsMain = new JSONObject(jResponse);

                // If one of the three reads throws, the fallback puts overwrite all three keys, so
                // a partial result, e.g. code present but meeting_id missing, never reaches the
                // caller.
                responseHash.put("code",jsMain.getJSONObject("result").getString("code"));
                responseHash.put("meeting_id",jsMain.getJSONObject("result").getString("meeting_id"));
                responseHash.put("localized_no",jsMain.getJSONObject("result").getString("localized_no"));
            }
            catch(Exception e)
            {
                responseHash.put("code","10");
                responseHash.put("meeting_id","0");
                responseHash.put("localized_no","85");
            }
        }
        catch(Exception e)
        {
            responseHash.put("code","10");
            responseHash.put("meeting_id","0");
            responseHash.put("localized_no","85");
        }
        return responseHash;
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, and UTF-8 form encoding
     * turns a space into '+', so "a b@c" becomes "a+b%40c".
     */
    private static String encodeQueryValue(String value) throws IOException
    {
        return URLEncoder.encode(String.valueOf(value),"utf-8");
    }

    /**
     * POSTs urlParameters as the body and returns the reply text. Lines are joined without
     * separators, so a reply of "a" and "b" on two lines comes back as "ab". An HTTP error status
     * makes getInputStream throw IOException, which callers above catch.
     */
    private static String sendPost(String url, String urlParameters) throws Exception
    {
        URL obj = new URL(url);
        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

        // add request header
        con.setRequestMethod("POST");
        con.setRequestProperty("User-Agent", "Mozilla/5.0");
        con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");

        // Send post request
        con.setDoOutput(true);
        // An OutputStreamWriter without a charset uses the platform default, which is UTF-8 on
        // Android; the reader below decodes the same way.
        OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
        wr.write(urlParameters);
        wr.flush();
        // Closing the writer completes the request body; only then is the reply read.
        wr.close();

        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuilder response = new StringBuilder();

        while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
        }
        in.close();
        return response.toString();
    }

    /**
     * Fetches one page of posts from the Graph API address the caller supplies and keeps only
     * posts written by the page itself. Each kept post becomes a map with the same key set
     * produced by the other feed readers below, with every optional field defaulting to an empty
     * string or "0".
     */
    public static LinkedList<HashMap<String,String>> get_facebook(String apiURL, String fbID, String pageID) throws IOException, JSONException
    {
        URL url = new URL(apiURL);
        HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        LinkedList<HashMap<String,String>> facebookList = new LinkedList<HashMap<String,String>>();
        JSONObject jsMain = new JSONObject(jsonresponse);
        JSONArray jsDataList = jsMain.getJSONArray("data");
        // With no paging.next the value stays empty; every post on this page carries the same
        // NextPageUrl.
        String nextUrl = "";
        try
        {
            nextUrl = jsMain.getJSONObject("paging").getString("next");
        }
        catch(Exception e)
        {
            //Exception if we have no next page
        }

        for(int i=0;i<jsDataList.length();i++)
        {
            // move to the next post if the post isn't from the page itself
            JSONObject jsOneObject = jsDataList.getJSONObject(i);
            // Post ids have the form owner_post, and the owner part is compared with from.id:
            // "123_456" from "123" is kept, while the same id from "789" is skipped.
            String tempMasterId = jsOneObject.getString("id");
            String[] vect = tempMasterId.split("_");
            String masterID = vect[0];
            String fromID = jsOneObject.getJSONObject("from").getString("id");
            if (fromID.equals(masterID))
            {
                HashMap<String,String> onePost = new HashMap<String,String>();

                onePost.put("network","facebook");

                // Each field sits in its own try, so a missing field only defaults that one key
                // instead of dropping the post.
                try {
                    onePost.put("status_type",jsOneObject.getString("status_type"));
                }catch(Exception e){
                    onePost.put("status_type","");
                }


                try {
                    onePost.put("type",jsOneObject.getString("type"));
                }catch(Exception e){
                    onePost.put("type","");
                }
                try {
                    onePost.put("updated_time",jsOneObject.getString("updated_time"));
                }catch(Exception e){
                    onePost.put("updated_time","");
                }
                try {
                    onePost.put("created_time",jsOneObject.getString("created_time"));
                }catch(Exception e){
                    onePost.put("created_time","");
                }
                try {
                    onePost.put("NextPageUrl",nextUrl);
                }catch(Exception e){
                    onePost.put("NextPageUrl","");
                }
                try {
                    onePost.put("link",jsOneObject.getString("link"));
                }catch(Exception e){
                    onePost.put("link","");
                }
                try {
                    onePost.put("name",jsOneObject.getJSONObject("from").getString("name"));
                }catch(Exception e){
                    onePost.put("name","");
                }
                try {
                    onePost.put("from",jsOneObject.getJSONObject("from").getString("name"));
                }catch(Exception e){
                    onePost.put("from","");
                }
                try {
                    onePost.put("fromid",jsOneObject.getJSONObject("from").getString("id"));
                }catch(Exception e){
                    onePost.put("fromid","");
                }
                try {
                    // The like count is read from likes.summary.total_count and defaults to "0"
                    // when any part of that path is absent.
                    onePost.put("likesCount",jsOneObject.getJSONObject("likes").getJSONObject("summary").getString("total_count"));
                }catch(Exception e){
                    onePost.put("likesCount","0");
                }
                try {
                    onePost.put("object_id",jsOneObject.getString("object_id"));
                }catch(Exception e){
                    onePost.put("object_id","");
                }
                try {
                    onePost.put("caption",jsOneObject.getString("caption"));
                }catch(Exception e){
                    onePost.put("caption","");
                }
                try {
                    onePost.put("description",jsOneObject.getString("description"));
                }catch(Exception e){
                    onePost.put("description","");
                }
                try {
                    onePost.put("story",jsOneObject.getString("story"));
                }catch(Exception e){
                    onePost.put("story","");
                }
                try {
                    onePost.put("message",jsOneObject.getString("message"));
                }catch(Exception e){
                    onePost.put("message","");
                }
                // For photos the media address is the Graph API picture endpoint for the post's
                // object_id.
                if(jsOneObject.getString("type").equals("photo"))
                {
                    try {
                        onePost.put("mediaUrlString", String.format("https://graph.facebook.com/%s/picture",jsOneObject.getString("object_id")));
                    }catch(Exception e){
                        onePost.put("mediaUrlString","");
                    }
                }
                // Videos get a picture and a source only when the status type is added_video.
                if((jsOneObject.getString("type").equals("video")) && (jsOneObject.getString("status_type").equals("added_video")))
                {
                    try {
                        onePost.put("mediaUrlString", jsOneObject.getString("picture"));
                    }catch(Exception e){
                        onePost.put("mediaUrlString","");
                    }
                    try {
                        onePost.put("videoSource", jsOneObject.getString("source"));
                    }catch(Exception e){
                        onePost.put("videoSource","");
                    }
                }
                // selfLike becomes "yes" when any entry of likes.data has the id fbID; only the
                // likes included in this reply are checked.
                String selfLike = "no";
                if (jsOneObject.has("likes"))
                {
                    for (int x = 0;x < jsOneObject.getJSONObject("likes").getJSONArray("data").length();x++)
                    {
                        JSONObject oneLike = jsOneObject.getJSONObject("likes").getJSONArray("data").getJSONObject(x);
                        if (oneLike.getString("id").equals(fbID))
                            selfLike = "yes";
                    }
                }
                onePost.put("selfLike", selfLike);
                facebookList.add(onePost);
            }
        }
        return facebookList;
    }

    /**
     * Reads one page of a user's timeline, 20 tweets per page, through twitter4j and maps each
     * tweet to the shared post key set. Stored user tokens are used when the user has signed in;
     * otherwise the default token strings declared here are used. Any failure while reading the
     * timeline prints its trace and returns the posts gathered so far.
     */
    public static LinkedList<HashMap<String,String>> get_twitter(String fbID,int page,Context ctx) throws IOException, JSONException
    {
        String TWITTER_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN" ;
        String TWITTER_ACCESS_TOKEN_SECRET = "YOUR_TWITTER_ACCESS_TOKEN_SECRET";
        boolean userLogedIn = false;
        // The braces after this statement form a plain block that runs once; an oauth_token entry
        // in the twitter_oauth preferences decides whether stored user tokens replace the
        // defaults.
        SharedPreferences sharedPrefs = ctx.getSharedPreferences("twitter_oauth",Context.MODE_PRIVATE); {
            if ( sharedPrefs.getString("oauth_token",null) != null) {
                TWITTER_ACCESS_TOKEN = T4JTwitterLoginActivity.getAccessToken(ctx) ;
                TWITTER_ACCESS_TOKEN_SECRET = T4JTwitterLoginActivity.getAccessTokenSecret(ctx);
                userLogedIn = true;
            }
        }
        String  TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
        String  TWITTER_SECRET_KEY = "YOUR_TWITTER_CONSUMER_SECRET";
        // page is the page number passed through to the timeline request, with 20 tweets per page.
        Paging twittPage = new Paging(page,20);
        LinkedList<HashMap<String,String>> twitterkList = new LinkedList<HashMap<String,String>>();

        ConfigurationBuilder cb = new ConfigurationBuilder();
        cb.setDebugEnabled(true)
                .setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
                .setOAuthConsumerSecret(TWITTER_SECRET_KEY)
                .setOAuthAccessToken(TWITTER_ACCESS_TOKEN)
                .setOAuthAccessTokenSecret(TWITTER_ACCESS_TOKEN_SECRET);

        Twitter twitter = new TwitterFactory(cb.build()).getInstance();
        try{
            // On a failed verification the user is logged out and the client is rebuilt with the
            // default token strings, so selfLike and selfTweet below report "no".
            twitter.verifyCredentials();
        }catch(Exception e){
            T4JTwitterLoginActivity.logOutOfTwitter(ctx);
            userLogedIn = false;
            TWITTER_ACCESS_TOKEN = "YOUR_TWITTER_ACCESS_TOKEN" ;
            TWITTER_ACCESS_TOKEN_SECRET = "YOUR_TWITTER_ACCESS_TOKEN_SECRET";
            ConfigurationBuilder cb1 = new ConfigurationBuilder();
            cb1.setDebugEnabled(true)
                    .setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
                    .setOAuthConsumerSecret(TWITTER_SECRET_KEY)
                    .setOAuthAccessToken(TWITTER_ACCESS_TOKEN)
                    .setOAuthAccessTokenSecret(TWITTER_ACCESS_TOKEN_SECRET);
            twitter = new TwitterFactory(cb1.build()).getInstance();
        }

        try{
            for (Status status : twitter.getUserTimeline(fbID,twittPage))
            {
                String type = "post";
                String mediaURL = "";
                String status_type = "";
                String fURL = "";
                String fullText = status.getText();
                HashMap<String,String> onePost = new HashMap<String,String>();
                // With several media entities the last one decides type and mediaURL, while
                // status_type becomes added_video if any of them was a video.
                for(MediaEntity m : status.getMediaEntities()) {
                    type = m.getType() ;
                    mediaURL = m.getMediaURL();
                    if (type.equals("video"))
                        status_type = "added_video";
                }
                onePost.put("status_type",status_type);
                onePost.put("type",type);
                onePost.put("updated_time","");
                // getTime is in milliseconds; dividing by 1000 gives epoch seconds, the unit
                // get_google also uses.
                onePost.put("created_time",String.valueOf(status.getCreatedAt().getTime()/1000));
                // NextPageUrl carries the next page number as text, so page 2 yields "3".
                onePost.put("NextPageUrl",String.valueOf(page + 1));
                onePost.put("network","twitter");
                //get usable url in case of using url
                for(URLEntity u : status.getURLEntities()) {
                    fURL = u.getExpandedURL();
                }
                try {
                    onePost.put("link",fURL);
                }catch(Exception e){
                    onePost.put("link","");
                }
                try {
                    onePost.put("name",status.getUser().getName());
                }catch(Exception e){
                    onePost.put("name","");
                }
                try {
                    onePost.put("from",status.getUser().getName());
                }catch(Exception e){
                    onePost.put("from","");
                }
                try {
                    // fromid holds the mini profile image address, not an id; get_instagram and
                    // get_google also put a picture address under this key.
                    onePost.put("fromid",String.valueOf(status.getUser().getMiniProfileImageURL()));
                }catch(Exception e){
                    onePost.put("fromid","");
                }
                try {
                    onePost.put("likesCount",String.valueOf(status.getFavoriteCount()));
                }catch(Exception e){
                    onePost.put("likesCount","0");
                }
                try {
                    onePost.put("tweetCount",String.valueOf(status.getRetweetCount()));
                }catch(Exception e){
                    onePost.put("tweetCount","0");
                }
                try {
                    onePost.put("object_id",String.valueOf(status.getId()));
                }catch(Exception e){
                    onePost.put("object_id","");
                }
                try {
                    onePost.put("caption","");
                }catch(Exception e){
                    onePost.put("caption","");
                }
                try {
                    onePost.put("description",fullText);
                }catch(Exception e){
                    onePost.put("description","");
                }
                try {
                    onePost.put("story","");
                }catch(Exception e){
                    onePost.put("story","");
                }
                try {
                    onePost.put("message","");
                }catch(Exception e){
                    onePost.put("message","");
                }
                if(type.equals("photo"))
                {
                    onePost.put("mediaUrlString",mediaURL);
                }
                // A video gets an empty mediaUrlString and its media address as videoSource.
                if((type.equals("video")) && (status_type.equals("added_video")))
                {
                    onePost.put("mediaUrlString", "");
                    onePost.put("videoSource", mediaURL);
                }
                // Favourited and retweeted flags describe a user only after sign-in; otherwise
                // both are "no".
                if (userLogedIn){
                    onePost.put("selfLike", status.isFavorited() ? "yes" : "no");
                    onePost.put("selfTweet", status.isRetweeted() ? "yes" : "no");
                }else{
                    onePost.put("selfLike", "no");
                    onePost.put("selfTweet", "no");
                }
                twitterkList.add(onePost);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return twitterkList;
    }

    /**
     * Reads one page of media items from the address URL1 and maps each to the shared post key
     * set; fbID is used only to build the next-page address. Any missing required field, such as
     * type, id or created_time, throws JSONException.
     */
    public static LinkedList<HashMap<String,String>> get_instagram(String fbID, String URL1) throws IOException, JSONException
    {
        URL url = new URL(URL1);
        HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        LinkedList<HashMap<String,String>> instagramList = new LinkedList<HashMap<String,String>>();

        JSONObject jsMain = new JSONObject(jsonresponse);
        JSONArray jsDataList = jsMain.getJSONArray("items");
        for(int i=0;i<jsDataList.length();i++)
        {
            JSONObject jsOneObject = jsDataList.getJSONObject(i);
            String status_type = "";
            // A video gets status_type "added_video", and "image" is renamed "photo" so the shared
            // photo branch below applies.
            if (jsOneObject.getString("type").equals("video"))
                status_type = "added_video";
            String type = jsOneObject.getString("type");
            if(type.equals("image"))
                type = "photo";
            HashMap<String,String> onePost = new HashMap<String,String>();
            onePost.put("status_type",status_type);
            onePost.put("type",type);
            // The same created_time fills both time keys, as no separate update time is read.
            onePost.put("updated_time",jsOneObject.getString("created_time"));
            onePost.put("created_time",jsOneObject.getString("created_time"));
            String newUrl = String.format("https://instagram.com/%s/media/",fbID);
            String postId = jsOneObject.getString("id");
            // NextPageUrl asks for media older than this post through max_id, so the last item's
            // value is the cursor for the next page: post id "abc_1" gives the media address for
            // fbID followed by "?max_id=abc_1".
            onePost.put("NextPageUrl",String.format("%s?max_id=%s",newUrl,postId ));
            onePost.put("network","instagram");
            try {
                onePost.put("link",jsOneObject.getString("link"));
            }catch(Exception e){
                onePost.put("link","");
            }
            try {
                onePost.put("name",jsOneObject.getJSONObject("user").getString("username"));
            }catch(Exception e){
                onePost.put("name","");
            }
            try {
                // from holds the user id and fromid the profile picture address.
                onePost.put("from",jsOneObject.getJSONObject("user").getString("id"));
            }catch(Exception e){
                onePost.put("from","");
            }
            try {
                onePost.put("fromid",jsOneObject.getJSONObject("user").getString("profile_picture"));
            }catch(Exception e){
                onePost.put("fromid","");
            }
            try {
                onePost.put("likesCount",jsOneObject.getJSONObject("likes").getString("count"));
            }catch(Exception e){
                onePost.put("likesCount","0");
            }
            try {
                onePost.put("object_id",jsOneObject.getString("id"));
            }catch(Exception e){
                onePost.put("object_id","");
            }
            try {
                onePost.put("caption","");
            }catch(Exception e){
                onePost.put("caption","");
            }
            try {
                onePost.put("description",jsOneObject.getJSONObject("caption").getString("text"));
            }catch(Exception e){
                onePost.put("description","");
            }
            try {
                onePost.put("story","");
            }catch(Exception e){
                onePost.put("story","");
            }
            try {
                onePost.put("message","");
            }catch(Exception e){
                onePost.put("message","");
            }
            if(type.equals("photo"))
            {
                onePost.put("mediaUrlString",jsOneObject.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
            }
            if((type.equals("video")) && (status_type.equals("added_video")))
            {
                onePost.put("mediaUrlString", jsOneObject.getJSONObject("images").getJSONObject("standard_resolution").getString("url"));
                onePost.put("videoSource", jsOneObject.getJSONObject("videos").getJSONObject("standard_resolution").getString("url"));
            }
            instagramList.add(onePost);
        }
        return instagramList;
    }

    /**
     * Fetches one page of activities from URL1 with nextToken appended, where nextToken is empty
     * for the first page or the NextPageUrl this method returned. Each item becomes a map with the
     * shared post key set.
     */
    public static LinkedList<HashMap<String,String>> get_google(String nextToken, String URL1) throws IOException, JSONException
    {
        URL url = new URL(String.format("%s%s", URL1,nextToken));
        HttpURLConnection urlcon = (HttpURLConnection) url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        LinkedList<HashMap<String,String>> googleList = new LinkedList<HashMap<String,String>>();

        JSONObject jsMain = new JSONObject(jsonresponse);
        JSONArray jsDataList = jsMain.getJSONArray("items");
        // The token is stored ready to append: "Cg5" becomes "&pageToken=Cg5"; without a
        // nextPageToken the value is empty.
        String nextUrl = jsMain.has("nextPageToken") ? String.format("&pageToken=%s",jsMain.getString("nextPageToken")) : "";
        // These two live outside the loop, but each is written into a post only when that item's
        // own attachment has just set it.
        String mediaUrlString = "";
        String videoSource = "";

        for(int i=0;i<jsDataList.length();i++)
        {
            JSONObject jsOneObject = jsDataList.getJSONObject(i);
            JSONObject jsItem = jsOneObject.getJSONObject("object");
            JSONObject jsUser = jsOneObject.getJSONObject("actor");
            String status_type = "";
            String type = "post";
            if (jsItem.has("attachments"))
            {
                JSONArray jsAttachments = jsItem.getJSONArray("attachments");
                // only the first attachment is used
                if (jsAttachments.length() > 0)
                {
                    JSONObject oneAttachment = jsAttachments.getJSONObject(0);
                    if (oneAttachment.getString("objectType").equals("video"))
                    {
                        status_type="added_video";
                        mediaUrlString = oneAttachment.getJSONObject("image").getString("url");
                        videoSource = oneAttachment.getString("url");
                    }
                    if (oneAttachment.getString("objectType").equals("photo"))
                    {
                        mediaUrlString = oneAttachment.getJSONObject("fullImage").getString("url");
                    }
                    type=oneAttachment.getString("objectType");
                }
            }
            // Timestamps are parsed as UTC with a millisecond fraction and a literal Z, then
            // divided by 1000 for epoch seconds; a parse failure leaves the value not yet computed
            // empty.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String updated="";
            String published="";
            try{
                updated=String.valueOf(simpleDateFormat.parse(jsOneObject.getString("updated")).getTime()/1000);
                published=String.valueOf(simpleDateFormat.parse(jsOneObject.getString("published")).getTime()/1000);
            }catch(Exception e){
            }

            String displayName = jsUser.getString("displayName");
            // An annotation on the item replaces the actor's display name.
            if(jsOneObject.has("annotation"))
            {
                displayName = jsOneObject.getString("annotation");
            }
            HashMap<String,String> onePost = new HashMap<String,String>();
            onePost.put("status_type",status_type);
            onePost.put("type",type);
            onePost.put("updated_time",updated);
            onePost.put("created_time",published);
            onePost.put("NextPageUrl",nextUrl);
            onePost.put("network","googleplus");
            try {
                onePost.put("link",jsOneObject.getString("url"));
            }catch(Exception e){
                onePost.put("link","");
            }
            try {
                onePost.put("name",displayName);
            }catch(Exception e){
                onePost.put("name","");
            }
            try {
                onePost.put("from",jsUser.getString("id"));
            }catch(Exception e){
                onePost.put("from","");
            }
            try {
                onePost.put("fromid",jsUser.getJSONObject("image").getString("url"));
            }catch(Exception e){
                onePost.put("fromid","");
            }
            try {
                // likesCount is prefixed with "+": 12 plusoners give "+12", and a missing count
                // gives "+0".
                onePost.put("likesCount",String.format("+%s", jsItem.getJSONObject("plusoners").getString("totalItems")));
            }catch(Exception e){
                onePost.put("likesCount","+0");
            }
            try {
                onePost.put("object_id",jsOneObject.getString("id"));
            }catch(Exception e){
                onePost.put("object_id","");
            }
            try {
                onePost.put("caption","");
            }catch(Exception e){
                onePost.put("caption","");
            }
            try {
                onePost.put("description",jsItem.getString("content"));
            }catch(Exception e){
                onePost.put("description","");
            }
            try {
                onePost.put("story","");
            }catch(Exception e){
                onePost.put("story","");
            }
            try {
                onePost.put("message","");
            }catch(Exception e){
                onePost.put("message","");
            }
            if(type.equals("photo"))
            {
                onePost.put("mediaUrlString",mediaUrlString);
            }
            if((type.equals("video")) && (status_type.equals("added_video")))
            {
                onePost.put("mediaUrlString", mediaUrlString);
                onePost.put("videoSource", videoSource);
            }
            onePost.put("selfLike", "no");
            googleList.add(onePost);
        }
        return googleList;
    }

    /**
     * Fetches API credentials from the backend, then looks up one business by id through YelpAPI.
     * A reply containing "error" yields an empty list; otherwise the list starts with one entry
     * for the business itself, followed by one entry per user comment in the reply.
     */
    public static LinkedList<HashMap<String,String>> get_yelp(String yelpUserId,final Context ctx) throws IOException, JSONException
    {
        String apiURL=String.format("%s/api/get_yelp.php",appHelpers.getSession("talnonorUrl", ctx));
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        JSONObject jsYelp = new JSONObject(jsonresponse);
        YelpAPI yapi = new YelpAPI( jsYelp.getString("consumer_key"),
                                    jsYelp.getString("consumer_secret"),
                                    jsYelp.getString("token"),
                                    jsYelp.getString("token_secret"));

        String response = yapi.searchByBusinessId(yelpUserId);
        LinkedList<HashMap<String,String>> yelpList = new LinkedList<HashMap<String,String>>();
        JSONObject jsMain = new JSONObject(response);
        if(!jsMain.has("error"))
        {
            JSONArray jsDataList = jsMain.getJSONArray("reviews");
            JSONArray jsCategoryList = null;
            String catList = "";
            String separator = "";
            try
            {
                // categories[0] is read as an array of strings; when absent the variable stays
                // null and the caption stays empty.
                jsCategoryList = jsMain.getJSONArray("categories").getJSONArray(0);
            }catch (Exception e)
            {
            }
            // This first entry describes the business: its rating goes into likesCount, its mobile
            // page into link and its large rating image into rateimg.
            HashMap<String,String> onePost = new HashMap<String,String>();
            onePost.put("status_type","");
            onePost.put("type","post");
            onePost.put("updated_time","");
            onePost.put("created_time","");
            onePost.put("NextPageUrl","");
            onePost.put("network","yelp");

            try {
                onePost.put("link",jsMain.getString("mobile_url"));
            }catch(Exception e){
                onePost.put("link","");
            }

            try {
                onePost.put("name",jsMain.getString("name"));
            }catch(Exception e){
                onePost.put("name","");
            }
            try {
                onePost.put("from",jsMain.getString("id"));
            }catch(Exception e){
                onePost.put("from","");
            }
            try {
                onePost.put("fromid",jsMain.getString("image_url"));
            }catch(Exception e){
                onePost.put("fromid","");
            }
            try {
                onePost.put("likesCount",jsMain.getString("rating"));
            }catch(Exception e){
                onePost.put("likesCount","0");
            }
            try {
                onePost.put("object_id",jsMain.getString("id"));
            }catch(Exception e){
                onePost.put("object_id","");
            }
            if (jsCategoryList!=null)
            {
                for(int i=0;i<jsCategoryList.length();i++)
                {
                    // Values are joined with commas, so ["Pizza", "pizza"] becomes "Pizza,pizza".
                    catList = String.format("%s%s%s",catList,separator,jsCategoryList.getString(i));
                    separator = ",";
                }
            }
            try {
                onePost.put("caption",catList);
            }catch(Exception e){
                onePost.put("caption","");
            }
            try {
                onePost.put("description",jsMain.getString("snippet_text"));
            }catch(Exception e){
                onePost.put("description","");
            }
            try {
                onePost.put("story","");
            }catch(Exception e){
                onePost.put("story","");
            }
            try {
                onePost.put("message","");
            }catch(Exception e){
                onePost.put("message","");
            }
            onePost.put("mediaUrlString","");
            onePost.put("videoSource","");
            // This field has no fallback; a missing key throws JSONException and the whole call
            // fails.
            onePost.put("rateimg", jsMain.getString("rating_img_url_large"));
            onePost.put("selfLike", "no");
            yelpList.add(onePost);

            // Each user entry links to the business's mobile page and puts that user's rating into
            // likesCount.
            for(int i=0;i<jsDataList.length();i++)
            {
                JSONObject jsOneObject = jsDataList.getJSONObject(i);
                JSONObject jsUser = jsOneObject.getJSONObject("user");
                onePost = new HashMap<String,String>();
                onePost.put("status_type","");
                onePost.put("type","post");
                onePost.put("updated_time",jsOneObject.getString("time_created"));
                onePost.put("created_time",jsOneObject.getString("time_created"));
                onePost.put("NextPageUrl","");
                onePost.put("network","yelp");

                try {
                    onePost.put("link",jsMain.getString("mobile_url"));
                }catch(Exception e){
                    onePost.put("link","");
                }

                try {
                    onePost.put("name",jsUser.getString("name"));
                }catch(Exception e){
                    onePost.put("name","");
                }
                try {
                    onePost.put("from",jsUser.getString("id"));
                }catch(Exception e){
                    onePost.put("from","");
                }
                try {
                    onePost.put("fromid",jsUser.getString("image_url"));
                }catch(Exception e){
                    onePost.put("fromid","");
                }
                try {
                    onePost.put("likesCount",jsOneObject.getString("rating"));
                }catch(Exception e){
                    onePost.put("likesCount","0");
                }
                try {
                    onePost.put("object_id",jsOneObject.getString("id"));
                }catch(Exception e){
                    onePost.put("object_id","");
                }
                try {
                    onePost.put("caption","");
                }catch(Exception e){
                    onePost.put("caption","");
                }
                try {
                    onePost.put("description",jsOneObject.getString("excerpt"));
                }catch(Exception e){
                    onePost.put("description","");
                }
                try {
                    onePost.put("story","");
                }catch(Exception e){
                    onePost.put("story","");
                }
                try {
                    onePost.put("message","");
                }catch(Exception e){
                    onePost.put("message","");
                }
                onePost.put("mediaUrlString","");
                onePost.put("videoSource","");
                // The per-entry image key is rating_image_large_url, spelled differently from the
                // business-level key above, and it is also required.
                onePost.put("rateimg", jsOneObject.getString("rating_image_large_url"));
                onePost.put("selfLike", "no");
                yelpList.add(onePost);
            }
        }
        return yelpList;
    }

    //get_is_redeemed
    public static String get_is_redeemed(String redeemCode,Context pContext) throws IOException
    {
        String QS = userData.getQueryString(null,null);
        String apiURL=String.format("%s/api/get_is_redeemed.php?redeemcode=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,redeemCode
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /******** personal Zone ********/
    //get_personal_zone.php
    public static JSONObject get_get_personal_zone(String biz_id,String type,String lastmessageid,String lastpushid, String phone,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL=String.format("%s/api/get_personal_zone.php?bizid=%s&type=%s&lastmessageid=%s&lastpushid=%s&valid_phone=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,type
                ,lastmessageid
                ,lastpushid
                ,phone
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        String jsonresponse = appHelpers.convertStreamToString(urlcon.getInputStream());
        return new JSONObject(jsonresponse);
    }


    /**
     * Submits a phone number for validation and returns the reply text; the number goes into the
     * query as given.
     */
    public static String validate_phone_number(String biz_id,String phone,Context pContext) throws IOException, JSONException
    {
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL=String.format("%s/api/validate_phone_number.php?bizid=%s&phone=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,phone
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Submits the code received for phone validation and returns the reply text.
     */
    public static String validate_phone_code(String biz_id,String code,Context pContext)throws IOException, JSONException
    {
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL=String.format("%s/api/validate_phone_code.php?bizid=%s&code=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,code
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        return appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Sends a request for a module on behalf of a named customer and discards the reply; the name
     * is URL-encoded, so a null name throws NullPointerException before any request.
     */
    public static void ask_for_module(String biz_id,String modid,String custName,Context pContext)throws IOException, JSONException
    {
        String QS = userData.getQueryString(biz_id,pContext);
        String apiURL=String.format("%s/api/ask_for_module.php?bizid=%s&modid=%s&custName=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,biz_id
                ,modid
                ,URLEncoder.encode(custName,"utf-8")
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        appHelpers.convertStreamToString(urlcon.getInputStream());
    }

    /**
     * Sends the device position; %s formats each double with Double.toString, so 32.08 is sent as
     * "32.08", while very small values use exponent form, e.g. 0.0001 becomes "1.0E-4".
     */
    public static void setLocation(double lati,double longt,Context pContext)throws IOException
    {
        String QS = userData.getQueryString(null,pContext);
        String apiURL=String.format("%s/api/setCustLocation.php?latiCust=%s&longtCust=%s&%s"
                ,appHelpers.getSession("talnonorUrl", pContext)
                ,lati
                ,longt
                ,QS);
        URL url = new URL(apiURL);
        URLConnection urlcon = url.openConnection();
        appHelpers.convertStreamToString(urlcon.getInputStream());
    }
}
