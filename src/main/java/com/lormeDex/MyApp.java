package com.lormeDex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTAppData;
import com.models.adminManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Manages one of the owner's apps: the toolbar with the app's icon and name, the options menu and
 * the floating button, with the admin screens (fragments com.lormeDex.&lt;tag&gt;) shown below them,
 * ManageFragment first. It is started by MyAppsList with the app in the extra "appData" (a
 * PTAppData); the fragments reach it by casting getActivity().
 */
public class MyApp extends extendAdminActivity implements Toolbar.OnMenuItemClickListener {

    /** The extra that carries the managed app (a PTAppData). */
    public static final String EXTRA_APP_DATA = "appData";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView, so the inflated views take AdminTheme's attributes.
        setTheme(R.style.AdminTheme);
        // The content is set before the base onCreate, which looks up main_content to add the
        // popup panel on top of it.
        setContentView(R.layout.admin_my_app);
        super.onCreate(savedInstanceState);

        appData = (PTAppData) getIntent().getSerializableExtra(EXTRA_APP_DATA);
        if (appData == null) {
            Log.e("MyApp", "started without an app to manage");
            // Every screen below reads appData, so without it the activity closes. return skips
            // the rest of set-up.
            finish();
            return;
        }
        // the owner's rows and the plan's permissions, which adminManager's hideBy* checks read
        appHelpers.setSession("isOwner", appData.isOwner() ? "1" : "0", this);
        try {
            adminManager.fillPermission(new JSONArray(appData.getPermissions()));
        } catch (JSONException e) {
            // Permissions that fail to parse are filled as an empty list, so fillPermission is
            // called either way.
            adminManager.fillPermission(new JSONArray());
        }
        fragmentManager = getSupportFragmentManager();

        // The menu is inflated straight into the toolbar, so its items exist before the first
        // fragment uses them.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.admin_my_app);
        toolbar.setOnMenuItemClickListener(this);
        Menu menu = toolbar.getMenu();
        mAdd = menu.findItem(R.id.action_add);
        mSearch = menu.findItem(R.id.action_search);
        mFilter = menu.findItem(R.id.action_filter);
        mPreviewItem = menu.findItem(R.id.action_preview);
        mSettingsItem = menu.findItem(R.id.action_settings);
        mBillingItem = menu.findItem(R.id.action_billing);
        mPlansItem = menu.findItem(R.id.action_plans);

        arrowBack = (ImageView) findViewById(R.id.arrowBack);
        arrowBack.setOnClickListener(this);
        smallIcon = (ImageView) findViewById(R.id.smallIcon);
        toolbarLabel = (TextView) findViewById(R.id.toolbarLabel);
        toolbarLabelInner = (TextView) findViewById(R.id.toolbarLabelInner);
        toolbarLabel.setTypeface(fontOpenSansSemiBold);
        toolbarLabelInner.setTypeface(fontOpenSansSemiBold);

        searchView = (SearchView) findViewById(R.id.searchView);
        // The support SearchView's inner text field, looked up by the library's own id.
        searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);

        // The fragments leave this much room at their top for the toolbar laid over them.
        TypedValue actionBarSize = new TypedValue();
        // If the theme has no actionBarSize, headerHeight keeps the value it had.
        if (getTheme().resolveAttribute(R.attr.actionBarSize, actionBarSize, true)) {
            headerHeight = TypedValue.complexToDimensionPixelSize(actionBarSize.data, getResources().getDisplayMetrics());
        }
        // Looked up once, on the main thread; a later change of network does not update it.
        deviceIP = localIpAddress();

        findViewById(R.id.fab).setOnClickListener(this);

        setIconAndLabel();
        // After a restore the fragment manager brings its fragments back, so ManageFragment is
        // only added on a fresh start.
        if (savedInstanceState == null) {
            openFragment("ManageFragment", false);
        }
    }

    public void openFragment(String fragmentTag, boolean addToStack) {
        openFragment(fragmentTag, addToStack, null);
    }

    /**
     * Shows the fragment com.lormeDex.&lt;fragmentTag&gt; with pBundle as its arguments, unless one
     * with that tag is already held; addToStack lets the back key return to the screen before.
     */
    public void openFragment(String fragmentTag, boolean addToStack, Bundle pBundle) {
        // A fragment already held under this tag is kept. Opening it again does nothing, and the
        // new arguments are ignored.
        Fragment f = fragmentManager.findFragmentByTag(fragmentTag);
        if (f == null) {
            try {
                fragmentTransaction = fragmentManager.beginTransaction();
                // The tag doubles as the class name, so it must match a public Fragment class in
                // com.lormeDex with a no-argument constructor.
                Fragment startFragment = (Fragment) Class.forName(String.format("com.lormeDex.%s", fragmentTag)).newInstance();
                startFragment.setArguments(pBundle);
                fragmentTransaction.replace(R.id.fragmentContainer, startFragment, fragmentTag);
                if (addToStack) {
                    // The tag is also the name of the back-stack entry.
                    fragmentTransaction.addToBackStack(fragmentTag);
                }
                // This also commits after the state has been saved; the change may then be lost on
                // restore.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ex) {
                // An unknown tag, or a class that cannot be built, is only logged, and the current
                // screen stays.
                Log.e("MyApp", String.format("cannot open %s", fragmentTag), ex);
            }
        }
    }

    /** Shows the managed app's icon and name in the toolbar again. */
    public void setIconAndLabel() {
        toolbarLabel.setText(appData.getName());
        // The address is the session's talnonorUrl, then /icon/, then the icon file name.
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), appData.getIconImageName()), appData.getIconImageName());
        smallIcon.setTag(iconURL);
        new myImageLoader(this).DisplayLiveImage(iconURL, this, smallIcon, 30, 30);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
            searchView.requestFocus();
            return true;
        }
        if (id == R.id.action_preview) {
            openSingleApp();
            return true;
        }
        if (id == R.id.action_settings) {
            openFragment("SettingsFragment", true);
            return true;
        }
        if (id == R.id.action_billing) {
            openFragment("BillingFragment", true);
            return true;
        }
        if (id == R.id.action_plans) {
            openFragment("PlansFragment", true);
            return true;
        }
        if (id == R.id.action_logout) {
            // clears the stored sign-in; MyAppsList passes LOGOUT on to the sign-in screen
            logout();
            return true;
        }
        // add and filter are handled by the listeners the list screens set on them
        return false;
    }

    @Override
    public void onClick(View v) {
        // super runs first; this method itself handles only the floating button, so the other
        // views, arrowBack among them, are left to the base class.
        super.onClick(v);
        // the floating button opens the chats with the app's customers
        if (v.getId() == R.id.fab) {
            Bundle bundle = new Bundle();
            bundle.putString("module", "chat");
            openFragment("CustomersFragment", true, bundle);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the popup, then the search view, and only then goes
        // back.
        if (popupOpen) {
            closePopUp();
        } else if (searchView != null && searchView.getVisibility() == View.VISIBLE) {
            closeSearchView(true);
        } else {
            globalGoBack();
        }
    }

    /** The device's own IPv4 address on its network, or "" when it has none. */
    private static String localIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces that are down, and loopback interfaces, are skipped, as are loopback
                // addresses below.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        // The first IPv4 address found wins; IPv6 addresses are passed over.
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.w("MyApp", "no network address", ex);
        }
        // Also returned on any failure, including a null interface list.
        return "";
    }
}
