/*
 * Shared base for the app's content fragments: it rearranges the host activity's header, app bar,
 * bottom bar and right-hand category drawer, and opens other screens by filling a Bundle and
 * passing it to the host's changeFragment. The activity, mainLayout and myInflater fields are
 * never assigned here, so a subclass must set them before calling any helper that reads them.
 * Screen context arrives through fillBundele, which copies the fragment arguments into fields that
 * openModule, openProduct and showMap later copy into new bundles. Work done off the main thread,
 * such as loading the category levels, reports back through a Handler that holds the fragment only
 * weakly. Some calls come in pairs and depend on order: setMainHeader and the header reset in
 * onCreateView, hideAppBar and showAppBar, and setCategoryDrawer before openProduct.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizModStructData;
import com.biz.dataManagement.OrderObject;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.ValueObject;
import com.global.Utils;
import com.models.customerManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import user.userData;

/**
 * Also receives finished API calls through getJSON. The host activity is cast to extendLayouts
 * throughout, so the fragment only works inside an activity of that type.
 */
public abstract class extendBaseFragment extends Fragment implements apiClass.OnJsonComplete {
    public Activity activity;
    /**
     * Screen context that fillBundele reads from the fragment arguments; openModule and
     * openProduct pass biz_id, biz_num_mod and md_parent on unchanged to the next screen.
     */
    public String biz_id, biz_num_mod, address, cust_id, wbURL, modID, view_type;
    public myImageLoader imageLoader;
    AlertDialog d;
    public LayoutInflater myInflater;
    public String mapAddress;
    /**
     * lastClickedView must carry a tag of the form "start,end" in epoch seconds before
     * addToLocalCalendarDo runs.
     */
    public View mainLayout, lastClickedView;
    public WebView webView, webViewAudio;
    public ViewGroup myContainer;
    public BizInfo bi;
    public dbUtils db;
    public String apiError;
    public OrderObject ordObject;
    public int workingOnLocal;
    public String fromMenu, biz_mod_mod_name, ms_level_no, md_parent, fromPush;
    public String adminCode = "";
    public String responseUserCode;
    public String valCode;
    /**
     * Set from the "isInSearch" argument; openProduct sets that argument to true only when the
     * search box held text.
     */
    public boolean isInSearch;
    /**
     * Message codes for the two handlers; only SERVER_ERROR and the literal 1 are acted on in this
     * class.
     */
    final static int SERVER_ERROR = 0, GET_LOYALTY_CARD = 1, GET_CLASSES = 2, GET_CLASSES_DATES = 3;
    /**
     * Request code used when the calendar editor is started for a result on older platform levels.
     */
    public final static int RETURN_FROM_CALENDAR = 8;
    public final static int SEND_FILE = 87, DOWNLOAD_FILE = 88, SELECT_FILE = 89;
    /**
     * Permission request codes; onRequestPermissionsResult only reacts to
     * MY_PERMISSIONS_ACCESS_LOCATION.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1, MY_PERMISSIONS_CALENDAR = 2, MY_PERMISSIONS_STORAGE = 3;
    final int API_GET_CHAT = 1;

    View stiky;
    View credentials;
    LinearLayout categoryContainer, crumbs;
    LinearLayout categoryListMain, rightDrawer,rightDrawerContent;
    LinearLayout imageLayout;
    RelativeLayout container_main;
    private RelativeLayout lastEventItem;
    /**
     * Category levels for the drawer. It stays empty until the background load in
     * setCategoryDrawer replaces it, and a non-empty list lets later calls skip the network.
     */
    ArrayList<PTBizLevelData> responseCategoryLevel = new ArrayList<>();
    String customerID;
    PTBizLevelData workingElement;
    /**
     * draweropen is only written, by closeDrawer and the two animation listeners; isMainMenu stops
     * addToLocalCalendarDo from navigating back.
     */
    boolean draweropen = false,isMainMenu=false;
    int credentialsStep = 1;
    String phone = "";
    String responseValidation = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Undoes setMainHeader. That method appends a custom header to headerWrapper, so more than
        // one child means a custom header is still present from the previous screen. Index 1 is
        // removed, the default inner header and overlay are restored, and the settings button is
        // hidden.
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        crumbs = (LinearLayout) getActivity().findViewById(R.id.crumbs);
        int elements = headerWrapper.getChildCount();
        if (elements > 1) {
            getActivity().findViewById(R.id.headerInnerWrapper).setVisibility(View.VISIBLE);
            headerWrapper.removeViewAt(1);
            getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.GONE);
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
            if (params != null) {
                AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
                // The overlay goes back to the host's defaultHeaderOverlay so content sits under
                // the standard header again; setMainHeader may have set it to any other value.
                behavior.setOverlayTop(((extendLayouts) getActivity()).defaultHeaderOverlay);
            }
        }

        // The view returned is the base Fragment's. Subclasses that build their own layout still
        // get the header reset only if they call this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public extendBaseFragment() {
    }

    /**
     * An empty title falls back to the name of the business's first module. A null title throws,
     * because equals is called on it.
     */
    public void setMainLabel(String theText) {
        if (theText.equals("")) {
            String firstModId = BizInfo.BizProperty.get_biz_first_id();
            PTBizModData modData = BizInfo.BizProperty.get_biz_module_with_id(firstModId);
            theText = modData.getBiz_mod_name().trim();
        }
        TextView langLabel = (TextView) activity.findViewById(R.id.textAboutUsHeader);
        langLabel.setText(theText);

        // Each title change also re-applies the bottom spacer, so mainLayout must already be set.
        displayBottomSpace();
    }

    /**
     * Puts the top bar in detail mode: the list button and right-hand buttons are hidden, the back
     * button is shown, and the bottom bar is hidden. Each view is null-checked because not every
     * host layout contains all of them.
     */
    public void hideTopMenuButtons() {

        ImageView imgButtonList = (ImageView) activity.findViewById(R.id.imgButtonList);
        if (imgButtonList != null) {
            imgButtonList.setVisibility(View.GONE);
        }
        ImageView imgButtonBack = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if (imgButtonBack != null) {
            imgButtonBack.setVisibility(View.VISIBLE);
        }
        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null) {
            rightButtons.setVisibility(View.GONE);
        }
        hideBottomBar();
    }

    /**
     * The exact reverse of hideTopMenuButtons, restoring menu mode and the bottom bar.
     */
    public void showTopMenuButtons() {
        ImageView imgButtonList = (ImageView) activity.findViewById(R.id.imgButtonList);
        if (imgButtonList != null) {
            imgButtonList.setVisibility(View.VISIBLE);
        }
        ImageView imgButtonBack = (ImageView) activity.findViewById(R.id.imgButtonBack);
        if (imgButtonBack != null) {
            imgButtonBack.setVisibility(View.GONE);
        }
        LinearLayout rightButtons = (LinearLayout) activity.findViewById(R.id.rightButtons);
        if (rightButtons != null) {
            rightButtons.setVisibility(View.VISIBLE);
        }
        showBottomBar();
    }

    /**
     * The bottom menu and its shade are always hidden or shown together; showBottomBar restores
     * both.
     */
    public void hideBottomBar() {
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuLayoutShade != null) {
            menuLayoutShade.setVisibility(View.GONE);
        }

        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void showBottomBar() {

        FrameLayout menuLayout = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (menuLayout != null) {
            menuLayout.setVisibility(View.VISIBLE);
        }
        RelativeLayout menuLayoutShade = (RelativeLayout) activity.findViewById(R.id.menuLayoutShade);
        if (menuLayoutShade != null) {
            menuLayoutShade.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Switches to the flat full-screen background: the themed container colour is cleared, the
     * gradient and backdrop are hidden, and fullBackground is shown. showNested does the reverse.
     */
    public void hideNested() {
        RelativeLayout themeBackground = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        if (themeBackground != null) {
            themeBackground.setBackgroundColor(0);
        }
        RelativeLayout gradiantWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradiantWrapper != null) {
            gradiantWrapper.setVisibility(View.INVISIBLE);
        }
        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        if (backdrop != null) {
            backdrop.setVisibility(View.INVISIBLE);
        }
        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        if (fullBackground != null) {
            fullBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expands the app bar and paints the container and gradient in theme colour 1, or colour 4
     * when darker is true. The container colour is only set when the theme has a background type.
     */
    public void showNested(boolean darker) {
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setExpanded(true);
        }
        RelativeLayout themeBackground = (RelativeLayout) getActivity().findViewById(R.id.container_main);
        if (BizInfo.BizProperty.themeObject.getBiz_theme_bckg_type() != null && themeBackground != null) {
            if (darker) {
                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            } else {
                themeBackground.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            }
        }
        RelativeLayout gradiantWrapper = (RelativeLayout) getActivity().findViewById(R.id.gradiantWrapper);
        if (gradiantWrapper != null) {
            gradiantWrapper.setVisibility(View.VISIBLE);
        }
        ImageView backdrop = (ImageView) getActivity().findViewById(R.id.backdrop);
        if (backdrop != null) {
            backdrop.setVisibility(View.VISIBLE);
        }
        ImageView fullBackground = (ImageView) getActivity().findViewById(R.id.fullBackground);
        if (fullBackground != null) {
            fullBackground.setVisibility(View.INVISIBLE);
        }
        View gradientView = (View) getActivity().findViewById(R.id.gradientView);
        if (gradientView != null) {
            GradientDrawable gd;
            if (darker) {
                // The gradient runs from fully transparent (0) at the top to the chosen theme
                // colour at the bottom, so the backdrop image fades into the page colour.
                gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                0,
                                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4())});
            } else {
                gd = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                0,
                                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())});
            }
            gd.setCornerRadius(0f);

            appHelpers.setBackgroundDrawableToObject(gradientView, gd);
        }
    }

    /**
     * Full app bar height saved by hideAppBar and restored by showAppBar. It is 0 until hideAppBar
     * has run, so calling showAppBar first sets the bar height to 0.
     */
    private int headerHeight;

    /**
     * Collapses the bar, removes the collapsing toolbar's scroll flags so scrolling cannot
     * re-expand it, and shrinks the bar to the closed top-bar height. The nav bar is given theme
     * colour 3 because the toolbar behind it is gone.
     */
    public void hideAppBar() {
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setExpanded(false);
            CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsing_toolbar.getLayoutParams();
            p.setScrollFlags(0);
            collapsing_toolbar.setLayoutParams(p);
            collapsing_toolbar.setVisibility(View.GONE);
            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            // The height must be saved before it is overwritten on the next line; otherwise
            // showAppBar would restore the closed height.
            headerHeight = ((CoordinatorLayout.LayoutParams) appbar.getLayoutParams()).height;
            ((CoordinatorLayout.LayoutParams) appbar.getLayoutParams()).height = (int) getResources().getDimension(R.dimen.topbar_height_closed);
        }
    }

    public void showAppBar() {
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setExpanded(true);
            CollapsingToolbarLayout collapsing_toolbar = (CollapsingToolbarLayout) getActivity().findViewById(R.id.collapsing_toolbar);
            AppBarLayout.LayoutParams p = (AppBarLayout.LayoutParams) collapsing_toolbar.getLayoutParams();
            // Flags 3 combine SCROLL_FLAG_SCROLL (1) and SCROLL_FLAG_EXIT_UNTIL_COLLAPSED (2), the
            // collapsing behaviour that hideAppBar cleared with 0.
            p.setScrollFlags(3);
            collapsing_toolbar.setLayoutParams(p);
            collapsing_toolbar.setVisibility(View.VISIBLE);
            ((CoordinatorLayout.LayoutParams) appbar.getLayoutParams()).height = headerHeight;
            getActivity().findViewById(R.id.topNavigationBar).setBackgroundColor(0);
        }
    }

    /**
     * Installs a screen-specific header. The default inner header is only made invisible, so it
     * keeps its space. hView is appended to headerWrapper, where onCreateView later finds and
     * removes it at index 1. That index is correct only when headerWrapper starts with a single
     * child.
     */
    public void setMainHeader(View hView, int overlayTop) {
        ((RelativeLayout) getActivity().findViewById(R.id.headerInnerWrapper)).setVisibility(View.INVISIBLE);
        RelativeLayout headerWrapper = (RelativeLayout) getActivity().findViewById(R.id.headerWrapper);
        headerWrapper.addView(hView);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getActivity().findViewById(R.id.mainLayout).getLayoutParams();
        AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
        // overlayTop sets how far the scrolling content overlaps the app bar; fillCustData passes
        // 0 for no overlap.
        behavior.setOverlayTop(overlayTop);
    }

    public void makeFullScreen() {
        getActivity().findViewById(R.id.topNavigationBar).setVisibility(View.GONE);
    }

    public void cancelFullScreen() {
        getActivity().findViewById(R.id.topNavigationBar).setVisibility(View.VISIBLE);
    }

    /**
     * The fragment must have arguments, or reading them throws. Keys that are missing leave the
     * matching field null, and isInSearch false.
     */
    public void fillBundele() {
        Bundle bundle = this.getArguments();
        biz_id = bundle.getString("biz_id");
        view_type = bundle.getString("ms_view_type");
        biz_num_mod = bundle.getString("biz_num_mod");
        modID = bundle.getString("modID");
        biz_mod_mod_name = bundle.getString("biz_mod_mod_name");
        ms_level_no = bundle.getString("ms_level_no");
        md_parent = bundle.getString("md_parent");
        fromMenu = bundle.getString("fromMenu");
        fromPush = bundle.getString("frompush");
        cust_id = bundle.getString("cust_id");
        isInSearch = bundle.getBoolean("isInSearch");
        wbURL = bundle.getString("url");
        address = bundle.getString("address");
        updateCartIcon();

        // Layout "1" is the only one whose tab bar depends on the view type, so view_type must be
        // non-null here.
        if (BizInfo.BizProperty.get_biz_layout().equals("1")) {
            updateTabBarVisibility();
        }
    }

    /**
     * The tab bar is hidden only for the Chat view type and shown for every other one.
     */
    public void updateTabBarVisibility() {
        FrameLayout tabbarView = (FrameLayout) activity.findViewById(R.id.menuLayout);
        if (view_type.equals("Chat")) {
            tabbarView.setVisibility(View.GONE);
        } else {
            tabbarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns 2 when the business is marked as a favourite, without checking the network; 1 when
     * online; 0 when offline, after showing the no-internet toast.
     */
    public int checkOnline() {
        int i = 1;
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            i = 2;
        } else if (!appHelpers.isOnline(activity)) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            i = 0;
        }
        return i;
    }

    /**
     * Admins cannot open modules 7 and 17 through this entry point; they get a snackbar instead.
     * The two- and three-argument overloads skip this check.
     */
    public void openModule(String modid) {
        if ((modid.equals("7") || modid.equals("17")) && BizInfo.BizProperty.get_is_admin()) {
            appHelpers.showSnackBar(getActivity().findViewById(R.id.container_main) , getResources().getString(R.string.real_customers));
        } else {
            openModule(modid, false);
        }
    }

    public void openModule(String modid, boolean specAction) {
        openModule(modid, specAction, null);
    }

    /**
     * Chooses the bundle for the target module by the first matching rule, in this order: module
     * 29 opens the push screen; module 9 under a non-root parent keeps the current level; a Chat
     * module opened by an admin goes to the Customers list of module 7; module 17 with specAction
     * opens My_Calendar; anything else uses the module's stored structure.
     */
    public void openModule(String modid, boolean specAction, Object customObject) {
        PTBizModData singleMod = BizInfo.BizProperty.get_biz_module_with_id(modid);
        BizModStructData modStruct = BizInfo.BizProperty.get_biz_module_struct_for_modid(modid);

        // These module ids need the network, so offline they show an error toast and do not
        // navigate. Other modules open even without a connection.
        if (!appHelpers.isOnline(activity) && (modid.equals("3") || modid.equals("4") || modid.equals("7") || modid.equals("24") || modid.equals("19") || modid.equals("9") || modid.equals("26") || modid.equals("6") || modid.equals("32"))) {
            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
        } else {
            try {
                Bundle bundle = new Bundle();
                if (modid.equals("29")) {
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_302));
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Push");
                    bundle.putString("fromMenu", "1");
                } else if (modid.equals("9") && !md_parent.equals("0")) {
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", biz_mod_mod_name);
                    bundle.putString("ms_level_no", ms_level_no);
                    bundle.putString("md_parent", md_parent);
                    bundle.putString("ms_view_type", view_type);
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                } else if (modStruct.getMs_view_type().trim().equals("Chat") && BizInfo.BizProperty.get_is_admin()) {
                    bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    bundle.putString("biz_num_mod", BizInfo.BizProperty.get_biz_num_mod());
                    bundle.putString("modID", "7");
                    bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                    bundle.putString("ms_level_no", "1");
                    bundle.putString("md_parent", "0");
                    bundle.putString("ms_view_type", "Customers");
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                } else if (specAction && modid.equals("17")) {
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", singleMod.getBiz_mod_name().trim());
                    bundle.putString("ms_level_no", modStruct.getMs_level_no().trim());
                    bundle.putString("md_parent", md_parent);
                    bundle.putString("ms_view_type", "My_Calendar");
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", String.valueOf(singleMod.getRow_id()));
                } else {
                    String rowId = String.valueOf(singleMod.getRow_id());
                    String formTitle = singleMod.getBiz_mod_name().trim();
                    // Module 32 can be opened for a specific item: a PTBizModData passed as
                    // customObject supplies the row id and title in place of the module's own.
                    if (customObject != null && customObject instanceof PTBizModData && modid.equals("32")) {
                        rowId = String.valueOf(((PTBizModData) customObject).getRow_id());
                        formTitle = String.valueOf(((PTBizModData) customObject).getBiz_mod_name().trim());
                    }
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("modID", modid);
                    bundle.putString("biz_mod_mod_name", formTitle);
                    bundle.putString("ms_level_no", modStruct.getMs_level_no().trim());
                    bundle.putString("md_parent", md_parent);
                    bundle.putString("ms_view_type", modStruct.getMs_view_type().trim());
                    bundle.putString("fromMenu", "1");
                    bundle.putString("row_id", rowId);

                }
                ((extendLayouts) getActivity()).changeFragment(bundle);

            } catch (Exception e) {
                // Any exception while building the bundle, such as a module id with no stored
                // data, is logged and the navigation is skipped.
                if (e.getMessage() != null) {
                    Log.e("error", e.getMessage());
                }
            }
        }
    }

    /**
     * Outside layout "1" the spacer shrinks to 1 pixel instead of its layout height. It is made
     * visible in every layout.
     */
    public void displayBottomSpace() {
        LinearLayout space = (LinearLayout) mainLayout.findViewById(R.id.space);
        if (space != null) {
            if (!((extendLayouts) getActivity()).layoutID.equals("1")){
                space.getLayoutParams().height = 1;
                space.requestLayout();
            }
            space.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the product list (level 2) for a category row id in parent, or for a search text in
     * qr. When both parent is "-1" and qr is blank, nothing happens. The host is reached through
     * rightDrawerContent's context, so setCategoryDrawer must have assigned that field first.
     */
    public void openProduct(EditText searchString,String parent,String qr) {
        if (!parent.equals("-1") || !qr.trim().equals("")) {
            Bundle bundle = new Bundle();
            bundle.putString("biz_id", biz_id);
            bundle.putString("biz_num_mod", biz_num_mod);
            bundle.putString("modID", modID);
            bundle.putString("biz_mod_mod_name", qr);
            bundle.putString("ms_level_no", "2");
            bundle.putString("md_parent", parent);
            bundle.putString("ms_view_type", "Products");
            bundle.putString("fromMenu", "0");
            // Search path: the search flag is set only for non-empty text. Then the keyboard is
            // hidden and the box cleared, after qr has already captured the text.
            if (searchString != null) {
                if (!searchString.getText().toString().isEmpty()) {
                    bundle.putBoolean("isInSearch", true);
                }
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchString.getWindowToken(), 0);
                searchString.setText("");
            }
            ((extendLayouts) rightDrawerContent.getContext()).changeFragment(bundle, true, true);
        }
    }


    /**
     * Resets every colour swatch row to unselected: no underline on the label and a 2-pixel stroke
     * in a translucent theme colour 2. Each child must be a LinearLayout with a colorLayout whose
     * background is a GradientDrawable.
     */
    public void fillEmptyColor(LinearLayout v, ArrayList<ValueObject> attribute) {
        int childs = v.getChildCount();
        for (int i = 0; i < childs; i++) {
            LinearLayout mainLayout = (LinearLayout) v.getChildAt(i);
            LinearLayout colorLayout = (LinearLayout) mainLayout.findViewById(R.id.colorLayout);
            TextView txtColor = (TextView) mainLayout.findViewById(R.id.txtColor);
            // Clears only the underline bit and leaves the other paint flags as they are.
            txtColor.setPaintFlags(txtColor.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
            GradientDrawable gradientDrawable = (GradientDrawable) colorLayout.getBackground();
            gradientDrawable.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
    }


    /**
     * Recursively resets type buttons to unselected: TextViews get theme colour 2, normal weight,
     * a 2-pixel stroke and a transparent fill. Recursion only descends into LinearLayouts; other
     * containers are passed over.
     */
    public void fillEmptyType(Object v) {
        if (v instanceof LinearLayout) {
            int childs = ((LinearLayout) v).getChildCount();
            for (int i = 0; i < childs; i++) {
                View theView = ((LinearLayout) v).getChildAt(i);
                if (theView instanceof TextView) {
                    TextView myButton = (TextView) theView;
                    myButton.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    myButton.setTypeface(null, Typeface.NORMAL);
                    GradientDrawable gradientDrawable = (GradientDrawable) myButton.getBackground();
                    gradientDrawable.setStroke(2, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    gradientDrawable.setColor(Color.TRANSPARENT);
                } else {
                    fillEmptyType(theView);
                }
            }
        }
    }

    public void updateCartIcon() {
        ((extendLayouts) getActivity()).updateCartIcon();
    }

    public void animateCartIcon(View v) {
        ((extendLayouts) getActivity()).animateCartIcon(v);
    }

    /**
     * Scales each colour channel by factor and keeps alpha. Example: 0xFF804020 with factor 0.5
     * gives red 128→64, green 64→32, blue 32→16, so 0xFF402010. Math.max clamps the result at 0,
     * so the factor is meant to lie between 0 and 1.
     */
    public static int darker(int color, float factor) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        return Color.argb(alpha, Math.max((int) (red * factor), 0), Math.max((int) (green * factor), 0),
                Math.max((int) (blue * factor), 0));
    }

    /**
     * Opens the Map screen for workingElement, which must be non-null. mapAddress travels as
     * "address".
     */
    public void showMap() {
        Bundle bundle = new Bundle();
        bundle.putString("biz_id", biz_id);
        bundle.putString("biz_num_mod", biz_num_mod);
        bundle.putString("ms_view_type", "Map");
        bundle.putString("fromMenu", "0");
        bundle.putString("address", mapAddress);
        bundle.putString("modID", String.valueOf(workingElement.getLd_mod_id()));
        // The two regexes turn backslash-escaped quotes into plain quotes. Example: the
        // description Joe\'s becomes Joe's.
        bundle.putString("biz_mod_mod_name",
                workingElement.getLd_desc().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        ((extendLayouts) getActivity()).changeFragment(bundle);
    }

    /**
     * Draws a round themed button on a 600×600 bitmap in three layers: a shaded disc, a light oval
     * highlight near the top, and a soft coloured glow lower down. Theme colours 3 and 5 must be
     * #RRGGBB strings.
     */
    public Drawable createButton() {

        int[] Colors = new int[]{
                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()),
                Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()),
                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), (float) 0.85),
                appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), (float) 0.6)
        };
        // Gradient stops: colour 3 stays flat to 85% of the radius, then darkens to 0.85 at 90%
        // and 0.6 at the rim (300 px), which gives the disc a shaded edge.
        float[] ColorPosition = new float[]{0, (float) 0.85, (float) 0.9, 1};
        Bitmap newBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        RadialGradient gradient = new RadialGradient(600 / 2, 600 / 2, 300, Colors, ColorPosition, Shader.TileMode.CLAMP);
        Paint gradientPaint = new Paint();
        gradientPaint.setAntiAlias(true);
        gradientPaint.setShader(gradient);
        Canvas buttonCanvas = new Canvas(newBitmap);
        buttonCanvas.drawCircle(600 / 2, 600 / 2, 600 / 2, gradientPaint);

        // The highlight oval spans x 80–520 and y 15–315. Its vertical gradient runs from white at
        // alpha 0xCC (80%) at y=0 to colour 3 at y=220, and stays clamped at colour 3 below that.
        RectF rect = new RectF(80, 15, 520, 315);
        int ColorsOval[] = new int[]{Color.parseColor("#CCFFFFFF"), Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3())};
        LinearGradient ovalGradient = new LinearGradient(0, 0, 0, 220, ColorsOval, null, Shader.TileMode.CLAMP);
        Paint gradientPaint1 = new Paint();
        gradientPaint1.setAntiAlias(true);
        gradientPaint1.setShader(ovalGradient);
        buttonCanvas.drawOval(rect, gradientPaint1);

        // Inserting an alpha byte after the # turns #RRGGBB into #00RRGGBB (fully transparent) and
        // #99RRGGBB (0x99 = 153, about 60%). The glow at (280,370) with radius 220 therefore fades
        // from 60% colour 5 to nothing.
        String transColor = BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#", "#00");
        int ColorsSplash[] = new int[]{Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5().replace("#", "#99")), Color.parseColor(transColor)};
        RadialGradient gradient1 = new RadialGradient(280, 370, 220, ColorsSplash, null, Shader.TileMode.CLAMP);
        Paint gradientPaint2 = new Paint();
        gradientPaint2.setAntiAlias(true);
        gradientPaint2.setShader(gradient1);
        buttonCanvas.drawCircle(280, 370, 220, gradientPaint2);


        return new BitmapDrawable(getResources(), newBitmap);

    }

    public void addToLocalCalendarDo() {
        addToLocalCalendarDo(true);
    }

    /**
     * Adds the booking held in lastClickedView's tag to the device calendar. On platform level 14
     * and above the event is written directly through CalendarContract; below that, the calendar
     * editor is opened instead. goBack controls whether the screen is left afterwards.
     */
    public void addToLocalCalendarDo(boolean goBack) {
        TextView textDetailsMeeting = (TextView) mainLayout.findViewById(R.id.textDetailsMeeting);
        TextView textDetailsWith = (TextView) mainLayout.findViewById(R.id.textDetailsWith);
        EditText edittextRequest = (EditText) mainLayout.findViewById(R.id.edittextRequest);

        // The tag holds "start,end" in seconds. Example: "100,160" becomes 100000 and 160000 ms
        // before the local-to-UTC conversion.
        String times = lastClickedView.getTag().toString();
        String[] dateParts = times.split(",");
        Long startTime =
                appHelpers.converLocalTimeToUtcTime(Long.parseLong(dateParts[0]) * 1000);
        Long endTime =
                appHelpers.converLocalTimeToUtcTime(Long.parseLong(dateParts[1]) * 1000);

        if (Build.VERSION.SDK_INT >= 14) {
            int defaultID = 0;
            // The projection only supplies the column names looked up below; the query passes
            // null, so every column is returned.
            String[] projection = new String[]{
                    CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                    CalendarContract.Calendars.OWNER_ACCOUNT, CalendarContract.Calendars.ACCOUNT_NAME
            };
            Uri calendars = Uri.parse("content://com.android.calendar/calendars");
            Cursor managedCursor = getActivity().getContentResolver().query(calendars, null, null, null, null);
            if (managedCursor != null && managedCursor.getCount() > 0) {
                if (managedCursor.moveToFirst()) {
                    int idCol = managedCursor.getColumnIndex(projection[0]);
                    int ownerAccountCol = managedCursor.getColumnIndex(projection[2]);
                    int account_nameCol = managedCursor.getColumnIndex(projection[3]);
                    do {
                        String calID = managedCursor.getString(idCol);
                        String ownerAccount = managedCursor.getString(ownerAccountCol);
                        String account_name = managedCursor.getString(account_nameCol);
                        // The first calendar whose owner account equals its account name is
                        // chosen, which is the account's own primary calendar. The defaultID == 0
                        // test stops later matches from replacing it.
                        if (defaultID == 0 && ownerAccount != null && account_name != null && ownerAccount.equals(account_name)) {
                            defaultID = Integer.parseInt(calID);
                        }
                    } while (managedCursor.moveToNext());
                    managedCursor.close();
                }

                Calendar cal = Calendar.getInstance();
                // When no calendar matched, the event goes to calendar id 1.
                if (defaultID == 0) {
                    defaultID = 1;
                }
                ContentResolver cr = getActivity().getContentResolver();
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Events.DTSTART, startTime);
                values.put(CalendarContract.Events.DTEND, endTime);
                values.put(CalendarContract.Events.TITLE, textDetailsMeeting.getText().toString());
                values.put(CalendarContract.Events.DESCRIPTION, String.format("%s\n%s", textDetailsWith.getText(), edittextRequest.getText()));
                values.put(CalendarContract.Events.CALENDAR_ID, defaultID);
                values.put(CalendarContract.Events.HAS_ALARM, 1);
                values.put(CalendarContract.Events.EVENT_TIMEZONE, cal.getTimeZone().getID());

                // Without calendar write permission the event is not inserted
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The event id is the last path segment of the returned URI. It is used to attach
                // a reminder with the value 15.
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

                if (uri != null) {
                    Long eventID = Long.parseLong(uri.getLastPathSegment());
                    appHelpers.setReminder(cr, eventID, 15);
                }
            }
            // Setting globalResult to 1 tells the host that the event was added. Navigation back
            // is skipped on the main menu. This runs even when no calendars exist, but not when
            // the permission check above returned early.
            if (goBack) {
                ((extendLayouts) getActivity()).globalResult = 1;
                if (!isMainMenu) {
                    ((extendLayouts) getActivity()).globalGoBack(true);
                }
            }
        } else {
            // Older platforms get the calendar editor, pre-filled through the legacy extras. The
            // result comes back under RETURN_FROM_CALENDAR.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("beginTime", startTime);
            intent.putExtra("hasAlarm", 1);
            intent.putExtra("endTime", endTime);
            intent.putExtra("title",
                    textDetailsMeeting.getText().toString());
            intent.putExtra("description", String.format("%s\n%s", textDetailsWith.getText(), edittextRequest.getText()));
            startActivityForResult(intent, RETURN_FROM_CALENDAR);
        }
    }


    /**
     * Builds the greeting header and installs it with setMainHeader, overlay 0. The name is the
     * guest label for guests, otherwise the stored customer's first name; an admin always sees the
     * business short name. onCreateView removes this header again on the next screen.
     */
    public void fillCustData(boolean guest) {

        View hView = myInflater.inflate(R.layout.header_user, null, false);
        setMainHeader(hView, 0);

        TextView textLabel = (TextView) hView.findViewById(R.id.textLabel);
        textLabel.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        ImageView imgCustBox = (ImageView) hView.findViewById(R.id.imgCustBox);

        if (BizInfo.BizProperty.get_is_admin()) {
            imgCustBox.setVisibility(View.GONE);
        }

        // custName is a field, so when a non-guest has no stored row it keeps the value from an
        // earlier call.
        if (guest) {
            custName = getResources().getString(R.string.menu_label_233);
        } else {
            // The customer row is looked up by business id and this device's id.
            Cursor customerRow = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            if (customerRow.getCount() > 0) {
                custName = customerRow.getString(customerRow.getColumnIndex("cust_first_name"));

                if (!appHelpers.isNullOrEmpty(customerRow.getString(customerRow.getColumnIndex("cust_pic")))) {
                    try {
                        imageLoader = new myImageLoader(activity);
                        // The stored picture path has one fixed fragment replaced before the image
                        // URL is built. The image loads at 200×200 under a per-business customers
                        // cache folder, with the avatar drawable as the fallback.
                        imageLoader.DisplayImage(
                                appHelpers.returnImageURL(String.format("%s/%s/%s",
                                        appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(),
                                        customerRow.getString(customerRow.getColumnIndex("cust_pic")).replace("talnonor-thumbs", "talnonor")),
                                        customerRow.getString(customerRow.getColumnIndex("cust_pic")).replace("talnonor-thumbs", "talnonor")),
                                activity,
                                imgCustBox,
                                String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()),
                                200, 200, R.drawable.avatar);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }
                    }
                }
            }
        }
        // For admins the name is replaced even after a customer row was read, and the avatar is
        // hidden further up.
        if (BizInfo.BizProperty.get_is_admin()) {
            custName = BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name();
        }

        String helloText = String.format("%s %s", getResources().getString(R.string.menu_label_232), custName);
        textLabel.setText(helloText);
        hView.findViewById(R.id.container_header_user).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
    }

    /**
     * Last greeting name shown by fillCustData.
     */
    String custName;

    /**
     * Sets up the right-hand category drawer. It needs stiky and imageLoader to be set already.
     * The category layout is inflated into the drawer only once; if categoryListMain already
     * exists in the activity, the list is neither rebuilt nor reloaded.
     */
    public void setCategoryDrawer() {
        rightDrawerContent = (LinearLayout) getActivity().findViewById(R.id.rightDrawerContent);
        rightDrawerContent.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));


        rightDrawer = (LinearLayout) getActivity().findViewById(R.id.rightDrawer);
        ImageView categoriesIcon = (ImageView) stiky.findViewById(R.id.categoriesIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/filter.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "filter.svg", categoriesIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);

        categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);
        if (categoryListMain == null) {
            myInflater.inflate(R.layout.category_layout, rightDrawerContent, true);
            categoryListMain = (LinearLayout) getActivity().findViewById(R.id.categoryListMain);

            // Cached levels are shown at once; otherwise they are fetched on a background thread
            // because the API call blocks.
            if (responseCategoryLevel.size() == 0) {
                new Thread(new Runnable() {
                    @SuppressLint("FloatMath")
                    public void run() {
                        try {

                            // The lookup uses the current biz_id, modID, ms_level_no and
                            // md_parent, so fillBundele must have run first.
                            responseCategoryLevel = appApi.get_levels(biz_id, modID, ms_level_no, md_parent, true, activity);
                            PTBizLevelData levelData = new PTBizLevelData();
                            levelData.setLd_row_id(-1);
                            levelData.setLd_header(getResources().getString(R.string.menu_label_329));
                            // A synthetic first entry with row id -1 is inserted at the top.
                            // openProduct opens it only when its header text is non-blank.
                            responseCategoryLevel.add(0, levelData);

                            // View changes must happen on the main thread, so the filling is
                            // handed to fHandler with message 1 instead of calling fillCategory
                            // here.
                            fHandler.sendEmptyMessage(1);
                        } catch (Exception e) {

                            // On failure the handler shows this message, closes the progress bar
                            // and goes back a screen.
                            apiError = activity.getResources().getString(R.string.comunication_error);
                            fHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    }
                }).start();
            } else {
                fillCategory();
            }
        }
        ImageView categoriesListIcon = (ImageView) categoryListMain.findViewById(R.id.categoriesListIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/right.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "right.svg", categoriesListIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 50, 50);

        // Opening shows the drawer and slides it in; mOpenListener dims the shade only after the
        // animation ends.
        categoriesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightDrawer.setVisibility(View.VISIBLE);
                Animation rd = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_left_animation);
                rd.setAnimationListener(mOpenListener);
                rightDrawer.startAnimation(rd);
            }
        });
        TextView categoriesListLabel = (TextView) categoryListMain.findViewById(R.id.categoriesListLabel);
        categoriesListLabel.setText(getResources().getString(R.string.menu_label_141));
        categoriesListLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        categoriesListIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
            }
        });
    }

    /**
     * Wires the top search bar. The search icon swaps the logo for the search field and opens the
     * keyboard, the clear icon is shown only while there is text, and the keyboard's search action
     * opens the product list for the typed text.
     */
    public void initMobileSearch() {
        ImageView imgButtonSearch = (ImageView) getActivity().findViewById(R.id.imgButtonSearch);

        final ImageView imgButtonSearchBack = (ImageView) getActivity().findViewById(R.id.imgButtonSearchBack);
        final ImageView imgButtonSearchClear = (ImageView) getActivity().findViewById(R.id.imgButtonSearchClear);
        final EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);

        imgButtonSearch.setVisibility(View.VISIBLE);

        imgButtonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().findViewById(R.id.img_logo).setVisibility(View.GONE);
                getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.VISIBLE);
                // REQUEST FOCUS IN SEARCH FIELD
                searchString.requestFocus();
                // OPEN KEYBOARD
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_IMPLICIT asks for the keyboard only as a soft request, after focus has been
                // moved to the field.
                imm.showSoftInput(searchString, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        imgButtonSearchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeHideLayout();
            }
        });

        imgButtonSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchString.setText("");
                // Clearing the text also fires afterTextChanged, which would hide the button
                // anyway; hiding it here does the same immediately.
                v.setVisibility(View.GONE);
            }
        });

        searchString.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // IF THE SEARCH STRING IS EMPTY HIDE CLEAN BUTTON
                if (searchString.getText().toString().isEmpty()) {
                    imgButtonSearchClear.setVisibility(View.GONE);
                } else {
                    imgButtonSearchClear.setVisibility(View.VISIBLE);
                }
            }
        });
        searchString.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // OPEN THE SEARCH WINDOW WITH THE LATEST CATEGORY AND THE SEARCH STRING
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Parent "-1" means no category, so openProduct treats this as a text search.
                    // A blank search does nothing.
                    openProduct(searchString, "-1", searchString.getText().toString());
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Closes the keyboard, empties the field and brings back the logo in place of the search bar.
     * dismissMobileSearch additionally hides the search icon.
     */
    public void closeHideLayout() {
        EditText searchString = (EditText) getActivity().findViewById(R.id.editTextSearch);
        appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), searchString.getWindowToken());
        searchString.setText("");
        getActivity().findViewById(R.id.img_logo).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.shopSearchLayout).setVisibility(View.GONE);
    }

    public void dismissMobileSearch() {
        getActivity().findViewById(R.id.imgButtonSearch).setVisibility(View.GONE);
        closeHideLayout();
    }


    /**
     * Created when the fragment is constructed, so it delivers messages on that thread's Looper.
     * The background category load relies on it to get back to the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private final fragmentHandler fHandler = new fragmentHandler(extendBaseFragment.this);

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a finished
     * fragment alive. Messages are dropped once the fragment is collected or detached from its
     * activity.
     */
    private static class fragmentHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public fragmentHandler(extendBaseFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null && myClass.getActivity() != null) {
                if (msg.what == SERVER_ERROR) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).closePB();
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                // Message 1 is sent only after responseCategoryLevel has been filled. Errors while
                // filling are printed and not passed on.
                if (msg.what == 1) {
                    try {
                        myClass.fillCategory();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                super.handleMessage(msg);
            }
        }
    }


    /**
     * Appends one row per level to the drawer's container without clearing it first, so it must
     * run only once per inflated drawer. Tapping a row opens the products for that row id with its
     * header as the title.
     */
    private void fillCategory() {
        categoryContainer = (LinearLayout) categoryListMain.findViewById(R.id.categoryContainer);
        for (int i = 0; i < responseCategoryLevel.size(); i++) {
            View categoryInnerLayout = myInflater.inflate(R.layout.category_inner_layout, null, false);
            TextView categorInnerName = (TextView) categoryInnerLayout.findViewById(R.id.categorInnerName);
            categorInnerName.setText(responseCategoryLevel.get(i).getLd_header());
            categorInnerName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            // Copied into a final variable so each click listener keeps its own index.
            final int finalI = i;
            categoryInnerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openProduct(null,String.valueOf(responseCategoryLevel.get(finalI).getLd_row_id()),responseCategoryLevel.get(finalI).getLd_header());
                }
            });
            categoryContainer.addView(categoryInnerLayout);
        }
    }


    /**
     * Decides where links clicked in the fragment's web views go. Returning true on every path
     * means the WebView never navigates by itself: links whose host contains the configured domain
     * are loaded into the same view, YouTube links open in an external app, and all other links
     * are ignored.
     */
    class myWebViewClient extends WebViewClient {

        public boolean autoPlay = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links without a host (mailto:, tel:, ...) are not handled
            if (Uri.parse(url).getHost() == null) {
                return true;
            }
            // The host is lower-cased first, so the match ignores letter case.
            if (Uri.parse(url).getHost().toLowerCase().contains(getString(R.string.talnonor_domain))) {
                try {
                    view.loadUrl(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Uri.parse(url).getHost().toLowerCase().contains("youtube")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // With autoPlay on, each finished page starts the first video element through injected
            // JavaScript, so the page needs at least one video tag.
            if (autoPlay) {
                view.loadUrl("javascript:(function() { " +
                        "document.getElementsByTagName('video')[0].play(); })()");
            }
        }
    }

    /**
     * Removes the dim right away and slides the drawer out; mCloseListener hides it after the
     * animation. rightDrawer must have been set by setCategoryDrawer.
     */
    public void closeDrawer() {
        draweropen = false;
        LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
        rightDrawerShade.setAlpha((float) 1);
        rightDrawerShade.setBackgroundColor(0);

        Animation rd = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_left_animation);
        rd.setAnimationListener(mCloseListener);
        rightDrawer.startAnimation(rd);
    }


    /**
     * The black shade at 60% alpha is applied only after the slide-in ends, so the dim never shows
     * before the drawer is in place.
     */
    private Animation.AnimationListener mOpenListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = true;
            LinearLayout rightDrawerShade = (LinearLayout) getActivity().findViewById(R.id.rightDrawerShade);
            rightDrawerShade.setAlpha((float) 0.6);
            rightDrawerShade.setBackgroundColor(Color.BLACK);
        }
    };

    /**
     * The drawer becomes GONE only after the slide-out finishes; hiding it earlier would cut the
     * animation off.
     */
    private Animation.AnimationListener mCloseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            draweropen = false;
            rightDrawer.setVisibility(View.GONE);
        }
    };

    /**
     * Loads the business logo at 300×150, then resizes it once it has been measured. Wide logos
     * fill 75% of the screen width; other logos are sized to 20% of the screen height with their
     * width scaled to keep the aspect ratio. The shadow image always gets the same width.
     */
    public void fillLogo() {
        final ImageView imgLogo = (ImageView) mainLayout.findViewById(R.id.imageMainLogo);
        imageLoader = new myImageLoader(activity);
        try {
            String menuLogo = BizInfo.BizProperty.bizGeneralInfoData.getBiz_logo();
            imageLoader.DisplayImage(
                    appHelpers.returnImageURL(String.format("%s/bizImages/%s",
                            appHelpers.getSession("talnonorUrl", activity), menuLogo),
                            menuLogo), activity,
                    imgLogo, String.format("bizImages/%s", biz_id), 300, 150, false);

        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        // A pre-draw listener is used because the logo's size is 0 until layout has run and the
        // image has loaded.
        final ViewTreeObserver vto = imgLogo.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {
                if (imgLogo.getWidth() > 0) {
                    ImageView imageShadowLogo = (ImageView) mainLayout.findViewById(R.id.imageShadowLogo);

                    int sWidth = userData.screenWidth;
                    int sHeight = userData.screenHeight;

                    // This is integer division. Example: 600×250 gives 2 and takes the wide
                    // branch; 500×300 gives 1 and takes the else branch.
                    if ((imgLogo.getWidth() / imgLogo.getHeight()) >= 2) {
                        int newWidth = (int) (sWidth * 0.75);
                        imgLogo.getLayoutParams().width = newWidth;
                        imgLogo.requestLayout();
                        imageShadowLogo.getLayoutParams().width = newWidth;
                        imageShadowLogo.requestLayout();
                    } else {
                        int newHeight = (int) (sHeight * 0.2);
                        imgLogo.getLayoutParams().height = newHeight;
                        // Example: screen height 1000 gives newHeight 200. A 500×300 logo is then
                        // scaled by 300/200 = 1.5, so its width becomes 333.
                        int newWidth = (int) (imgLogo.getWidth() / ( (float) imgLogo.getHeight() / newHeight));
                        imgLogo.getLayoutParams().width = newWidth;
                        imgLogo.requestLayout();
                        imageShadowLogo.getLayoutParams().width = newWidth;
                        imageShadowLogo.requestLayout();
                    }
                    // The listener stays attached until a non-zero width has been handled;
                    // removing it here stops the resize from running on every frame.
                    imgLogo.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
    }

    /**
     * Only the location request is handled. Once it is granted, showMap runs when an element is
     * being worked on; otherwise Utils locates the user. A denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case MY_PERMISSIONS_ACCESS_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if(workingElement == null){
                        Utils utils= new Utils(activity, this);
                        utils.mapme();
                    }else{
                        showMap();
                    }

                }
            }
        }
    }


    @Override
    public void onPause() {
        // Removes the first breadcrumb added for this screen. crumbs is set in onCreateView, so it
        // must have run before the fragment pauses.
        int elements = crumbs.getChildCount();
        if (elements > 0) {
            crumbs.removeViewAt(0);
        }
        super.onPause();
    }

    /**
     * Callback from apiClass. The progress bar closes for every id, and id 0 is treated as a
     * failed call and shows a communication error.
     */
    @Override
    public void getJSON(int id, String result) {
        ((extendLayouts) getActivity()).closePB();
        if(id  == 0){
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
    }

    @SuppressLint("HandlerLeak")
    private final extendedHandler localHandler = new extendedHandler(extendBaseFragment.this);

    /**
     * Like fragmentHandler it holds the fragment weakly, but it only checks that the fragment
     * still exists. On SERVER_ERROR it shows apiError and goes back a screen.
     */
    private static class extendedHandler extends Handler {
        private final WeakReference<extendBaseFragment> myClassWeakReference;

        public extendedHandler(extendBaseFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            extendBaseFragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == SERVER_ERROR) {
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.activity.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                }
                super.handleMessage(msg);
            }
        }
    }


}
