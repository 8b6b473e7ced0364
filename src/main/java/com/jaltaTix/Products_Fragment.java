/*
 * Shows one level of shop products as a two-column grid. onCreate records the activity, the
 * helpers and the bundle fields, and remembers the screen's label. onCreateView builds the sticky
 * category bar. When online, it either fetches the levels on a worker thread or, if the list is
 * already filled, redraws from it. When offline, it goes back. The worker reports to mainHandler
 * with message 1 on success or 0 on failure, and the handler runs fillMenu or shows an error on
 * the main thread. Tapping a product sets the navigation fields and opens module "9".
 */
package com.jaltaTix;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldeto.CoverFlowAdapter;
import com.meldeto.MobileShopRecycleAdapter;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class Products_Fragment extends extendBaseFragment {
    MobileShopRecycleAdapter adapter;
    CoverFlowAdapter coverCoverFlowAdapter;

    View vi;
    private static LayoutInflater inflater = null;

    /**
     * A Handler created without a Looper binds to the thread that constructs the fragment, so
     * messages from the worker run there.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Starts empty so the first onCreateView fetches; it survives view recreation, and later views
     * reuse it without a new request.
     */
    ArrayList<PTBizLevelData> responseLevel =  new ArrayList<PTBizLevelData>();

    /**
     * Holds the label from the arguments, because biz_mod_mod_name is overwritten when a product
     * is tapped.
     */
    String original_biz_mod_mod_name = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
        db = new dbUtils(activity);
        imageLoader= new myImageLoader(activity);

        fillBundele();

        // getArguments must be non-null here, or this line throws.
        original_biz_mod_mod_name = getArguments().getString("biz_mod_mod_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frame_shop_products, container, false);

        mainLayout = view;
        myInflater = inflater;

        // Inflated unattached and then added to crumbs by hand, so the bar lives in the crumbs
        // container rather than in this fragment's layout.
        stiky = inflater.inflate(R.layout.layout_stiky_category, container, false);
        crumbs.addView(stiky);

        setMainLabel(original_biz_mod_mod_name);

        if(appHelpers.isOnline(activity)){
            this.initMobileSearch();
            this.fillInfo();

            // An empty list means nothing has been loaded yet. Note that an empty result also
            // leads to a new fetch on the next view creation.
            if(responseLevel.size() == 0){
                this.getData();
            }
            else{
                this.fillMenu();
            }
        }
        else{
            ((extendLayouts) getActivity()).closePB();
            ((extendLayouts) getActivity()).globalGoBack(true);
        }

        return view;
    }

    private void getData (){
        new Thread() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    String s = "";
                    // The search term is sent only while isInSearch is set; otherwise the empty
                    // string is passed.
                    if(isInSearch){s = biz_mod_mod_name;}
                    // appApi.get_levels runs first; its result is then replaced by the list that
                    // BizInfo.BizProperty returns for the same module, level and parent.
                    responseLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, appHelpers.getSession("CAT_ID", activity), appHelpers.getSession("SUB_CAT_ID", activity), s, activity);
                    responseLevel = BizInfo.BizProperty.get_biz_levelsWithParams(modID, ms_level_no, md_parent);

                    // Views may only be touched on the main thread, so the worker posts message 1
                    // and fillMenu runs in the handler.
                    handler.sendEmptyMessage(1);
                }
                catch (Exception e){
                    // The activity's resources are used, as getResources on a detached fragment
                    // would throw here and end the thread without notifying the handler.
                    apiError = activity.getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    //##############################################################################################
    /*Fill Local Data*/
    //##############################################################################################
    private void fillInfo(){
        LinearLayout subMenu = (LinearLayout)stiky.findViewById(R.id.subMenu);
        subMenu.setBackgroundColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4(), "CC"));

        TextView categoriesLabel = (TextView)stiky.findViewById(R.id.categoriesLabel);
        categoriesLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        this.setCategoryDrawer();
    }

    private void fillMenu(){
        TextView nothing_here = (TextView) mainLayout.findViewById(R.id.nothing_here);
        RecyclerView grid =(RecyclerView) mainLayout.findViewById(R.id.gridview);
        // Resets both views first, because fillMenu also runs on a reused list, where an earlier
        // error state may be showing.
        nothing_here.setVisibility(View.GONE);
        grid.setVisibility(View.VISIBLE);

        // A null or empty list leaves the grid visible but empty, with no message; only the
        // progress bar is closed.
        if(responseLevel != null && responseLevel.size() > 0){
            // An "error" type on the first item marks the whole reply as an error, so the "nothing
            // here" text replaces the grid.
            if(responseLevel.get(0).getLd_type().equals("error")){
                nothing_here.setText(getResources().getString(R.string.menu_label_267));
                nothing_here.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                nothing_here.setVisibility(View.VISIBLE);
                grid.setVisibility(View.GONE);
            }
            else{
                adapter = new MobileShopRecycleAdapter(getActivity(), this.responseLevel, R.layout.layout_mobile_shop_products, new MobileShopRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTBizLevelData item) {
                        biz_mod_mod_name = item.getLd_header();
                        md_parent = String.format("%s", item.getLd_row_id());
                        // Moves one level deeper: an item at level 2 sets ms_level_no to "3", with
                        // md_parent set to that item's row id.
                        ms_level_no = String.valueOf(item.getLd_level_no() + 1);
                        view_type = item.getLd_nextViewType();

                        // The chosen product is stored globally before module "9" opens, so the
                        // next screen can read it.
                        BizInfo.BizProperty.set_selectedProduct(item);
                        openModule("9");
                    }
                }, new MobileShopRecycleAdapter.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(PTBizLevelData item) {
                    }
                });

                // Two columns per row.
                grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
                grid.setAdapter(adapter);
            }
        }

        ((extendLayouts)getActivity()).closePB();
    }

    @Override
    public void onPause() { if(draweropen){closeDrawer();} dismissMobileSearch(); super.onPause();}

    //##############################################################################################
    /*Handlers*/
    //##############################################################################################
    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued.
         */
        private final WeakReference<Products_Fragment> myClassWeakReference;

        public mainHandler(Products_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<Products_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            Products_Fragment myClass = myClassWeakReference.get();
            // Messages are dropped once the fragment is gone or detached, since both branches need
            // its activity.
            if (myClass != null && myClass.getActivity() != null) {
                if(msg.what==0){
                    // Failure shows the stored apiError, clears the progress bar and leaves the
                    // screen.
                    appHelpers.mess(myClass.activity, (ViewGroup)myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts)myClass.getActivity()).closePB();
                    ((extendLayouts)myClass.getActivity()).globalGoBack(true);
                }
                if(msg.what==1){
                    myClass.fillMenu();
                }
                super.handleMessage(msg);
            }
        }
    }
}
