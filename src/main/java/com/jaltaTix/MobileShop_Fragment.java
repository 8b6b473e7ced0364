/*
 * Displays a shop screen with two horizontal product grids, discounted deals and featured items,
 * filled from one shop-display API call. onCreateView builds the labels and category drawer, then
 * either loads the data on a background thread or reuses data it already holds. The worker thread
 * hands its result to mainHandler, which runs fillViewPager or shows an error on the handler's
 * thread. Tapping any product stores its header, row id, next level and view type in the shared
 * navigation fields, then opens module "9". A module id of "0" puts the screen into main-menu
 * mode.
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meldeto.MobileShopMainAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class MobileShop_Fragment extends extendBaseFragment {

    TwoWayGridView dealsVP;
    TwoWayGridView featuredVP;
    ListView list;
    private final mainHandler handler = new mainHandler(this);
    ArrayList<PTBizLevelData> responseFeaturedLevel = new ArrayList<>();
    ArrayList<PTBizLevelData> responseDiscountedLevel = new ArrayList<>();
    /**
     * Holds the API result under the keys "discounted" and "featured". It is kept on the instance,
     * so a view rebuilt while the fragment lives can reuse it.
     */
    HashMap<String, Object> returnData = new HashMap<>();
    /**
     * Header shown as the main label. It is read from the arguments, or from BizInfo in main-menu
     * mode, so that product clicks can overwrite biz_mod_mod_name without changing the label.
     */
    String original_biz_mod_mod_name = "";
    boolean isMainMenu = false;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader = new myImageLoader(activity);
        fillBundele();
        original_biz_mod_mod_name = getArguments().getString("biz_mod_mod_name");
        // A module id of "0" marks the main menu. It is turned into shop module "9" with the
        // business menu header, and isMainMenu later shows the logo shade, hides the sub menu,
        // skips search and calls fillLogo.
        if(modID.equals("0")){
            modID = "9";
            biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            original_biz_mod_mod_name = BizInfo.BizProperty.get_biz_menu_header();
            isMainMenu=true;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.frame_shop_deals, container, false);
        mainLayout = rootView;
        myInflater = inflater;
        stiky = inflater.inflate(R.layout.layout_stiky_category, container, false);
        this.crumbs.addView(stiky);
        setMainLabel(original_biz_mod_mod_name);
        // Search is only set up when the fragment is not the main menu.
        showNested(false);
        if (!isMainMenu)
            initMobileSearch();

        // fillInfo must run before the grids are filled, because it sets up the labels and drawer
        // in the views that fillViewPager makes visible.
        if(appHelpers.isOnline(activity)) {
            fillInfo();
            // An empty map means nothing has been fetched yet, so the API is called. Otherwise the
            // grids are rebuilt from the stored result without a network call.
            if(returnData.size()==0)
                getProducts();
            else
                fillViewPager();
        }else {
            // When offline, the message is shown in the theme colour and the progress bar is
            // closed, because no fetch will run to close it.
            TextView noInternetText = (TextView) mainLayout.findViewById(R.id.noInternetText);
            noInternetText.setVisibility(View.VISIBLE);
            noInternetText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            noInternetText.setText(getResources().getString(R.string.menu_label_366));
            ((extendLayouts)getActivity()).closePB();
        }

        return rootView;
    }

    /**
     * The network call runs off the UI thread. The result reaches the UI only through handler
     * messages: 2 means the data is ready, and 0 means apiError is set and the screen should go
     * back.
     */
    public void getProducts() {

        new Thread(new Runnable() {

            @SuppressLint("FloatMath")
            @Override
            public void run() {
                try {
                    returnData = appApi.get_shop_display(biz_id, activity);

                    handler.sendEmptyMessage(2);

                } catch (Exception e2) {
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    public void fillViewPager() {

        // Both lists are cast straight from the map, so the API result must hold ArrayLists of
        // PTBizLevelData under these two keys.
        responseDiscountedLevel = (ArrayList<PTBizLevelData>) returnData.get("discounted");
        responseFeaturedLevel = (ArrayList<PTBizLevelData>) returnData.get("featured");

        LinearLayout dealsWrapper = (LinearLayout) mainLayout.findViewById(R.id.dealsWrapper);
        LinearLayout featuredWrapper = (LinearLayout) mainLayout.findViewById(R.id.featuredWrapper);

        // Each section wrapper is made visible only when its list has at least one item. An empty
        // section keeps its layout's default visibility.
        if (responseDiscountedLevel.size() != 0)
            dealsWrapper.setVisibility(View.VISIBLE);

        if (responseFeaturedLevel.size() != 0)
            featuredWrapper.setVisibility(View.VISIBLE);

        MobileShopMainAdapter dealsViewPagerAdapter = new MobileShopMainAdapter(getActivity(), responseDiscountedLevel,R.layout.deal_horizontal_cell);
        dealsVP = (TwoWayGridView) mainLayout.findViewById(R.id.dealsOfTheDaySlider);
        dealsVP.setAdapter(dealsViewPagerAdapter);
        dealsVP.setOnItemClickListener(new TwoWayGridView.OnItemClickListener() {


            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                // These assignments set the shared fields that openModule reads. The next level is
                // the item's level plus one, so an item at level 2 opens level "3". md_parent is
                // the item's row id as text.
                biz_mod_mod_name = responseDiscountedLevel.get(position).getLd_header();
                md_parent = String.format("%s", responseDiscountedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseDiscountedLevel.get(position).getLd_level_no() + 1);
                view_type = responseDiscountedLevel.get(position).getLd_nextViewType();
                BizInfo.BizProperty.set_selectedProduct(responseDiscountedLevel.get(position));
                openModule("9");
            }
        });

        // The same wiring as the deals grid, but with the vertical cell layout and the featured
        // list.
        MobileShopMainAdapter featuredViewPagerAdapter = new MobileShopMainAdapter(getActivity(), responseFeaturedLevel,R.layout.deal_vertical_cell);
        featuredVP = (TwoWayGridView) mainLayout.findViewById(R.id.featuredSlider);
        featuredVP.setAdapter(featuredViewPagerAdapter);
        featuredVP.setOnItemClickListener(new TwoWayGridView.OnItemClickListener() {

            @Override
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                biz_mod_mod_name = responseFeaturedLevel.get(position).getLd_header();
                md_parent = String.format("%s", responseFeaturedLevel.get(position).getLd_row_id());
                ms_level_no = String.valueOf(responseFeaturedLevel.get(position).getLd_level_no() + 1);
                view_type = responseFeaturedLevel.get(position).getLd_nextViewType();
                BizInfo.BizProperty.set_selectedProduct(responseFeaturedLevel.get(position));
                openModule("9");
            }
        });


        // The progress bar is closed after both grids are set up. fillLogo only runs in main-menu
        // mode.
        if(isMainMenu)
        fillLogo();
        ((extendLayouts)getActivity()).closePB();
    }

    private void fillInfo() {

        LinearLayout imageMainLogoShade = (LinearLayout) mainLayout.findViewById(R.id.imageMainLogoShade);
        // The sub menu sits in the sticky category header, not in mainLayout. Its background gets
        // the theme colour 4 passed through transColor with "CC".
        LinearLayout subMenu = (LinearLayout) stiky.findViewById(R.id.subMenu);
        if (isMainMenu) {
            imageMainLogoShade.setVisibility(View.VISIBLE);
            subMenu.setVisibility(View.GONE);
        }
        subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));

        TextView textAddEvent = (TextView) mainLayout.findViewById(R.id.dealsLabel);
        textAddEvent.setText(String.format("%s:", getResources().getString(R.string.menu_label_395)));
        textAddEvent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView featuredLabel = (TextView) mainLayout.findViewById(R.id.featuredLabel);
        featuredLabel.setText(String.format("%s:", getResources().getString(R.string.menu_label_396)));
        featuredLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        TextView categoriesLabel = (TextView) stiky.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The category drawer is set up after the labels, whether the screen is the main menu or
        // not.
        setCategoryDrawer();

    }
    @Override
    public void onPause() {
        // The drawer and search are closed before leaving, so they are not left open when the user
        // comes back.
        if (draweropen)closeDrawer();

        dismissMobileSearch();
        // WebView.onPause is called by reflection for each web view that exists. Failures are
        // logged only when they carry a message and never stop the pause.
        if (this.webView != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webView, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        if (this.webViewAudio != null) {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(this.webViewAudio, (Object[]) null);
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
        super.onPause();
    }
    /**
     * A static handler with a weak reference, so queued messages from the worker thread do not
     * keep the fragment alive. Messages are ignored once the fragment is gone or detached from its
     * activity.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<MobileShop_Fragment> myClassWeakReference;

        public mainHandler(MobileShop_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            MobileShop_Fragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.getActivity() != null) {
                if (msg.what == 0) {
                    // On a failed fetch, the error text set by the worker is shown as a toast, the
                    // progress bar is closed, and the screen navigates back.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                if (msg.what == 2) {
                        try {
                            // Errors while building the grids from the fetched data are printed
                            // and otherwise swallowed, so the app keeps running.
                            myClass.fillViewPager();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                }

                super.handleMessage(msg);
            }
        }
    }
}
