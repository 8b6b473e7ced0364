package com.lormeDex;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The owner's apps, as a grid of cards (BizGridAdapter) from the extra "apps" (an
 * ArrayList&lt;PTAppData&gt;) that AdminPreview passes after signing in. A tap opens the app in
 * MyApp; the toolbar creates a new app (AdminPreview in create mode), logs out or exits, answering
 * AdminPreview with LOGOUT or EXIT. When the extras name one of the apps with a chat or push
 * message, that app is opened at once.
 */
public class MyAppsList extends extendAdminActivity implements Toolbar.OnMenuItemClickListener {

    /** Request codes of the activities this one starts, and of its refresh request. */
    private static final int OPEN_APP = 10;
    private static final int CREATE_APP = 11;
    private static final int REFRESH_APPS = 12;
    private static final int GET_APP_DATA = 13;
    /** The app whose dashboard is being asked for. */
    private PTAppData openingApp;
    private static final int GRID_COLUMNS = 2;

    private ArrayList<PTAppData> apps;
    private BizGridAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AdminTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_my_apps_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.my_apps));
        toolbar.inflateMenu(R.menu.admin_my_apps_list);
        toolbar.setOnMenuItemClickListener(this);

        apps = (ArrayList<PTAppData>) getIntent().getSerializableExtra("apps");
        if (apps == null) {
            apps = new ArrayList<PTAppData>();
        }

        RecyclerView grid = (RecyclerView) findViewById(R.id.appsGrid);
        grid.setLayoutManager(new GridLayoutManager(this, GRID_COLUMNS));
        adapter = new BizGridAdapter(this, apps, new BizGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PTAppData item) {
                openApp(item);
            }
        });
        grid.setAdapter(adapter);
        showEmptyText();

        if (savedInstanceState == null) {
            openAppOfMessage(getIntent().getExtras());
        }
    }

    /**
     * Opens the app in MyApp once the server has answered its dashboard (store statuses, plan and
     * figures); what MyApp changes comes back in onActivityResult.
     */
    public void openApp(PTAppData item) {
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }
        openingApp = item;
        showPB("");
        apiClass api = new apiClass(GET_APP_DATA, this, this);
        api.execute(String.format("%s/api/app_admin.php?action=getAppData&bizid=%s", appHelpers.getSession("talnonorUrl", this), item.getAppId()), null);
    }

    /**
     * A chat or push notification for one of the apps (extras biz_id, chat_id with CustDeviceId,
     * or push_id with mesage, as the notification carries them) opens that app on the chat or the
     * message.
     */
    private void openAppOfMessage(Bundle extras) {
        if (extras == null || appHelpers.isNullOrEmpty(extras.getString("biz_id"))) {
            return;
        }
        for (PTAppData app : apps) {
            if (!extras.getString("biz_id").equals(app.getAppId())) {
                continue;
            }
            String chatId = extras.getString("chat_id");
            String pushId = extras.getString("push_id");
            if (!appHelpers.isNullOrEmpty(chatId) && !chatId.equals("0")) {
                app.setChat_id(chatId);
                app.setChat_cust_id(extras.getString("CustDeviceId"));
                app.setOpenChat(true);
            } else if (!appHelpers.isNullOrEmpty(pushId) && !pushId.equals("0")) {
                app.setPushMessage(extras.getString("mesage") == null ? "" : extras.getString("mesage"));
                app.setOpenPush(true);
            } else {
                return;
            }
            openApp(app);
            return;
        }
    }

    /** Asks the server for the owner's apps again, with the stored sign-in. */
    private void refreshApps() {
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }
        showPB("");
        apiClass api = new apiClass(REFRESH_APPS, this, this);
        String apiURL = String.format("%s/api/app_admin.php?action=login&username=%s&type=%s", appHelpers.getSession("talnonorUrl", this), Uri.encode(appHelpers.getSession("AdminEmail", this)), appHelpers.getSession("AdminLoginType", this));
        api.execute(apiURL, null, "password=" + Uri.encode(appHelpers.getSession("AdminPassword", this)));
    }

    private void showEmptyText() {
        TextView noApps = (TextView) findViewById(R.id.noAppsText);
        noApps.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** Closes the admin app, after the owner agrees. */
    private void askExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(String.format("%s ?", getResources().getString(R.string.menu_label_387))).setCancelable(false).setPositiveButton(getResources().getString(R.string.menu_label_40), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                setResult(AdminPreview.EXIT, null);
                finish();
            }
        }).setNegativeButton(getResources().getString(R.string.menu_label_41), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_create_app) {
            Intent i = new Intent(this, AdminPreview.class);
            i.putExtra("create", true);
            startActivityForResult(i, CREATE_APP);
            return true;
        }
        if (id == R.id.action_logout) {
            // clears the stored sign-in and answers AdminPreview with LOGOUT
            logout();
            return true;
        }
        if (id == R.id.action_exit) {
            askExit();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        askExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_APP) {
            if (resultCode == LOGOUT) {
                setResult(LOGOUT, null);
                finish();
            } else if (resultCode == ICON_CHANGED || resultCode == THEME_CHANGED) {
                refreshApps();
            }
        }
        if (requestCode == CREATE_APP && resultCode == APPCREATED) {
            refreshApps();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        closePB();
        super.getJSON(requestCode, json);
        if (requestCode == GET_APP_DATA) {
            try {
                adminManager.fillAppDataFromJson(openingApp, new JSONObject(json));
                Intent i = new Intent(this, MyApp.class);
                i.putExtra(MyApp.EXTRA_APP_DATA, openingApp);
                startActivityForResult(i, OPEN_APP);
            } catch (JSONException e) {
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }
        if (requestCode == REFRESH_APPS) {
            try {
                JSONObject response = new JSONObject(json);
                if (response.getString("response").equals("0")) {
                    // the stored sign-in is no longer accepted
                    appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_322), "error");
                    return;
                }
                adapter.update(adminManager.getBizListFromJson(response.getJSONArray("data")));
                showEmptyText();
            } catch (JSONException e) {
                appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
            }
        }
    }
}
