/*
 * Opens a business's layout screen from a launcher shortcut, choosing between a locally stored
 * favorite and a fresh server fetch. onCreate sets up sessions, Facebook and the database, then
 * hands off to the chat handler or to the favorite check. A background thread asks the server
 * whether a stored favorite changed; if it did, saveFavorites reinstalls it before redirect runs.
 * redirect builds the layout intent from the favorite tables, or fetches the business when it is
 * not a favorite and lets openOnlineBiz build the intent. Worker threads report back through
 * mainHandler using message codes, sharing the static biz_id, apiError and pd fields.
 */
package com.global;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.biz.dataManagement.BizInfo;
import com.facebook.login.DefaultAudience;
import com.gryphonet.appright.AppRight;
import com.gryphonet.appright.LifeCyclePhase;
import com.models.pushManager;
import com.talnonor.R;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUpdate;
import devTools.dbUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import user.userData;

public class ShortCut extends Activity{
    /**
     * Created during construction on the main thread, so its messages run there; it holds the
     * activity only weakly.
     */
    private final mainHandler handler = new mainHandler(this);
    public Activity mContext;
    /**
     * Static so the static handler can read it when showing the error toast for message 0.
     */
    private static String apiError;
    /**
     * Static and read by every step after onCreate, so it must be set before any worker thread
     * starts.
     */
    private static String biz_id;
    /**
     * Filled by the fetch thread in redirect and read by openOnlineBiz only after message 2
     * arrives.
     */
    private ArrayList<HashMap<String, Object>> responseArray;
    /**
     * Static so the handler can dismiss whichever progress dialog is open before acting on a
     * message.
     */
    private static ProgressDialog pd;
    /**
     * True only while saveFavorites reinstalls a favorite; onBackPressed ignores Back while it is
     * set.
     */
    private boolean installing = false;
    private dbUtils db;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mContext = this;
        appHelpers.setScreenSize(this);
        appHelpers.setDiskCacheDir(this);

        Permission[] permissions = new Permission[]{Permission.EMAIL};
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder().setAppId(getResources().getString(R.string.app_id)).setNamespace("paptaphome").setPermissions(permissions).setAskForAllPermissionsAtOnce(true).setDefaultAudience(DefaultAudience.FRIENDS).build();
        SimpleFacebook.setConfiguration(configuration);

        String accountId = "YOUR_APPRIGHT_ACCOUNT_ID";

        Bundle extras = getIntent().getExtras();
        // A missing "fromsplash" extra is treated as "0", meaning the activity was not started
        // from the splash screen.
        String fromSplash = extras.getString("fromsplash");
        if (fromSplash==null){
            fromSplash = "0";
        }

        appHelpers.setSession("talnonorUrl", String.format("https://%s",getString(R.string.talnonor_domain)),this);
        appHelpers.setSession("themeUrl", String.format("https://%s/talnonor",getString(R.string.theme_domain)),this);

        AppRight.start(this, accountId, LifeCyclePhase.RELEASE,false);

        db = new dbUtils(this);

        dbUpdate updater = new dbUpdate();
        // The database upgrade runs here only when not coming from the splash screen.
        if (updater.needUpdate(this) && fromSplash.equals("0")){
            updater.upgradeDB(this);
        }

        userData.fillUserData(this);

        // Read after the database and user setup, because every later branch, including the chat
        // check, depends on it.
        biz_id = extras.getString("biz_id");

        //chat functions
        Boolean chatProcess = pushManager.startPushChat(extras,this);
        //end chat functions

        if (!chatProcess) {
            // Skipped when startPushChat returns true, so a chat push never opens a business
            // layout.
            if (appHelpers.inFavorites(biz_id, mContext)) {
                // Favorite already stored: the server is asked whether it changed. When offline
                // the local copy is opened through handler message 3.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String user = userData.getDeviceId();
                        if (appHelpers.isOnline(ShortCut.this)){
                            try {
                                String result = appApi.get_need_update(biz_id, user, ShortCut.this);
                                // Only the exact reply "1" triggers a reinstall; any other reply,
                                // or an exception, opens the stored copy as it is.
                                if (result.equals("1")) {
                                    saveFavorites();
                                } else {
                                    // Runs redirect directly on this worker thread, not through
                                    // the handler.
                                    redirect();
                                }
                            }catch(Exception e) {
                                redirect();
                            }
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                });
                thread.start();
            } else {
                redirect();
            }
        }
    }

    private void redirect(){
        Intent i;
        // Marks the session so later screens know they were reached from a shortcut.
        appHelpers.setSession("fromShortcut","1",this);

        i = null;
        if(appHelpers.inFavorites(biz_id,mContext)) {
            Cursor dt = db.dbGetRows(String.format("SELECT * FROM tbl_favorites where biz_id=%s", DatabaseUtils.sqlEscapeString(biz_id)));
            // The favorite check just passed, so at least one row is expected here.
            dt.moveToFirst();

            String biz_num_mod = dt.getString(dt.getColumnIndex("biz_num_mod"));
            String biz_first_id = dt.getString(dt.getColumnIndex("biz_first_id"));
            String biz_layout = dt.getString(dt.getColumnIndex("biz_layout"));

            String ms_view_type = "";
            String biz_mod_mod_name = "";

            Cursor dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", DatabaseUtils.sqlEscapeString(biz_id), DatabaseUtils.sqlEscapeString(String.valueOf(biz_first_id))));
            // With no matching module row, biz_mod_mod_name stays empty.
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                biz_mod_mod_name = dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name"));
            }

            dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", DatabaseUtils.sqlEscapeString(biz_id), DatabaseUtils.sqlEscapeString(String.valueOf(biz_first_id))));
            // The view type comes from the level-1 structure row of the first module; without one
            // it falls back to the main-menu view type only when biz_first_id is "0", otherwise it
            // stays "".
            if (dtModules.getCount() > 0) {
                dtModules.moveToFirst();
                ms_view_type = dtModules.getString(dtModules.getColumnIndex("ms_view_type"));
            } else {
                if (dt.getString(dt.getColumnIndex("biz_first_id")).equals("0")) {
                    ms_view_type = dt.getString(dt.getColumnIndex("biz_mainmenu_view_type"));
                }
            }
            // A favorite without a stored layout opens layout 1 as a menu and is flagged so the
            // business is updated later.
            if (biz_layout == null) {
                biz_layout = "1";
                ms_view_type = "Menu";
                BizInfo.BizProperty.set_must_update(true);
            }
            // The Add_Event view type is opened as the Calendar view.
            if (ms_view_type.equals("Add_Event")){
                ms_view_type = "Calendar";
            }

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", biz_num_mod);
            bBiz.putString("modID", biz_first_id);
            bBiz.putString("biz_mod_mod_name", biz_mod_mod_name);
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", ms_view_type);
            bBiz.putString("fromMenu", "0");
            bBiz.putString("frompush", "0");
            try {
                // The target activity is chosen by name, e.g. biz_layout "3" loads
                // com.jaltaTix.Layout3; an unknown number leaves i null and shows the error toast.
                i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
                i.putExtras(bBiz);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }

            if (i != null) {
                // Together these flags start the layout as the root of a fresh task, clearing the
                // existing task so Back does not return here.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(i);
            } else {
                apiError = getResources().getString(R.string.comunication_error);
                appHelpers.mess(this, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
            }
            // The shortcut activity finishes whether or not a layout was started.
            mContext.finish();
        }else {
            // Not a favorite: the business is fetched from the server while a non-cancelable
            // spinner shows; the thread then sends message 2 on success or 0 with apiError set.
            pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        responseArray = appApi.get_biz(biz_id, ShortCut.this);
                        handler.sendEmptyMessage(2);
                    } catch (Exception e) {
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            });
            thread.start();
        }
    }

    private void openOnlineBiz(){
        Intent i;

        String biz_layout;
        String viewType;
        i = null;
        try {
            // Only the first row of the get_biz response is read; an empty list or missing field
            // leaves i null and shows the error toast.
            biz_layout = (String)responseArray.get(0).get("biz_layout");

            // A missing biz_mainmenu_view_type makes equals throw here; the catch leaves i null.
            if(responseArray.get(0).get("biz_mainmenu_view_type").equals("Add_Event")){
                viewType = "Calendar";
            }else{
                viewType = (String)responseArray.get(0).get("biz_mainmenu_view_type");
            }

            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", biz_id);
            bBiz.putString("biz_num_mod", (String)responseArray.get(0).get("biz_num_mod"));
            // modID "0" with an empty module name opens the business at its main menu, not at a
            // specific module.
            bBiz.putString("modID", "0");
            bBiz.putString("biz_mod_mod_name", "");
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", viewType);
            bBiz.putString("fromMenu", "0");
            i = new Intent(mContext, Class.forName(String.format("com.jaltaTix.Layout%s", biz_layout)));
            i.putExtras(bBiz);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if(i!=null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mContext.startActivity(i);
        }else{
            apiError = getResources().getString(R.string.comunication_error);
            appHelpers.mess(mContext, (ViewGroup) mContext.findViewById(R.id.custom_toast_layout_id), apiError, "error");
        }
        mContext.finish();
    }

    private void saveFavorites(){
        String user = userData.getDeviceId();
        // Category selections are reset to "0" before the favorite is reinstalled.
        appHelpers.setSession("CAT_ID", "0", this);
        appHelpers.setSession("SUB_CAT_ID", "0", this);
        final BizInfo bi = new BizInfo(biz_id,this);
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id(biz_id);
        try {
            installing = true;
            // The progress dialog must be created on the UI thread, while this method runs on the
            // worker thread started in onCreate.
            ShortCut.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pd = new ProgressDialog(ShortCut.this);
                    pd.setCancelable(false);
                    pd.setMessage(getResources().getString(R.string.menu_label_229));
                    pd.setProgressStyle(1);
                    pd.setProgress(0);
                    pd.setMax(100);
                    pd.show();
                }
            });
            // Gives the UI thread a second to create pd; if pd is still null afterwards, the
            // update runs without progress reporting.
            Thread.sleep(1000);
            if (pd != null) {
                // Passes the dialog so updateFavorite can report progress (max 100) while it
                // reinstalls the stored business.
                bi.updateFavorite(this, true, pd);
                if (pd != null) {
                    if (pd.isShowing()) {
                        pd.dismiss();
                    }
                }
            } else {
                bi.updateFavorite(this, true);
            }
            // Tells the server this device now holds the current version, so the next launch gets
            // a reply other than "1".
            appApi.set_is_updated(biz_id, user, this);
            installing = false;
            // Message 3 runs redirect on the main thread, which now reads the freshly saved
            // favorite.
            handler.sendEmptyMessage(3);
        }catch (Exception e2){
            installing = false;
            apiError = getResources().getString(R.string.comunication_error);
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onBackPressed(){
        // Back is swallowed during a reinstall so the activity is not closed mid-install.
        if (!installing) {
            super.onBackPressed();
        }
    }

    private static class mainHandler extends Handler{
        private final WeakReference<ShortCut> myClassWeakReference;

        public mainHandler(ShortCut myClassInstance){
            myClassWeakReference = new WeakReference<ShortCut>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg){
            // Null once the activity has been collected; the message is then dropped.
            ShortCut myClass = myClassWeakReference.get();
            if(myClass!=null) {
                try {
                    // Any open progress dialog is closed first, whichever message arrived, and a
                    // failing dismiss is only logged.
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // What codes: 0 shows an error, 2 opens the fetched business, 3 opens the local copy
                // (after install, or offline).
                if(msg.what==0){
                    appHelpers.mess(myClass.mContext,(ViewGroup)myClass.mContext.findViewById(R.id.custom_toast_layout_id),apiError, "error");
                }
                if(msg.what==2){
                    myClass.openOnlineBiz();
                }
                if (msg.what == 3){
                    myClass.redirect();
                }
            }
        }
    }
}
