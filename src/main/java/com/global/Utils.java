/*
 * Carries out the actions behind a business app's configurable buttons and menu items: dialing,
 * texting, emailing, mapping, sharing, rating, joining the club, adding the business to or
 * removing it from favorites, booking an appointment, claiming a coupon and opening a module. A
 * public no-argument action can be invoked by name through callByName, and respondsToSelector
 * reports whether a public method of that name exists. Most actions read the current business from
 * the static BizInfo.BizProperty state and pass a Bundle of string keys to the activity's
 * changeFragment, casting the activity to com.jaltaTix.extendLayouts. Favorites and coupon work
 * runs on background threads, which store error text in the shared apiError and post a message
 * code to mainHandler. On the main thread, the handler closes open dialogs, then shows the error,
 * switches fragment or updates a shortcut.
 */
package com.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.market.Rating;
import com.models.calendarManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private Activity activity;
    private Fragment fragment;
    private BizInfo bi;
    private ProgressDialog pd;
    private AlertDialog alert_d;
    /**
     * The Handler is created with the no-argument constructor, so it binds to the Looper of the
     * thread that constructs this Utils. Instances must therefore be built on a thread with a
     * Looper, normally the main thread, for the background results below to reach the UI.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Static, so every Utils instance shares one error slot. A worker thread writes it just before
     * sending SERVER_ERROR, and mainHandler reads it when showing the error message.
     */
    private static String apiError;
    private String usersInstallLabel = "";
    private View clicked_layout;
    private String clickedActionName;
    private String clickedInfo;
    private String clickedBool1;
    private String clickedBool2;
    private String clickedBool3;
    private String clickedBool4;
    
    /**
     * Holds the configured button's type and its list of JSON parameters. addAppointment,
     * claimCoupon and shouldUseRegularBehaviour read it without a null check, so it must be set
     * through a constructor or setButtonData before they run.
     */
    OneButtonConfigurationData buttonData;
    
    /**
     * Compared with buttonData.getType() in shouldUseRegularBehaviour to choose which check
     * applies to the button.
     */
    public static final String kActionTypeClaimCoupon = "claimCoupon";
    public static final String kActionTypeAddAppointment = "addMeeting";
    
    /**
     * Message codes for mainHandler. 1 opens the fetched coupon and 0 shows apiError. The
     * favorites flow also uses the literal codes 2 (added) and 3 (removed).
     */
    static int SERVER_GOOD_RESPONSE = 1;
    static int SERVER_ERROR = 0;
    
    /**
     * Written by the claimCoupon worker thread and read by mainHandler when code
     * SERVER_GOOD_RESPONSE arrives, so it must be assigned before that message is sent.
     */
    Bundle couponBundle;
    
    //OPENING REASONS
    final int OpeningReasonChat = 0;
    final int OpeningReasonPersonalZone = 1;
    /**
     * Passed as the request code to startActivityForResult, so the activity's result callback can
     * tell that the registration form was opened for a meeting request.
     */
    final int OpeningReasonAddMeeting = 2;

    /**
     * Keeps the last record_id found by claimCoupon. If the parameters hold no record_id, the
     * previous value (initially empty) is looked up instead.
     */
    String couponId = "";

    /**
     * Request code for the location permission request made through the fragment in mapme.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    
    /**
     * All four constructors funnel into init and differ only in whether a button configuration and
     * a fragment are supplied. Without a fragment, mapme cannot request location permission.
     */
    public Utils(Activity pActivity) {
        init(pActivity, null, null);
    }
    
    public Utils(Activity pActivity, Fragment pFragment) {
        init(pActivity, null, pFragment);
    }
    
    public Utils(Activity pActivity, OneButtonConfigurationData buttonData) {
        init(pActivity, buttonData, null);
    }
    
    public Utils(Activity pActivity, OneButtonConfigurationData buttonData, Fragment pFragment) {
        init(pActivity, buttonData, pFragment);
    }
    
    public OneButtonConfigurationData getButtonData() {
        return buttonData;
    }

    public void setButtonData(OneButtonConfigurationData buttonData) {
        this.buttonData = buttonData;
    }
    
    /**
     * bi is built for the business id that is current in the global BizInfo.BizProperty at
     * construction time. tapme builds it again so that it matches the business current when the
     * button is tapped.
     */
    private void init(Activity pActivity, OneButtonConfigurationData pButtonData, Fragment pFragment) {
        activity = pActivity;
        fragment = pFragment;
        bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
        buttonData = pButtonData;
    }
    
    public void setClickedBool1(String clickedBool1) {
        this.clickedBool1 = clickedBool1;
    }

    public void setClickedBool2(String clickedBool2) {
        this.clickedBool2 = clickedBool2;
    }
    
    public void setClickedBool3(String clickedBool3) {
        this.clickedBool3 = clickedBool3;
    }
    
    public void setClickedBool4(String clickedBool4) {
        this.clickedBool4 = clickedBool4;
    }
    
    public void setUsersInstallLabel(String usersInstallLabel) {
        this.usersInstallLabel = usersInstallLabel;
    }

    public void setClicked_layout(View clicked_layout) {
        this.clicked_layout = clicked_layout;
    }

    public void setClickedActionName(String clickedActionName) {
        this.clickedActionName = clickedActionName;
    }
    
    public void setClickedInfo(String clickedInfo) {
        this.clickedInfo = clickedInfo;
    }
    
    /**
     * Only public methods with no parameters can be found. A missing name throws
     * NoSuchMethodException, and an exception inside the action arrives wrapped in
     * InvocationTargetException; both pass to the caller.
     */
    public void callByName(String funcName) throws Exception {
        Method method = this.getClass().getMethod(funcName);
        method.invoke(this);
    }
    
    /**
     * Opens the customers form in ActionPopUp for a result, using openingReason as the request
     * code. For example, addAppointment passes 2 for an unregistered customer.
     */
    public void openRgistrationFormWithOpeningReason(int openingReason) {
        Intent i = new Intent(activity, com.jaltaTix.ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", activity.getResources().getString(R.string.menu_label_108));
        b.putString("Layout", "customers");
        
        i.putExtras(b);
        activity.startActivityForResult(i, openingReason);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }
    
    /**
     * Dials the business office number. With no number, it shows an error built from the business
     * short name. Without the CALL_PHONE permission, it only requests the permission with request
     * code 3 and returns, so dialing happens on a later call once the permission is granted.
     */
    @SuppressWarnings("deprecation")
    public void callme() {
        String phoneNumber = BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele();
        if (appHelpers.isNullOrEmpty(phoneNumber)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), activity.getResources().getString(R.string.menu_label_50)), "error");
        }
        else {
        // ActivityNotFoundException is thrown by startActivity when no installed app handles the
        // tel: URI, and it is reported with an error message instead of crashing.
        try {
            // dialing phone number
            if (ContextCompat.checkSelfPermission(activity, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                int permsRequestCall = 3;
                String[] perms = {"android.permission.CALL_PHONE"};
                ActivityCompat.requestPermissions(activity, perms, permsRequestCall);
            }
            else {
                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(String.format("tel:%s", phoneNumber)));
                activity.startActivity(sendIntent);
            }
            
        } catch (android.content.ActivityNotFoundException e) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_39), "error");
        }
        }
    }
    
    /**
     * Opens a messaging app on an sms: URI for the business mobile number. An empty number or no
     * handling app produces an error message instead.
     */
    @SuppressWarnings("deprecation")
    public void textme() {
        if (appHelpers.isNullOrEmpty(BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele())) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), activity.getResources().getString(R.string.menu_label_51)), "error");
        }
        else {
           try {
           Intent sendIntent = new Intent(Intent.ACTION_VIEW);
           sendIntent.setData(Uri.parse(String.format("sms:%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele())));
           activity.startActivity(sendIntent);
           }
            
          catch(android.content.ActivityNotFoundException e) {
              appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_29), "error");
          }
        }
    }
    
    /**
     * Opens an email composer addressed to the business email. The checks run in order: a missing
     * address is reported first, then lack of connectivity, so an offline user with no address
     * sees only the address error.
     */
    public void mailme() {
        
        final String emailAddress = BizInfo.BizProperty.bizGeneralInfoData.getBiz_email();
        if (appHelpers.isNullOrEmpty(emailAddress)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), activity.getResources().getString(R.string.menu_label_52)), "error");
        }
        else
            if (!appHelpers.isOnline(activity)) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
            }
            else 
                {
                 try {
                    // ACTION_SEND with EXTRA_EMAIL as a one-element array prefills the recipient.
                    // The subject is fixed and the body is empty.
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                     String aEmailList[] = {emailAddress};

                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                    activity.startActivity(emailIntent);
                 }
                 
                catch(android.content.ActivityNotFoundException e) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_30), "error");
                }
            }

    }
    
    /**
     * Shows the business location in the in-app Map view. It requires a non-empty full address and
     * connectivity. On the non-Amazon path it also needs both location permissions and an
     * installed com.google.android.gms package; when any check fails, startMAPS stays false and no
     * fragment opens.
     */
    public void mapme() {
        boolean startMAPS = false;
        if (appHelpers.isNullOrEmpty(BizInfo.BizProperty.get_biz_full_address())) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), String.format("%s %s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), activity.getResources().getString(R.string.menu_label_53)), "error");
        }
        else
            if (!appHelpers.isOnline(activity)) {
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
            }
            else {
                    // When appHelpers.isAmazon() is true, the permission and package checks are
                    // skipped and the map opens directly.
                    if (appHelpers.isAmazon()) {
                        startMAPS = true;
                    }
                    else {
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                                startMAPS = false;
                                // The request goes through the fragment, so the result arrives in
                                // that fragment's callback with code 1. This call returns without
                                // opening the map, and the user must tap again once the permission
                                // is granted.
                                fragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, MY_PERMISSIONS_ACCESS_LOCATION);
                        }
                        else {
                                // the map needs Google Play services to be installed
                                startMAPS = false;
                                try {
                                    // getApplicationInfo throws NameNotFoundException when the
                                    // package is absent, which leaves startMAPS false.
                                    activity.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
                                    startMAPS = true;
                                }
                                catch (PackageManager.NameNotFoundException e) {
                                    startMAPS = false;
                                }
                            }
                    }
                    
                    if (startMAPS) {
                        Bundle bundle = new Bundle();
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("ms_view_type", "Map");
                        bundle.putString("fromMenu", "0");
                        bundle.putString("address", BizInfo.BizProperty.get_biz_full_address());
                        // modID "-1" and fromMenu "0" mark this as a map view opened from an
                        // action rather than from a menu module. clickedActionName supplies the
                        // title.
                        bundle.putString("modID", "-1");
                        bundle.putString("biz_mod_mod_name", clickedActionName);
                        ((com.jaltaTix.extendLayouts) activity).changeFragment(bundle);

                    }
                    
                    
            }

    }
    
    /**
     * Admins go to the Customers module (modID 7). Everyone else gets the customer registration
     * popup, labelled with the clicked action's name.
     */
    public void joinclub() {
        if (BizInfo.BizProperty.get_is_admin()) {
            // The fragment tag lookup prevents stacking a second Customers screen when one is
            // already in the fragment manager.
            android.app.Fragment mFragment = activity.getFragmentManager().findFragmentByTag("Customers");
            
            if (mFragment == null) {
                Bundle bundle = new Bundle();
                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                bundle.putString("modID", "7");
                bundle.putString("biz_mod_mod_name", clickedActionName);
                bundle.putString("ms_level_no", "1");
                bundle.putString("md_parent", "0");
                bundle.putString("ms_view_type", "Customers");
                bundle.putString("fromMenu", "1");
                ((com.jaltaTix.extendLayouts) activity).changeFragment(bundle);
            }
            
        }
        else {
        // open reg form
        Intent i = new Intent(activity, com.jaltaTix.ActionPopUp.class);
        // Unlike openRgistrationFormWithOpeningReason, this uses startActivity, so no result comes
        // back to the activity.
        Bundle b = new Bundle();
        b.putString("Label", clickedActionName);
        b.putString("Layout", "customers");

        i.putExtras(b);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    public void shareme() {
        //SHARE ME
        String googleUrl = String.format("https://play.google.com/store/apps/details?id=%s", activity.getPackageName());
        // The store link defaults to the Play Store web page for this package and switches to the
        // alternate store URL when appHelpers.isAmazon() is true.
        if (appHelpers.isAmazon()) {
            googleUrl = String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", activity.getPackageName());
        }
        String subject = String.format("Wanted to share %s with you.", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        // The body combines clickedInfo, which must be set beforehand through setClickedInfo, with
        // a QR link. The link is built from the talnonorUrl session value and the business id.
        String finalBody = String.format("%s\n\nDownload it from: %s/qr/?SESS=GF87687-%s-98767698HG", clickedInfo, appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        String shortBody = finalBody;
        // The body always contains the download text, so it is never empty. A body longer than 140
        // characters is cut to its first 139, so a 200-character body yields a 139-character
        // shortBody for length-limited share targets.
        if (!finalBody.equals("") && finalBody.length() > 140)
            shortBody = finalBody.substring(0, 139);
        appHelpers.onShareClick(activity, subject, finalBody, shortBody, googleUrl);
    }
    
    public void rateme() {
        //RATE
        String googleUrl = String.format("market://details?id=%s", activity.getPackageName());
        // Uses the market: URI scheme so the store app opens directly, switching to the amzn:
        // scheme when appHelpers.isAmazon() is true.
        if (appHelpers.isAmazon()) {
            googleUrl = String.format("amzn://apps/android?p=%s", activity.getPackageName());
        }
            // A user_id of 0 in the app metadata is treated as an unregistered user. A non-zero id
            // sends the user to the store page, while 0 opens the in-app Rating window for this
            // business.
            int metaDataUserId = Integer.parseInt(appHelpers.metaData("user_id", 0, activity).toString());
            if(metaDataUserId != 0)//registered user, open google play rating
            {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(googleUrl));
                    activity.startActivity(intent);
                }
                catch (Exception ex) {
                    // A failure to open the store is only logged, and only when the exception has
                    // a message, so the user sees no feedback.
                    if (ex.getMessage() != null)
                        Log.e("Error", ex.getMessage());
                }
                catch (OutOfMemoryError e) {
                 System.gc();
                }
                
            }
            else//un-registered, open rate window
            {
                String rate_biz_id = BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
                String icon = BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon();
                Rating rating = new Rating(activity);
                rating.openRatingWindow(rate_biz_id, icon, null);
            }

    }
    
    /**
     * Toggles whether this business is in the user's favorites, and requires connectivity. When
     * get_in_favorites() is "0", it saves locally with a progress dialog, then registers on the
     * server in the background. Otherwise it asks for confirmation and removes the favorite.
     * Results come back through handler as code 2, 3 or SERVER_ERROR.
     */
    public void tapme() {
        // DOWNLOAD
        if (!appHelpers.isOnline(activity)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
        else {
        bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
        // The installing flag on the activity stays true until the worker thread clears it, on
        // success or on exception.
        if(BizInfo.BizProperty.get_in_favorites().equals("0")) {
            
            ((com.jaltaTix.extendLayouts) activity).installing = true;
            // The progress dialog is created on the UI thread. If tapme already runs there,
            // runOnUiThread executes it immediately. The calling thread then waits one second
            // before the worker starts.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                        pd = new ProgressDialog(activity);
                        pd.setCancelable(false);
                        pd.setMessage(activity.getResources().getString(R.string.menu_label_54));
                        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        pd.setProgress(0);
                        pd.setMax(100);
                        pd.show();   

                }
            });
            try {
                Thread.sleep( 1000 );
            } catch( InterruptedException e ) {
                e.printStackTrace();
            }
            
            new Thread (new Runnable() {
                        public void run() {
                            try {
                                // When pd exists, saveFavorite receives it so it can advance the
                                // 0–100 progress bar. The dialog is dismissed as soon as the local
                                // save finishes, before the server call.
                                if(pd != null) {
                                    bi.saveFavorite(activity, true, pd);
                                    if (pd != null && pd.isShowing())
                                        pd.dismiss();
                                }
                                else
                                    bi.saveFavorite(activity, true);
                                // The server reply must be exactly "ok" for success. Any other
                                // text becomes the error message shown by the handler.
                                String resf = appApi.set_favorites(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                                
                                ((com.jaltaTix.extendLayouts) activity).installing = false;
                                if(resf.equals("ok"))
                                    handler.sendEmptyMessage(2);
                                else {
                                    apiError = resf;
                                    handler.sendEmptyMessage(SERVER_ERROR);
                                }
                            }
                            catch (Exception e) {
                                ((com.jaltaTix.extendLayouts) activity).installing = false;
                                apiError = activity.getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(SERVER_ERROR);
                            }
                        }
            }).start();
        }
        else {
            // For a business already in favorites, a confirmation dialog built from the
            // custom_alert layout offers removal.
            BizInfo.BizProperty.bizGeneralInfoData.getBiz_id();
            LayoutInflater li = activity.getLayoutInflater();
            View formView = li.inflate(R.layout.custom_alert, null);
            
            
            alert_d =  new AlertDialog.Builder(activity)
            .setPositiveButton(activity.getResources().getString(R.string.menu_label_43), null)
            .setNegativeButton(activity.getResources().getString(R.string.menu_label_41), null)
            .create();
            
            // setView with zero spacing lets the inflated layout fill the dialog. The soft-input
            // flags are cleared after show so the window can take keyboard focus.
            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.show();
                     
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
            tbAboutBig.setText(activity.getResources().getString(R.string.menu_label_42));

            
            // Buttons exist only after show(), so the listeners are attached here. Replacing the
            // positive listener keeps the dialog open during the request; mainHandler dismisses
            // alert_d when the result message arrives.
            alert_d.getButton(AlertDialog.BUTTON_POSITIVE)
            .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        
                        new Thread(new Runnable() {
                               public void run() {
                                try {
                                    String resf = "";
                                    bi.deleteFavorite(activity);
                                    
                                    // A JSONException leaves resf empty, so the flow takes the
                                    // not-ok branch below and sends SERVER_ERROR.
                                    try {
                                    resf = appApi.unset_favorites(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
                                    }
                                    catch (JSONException e) {
                                        apiError = e.getMessage();
                                        
                                    }
                                    
                                    // Code 3 makes the handler delete the shortcut and mark the
                                    // business data as not full.
                                    if(resf.equals("ok")) {
                                        handler.sendEmptyMessage(3);
                                    }
                                    else {
                                        apiError = resf;
                                        handler.sendEmptyMessage(SERVER_ERROR);
                                    }
                                    
                                    } catch (Exception e) {
                                        apiError = activity.getResources().getString(R.string.comunication_error);
                                        handler.sendEmptyMessage(SERVER_ERROR);
                                    }
                                  }
                                }).start();
                    }
            });
            
            // Cancel only closes the dialog; nothing is changed locally or on the server.
            alert_d.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                public void onClick(View v) {

                        alert_d.dismiss();   

                }
            });
        }
        
        }
    }
    
    /**
     * Declared static and holding Utils through a WeakReference, so a queued message does not keep
     * the Utils, and through it the activity, reachable. Messages arriving after the Utils is
     * collected are ignored.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Utils> myClassWeakReference;

        public mainHandler(Utils myClassInstance)
        {
              myClassWeakReference = new WeakReference<Utils>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each message first dismisses both pd and alert_d if they exist, so any progress or
            // confirmation dialog closes no matter which result came back.
            Utils myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (myClass.pd != null) 
                    myClass.pd.dismiss();
                if (myClass.alert_d != null)
                    myClass.alert_d.dismiss();
                
                // Shows the text the worker stored in the static apiError just before sending code
                // 0.
                if (msg.what == SERVER_ERROR) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), apiError, "error");
                }
                
                // Opens the coupon screen from couponBundle, which the claimCoupon worker filled
                // before sending code 1.
                if (msg.what == SERVER_GOOD_RESPONSE) {
                    ((com.jaltaTix.extendLayouts) myClass.activity).changeFragment(myClass.couponBundle);
                }
                
                // Code 2 follows a successful add to favorites. It saves a shortcut named after
                // the business short name and id, then shows a success message.
                if (msg.what == 2) {
                    appShortcuts appsh = new appShortcuts(myClass.activity);
                    appsh.saveShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.activity.getResources().getString(R.string.menu_label_44), "ok", 0, true);
                    
                }
                
                if (msg.what == 3) {
                    appShortcuts appsh = new appShortcuts(myClass.activity);
                    appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass.activity,  (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.activity.getResources().getString(R.string.menu_label_45), "ok", 0, true);
                    // Clearing the data-full flag on the global business state follows the
                    // removal, alongside the shortcut deletion above.
                    BizInfo.BizProperty.set_dataFull(false);
                }
                
                super.handleMessage(msg);
            }
        }
    }
    
    /**
     * Registered customers of the current business and admins get the add-event calendar screen
     * (modID 17). Others are sent to the registration form with reason 2. Button parameters can
     * preselect an employee and a meeting type.
     */
    public void addAppointment() {
        
        if (customerManager.checkRegisteredCustomer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()) || BizInfo.BizProperty.get_is_admin()) {
            
            String employeeId = "-1";
            String meetingType = "-1";
            
            // Each parameter is a JSON object with paramName and paramValue. The sentinel "-1"
            // means not configured. When a name repeats, the last occurrence wins; an entry
            // missing a key is logged and skipped.
            if (buttonData.getParams().size() > 0) {
                
                for (JSONObject dic : buttonData.getParams()) {
                    try {
                    if (dic.get("paramName").equals("emp_id")) {
                        employeeId = dic.get("paramValue").toString();
                    }
                    else
                        if (dic.get("paramName").equals("meet_type")) {
                            meetingType = dic.get("paramValue").toString();
                        }
                    }
                    catch (JSONException e) { 
                        e.printStackTrace();
                    }
                }

            }
            
            Bundle bundle = new Bundle();
            bundle.putString("Label", activity.getResources().getString(R.string.menu_label_215));
            bundle.putString("Layout", "addevent");
            bundle.putString("ms_view_type", "Calendar");
            bundle.putString("modID", "17");
            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
            bundle.putString("Label", activity.getResources().getString(R.string.menu_label_215));
            bundle.putString("Layout", "addevent");
            // The preselection keys are added only when a parameter supplied them, so the calendar
            // screen sees no key rather than "-1".
            if (!employeeId.equals("-1")) {
                bundle.putString("preSelectedEmployeeId", employeeId);
            }
            if (!meetingType.equals("-1")) {
                bundle.putString("preSelectedMeetingTypeId", meetingType);
            }
            ((com.jaltaTix.extendLayouts) activity).changeFragment(bundle, true, 0, 0, false);
        }
        else
            openRgistrationFormWithOpeningReason(OpeningReasonAddMeeting);
    }
    
    /**
     * Fetches the coupon named by the button's record_id parameter in the background and opens it
     * through the handler. It does nothing when the button has no parameters, and shows the
     * no-internet message when offline.
     */
    public void claimCoupon() {
        
        if (buttonData.getParams().size() > 0) {
            
            for (JSONObject dic : buttonData.getParams()) {
                try {
                // getString throws JSONException for an entry without paramName or paramValue;
                // that entry is logged and the loop continues with the next one.
                if (dic.getString("paramName").equals("record_id")) {
                    couponId = dic.getString("paramValue");
                }
                }
                catch (JSONException e) { 
                    e.printStackTrace();
                }
            }
            
            if (appHelpers.isOnline(activity)) {
            new Thread(new Runnable () {
                public void run() {
                    try {
                        // A null bundle is turned into an IOException so that it follows the same
                        // error path as a failed request: communication error text, then
                        // SERVER_ERROR.
                        couponBundle = getCouponByCouponId(couponId);
                        if (couponBundle == null)
                            throw new IOException("coupon lookup failed");
                        handler.sendEmptyMessage(SERVER_GOOD_RESPONSE);
                    }
                    catch (Exception e) {
                    if (e.getMessage() != null)
                            Log.e("error", e.getMessage());
                        apiError = activity.getResources().getString(R.string.comunication_error);
                        
                        handler.sendEmptyMessage(SERVER_ERROR);
                    }
                }
            }).start();
            }
            else
                appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.no_internet), "error");
        }
        
    
    }
    
    /**
     * Requests coupons for the current business filtered by coupId and builds the coupon screen
     * bundle from the first result. IOException and JSONException give null. An empty response
     * list makes get(0) throw IndexOutOfBoundsException, which is not caught here, so
     * claimCoupon's catch-all handles it.
     */
    public Bundle getCouponByCouponId(String coupId) {
        try {
            Bundle bundle = new Bundle();
            
            ArrayList<PTCouponObject> response = appApi.get_coupons(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", "", coupId, activity);
            
            // The label is the coupon header with surrounding whitespace trimmed, and the whole
            // PTCouponObject goes in as a Serializable under coupon_data.
            bundle.putString("Label", response.get(0).getHeader().trim());
            bundle.putString("Layout", "coupon");
            bundle.putString("ms_view_type", "Coupons_Info");
            PTCouponObject couponOBJ = response.get(0);
            bundle.putSerializable("coupon_data", couponOBJ);
            return bundle;
        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * For a claim-coupon button, returns true only when the local coupon store is non-empty and
     * holds the coupon named by the first readable record_id parameter. For an add-appointment
     * button, returns true when there is at least one event. Any other button type gives false.
     */
    public boolean shouldUseRegularBehaviour() {
        if (buttonData.getType().equals(kActionTypeClaimCoupon)) {
            // An empty local coupon list short-circuits to false without reading the parameters.
            if (((com.jaltaTix.extendLayouts)activity).get_coupons_db(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "").size() == 0)
                return false;
            else
                if (buttonData.getParams().size() > 0) {
                    for (int i = 0; i < buttonData.getParams().size(); i++) {
                        JSONObject dic = (JSONObject) buttonData.getParams().get(i);
                        try {
                        // Returns on the first record_id found, so later record_id entries are
                        // never checked.
                        if (dic.getString("paramName").equals("record_id")) {
                            String couponId = dic.getString("paramValue");
                            return isCouponClaimedWithId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), couponId);
                        }
                        }
                        catch (JSONException e) { 
                            e.printStackTrace();
                        }
                    }
                }

            return false;
        }
        else 
            if (buttonData.getType().equals(kActionTypeAddAppointment)) {
                
                // Only whether the event list is empty matters; its contents are not examined.
                return calendarManager.get_events(false).size() != 0;
            } else
                
                return false;
    }
    
    /**
     * Linear search of the coupons stored locally for biz_id, comparing record ids with equals, so
     * "12" and "012" count as different coupons.
     */
    public boolean isCouponClaimedWithId(String biz_id, String coupId) {
        ArrayList<PTCouponObject> couponsArray = ((com.jaltaTix.extendLayouts)activity).get_coupons_db(biz_id);
        
        for (int i = 0; i < couponsArray.size(); i++) {
            if (couponsArray.get(i).getRecordId().equals(coupId))
                return true;
        }
        return false;
    }
    
    /**
     * Searches getMethods(), which includes inherited public methods such as those of Object, and
     * compares names only. A true result therefore does not guarantee that callByName succeeds,
     * since callByName needs a no-argument method. Every name scanned is printed to standard
     * output.
     */
    public boolean respondsToSelector(String selector) {
        boolean result = false;
        
        Method[] methods = this.getClass().getMethods();
        for (Method method : methods) {
            System.out.println(method.getName());
            if (method.getName().equals(selector)) {
                System.out.println("Method exists.");
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * Opens the module with a freshly built bundle and no transition animations.
     */
    public void openModule(PTBizModData singleMod, String md_parent) {
        openModule(singleMod, md_parent, null, 0, 0);
    }
    
    /**
     * Resolves the module's level, view type and number from the business module structure, then
     * builds the fragment bundle by module id. A non-null pBundle is passed on unchanged, but the
     * offline check on singleMod's id still applies. Exceptions are only logged.
     */
    public void openModule(PTBizModData singleMod, String md_parent, Bundle pBundle, int animIn, int animOut) {
        
        String ms_level_no = "";
        String view_type = "";
        String biz_num_mod = "";
        BizModStructData modStruct = new BizModStructData();
        // The structure lookup is keyed by the module id. When it finds nothing, the module's own
        // structure is used if it carries one, and biz_num_mod falls back to "0" in both fallback
        // cases.
        modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(singleMod.getBiz_mod_id());
        if (modStruct != null) {
            ms_level_no = modStruct.getMs_level_no();
            view_type = modStruct.getMs_view_type();
            biz_num_mod = modStruct.getMs_mod_id();
        }
        // no module structure found: use the structure carried by the module itself, if any
        else
            if (singleMod.isIncludesStructure()) {
                ms_level_no = singleMod.getLevel();
                view_type = singleMod.getViewType();
                // With neither source, ms_level_no and view_type stay empty strings, and the
                // default branch below passes them on as such.
                biz_num_mod = "0";
            }
            else
                biz_num_mod = "0";
        
        String modid = singleMod.getBiz_mod_id();
        String biz_mod_mod_name = singleMod.getBiz_mod_name();
        // Modules 3, 4, 7, 9, 19, 24 and 32 are refused while offline with an error message; every
        // other id opens without a connectivity check.
        if ((!appHelpers.isOnline(activity)) && (modid.equals("3") || modid.equals("4") || modid.equals("7") || modid.equals("24") 
                || modid.equals("19") || modid.equals("9") || modid.equals("32")))
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), activity.getResources().getString(R.string.menu_label_230), "error");
        else {
        try {
            Bundle bundle;
            if (pBundle == null) {
                bundle = new Bundle();
                // Module 29 always opens as the Push view at level 1 under a localized name,
                // ignoring the resolved structure and md_parent.
                if (modid.equals("29")) {
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", activity.getResources().getString(R.string.menu_label_302));
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Push");
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                    
                }
                else
                    if (modid.equals("9") && !md_parent.equals("0")) {
                        // Module 9 keeps its own parent only when md_parent is not "0". For
                        // example, modid "9" with md_parent "0" falls through to the later cases.
                        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                        bundle.putString("modID", modid);
                        bundle.putString("biz_mod_mod_name", biz_mod_mod_name);
                        bundle.putString("ms_level_no", ms_level_no);
                        bundle.putString("md_parent", md_parent);
                        bundle.putString("ms_view_type", view_type);
                        bundle.putString("fromMenu", "1");
                        bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                        
                    }
                    else
                        if (modid.equals("0")) {
                            // Module 0 opens the business main menu at level 0 with the business's
                            // main-menu view type and fromMenu "0".
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("modID", "0");
                            bundle.putString("biz_mod_mod_name", "");
                            bundle.putString("ms_level_no", "0");
                            bundle.putString("md_parent", "0");
                            bundle.putString("ms_view_type", BizInfo.BizProperty.get_biz_mainmenu_view_type());
                            bundle.putString("fromMenu", "0");
                            bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                        }
                        else
                            if (view_type.equals("Chat") && BizInfo.BizProperty.get_is_admin()) {
                                    //customers
                                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                                    // For an admin, a module whose view type is Chat is redirected
                                    // to the Customers module (modID 7) at level 1, keeping the
                                    // module's trimmed name.
                                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                                    bundle.putString("modID", "7");
                                    bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                                    bundle.putString("ms_level_no", "1");
                                    bundle.putString("md_parent", "0");
                                    bundle.putString("ms_view_type", "Customers");
                                    bundle.putString("fromMenu", "1");
                                    bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));

                            }
                            else {
                                // Default case: the resolved structure values and md_parent are
                                // passed through, with the module name trimmed.
                                bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                                bundle.putString("biz_num_mod", biz_num_mod);
                                bundle.putString("modID", modid);
                                bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                                bundle.putString("ms_level_no", ms_level_no);
                                bundle.putString("md_parent", md_parent);
                                bundle.putString("ms_view_type", view_type);
                                bundle.putString("fromMenu", "1");
                                bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                            }
            }
            else {
                bundle = pBundle;
            }
            ((com.jaltaTix.extendLayouts) activity).changeFragment(bundle, true, animIn, animOut, false);
        }
        catch (Exception e) { 
            // Any failure while building the bundle or changing fragment is only logged, and only
            // when it has a message, so the tap silently does nothing.
            if (e.getMessage() != null)
                Log.e("error", e.getMessage());
        }
        }
    }

}
