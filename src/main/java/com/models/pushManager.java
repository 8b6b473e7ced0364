/*
 * Handles incoming push notifications and the local store of push messages for each business.
 * Static helpers read a push's extras Bundle to decide which screen it opens, build its
 * notification icon, and report delivery or opening back to the server. Push rows arrive as a
 * JSONArray through fillDataPush, are written to tbl_push, and are read back by get_push_messages
 * and getLastPushId. Every SQL value goes through sqlValue, and every server address starts from
 * the talnonorUrl session value.
 */
package com.models;

import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.lormeDex.AdminPreview;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTNotificationObject;
import com.global.TalnonorApplication;
import com.global.ShortCut;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Mostly static helpers; an instance exists only so markPushAsOpenedOnServer can act as the
 * apiClass callback target.
 */
public class pushManager implements apiClass.OnJsonComplete {


    /**
     * True only when the chat_cust_id session value is set and equals the push's CustDeviceId
     * extra; a missing session value gives false rather than throwing.
     */
    public static boolean isInChat(final Bundle b){
    	
    	return appHelpers.getSession("chat_cust_id", TalnonorApplication.getAppContext())!=null && appHelpers.getSession("chat_cust_id",  TalnonorApplication.getAppContext()).equals(b.getString("CustDeviceId"));
    	
    }
    

    
    
    /**
     * Fire-and-forget: the call runs on a new background thread, and only when the device is
     * online. Any exception is swallowed, so a failed delivery report is silent and never retried.
     */
    public static void markPushAsDeliveredOnServer(final Bundle b){
    	
    	if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                    	appApi.set_push_delivered(b.getString("biz_id"), b.getString("push_id"), TalnonorApplication.getAppContext());
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        }
    	
    }
    
    /**
     * Sends a setOpen request with request code -1 and this object as listener, only when online.
     * The response goes to getJSON, which discards it. pushId is placed in the query string as
     * given.
     */
    public void markPushAsOpenedOnServer(final String pushId){

        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
            apiClass api = new apiClass(-1, this, TalnonorApplication.getAppContext());
            String apiURL = String.format("%s/api/get_push.php?action=%s&push_id=%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), "setOpen", pushId);
            api.execute(new String[]{apiURL, null});
        }
    }

	/**
	 * Callback from apiClass; intentionally empty, so results of setOpen requests are ignored.
	 */
	@Override
	public void getJSON(int requestCode, String json) {
		
	}
	
	/**
	 * True when the app's user_id metadata reads exactly "2"; startPushChat then routes pushes to
	 * AdminPreview instead of a business layout.
	 */
	public static boolean isAppPreview(){
	
		if(appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString().equals("2")){
			
			return true;
			
		}else{
			return false;
		}
		
	}
	
	/**
	 * True when the same user_id metadata reads exactly "0".
	 */
	public static boolean isFromTalnoNorMarket(){
		
		if(appHelpers.metaData("user_id", 0, TalnonorApplication.getAppContext()).toString().equals("0")){
			
			return true;
			
		}else{
			return false;
		}
		
	}
	


    /**
     * Builds the notification's large icon. The icon path comes first from the favorites row for
     * biz_id and otherwise from the push's biz_icon extra. The image is fetched or read from cache
     * at 50x50, then rescaled for screen density. Any loader exception or a null result gives the
     * app's own icon.
     */
    public static Bitmap getPushIcon(Bundle extras) {
        Bitmap icn;
        Resources res = TalnonorApplication.getAppContext().getResources();
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
        String biz_icon = db.dbGetString(String.format("SELECT biz_icon FROM tbl_favorites WHERE biz_id = %s", sqlValue(extras.getString("biz_id"))));

        // A result containing this text or an empty string is treated as no stored icon, so the
        // icon named in the push itself is used.
        if (biz_icon.contains("Index 0 requested") || biz_icon.equals("")) {

            biz_icon = extras.getString("biz_icon");

        }

        myImageLoader iml = new myImageLoader(TalnonorApplication.getAppContext());
        try {

            // Icons containing "user_" belong to a customer and are loaded from cust_pic/<biz_id>/
            // and cached under customers/<biz_id>. All others are resolved relative to the server
            // root and cached under icon/<biz_id>.
            if (extras.getString("biz_icon") != null && extras.getString("biz_icon").contains("user_")) {
                icn = iml.getBitmapUrlOrFile(

                        appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), extras.getString("biz_id"), extras.getString("biz_icon")), extras.getString("biz_icon")),
                        String.format("customers/%s", extras.getString("biz_id")),
                        50,
                        50);
            }
            else {
                icn = iml.getBitmapUrlOrFile(
                        appHelpers.returnImageURL(String.format("%s/%s", appHelpers.getSession("talnonorUrl", TalnonorApplication.getAppContext()), biz_icon), biz_icon),
                        String.format("icon/%s", extras.getString("biz_id")),
                        50,
                        50);
            }
        } catch (Exception e) {
            // The fallback icon is not null, so it still goes through the density scaling below.
            icn = BitmapFactory.decodeResource(res, R.drawable.icon);
        }

        if (icn != null) {

            DisplayMetrics metrics = TalnonorApplication.getAppContext().getResources().getDisplayMetrics();

            // Pixel size is chosen from densityDpi, and unlisted densities keep 36. For example,
            // an xhdpi screen gives 96, so the bitmap becomes 96x96.
            int size = 36;
            switch (metrics.densityDpi) {
                case DisplayMetrics.DENSITY_TV:
                case DisplayMetrics.DENSITY_HIGH:
                    size = 72;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    size = 96;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                case DisplayMetrics.DENSITY_400:
                case DisplayMetrics.DENSITY_420:
                case DisplayMetrics.DENSITY_560:
                case 640:
                    size = 144;
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    size = 36;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    // Medium density uses 72 on screens at least 800 px wide and 48 otherwise;
                    // e.g. a 480 px wide screen gives 48. Control then falls into default, which
                    // only breaks.
                    if (metrics.widthPixels >= 800)
                        size = 72;
                    else
                        size = 48;

                default:
                    break;
            }
            icn = Bitmap.createScaledBitmap(icn, size, size, true);
        } else {
            // Reached only when the loader returned null without throwing; this icon is returned
            // at its own size, unscaled.
            icn = BitmapFactory.decodeResource(res, R.drawable.icon);
        }

        return icn;
    }



    /**
     * Returns true when the push names a non-"0" push_id or chat_id, or has push_type "-1", and
     * then starts an activity and finishes sc. Otherwise it returns false and does nothing,
     * leaving the caller to handle the launch. true is returned even if the target activity fails
     * to open inside showPushChatUser.
     */
    public static boolean startPushChat(final Bundle extras, ShortCut sc)
    {
        boolean done = true;

        String push_id = extras.getString("push_id");
        String chat_id = extras.getString("chat_id");
        String pushType = extras.getString("push_type") == null ? "" : extras.getString("push_type");

        pushManager nonStattic = new pushManager();

        if ((push_id != null && !push_id.equals("0")) || (chat_id != null && !chat_id.equals("0")) || pushType.equals("-1")) {


            // In preview mode the whole extras Bundle is handed to AdminPreview unchanged, and the
            // chat/push split below is skipped.
            if(isAppPreview()){

                Intent i = new Intent(TalnonorApplication.getAppContext(), AdminPreview.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtras(extras);
                sc.startActivity(i);
                sc.finish();

            }
            else {

                // chat_id takes priority. With chat_id "12" and push_id "5", the chat screen opens
                // and the push is not marked as opened.
                if (chat_id != null && !chat_id.equals("0")) {

                    showPushChatUser(extras, true, sc);

                } else if ((push_id != null && !push_id.equals("0")) || pushType.equals("-1")) {

                    showPushChatUser(extras, false, sc);
                    // Pushes of type "-1" open the push screen but are never reported as opened on
                    // the server.
                    if (!pushType.equals("-1"))
                        nonStattic.markPushAsOpenedOnServer(push_id);

                }
            }
        }
        else
        {
            done = false;
        }

        return done;
    }


    /**
     * Resets the shortcut and category session state, clears the current business id, then opens
     * the layout activity for the business. isChat decides whether the Bundle carries chat keys
     * (fromchat, cust_id) or push keys (frompush, pushID and the push's routing fields).
     */
    private static void showPushChatUser(Bundle extras, boolean isChat, ShortCut sc) {
        String biz_id = extras.getString("biz_id");
        String biz_name = extras.getString("biz_name");
        String push_id = extras.getString("push_id");

        // fromShortcut is set here before the try, so it stays set even when the layout class
        // cannot be loaded.
        appHelpers.setSession("fromShortcut", "1", TalnonorApplication.getAppContext());

        try {

            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");

            appHelpers.setSession("fromShortcut", "1", TalnonorApplication.getAppContext());
            appHelpers.setSession("CAT_ID", "0", TalnonorApplication.getAppContext());
            appHelpers.setSession("SUB_CAT_ID", "0", TalnonorApplication.getAppContext());


            Bundle bBiz = new Bundle();
            // Chat screens identify the customer by this device's id, not by a value from the
            // push.
            String cust_id = userData.deviceID;
            if (isChat) {
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");
                bBiz.putString("fromchat", "1");
                bBiz.putString("cust_id", cust_id);
            } else {
                bBiz.putString("biz_id", biz_id);
                bBiz.putString("biz_num_mod", "2");
                bBiz.putString("modID", "0");
                bBiz.putString("biz_mod_mod_name", biz_name);
                bBiz.putString("ms_level_no", "1");
                bBiz.putString("md_parent", "0");
                bBiz.putString("ms_view_type", extras.getString("MenuType"));
                bBiz.putString("fromMenu", "0");
                bBiz.putString("frompush", "1");
                bBiz.putString("pushID", push_id);
                bBiz.putString("push_type", extras.getString("push_type"));
                bBiz.putString("external_id", extras.getString("external_id"));
                bBiz.putString("mod_id", extras.getString("mod_id"));
                bBiz.putString("level", extras.getString("level"));
                bBiz.putString("fragment_to_open", extras.getString("fragment_to_open"));
                bBiz.putString("mesage", extras.getString("mesage"));
            }

            // The activity class is built from LayoutID. For example, "5" loads
            // com.jaltaTix.Layout5. A missing or unknown LayoutID throws, and the catch below
            // swallows it, so nothing opens and the shortcut is not finished.
            Intent i = new Intent(TalnonorApplication.getAppContext(), Class.forName(String.format("com.jaltaTix.Layout%s", extras.getString("LayoutID"))));
            i.putExtras(bBiz);
            i.putExtras(bBiz);

            // NEW_TASK with CLEAR_TOP and CLEAR_TASK makes the layout start a fresh task in place
            // of any existing one, and sc is finished so back does not return to it.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            sc.startActivity(i);
            sc.finish();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns the highest stored push_id for the business as a string, or "0" when it has no rows
     * or the result is null or empty.
     */
    public static String getLastPushId(String bizId)
    {
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

        String RetLastID="0";

        String lastID = db.dbGetString(String.format("select max(push_id) from tbl_push where push_biz_id = %s", sqlValue(bizId)));

        if(!appHelpers.isNullOrEmpty(lastID))
            RetLastID = lastID;

        return RetLastID;
    }
    
    /**
     * Reads up to limitMessages pushes for the business, newest push_sent_time first, mapping each
     * row to a PTNotificationObject. With no rows the list is empty.
     */
    public static ArrayList<PTNotificationObject> get_push_messages(String bizId, int limitMessages)
    {
    	 
    	dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
    	
    	ArrayList<PTNotificationObject> pushNotificationObjectsArray = new ArrayList<PTNotificationObject>();
    	
        
        Cursor dt = db.dbGetRows(String.format("select * from tbl_push where push_biz_id=%s order by push_sent_time desc limit %s",sqlValue(bizId), limitMessages));

        if (dt.getCount() > 0) {

            dt.moveToFirst();

            do {
            	
               
            	PTNotificationObject newPush = new PTNotificationObject();

                // push_id and push_biz_id must hold integer text; anything else throws
                // NumberFormatException out of this method.
                newPush.setPushId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_id"))));
                newPush.setPushBizId(Integer.parseInt(dt.getString(dt.getColumnIndex("push_biz_id"))));
                newPush.setContentHTML(dt.getString(dt.getColumnIndex("push_html")));
                newPush.setMessage(dt.getString(dt.getColumnIndex("push_message")));
                newPush.setOpenTime(dt.getString(dt.getColumnIndex("push_open_time")));
                newPush.setSendTime(dt.getString(dt.getColumnIndex("push_sent_time")));
                // Boolean.valueOf is true only for the text "true", ignoring case; a stored "1"
                // gives false.
                newPush.setPushInServer(Boolean.valueOf(dt.getString(dt.getColumnIndex("push_in_server"))));
                newPush.setHeader(dt.getString(dt.getColumnIndex("push_header")));
                newPush.setType(dt.getString(dt.getColumnIndex("push_type")));
                newPush.setExternal_id(dt.getString(dt.getColumnIndex("push_external_id")));
                newPush.setLevel(dt.getString(dt.getColumnIndex("push_level")));
                newPush.setMod_id(dt.getString(dt.getColumnIndex("push_mod_id")));
                newPush.setOpen_view(dt.getString(dt.getColumnIndex("push_view_android")));

                pushNotificationObjectsArray.add(newPush);

            } while (dt.moveToNext());

        }

           
         
        return pushNotificationObjectsArray;
    }
    
    /**
     * Upserts each pushed JSON object into tbl_push under the given bizID, ignoring any business
     * id inside the object. Each key read by getString must be present. A missing key throws
     * JSONException, which ends the loop, and rows written before it stay saved.
     */
    public static void fillDataPush(String bizID,JSONArray bizData)
    {
    	
        dbUtils db = new dbUtils(TalnonorApplication.getAppContext());

     		
        try {

            String s;

            for (int i = 0; i < bizData.length(); i++) {

                JSONObject jsOneChat = bizData.getJSONObject(i);
                // module id 1 is stored as 29
                if(jsOneChat.getString("push_mod_id").equals("1"))
                	s = "29";
                else
                	s = jsOneChat.getString("push_mod_id");
                
              // "insert or replace" deletes and rewrites any row that conflicts on a unique key,
              // so re-sent pushes overwrite earlier copies instead of failing.
              String SQLupdateString = String.format("insert or replace into tbl_push (push_id,push_biz_id,push_html,push_message,push_open_time," +
                        "push_sent_time,push_in_server,push_header,push_type,push_external_id,push_level,push_mod_id,push_view_android)"+
                        " values (%s," +//push_id
                            "%s," +//push_biz_id
                            "%s," +//push_html
                            "%s," +//push_message
                            "%s," +//push_open_time
                            "%s," +//push_sent_time
                            "%s," +//push_in_server
                            "%s," +//push_header
                            "%s," +//push_type
                            "%s,"+
                            "%s,"+
                            "%s,"+
                            "%s)",
                        sqlValue(jsOneChat.getString("push_id")),
                        sqlValue(bizID),
                        sqlValue(jsOneChat.getString("push_html")),
                        sqlValue(jsOneChat.getString("push_message")),
                        sqlValue(jsOneChat.getString("push_open_time")),
                        sqlValue(jsOneChat.getString("push_sent_time")),
                        sqlValue(jsOneChat.getString("push_in_server")),
                        sqlValue(jsOneChat.getString("push_header")),
                        sqlValue(jsOneChat.getString("push_type")),
                        sqlValue(jsOneChat.getString("push_external_id")),
                        sqlValue(jsOneChat.getString("push_level")),
                        sqlValue(s),
                        sqlValue(jsOneChat.getString("push_view_android")));
                db.dbExecuteSQL(SQLupdateString);
            }
        } catch (JSONException e) {


            e.printStackTrace();
        }
    	
    }

    /**
     * Turns a string into a SQL literal: null becomes unquoted NULL, and other values are
     * single-quoted with inner quotes doubled, e.g. O'Hara becomes 'O''Hara'.
     */
    private static String sqlValue(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

}
