/*
 * Base activity for the admin screens, shared by subclasses that supply the toolbar views, menu
 * items and app data. onCreate loads the fonts and adds a hidden popup panel into the main content
 * container. The other methods drive that panel, the toolbar's inner and outer looks, a progress
 * dialog, back navigation and logout. The popup methods share popupOpen, showFloatingButton and
 * popupTopMargin: openPopUp slides the panel in, and closePopUp slides it out, resets it and then
 * runs an optional follow-up action. Most helpers dereference the toolbar views, menu items or
 * appData without null checks, so subclasses must assign them before calling those helpers.
 */
package com.lormeDex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.talnonor.R;
import com.uxcam.UXCam;

import devTools.KeyboardUtil;
import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import jp.wasabeef.blurry.Blurry;

public abstract class extendAdminActivity extends AppCompatActivity implements View.OnClickListener,
        apiClass.OnJsonComplete {

    /**
     * Each font stays null if its asset fails to load. The failure is only logged, so users of
     * these fields must allow for null.
     */
    public Typeface fontAvantGuard;
    public Typeface fontOpenSans;
    public Typeface fontOpenSansBold;
    public Typeface fontOpenSansSemiBold;
    public Typeface fontOpenSansRegular;

    public String deviceIP;

    public ImageView   smallIcon,appIcon,arrowBack;

    public EditText            searchTextView;
    public TextView toolbarLabel,toolbarLabelInner;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager     fragmentManager;

    public  RelativeLayout hiddenPanel;
    public  SearchView     searchView;

    public MenuItem mAdd,mSearch, mPreviewItem, mSettingsItem, mBillingItem,mFilter, mPlansItem;


    public ImageView mEditedImageView;
    public int       cropWidth, cropHeight;
    public Toolbar   toolbar;
    public PTAppData appData;
    public int             headerHeight = 0;

    /**
     * SERVER_ERROR and SERVER_GOOD_RESPONSE are request codes for apiClass callbacks. getJSON
     * reacts only to SERVER_ERROR.
     */
    public static int SERVER_ERROR            = 0;
    public static int SERVER_GOOD_RESPONSE    = 1;
    /**
     * Activity request and result codes. The two permission codes below reuse the values 1 and 2,
     * but they are compared in a separate request space from these.
     */
    static        int SINGLE_APP_RESULT       = 3;
    static        int LOGOUT                  = 2;
    static        int APPCREATED              = 4;
    static        int GET_IP                  = 5;
    static        int ICON_CHANGED            = 6;
    static        int PER_READ_EXTERNAL_STORAGE    = 1;
    static        int PER_PERMISSIONS_ACCESS_LOCATION    = 2;
    static        int THEME_CHANGED           = 14;
    public String apiError;
    public   ProgressDialog pd;
    /**
     * Set to true when the popup's slide-in animation starts, and set back to false only when the
     * slide-out animation ends.
     */
    boolean                 popupOpen = false;
    public boolean formeSaved = false;
    /**
     * Holds the popup header's top margin from just before openPopUp forced its own value.
     * closePopUp puts it back after the slide-out.
     */
    private int    popupTopMargin = 0;
    /**
     * When false, the next closePopUp skips re-showing the floating button and then resets this
     * flag to true. The effect lasts for a single close.
     */
    public boolean showFloatingButton = true;
    /**
     * The R.id.main_content container. It is found only if the content view already exists when
     * onCreate runs; when it is null, no popup panel is attached here.
     */
    private ViewGroup root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // UXCam is started on every onCreate of every subclass.
        UXCam.startWithKey("UXCAM_APP_KEY");

        try {
            fontAvantGuard = Typeface.createFromAsset(getAssets(), "fonts/avantgargotitctregular.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        try {
            fontOpenSans = Typeface.createFromAsset(getAssets(), "fonts/opensanslight.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        try {
            fontOpenSansBold = Typeface.createFromAsset(getAssets(), "fonts/opensansbold.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        try {
            fontOpenSansSemiBold = Typeface.createFromAsset(getAssets(), "fonts/opensanssemibold.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        try {
            fontOpenSansRegular = Typeface.createFromAsset(getAssets(), "fonts/opensansregular.ttf");
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
        root = (ViewGroup) findViewById(R.id.main_content);
        // Adding the panel only when it is absent keeps a repeated onCreate on a subclass that
        // already set hiddenPanel from adding a second popup.
        if(hiddenPanel == null && root != null) {
            hiddenPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            // The panel is laid out but invisible until openPopUp shows it and animates it in.
            hiddenPanel.setVisibility(View.INVISIBLE);
            ImageView btnClosePopUp = (ImageView) hiddenPanel.findViewById(R.id.btnClosePopUp);
            // This activity handles the close button's clicks itself; see onClick.
            btnClosePopUp.setOnClickListener(this);
            appHelpers.changePngColor(btnClosePopUp,ContextCompat.getColor(this, R.color.adminFormBorder));
            root.addView(hiddenPanel);
        }
    }

    /**
     * The server logout call is made only when the device is online, and its reply goes to getJSON
     * with request code SERVER_GOOD_RESPONSE. The stored admin session keys are blanked either
     * way, and the activity finishes with the LOGOUT result so the caller can react.
     */
    public void logout(){
        if(appHelpers.isOnline(this)) {
            String username = appHelpers.getSession("AdminEmail", this);
            apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, this);
            String apiURL = String.format("%s/api/app_admin.php?action=logout&username=%s", appHelpers.getSession("talnonorUrl", this), username);
            api.execute(apiURL, null);
        }
        appHelpers.setSession("AdminPassword", "", this);
        appHelpers.setSession("AdminID", "", this);
        appHelpers.setSession("AdminEmail", "", this);
        appHelpers.setSession("AdminLoginType", "", this);
        appHelpers.setSession("AdminName", "", this);
        appHelpers.setSession("ResellerID", "", this);
        appHelpers.setSession("ClientID", "", this);
        appHelpers.setSession("ResellerBiled", "", this);
        appHelpers.setSession("DisplayDomain", "", this);
        FacebookManager.appObject.cleanData();
        setResult(LOGOUT, null);
        finish();
    }

    /**
     * Clears the current business id, marks the start as not coming from a shortcut, and starts
     * the layout activity for appData's app. The bundle carries the first module, level 1 and
     * parent 0. Any failure, such as an unknown layout class, is only logged with a warning and
     * nothing is started.
     */
    public void openSingleApp(){
        try {
            BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
            appHelpers.setSession("fromShortcut", "0", this);
            Intent i1;
            Bundle bBiz = new Bundle();
            bBiz.putString("biz_id", appData.getAppId());
            bBiz.putString("biz_num_mod", appData.getNumberOfModules());
            bBiz.putString("modID", appData.getFirstModuleId());
            bBiz.putString("biz_mod_mod_name", appData.getName());
            bBiz.putString("ms_level_no", "1");
            bBiz.putString("md_parent", "0");
            bBiz.putString("ms_view_type", appData.getViewType());
            bBiz.putString("fromMenu", "0");
            // the layout activity class is picked by the app's layout number
            Class LayoutActivity = Class.forName(String.format("com.jaltaTix.Layout%s", appData.getAppLayout()));
            i1 = new Intent(this, LayoutActivity);
            i1.putExtras(bBiz);
            startActivityForResult(i1, SINGLE_APP_RESULT);
        }catch(Exception ex){
            Log.w("error",ex.getMessage());
        }
    }

    /**
     * A new dialog is created only when none is showing, so repeated calls do not stack dialogs.
     * The dialog is indeterminate and cannot be cancelled by the user.
     */
    public void showPB(String Message) {
        if (pd == null || !pd.isShowing()) {
            pd = ProgressDialog.show(this, "", Message, true, false);
            // An empty message switches to a transparent window that holds only the custom
            // progress_bar layout, with no text box.
            if (Message.equals("") && pd.getWindow() != null) {
                pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pd.setContentView(R.layout.progress_bar);
            }
        }
    }

    /**
     * Dismissing can throw if the activity's window is already gone. The exception is logged only
     * when it carries a message.
     */
    public void closePB() {
        try {
            if (pd != null && pd.isShowing()) pd.dismiss();
        } catch (Exception ex) {
            if(ex.getMessage() != null) Log.e("error", ex.getMessage());
        }
    }

    /**
     * Pops the top fragment when the back stack has entries; otherwise it closes the activity.
     * Exceptions from popBackStack are swallowed, so such a back press does nothing.
     */
    public void globalGoBack(){
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            try {
                fm.popBackStack();
            } catch (Exception ex) {
            }
        } else {
            finish();
        }
    }

    /**
     * Alpha doubles as the shown or hidden flag. Fading in runs only when the icon is not already
     * fully opaque, so calling this again while shown does not replay the animation. For the final
     * page only the label is made opaque, with no animation and no change to the icon.
     */
    public void displayIconAndLabel(boolean finalPage){
        if(!finalPage) {
            if (smallIcon.getAlpha() != 1f) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                smallIcon.startAnimation(fadeInAnimation);
                toolbarLabel.startAnimation(fadeInAnimation);
                smallIcon.setAlpha(1f);
                toolbarLabel.setAlpha(1f);
            }
        }else{
            toolbarLabel.setAlpha(1f);
        }
    }

    /**
     * Alpha is set to 0 only when the fade-out ends. A second call during the animation still sees
     * a non-zero alpha and restarts the fade.
     */
    public void hideIconAndLabel(){
        if(smallIcon.getAlpha() != 0f){
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeout);
            smallIcon.startAnimation(fadeOutAnimation);
            toolbarLabel.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {
                    smallIcon.setAlpha(0f);
                    toolbarLabel.setAlpha(0f);
                }
            });
        }
    }

    /**
     * Hides all seven menu items, so the options menu must already have set every one of them.
     */
    public void hideOptionMenu() {
        mPreviewItem.setVisible(false);
        mSettingsItem.setVisible(false);
        mBillingItem.setVisible(false);
        mPlansItem.setVisible(false);
        mFilter.setVisible(false);
        mSearch.setVisible(false);
        mAdd.setVisible(false);
    }

    /**
     * Re-shows preview, settings, billing and plans only; filter, search and add stay hidden.
     * Billing and plans are hidden again when AdminID is "-1" or the admin does not own the app.
     */
    public void showOptionMenu(){
        mPreviewItem.setVisible(true);
        mSettingsItem.setVisible(true);
        mBillingItem.setVisible(true);
        if(appHelpers.getSession("AdminID",this).equals("-1") || !appData.isOwner())mBillingItem.setVisible(false);
        mPlansItem.setVisible(true);
        if(appHelpers.getSession("AdminID",this).equals("-1") || !appData.isOwner())mPlansItem.setVisible(false);
    }

    /**
     * Inner look: the background image and overlay are hidden, and the back arrow, overflow icon,
     * preview icon and label are tinted with adminFormBorder. The preview item is touched only
     * when it and its icon exist. With showPreview false it is hidden rather than tinted. The icon
     * and label are faded in only when finalPage is false.
     */
    public void setInnerFragmetUI(boolean showPreview,boolean finalPage){
        findViewById(R.id.imgBack).setVisibility(View.GONE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.adminFormBorder));
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if(overflowIcon != null) {
            // mutate gives this drawable its own state, so the colour filter does not spread to
            // other drawables loaded from the same resource.
            Drawable newIcon = overflowIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
            toolbar.setOverflowIcon(newIcon);
        }
        if(mPreviewItem != null) {
            Drawable prevIcon = mPreviewItem.getIcon();
            if (prevIcon != null) {
                if (showPreview == false) {
                    mPreviewItem.setVisible(false);
                } else {
                    Drawable newIcon = prevIcon.mutate();
                    newIcon.setColorFilter(ContextCompat.getColor(this, R.color.adminFormBorder), PorterDuff.Mode.MULTIPLY);
                    mPreviewItem.setIcon(newIcon);
                }
            }
        }
        toolbarLabel.setTextColor(ContextCompat.getColor(this, R.color.adminFormBorder));
        if(!finalPage)displayIconAndLabel(false);
    }

    /**
     * iColor is a colour resource id that is resolved through ContextCompat, not a packed colour
     * value. Null items or icons are skipped.
     */
    public void setIconColor(MenuItem icon, int iColor) {
        if(icon != null) {
            Drawable prevIcon = icon.getIcon();
            if (prevIcon != null) {
                Drawable newIcon = prevIcon.mutate();
                newIcon.setColorFilter(ContextCompat.getColor(this, iColor), PorterDuff.Mode.MULTIPLY);
                icon.setIcon(newIcon);
            }
        }
    }

    public void hideFAB(){
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    public void showFAB(){
        findViewById(R.id.fab).setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the toolbar icon and main label with the inner label, darkens the back arrow and
     * hides the floating button.
     */
    public void showFinalLabel(String label){
        toolbarLabelInner.setText(label);
        appHelpers.changePngColor(arrowBack, ContextCompat.getColor(this, R.color.adminBlueDark));
        toolbarLabel.setVisibility(View.GONE);
        smallIcon.setVisibility(View.GONE);
        toolbarLabelInner.setVisibility(View.VISIBLE);
        findViewById(R.id.fab).setVisibility(View.GONE);
    }

    /**
     * Undoes showFinalLabel. The floating button returns only when the plan group is "4" and
     * ResellerID is "0", the same test closePopUp uses.
     */
    public void hideFinalLabel(){
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(this, R.color.adminFormBorder));
        toolbarLabel.setVisibility(View.VISIBLE);
        smallIcon.setVisibility(View.VISIBLE);
        toolbarLabelInner.setVisibility(View.GONE);
        mPreviewItem.setVisible(true);
        if (appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", this).equals("0"))  findViewById(R.id.fab).setVisibility(View.VISIBLE);
    }

    /**
     * A resource id of 0 means "use the theme background". For theme "blue" the URL is
     * themeUrl/templates/blue/magicmenu_background.jpg, loaded by myImageLoader.
     */
    public void setMyAppBackImage(int resource) {
        myImageLoader imageLoader = new myImageLoader(this);
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        if (resource != 0) {
            imgBack.setImageResource(resource);
        } else {
            String BackURL = String.format("%s/templates/%s/magicmenu_background.jpg",appHelpers.getSession("themeUrl",this),appData.getBiz_theme_name());
            imageLoader.DisplayLiveFullImage(BackURL, extendAdminActivity.this, imgBack);
        }
    }

    /**
     * Outer look: the background image and overlay are shown and the arrow, preview icon and label
     * turn white before the icon and label fade out. Unlike setInnerFragmetUI, this requires
     * mPreviewItem to be set.
     */
    public void setOuterFragmetUI(){
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.VISIBLE);
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(this, R.color.white));
        Drawable prevIcon = mPreviewItem.getIcon();
        if(prevIcon != null) {
            Drawable newIcon = prevIcon.mutate();
            newIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.MULTIPLY);
            mPreviewItem.setIcon(newIcon);
        }
        toolbarLabel.setTextColor(ContextCompat.getColor(this, R.color.white));
        hideIconAndLabel();
    }

    /**
     * Customer variant: the overlay stays hidden, the menu and floating button are hidden, and the
     * icon and label are cleared to alpha 0 at once without animation.
     */
    public void setOuterFragmetUICustomer(){
        findViewById(R.id.imgBack).setVisibility(View.VISIBLE);
        findViewById(R.id.semiTransparent).setVisibility(View.GONE);
        appHelpers.changePngColor(arrowBack,ContextCompat.getColor(this, R.color.white));
        hideOptionMenu();
        findViewById(R.id.fab).setVisibility(View.GONE);
        toolbarLabelInner.setText("");
        smallIcon.setAlpha(0f);
        toolbarLabel.setAlpha(0f);
    }

    public void openBlackPopup(String label){
        openBlackPopup(label,false);
    }

    /**
     * Blurs a snapshot of the main content into the popup's background image and makes the rounded
     * card transparent so the blur shows through. closePopUp restores the white card. It also
     * clears showFloatingButton so the next close does not bring the floating button back.
     */
    public void openBlackPopup(String label,boolean collapseKeyboard){
        if(root != null) {
            ImageView blurImage = (ImageView) hiddenPanel.findViewById(R.id.blurImage);
            // Sampling 2 blurs a half-size capture, and async keeps the blur work off the calling
            // thread.
            Blurry.with(this)
                    .radius(25)
                    .async()
                    .sampling(2)
                    .capture(root)
                    .into(blurImage);
        }
        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupTopMargin = lp.topMargin;
        relativeParams.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        showFloatingButton = false;
        openPopUp(label,collapseKeyboard);
    }

    public void openPopUp(String label){
        openPopUp(label,false);
    }

    /**
     * With collapseKeyboard, the window stops resizing for the keyboard and KeyboardUtil is
     * disabled. closePopUp always re-enables both.
     */
    public void openPopUp(String label,boolean collapseKeyboard) {
        if(collapseKeyboard) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
            keyboardUtil.disable();
        }
        Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
        bottomUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                popupOpen = true;
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // The panel must be visible before the animation starts, or the slide-in would not be
        // seen.
        hiddenPanel.setVisibility(View.VISIBLE);
        RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The current top margin is kept before the header is forced to 40, so closePopUp can put
        // it back.
        popupTopMargin = lp.topMargin;
        relativeParams.setMargins(lp.leftMargin, 40, lp.rightMargin, lp.bottomMargin);
        hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
        // The floating button is hidden while any popup is open. Whether it returns is decided in
        // closePopUp.
        findViewById(R.id.fab).setVisibility(View.GONE);
        ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText(label);
        hiddenPanel.startAnimation(bottomUp);
    }

    public void closePopUp(){
        closePopUp("");
    }

    /**
     * Slides the panel out and resets it only when the animation ends, so the contents stay
     * visible during the slide. action selects a follow-up after the reset: "afterPurchase",
     * "afterPurchaseNew" and "afterChangeTheme" each go back, and any other value, including "",
     * does nothing more.
     */
    public void closePopUp(final String action){
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.VISIBLE);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.VISIBLE);
        // Restores keyboard resizing and KeyboardUtil even if openPopUp never changed them, then
        // hides the keyboard attached to the panel.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();
        appHelpers.closeKeyboard(getSystemService(Context.INPUT_METHOD_SERVICE),hiddenPanel.getWindowToken());
        Animation animOut = AnimationUtils.loadAnimation(this, R.anim.bottom_down);
        animOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                popupOpen = false;
                hiddenPanel.setVisibility(View.GONE);
                // Reset for the next popup: white card, saved header margin, hidden OK button,
                // empty label in the default colour, and no child views in popupData.
                appHelpers.setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(extendAdminActivity.this, R.drawable.rounded_white_card));
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) popupHeader.getLayoutParams();
                relativeParams.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);
                hiddenPanel.findViewById(R.id.popupHeader).setLayoutParams(relativeParams);
                hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText("");
                ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(extendAdminActivity.this, R.color.adminFormBorder));
                ((LinearLayout) hiddenPanel.findViewById(R.id.popupData)).removeAllViews();
                // The floating button returns only when no black popup cleared the flag. The
                // condition is the same plan group "4" with reseller "0" test used in
                // hideFinalLabel.
                if(showFloatingButton) {
                    if (appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", extendAdminActivity.this).equals("0"))
                        findViewById(R.id.fab).setVisibility(View.VISIBLE);
                }else showFloatingButton = true;
                if(action.equals("afterPurchase")){
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup)findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.thx_for_purchase), "error",false);
                    globalGoBack();
                }
                // Shows the message, pops back, and on a MyApp instance then opens
                // SubmissionFragment.
                if(action.equals("afterPurchaseNew")){
                    appHelpers.mess(extendAdminActivity.this, (ViewGroup)findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.thx_for_purchase_and_fill), "error", false);
                    globalGoBack();
                    if(extendAdminActivity.this instanceof MyApp)((MyApp)extendAdminActivity.this).openFragment("SubmissionFragment",true);
                }
                // Reports THEME_CHANGED to the caller through the result before leaving.
                if(action.equals("afterChangeTheme")){
                    extendAdminActivity.this.setResult(MyApp.THEME_CHANGED,null);
                    globalGoBack();
                }
            }
        });
        hiddenPanel.startAnimation(animOut);
    }

    /**
     * With text present and full false, only the query is cleared and the search view stays open.
     * For example, "abc" with full false gives an empty open box. An empty box, or full true, also
     * collapses and hides the view.
     */
    public void closeSearchView(boolean full){
        if(!searchTextView.getText().toString().isEmpty() && !full){
            searchTextView.setText("");
        }else{
            searchTextView.setText("");
            searchView.setIconified(true);
            searchView.setVisibility(View.GONE);
        }
    }

    /**
     * The back arrow goes back and the popup's close button closes it. Other clicks are left to
     * subclasses that override this.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.arrowBack)globalGoBack();
        if(v.getId() == R.id.btnClosePopUp)closePopUp();
    }

    /**
     * Only SERVER_ERROR shows the communication-error toast here. Every other request code,
     * including the logout call's SERVER_GOOD_RESPONSE, is ignored unless a subclass overrides
     * this.
     */
    @Override
    public void getJSON(int requestCode, String jsonResult) {
        if(requestCode == SERVER_ERROR){
            appHelpers.mess(this, (ViewGroup)findViewById(R.id.custom_toast_layout_id),getResources().getString(R.string.comunication_error), "error");
        }
    }
}
