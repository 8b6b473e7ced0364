/*
 * Builds a themed navigation bar for the app's screens from the business's navigation items, in
 * four variants that differ in layout, highlighting and extra content. Subclasses must set
 * activity, mainLayout and myInflater before calling a fillButtons method, because each one reads
 * mainLayout's views, inflates one row per item with myInflater and uses activity as the context
 * for loading icons. Every row's click listener reads the item's index code and sends control to a
 * module, a function selector, a menu screen or the personal zone, and then asks the hosting
 * activity to close its open menu. The third and fourth variants also append server-defined
 * actions, kept in tabbarNavigationList and run by actionButtonDidPressAtPosition. A separate
 * pack-menu panel is closed item by item through closeMenu and removeOneItem, and menuClickDo runs
 * once the panel is hidden.
 */
package com.jaltaTix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizNavigationObject;
import com.biz.dataManagement.PTBizModData;
import com.global.Utils;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared base for navigation fragments. Its state lives in fields that the click listeners write
 * and later calls read, such as contentMenuType, contentMenuLabel and the clicked* values, so the
 * order of calls matters. For example, contentMenuType must be set by showAppModules or
 * showMoreActions before menuClickDo reads it.
 */
public abstract class extendTabBarFragment extends Fragment {

    /**
     * Map from the row index as a String ("0", "1", …) to a JSONObject action. fillButtons3 and
     * fillButtons4 fill it, and actionButtonDidPressAtPosition looks actions up in it with the
     * same key format.
     */
    HashMap<String, Object> tabbarNavigationList;
    //========================================================
    private static String apiError;
    /**
     * Bottom coordinate used when the hidden panel is laid out off screen after it closes.
     */
    private int screenHeight = 0;
    private ProgressDialog pd;
    private View clicked_layout;
    private BizInfo bi;

    /**
     * The clicked* fields hold the last action's label, info and four flag strings.
     * actionButtonDidPressAtPosition copies them from JSON and passes them to the Utils instance
     * that runs the action.
     */
    private String clickedActionName;
    private String clickedBool1;
    private String clickedBool2;
    private String clickedBool3;
    private String clickedBool4;
    private AlertDialog alert_d;

    public Activity activity;

    private ListView MenulistView;
    private ViewGroup hiddenPanel;
    /**
     * Index of the pack-menu entry that removeOneItem will remove next. closeMenu sets it to the
     * last index, and it counts down to 0.
     */
    private int position = -1;
    /**
     * True while the pack-menu panel counts as open. Closing clears it, and a failed close sets it
     * back to true.
     */
    private boolean isPanelShown = false;
    private int previusdTab = 0;
    /**
     * Row that menuClickDo acts on once the panel has finished closing. It is a key into the
     * filtered module map for "Modules" and a tabbar index for "Actions".
     */
    private int menuClickPosition;

    private ArrayAdapter<String> adapter;
    final int OpeningReasonPersonalZone = 1;
    /**
     * Entries shown in MenulistView. removeOneItem removes them from the end and tells the adapter
     * after each removal so the list stays in step.
     */
    private ArrayList<String> menuValues;

    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;

    /**
     * Either "Modules" or "Actions". It is sent as ms_view_type by btn_menu_click and decides the
     * branch in menuClickDo.
     */
    private String contentMenuType;
    /**
     * Name of the last tapped navigation item. btn_menu_click uses it as the title of the menu
     * screen it opens.
     */
    private String contentMenuLabel;
    private String clickedInfo;

    /**
     * One-shot flag shared by every fill method's layout listener. After the first layout pass it
     * stays false for this fragment, so later fills never play the shake hint again.
     */
    private boolean shake = true;
    private String usersInstallLabel = "";
    //==========================================================

    public myImageLoader themeiml;
    /**
     * Root view that holds menuLayoutInner, actionsContainer and the other views the fill methods
     * look up. It must be set before any fill call.
     */
    public View mainLayout;
    public LayoutInflater myInflater;
    private TabLayout tabLayout;

    /**
     * Cleared when the pack-menu panel finishes sliding away, which lets the pager run again.
     */
    public boolean pagerpouse = false;

    /**
     * Horizontal bar variant. It paints the bar with theme colour 1 and rebuilds actionsContainer
     * with one equal-width row per navigation item. The item at markID is drawn in colour 3 and
     * every other item in colour 2. It ends by adding an invisible pack-menu panel to the
     * activity's main layout. Each call adds another such panel to that root.
     */
    public void fillButtons1(final int markID){
        themeiml = new myImageLoader(activity);

        LinearLayout themeTabBar = (LinearLayout)mainLayout.findViewById(R.id.menuLayoutInner);
        // Color.parseColor throws IllegalArgumentException if the theme colour string is not a
        // valid colour, so the whole build stops here on a bad theme.
        themeTabBar.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
        // Removes the rows from any earlier build so that calling this again does not duplicate
        // items.
        actionsContainer.removeAllViews();

        final ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        int numberOfActions = tabbarList.size();

        for(int i=0;i<numberOfActions;i++){
            final String selectedColor;
            // A markID outside 0..size-1, such as -1, highlights nothing.
            if(i==markID){
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }else{
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            }

            View action_layout = myInflater.inflate(R.layout.action_layout1, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);
            themeText.setTextColor(Color.parseColor(selectedColor));

            final BizNavigationObject currNavObj = tabbarList.get(i);
            // Records the item whose index code is "1" as the activity's chosen module. When
            // several items have code "1", the last one wins. For example, with code "1" at
            // positions 1 and 3, chousenID ends as 3.
            if(currNavObj.getIndex().equals("1")){
                ((extendLayouts)getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts)getActivity()).chousenID = i;
            }
            themeText.setText(currNavObj.getName());

            String installFileName = currNavObj.getIconName();
            // The icon URL has the form <themeUrl session value>/templates/<theme name>/<icon
            // name>. The same icon is cached under "theme/<theme name>", tinted with the row's
            // colour and shown at 27 by 27.
            String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
            themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), selectedColor, 27, 27);

            // The tag stores the row's index, so the listener can find its item and report it as
            // the marked icon. onClick casts it back to Integer.
            action_layout.setTag(i);
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;
                    try{
                        BizNavigationObject curNavObj = tabbarList.get((Integer) v.getTag());
                        ((extendLayouts)getActivity()).cureMarkedIcon = (Integer) v.getTag();
                        contentMenuLabel = curNavObj.getName();
                        // The switch reads the index code from the item captured when the row was
                        // built, while the handlers receive the item looked up through the tag.
                        // Both are the same list element because the tag is i. Code "-1" opens the
                        // main menu, "0" lists modules, "1" opens a module, "2" runs an owner
                        // utility, "3" opens the personal zone, "4" lists more actions, and any
                        // other code does nothing.
                        switch (currNavObj.getIndex()){
                            case "0":
                                showAppModules();
                                break;
                            case "-1":
                                showMainMenu();
                                break;
                            case "1":{
                                // Admins tapping modules 7 or 17 only get a snackbar.
                                // showUserChoiseWithNavigationObject repeats this check on the
                                // looked-up module.
                                if((currNavObj.getModId().equals("7") || currNavObj.getModId().equals("17")) && BizInfo.BizProperty.get_is_admin()){
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showUserChoiseWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "2": {
                                showOwnerPrimeUtilityWithNavigationObject(curNavObj);
                            }
                            break;
                            case "3":{
                                // Admins are blocked from module 31 here. Other personal-zone
                                // items still go to showPersonalZoneWithNavigationObject, which
                                // gives admins a customers screen instead.
                                if(currNavObj.getModId().equals("31") && BizInfo.BizProperty.get_is_admin()) {
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showPersonalZoneWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "4":
                                showMoreActions();
                                break;
                            default:
                                break;
                        }
                        // Runs after every branch, including the snackbar and default cases, so a
                        // tap always closes the host's open menu.
                        closeCurrentMenu();
                    }catch (Exception e)
                    {
                        // Any failure in dispatch, such as a bad cast of the activity, is printed
                        // and the tap is dropped.
                        e.printStackTrace();
                    }
                }
            });
            actionsContainer.addView(action_layout);
            // Width 0 with weight 0.2 splits the row by weight. With five items the weights sum to
            // 1.0 and each takes 20%. With three items the total is 0.6, so each still takes a
            // third.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
            action_layout.setLayoutParams(param);
        }

        ViewGroup root = ((extendLayouts)getActivity()).getMainLayout();

        // The panel is inflated with attachToRoot false so it gets the root's layout params, then
        // added explicitly. It starts invisible until something shows it.
        hiddenPanel = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.pack_menu,
                root, false);
        hiddenPanel.setVisibility(View.INVISIBLE);
        MenulistView = (ListView)hiddenPanel.findViewById(R.id.pack_menu_list);
        root.addView(hiddenPanel);
    }

    /**
     * Sets the menu type read by btn_menu_click and later by menuClickDo, then opens the module
     * list screen.
     */
    public void showAppModules(){
        contentMenuType = "Modules";
        btn_menu_click();
    }

    /**
     * Opens the main menu by passing openModule a placeholder module with id "0" and empty name
     * and picture.
     */
    public void showMainMenu(){
        PTBizModData md = new PTBizModData();
        md.setBiz_mod_id("0");
        md.setBiz_mod_name("");
        md.setBiz_mod_pic("");
        Utils myUtils = new Utils(activity, this);
        myUtils.openModule(md, "0");
    }

    /**
     * Looks up the module by the item's mod id and opens it. Admins are stopped with a snackbar
     * for modules 7 and 17.
     */
    public void showUserChoiseWithNavigationObject(BizNavigationObject navObj){
        PTBizModData md = BizInfo.BizProperty.get_biz_module_with_id(navObj.getModId());
        if((md.getBiz_mod_id().equals("7") || md.getBiz_mod_id().equals("17")) && BizInfo.BizProperty.get_is_admin()){
            appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
        }else{
            Utils myUtils = new Utils(activity, this);
            myUtils.openModule(md, "0");
        }
    }

    /**
     * The selector "openModule" opens the item's module. Any other selector is passed to
     * Utils.callByName, and a failure there is printed rather than thrown.
     */
    public void showOwnerPrimeUtilityWithNavigationObject(BizNavigationObject navObj){
        Utils myUtils = new Utils(activity, this);
        if(navObj.getSelector().equals("openModule")){
            PTBizModData md = BizInfo.BizProperty.get_biz_module_with_id(navObj.getModId());
            myUtils.openModule(md, "0");
        }else{
            try{
                myUtils.callByName(navObj.getSelector());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-admins open the item's own module. Admins instead get a fragment with modID "16" in
     * "Customers" view, titled with the menu_label_108 string and flagged as coming from the menu.
     */
    public void showPersonalZoneWithNavigationObject(BizNavigationObject navObj){
        Utils myUtils = new Utils(activity, this);
        if (!BizInfo.BizProperty.get_is_admin()) {
            PTBizModData md = BizInfo.BizProperty.get_biz_module_with_id(navObj.getModId());
            myUtils.openModule(md, "0");
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
            bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
            bundle.putString("modID", "16");
            bundle.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_108));
            bundle.putString("ms_level_no", "1");
            bundle.putString("md_parent", "0");
            bundle.putString("ms_view_type", "Customers");
            bundle.putString("fromMenu", "1");
            ((extendLayouts)getActivity()).changeFragment(bundle);
        }
    }

    /**
     * Same path as showAppModules, but with menu type "Actions".
     */
    public void showMoreActions(){
        contentMenuType = "Actions";
        btn_menu_click();
    }

    /**
     * Opens the shared menu screen as pseudo-module "-1" at level 0, sliding it in from the top.
     * Its view type comes from contentMenuType and its title from contentMenuLabel, so one of the
     * show methods must have set both first.
     */
    public void btn_menu_click(){
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
        bundle.putString("biz_num_mod", "0");
        bundle.putString("modID", "-1");
        bundle.putString("biz_mod_mod_name", contentMenuLabel);
        bundle.putString("ms_level_no", "0");
        bundle.putString("md_parent", "0");
        bundle.putString("ms_view_type", contentMenuType);
        bundle.putString("fromMenu", "0");

        PTBizModData md = new PTBizModData();
        md.setBiz_mod_id("-1");
        md.setBiz_mod_name("");
        md.setBiz_mod_pic("");
        Utils myUtils = new Utils(activity, this);
        myUtils.openModule(md, "0", bundle, R.anim.slide_in_top_animation, R.anim.slide_out_top_animation);
    }

    /**
     * Closes the pack menu from the bottom up by recursion. Each call removes entry `position`,
     * lowers it and calls itself until entry 0 is gone, then slides the panel down. Entries at or
     * beyond the ListView's child count have no child view to animate and are removed at once. For
     * example, with 8 entries and 5 child views, entries 7, 6 and 5 go immediately, then 4 down to
     * 0 animate one after another.
     */
    private void removeOneItem()
    {
        Animation animOut = AnimationUtils.loadAnimation(activity, R.anim.menu_down);

        if (this.position < MenulistView.getChildCount()) {
            MenulistView.getChildAt(this.position).startAnimation(animOut);
            animOut.setAnimationListener(new Animation.AnimationListener() { // When the current item is animated, delete it and animate the next one
                @Override
                public void onAnimationStart(Animation arg0) {}

                @Override
                public void onAnimationRepeat(Animation arg0) {}

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Removing from the end keeps the indices of the remaining entries valid for
                    // the next step.
                    menuValues.remove(position); // Delete the element from the list.
                    adapter.notifyDataSetChanged(); // Update the list
                    // Entry 0 is the last one, so the list is now empty and the panel itself is
                    // animated away.
                    if(position == 0) {
                        Animation bottomDown = AnimationUtils.loadAnimation(
                                activity, R.anim.bottom_down);
                        bottomDown.setAnimationListener(new Animation.AnimationListener() { // When the tap menu is closed we hide it and enable the pager.

                            @Override
                            public void onAnimationStart(Animation arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                isPanelShown = false;
                                // Moves the hidden panel from mainLayout's bottom edge down to
                                // screenHeight, so it sits below the visible content before it is
                                // made invisible.
                                hiddenPanel.layout(mainLayout.getLeft(), mainLayout.getBottom(), mainLayout.getRight(), screenHeight);
                                hiddenPanel.setVisibility(View.INVISIBLE);
                                pagerpouse = false;
                                // The chosen menu row is acted on only after the panel is fully
                                // hidden and the pager is enabled again.
                                menuClickDo();
                            }
                        });
                        hiddenPanel.startAnimation(bottomDown);
                    }
                    else {
                        position--;
                        removeOneItem(); // Start animating the next item, if there is one.
                    }
                }
            });
        }
        else {
            // The next call with the lowered position follows, so the tail of the list is cleared
            // with no animation.
            menuValues.remove(position);
            adapter.notifyDataSetChanged();
            position--;
            removeOneItem();
        }
    }

    /**
     * Handles the row chosen in the pack menu. "Modules" opens the filtered module stored under
     * the row number, and "Actions" runs the tabbar action at that position. Any other type does
     * nothing.
     */
    public void menuClickDo(){
        if (contentMenuType.equals("Modules")) {
            PTBizModData md = (PTBizModData) BizInfo.BizProperty.get_filtered_biz_modules().get(String.valueOf(menuClickPosition));
            Utils myUtils = new Utils(activity, this);
            myUtils.openModule(md, "0");
        } else if (contentMenuType.equals("Actions")) {
            actionButtonDidPressAtPosition(menuClickPosition);
        }
    }

    /**
     * Runs a server-defined tabbar action. The action's id, selector, label, info and four flags
     * are read from its JSON. Any missing key, or a non-numeric fu_info on the "32" path, throws;
     * the exception is caught, printed and the action is skipped.
     */
    public void actionButtonDidPressAtPosition(int index)
    {
        JSONObject selectedAction = (JSONObject) tabbarNavigationList.get(String.valueOf(index));
        try{
            String fu_id = selectedAction.getString("fu_id").trim();
            String funcName = selectedAction.getString("fuselector").trim();
            clickedActionName = selectedAction.getString("fu_label").trim();
            clickedInfo = selectedAction.getString("fu_info").trim();
            clickedBool1 = selectedAction.getString("fu_bool1").trim();
            clickedBool2 = selectedAction.getString("fu_bool2").trim();
            clickedBool3 = selectedAction.getString("fu_bool3").trim();
            clickedBool4 = selectedAction.getString("fu_bool4").trim();
            // The menu is closed before the action is dispatched. A later failure therefore still
            // leaves the menu closed.
            closeCurrentMenu();
            // Action "32" opens module 32 instead of calling a selector.
            if(fu_id.equals("32"))
            {
                Utils myUtils = new Utils(activity, this);
                PTBizModData md = BizInfo.BizProperty.get_biz_module_with_id("32");

                // If the business has no module 32, one is built from the action's JSON. fu_info
                // becomes the row id (parsed as an int), fu_label the name and fuselector the view
                // type.
                if(md == null)
                {
                    md = new PTBizModData();
                    md.setRow_id(Integer.parseInt(selectedAction.getString("fu_info")));
                    md.setBiz_mod_id("32");
                    md.setBiz_mod_name(selectedAction.getString("fu_label"));
                    md.setIncludesStructure(true);
                    md.setViewType(selectedAction.getString("fuselector"));
                }

                myUtils.openModule(md, "0");
            }else
            {
                Utils myUtils = new Utils(activity, this);
                // A fresh Utils is given the click context, meaning the tapped view, the label,
                // info and flags, before callByName runs the named function.
                myUtils.setClicked_layout(clicked_layout);
                myUtils.setClickedActionName(clickedActionName);
                myUtils.setClickedBool1(clickedBool1);
                myUtils.setClickedBool2(clickedBool2);
                myUtils.setClickedBool3(clickedBool3);
                myUtils.setClickedBool4(clickedBool4);
                myUtils.setUsersInstallLabel(usersInstallLabel);
                myUtils.setClickedInfo(clickedInfo);
                myUtils.callByName(funcName);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scrollable bar variant. It is like fillButtons1, but it adds a close button, uses plain rows
     * without weights and creates no pack-menu panel. After layout it shakes the row list once if
     * the content is wider than its scroll view.
     */
    public void fillButtons2(final int markID){
        themeiml = new myImageLoader(activity);

        String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name();

        LinearLayout themeTabBar = (LinearLayout)mainLayout.findViewById(R.id.menuLayoutInner);
        themeTabBar.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);

        final ImageView closeImage = (ImageView)mainLayout.findViewById(R.id.closeImage);
        // The close icon is close.svg from the theme folder, tinted with colour 2.
        themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", appHelpers.getSession("themeUrl",activity),themeName), "close.svg", closeImage, String.format("theme/%s", themeName), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((Layout2)getActivity()).closeMenu();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });

        // Clears old rows only after the close button is wired, since that button sits outside
        // actionsContainer.
        actionsContainer.removeAllViews();

        final ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        int numberOfActions = tabbarList.size();

        for(int i=0;i<numberOfActions;i++){
            View action_layout = myInflater.inflate(R.layout.action_layout2, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);

            final String selectedColor;
            if(i==markID){
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }else{
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            }

            themeText.setTextColor(Color.parseColor(selectedColor));

            final BizNavigationObject currNavObj = tabbarList.get(i);
            if(currNavObj.getIndex().equals("1")){
                ((extendLayouts)getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts)getActivity()).chousenID = i;
            }
            themeText.setText(currNavObj.getName());

            String installFileName = currNavObj.getIconName();
            String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
            themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), selectedColor, 27, 27);

            action_layout.setTag(i);
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;
                    try{
                        BizNavigationObject curNavObj = tabbarList.get((Integer) v.getTag());
                        ((extendLayouts)getActivity()).cureMarkedIcon = (Integer) v.getTag();
                        contentMenuLabel = curNavObj.getName();
                        switch (currNavObj.getIndex()){
                            case "-1":
                                showMainMenu();
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "1":{
                                if((currNavObj.getModId().equals("7") || currNavObj.getModId().equals("17")) && BizInfo.BizProperty.get_is_admin()){
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showUserChoiseWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "2": {
                                showOwnerPrimeUtilityWithNavigationObject(curNavObj);
                            }
                            break;
                            case "3":{
                                if(currNavObj.getModId().equals("31") && BizInfo.BizProperty.get_is_admin()) {
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showPersonalZoneWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "4":
                                showMoreActions();
                                break;
                            default:
                                break;
                        }
                        closeCurrentMenu();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            actionsContainer.addView(action_layout);
        }

        ScrollView scrollView = (ScrollView)mainLayout.findViewById(R.id.actionsVerticalScroll);
        final ViewTreeObserver vto = scrollView.getViewTreeObserver();
        // The listener is never removed, so it runs on every later layout pass. Once the shared
        // shake flag is false it does nothing.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (shake) {
                    // Inside this block the local Animation named shake hides the field. The
                    // assignment after the block clears the field.
                    LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                    int childWidth = actionsContainer.getWidth();
                    // Content counts as overflowing when it is wider than the scroll view's inner
                    // width. For example, a 300-wide view with padding 10 and 10 around a 320-wide
                    // container gives 300 < 340, so the shake plays.
                    boolean horizontal = scrollView.getWidth() < childWidth + scrollView.getPaddingLeft()+ scrollView.getPaddingRight();
                    if (horizontal) {
                        final Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        actionsContainer.startAnimation(shake);
                    }
                    shake = false;
                }
            }
        });
    }

    /**
     * Side-menu variant. It adds a header with the business's short name and icon, lists the
     * navigation items, and then appends the server-defined actions. Items with index "4" become a
     * "Name:" section heading, and items whose view type is "function" are left out.
     */
    public void fillButtons3(final int markID){
        themeiml = new myImageLoader(activity);

        LinearLayout themeTabBar = (LinearLayout)mainLayout.findViewById(R.id.menuLayoutInner);
        themeTabBar.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));

        RelativeLayout sideMenuHeaderWrapper = (RelativeLayout)mainLayout.findViewById(R.id.sideMenuHeaderWrapper);
        // The header uses theme colour 3 as its background and colour 1 for the name, the reverse
        // of the bar's own colouring.
        sideMenuHeaderWrapper.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        ImageView sideMenuIcon = (ImageView)mainLayout.findViewById(R.id.sideMenuIcon);
        TextView sideMenuAppName = (TextView)mainLayout.findViewById(R.id.sideMenuAppName);
        sideMenuAppName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        sideMenuAppName.setText(appHelpers.dbEscapeString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));

        // The header icon comes from <talnonorUrl session value>/icon/<icon file>. It is cached
        // under "bizImages/<biz id>" and shown at 70 by 70.
        String bizImageUrl = String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl",activity),BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon());
        themeiml.DisplayImage(appHelpers.returnImageURL(bizImageUrl, BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), activity, sideMenuIcon, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 70, 70);

        LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
        actionsContainer.removeAllViews();

        final ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        int numberOfActions = tabbarList.size();
        for(int i=0;i<numberOfActions;i++){
            View action_layout = myInflater.inflate(R.layout.action_layout3, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);

            final String selectedColor;
            if(i==markID){
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color3();
            }else{
                selectedColor = BizInfo.BizProperty.themeObject.getBiz_theme_color2();
            }

            themeText.setTextColor(Color.parseColor(selectedColor));

            final BizNavigationObject currNavObj = tabbarList.get(i);
            if(currNavObj.getIndex().equals("1")){
                ((extendLayouts)getActivity()).chousenModule = currNavObj.getModId();
                ((extendLayouts)getActivity()).chousenID = i;
            }
            themeText.setText(currNavObj.getName());

            String installFileName = currNavObj.getIconName();
            String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
            themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), selectedColor, 27, 27);

            action_layout.setTag(i);
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;
                    try{
                        BizNavigationObject curNavObj = tabbarList.get((Integer) v.getTag());
                        ((extendLayouts)getActivity()).cureMarkedIcon = (Integer) v.getTag();
                        contentMenuLabel = curNavObj.getName();
                        switch (currNavObj.getIndex()){
                            case "-1":
                                showMainMenu();
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "1":{
                                if((currNavObj.getModId().equals("7") || currNavObj.getModId().equals("17")) && BizInfo.BizProperty.get_is_admin()){
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showUserChoiseWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "2": {
                                showOwnerPrimeUtilityWithNavigationObject(curNavObj);
                            }
                            break;
                            case "3":{
                                if(currNavObj.getModId().equals("31") && BizInfo.BizProperty.get_is_admin()) {
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showPersonalZoneWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "4":
                                showMoreActions();
                                break;
                            default:
                                break;
                        }

                        closeCurrentMenu();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // For code "4" the clickable row built above is thrown away and only a heading is
            // added. A "function" item with any other code is not added at all.
            if(currNavObj.getIndex().equals("4") || currNavObj.getViewType().equals("function")){
                if(currNavObj.getIndex().equals("4")) {
                    action_layout = myInflater.inflate(R.layout.action_layout4_section, null);
                    TextView themeText1 = (TextView) action_layout.findViewById(R.id.actionText);
                    themeText1.setTextColor(Color.parseColor(selectedColor));
                    // Heading text is the item name with a colon added, so "More" shows as
                    // "More:".
                    themeText1.setText(String.format("%s:", currNavObj.getName()));
                    actionsContainer.addView(action_layout);
                }
            }else{
                actionsContainer.addView(action_layout);
            }
        }

        // Fetches the tabbar actions with "3" excluded and keeps them in tabbarNavigationList, so
        // actionButtonDidPressAtPosition can later look them up by the same indices.
        ArrayList<String> exclude = new ArrayList<>();
        exclude.add("3");
        tabbarNavigationList = BizInfo.BizProperty.get_tabbar(exclude, activity);
        numberOfActions = tabbarNavigationList.size();

        // These rows are tagged from 0 again. The tags do not clash with the first loop because
        // these listeners index tabbarNavigationList, not the navigation list.
        for(int i=0;i<numberOfActions;i++){
            View action_layout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);
            themeText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            JSONObject oneActionJSN = (JSONObject) tabbarNavigationList.get(String.valueOf(i));

            try {
                themeText.setText(oneActionJSN.getString("fu_label"));

                // An action's icon file is its fu_id followed by ".svg". For example, fu_id 12
                // gives "12.svg".
                String installFileName = String.format("%s.svg",oneActionJSN.getString("fu_id"));
                String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
                themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);

                action_layout.setTag(i);
                action_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked_layout = v;
                        actionButtonDidPressAtPosition((Integer)v.getTag());
                    }
                });
                actionsContainer.addView(action_layout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ScrollView scrollView = (ScrollView)mainLayout.findViewById(R.id.actionsVerticalScroll);
        final ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (shake) {
                    LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                    int childWidth = actionsContainer.getWidth();
                    boolean horizontal = scrollView.getWidth() < childWidth + scrollView.getPaddingLeft()+ scrollView.getPaddingRight();
                    if (horizontal) {
                        final Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        actionsContainer.startAnimation(shake);
                    }
                    shake = false;
                }
            }
        });
    }

    /**
     * Variant with no highlighting and no header. Every row uses colour 2, the bar background is
     * left as is, and taps do not update the activity's marked icon or chosen module. Otherwise
     * the navigation items, section headings and appended tabbar actions follow fillButtons3.
     */
    public void fillButtons4(){
        themeiml = new myImageLoader(activity);

        LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
        actionsContainer.removeAllViews();

        final ArrayList<BizNavigationObject> tabbarList = BizInfo.BizProperty.getNavigationItemsArray();
        int numberOfActions = tabbarList.size();
        for(int i=0;i<numberOfActions;i++){
            View action_layout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);
            themeText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            final BizNavigationObject currNavObj = tabbarList.get(i);

            themeText.setText(currNavObj.getName());

            String installFileName = currNavObj.getIconName();
            String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
            themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);

            action_layout.setTag(i);
            action_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicked_layout = v;
                    try{
                        BizNavigationObject curNavObj = tabbarList.get((Integer) v.getTag());
                        contentMenuLabel = curNavObj.getName();
                        switch (currNavObj.getIndex()){
                            case "-1":
                                showMainMenu();
                                break;
                            case "0":
                                showAppModules();
                                break;
                            case "1":{
                                if((currNavObj.getModId().equals("7") || currNavObj.getModId().equals("17")) && BizInfo.BizProperty.get_is_admin()){
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showUserChoiseWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "2": {
                                showOwnerPrimeUtilityWithNavigationObject(curNavObj);
                            }
                            break;
                            case "3":{
                                if(currNavObj.getModId().equals("31") && BizInfo.BizProperty.get_is_admin()) {
                                    appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main), getResources().getString(R.string.real_customers));
                                }else{
                                    showPersonalZoneWithNavigationObject(curNavObj);
                                }
                            }
                            break;
                            case "4":
                                showMoreActions();
                                break;
                            default:
                                break;
                        }

                        closeCurrentMenu();
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            if(currNavObj.getIndex().equals("4") || currNavObj.getViewType().equals("function")){
                if(currNavObj.getIndex().equals("4")){
                    action_layout = myInflater.inflate(R.layout.action_layout4_section, null);
                    TextView themeText1 = (TextView) action_layout.findViewById(R.id.actionText);
                    themeText1.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    themeText1.setText(String.format("%s:", currNavObj.getName()));
                    actionsContainer.addView(action_layout);
                }
            }else{
                actionsContainer.addView(action_layout);
            }
        }

        ArrayList<String> exclude = new ArrayList<>();
        exclude.add("3");
        tabbarNavigationList = BizInfo.BizProperty.get_tabbar(exclude, activity);
        numberOfActions = tabbarNavigationList.size();

        for(int i=0;i<numberOfActions;i++){
            View action_layout = myInflater.inflate(R.layout.action_layout4, null);
            ImageView themePhoneButt = (ImageView) action_layout.findViewById(R.id.actionImage);
            TextView themeText = (TextView) action_layout.findViewById(R.id.actionText);
            themeText.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

            JSONObject oneActionJSN = (JSONObject) tabbarNavigationList.get(String.valueOf(i));

            try {
                themeText.setText(oneActionJSN.getString("fu_label"));

                String installFileName = String.format("%s.svg",oneActionJSN.getString("fu_id"));
                String svgUrl = String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl",activity),BizInfo.BizProperty.themeObject.getBiz_theme_name(), installFileName);
                themeiml.DisplaySVG(svgUrl, installFileName, themePhoneButt, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color2(), 27, 27);

                action_layout.setTag(i);
                action_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked_layout = v;
                        actionButtonDidPressAtPosition((Integer)v.getTag());
                    }
                });
                actionsContainer.addView(action_layout);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        ScrollView scrollView = (ScrollView)mainLayout.findViewById(R.id.actionsVerticalScroll);
        final ViewTreeObserver vto = scrollView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (shake) {
                    LinearLayout actionsContainer = (LinearLayout) mainLayout.findViewById(R.id.actionsContainer);
                    int childWidth = actionsContainer.getWidth();
                    boolean horizontal = scrollView.getWidth() < childWidth + scrollView.getPaddingLeft()+ scrollView.getPaddingRight();
                    if (horizontal) {
                        final Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                        actionsContainer.startAnimation(shake);
                    }
                    shake = false;
                }
            }
        });
    }

    /**
     * Starts the bottom-up close of the pack menu from its last entry. If anything fails while
     * starting, such as the list having no adapter, the panel is treated as still shown.
     */
    private void closeMenu(){
        isPanelShown = false;
        try{
            position = MenulistView.getAdapter().getCount() - 1;
            removeOneItem();
        }catch (Exception e)
        {
            isPanelShown = true;
        }

    }

    /**
     * Closes the host's menu according to its layoutID. "2", "3" and "4" cast the activity to
     * Layout2, Layout3 and Layout4, and any other id leaves the menu alone.
     */
    private void closeCurrentMenu(){
        if(((extendLayouts)getActivity()).layoutID.equals("2")){
            ((Layout2)getActivity()).closeMenu();
        }

        if(((extendLayouts)getActivity()).layoutID.equals("3")){
            ((Layout3)getActivity()).closeMenu();
        }

        if(((extendLayouts)getActivity()).layoutID.equals("4")){
            ((Layout4)getActivity()).closeMenu();
        }
    }

    /**
     * Handles the reply to the location permission request, code 1. An empty grantResults array
     * means the request was cancelled. Only a granted first permission goes on to Utils.mapme, and
     * a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_ACCESS_LOCATION:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils myUtils = new Utils(activity, this);
                    myUtils.mapme();
                }
                break;
            default:
                break;
        }
    }
}
