/*
 * Base activity for the numbered layout screens of one business app. It reads the launch extras,
 * builds shared chrome such as the progress dialog and admin pop-up panel, and paints theme
 * colours and icons onto whatever views the inflated layout contains. Every screen change goes
 * through fragments whose classes are looked up by name. biz_id must be set by fillMainBundle
 * before setContentView runs, because setContentView builds BizInfo from it; executeFillScreen
 * then themes the screen, loads the menu and first fragment, handles chat or push extras and
 * starts customer registration. changeFragment and globalGoBack share markedIconPosition and
 * cureMarkedIcon to keep the tab-bar highlight in step with the fragment back stack.
 */
package com.jaltaTix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.agimind.widget.SlideHolder;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizInfo.BizProperty;
import com.biz.dataManagement.PTBizModData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTOrderObject;
import com.global.LocationService;
import com.global.TalnonorApplication;
import com.models.chatManager;
import com.models.customerManager;
import com.models.pushManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.EmailFetcher;
import devTools.KeyboardUtil;
import devTools.dbUtils;
import devTools.myImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

import static com.biz.dataManagement.BizInfo.BizProperty.bizGeneralInfoData;
import static com.biz.dataManagement.BizInfo.BizProperty.get_in_favorites;
import static com.biz.dataManagement.BizInfo.BizProperty.get_is_admin;
import static devTools.appApi.get_biz;
import static devTools.appApi.get_get_personal_zone;
import static devTools.appApi.set_customer;
import static devTools.appApi.set_stats;
import static devTools.appHelpers.changePngColor;
import static devTools.appHelpers.closeKeyboard;
import static devTools.appHelpers.convertDpToPx;
import static devTools.appHelpers.darkerColor;
import static devTools.appHelpers.dbEscapeString;
import static devTools.appHelpers.getSession;
import static devTools.appHelpers.headerColor;
import static devTools.appHelpers.installDialog;
import static devTools.appHelpers.isAmazon;
import static devTools.appHelpers.isNullOrEmpty;
import static devTools.appHelpers.isOnline;
import static devTools.appHelpers.listArrayToSQL;
import static devTools.appHelpers.mess;
import static devTools.appHelpers.setBackgroundDrawableToObject;
import static devTools.appHelpers.setSession;
import static devTools.appHelpers.showSnackBar;
import static devTools.appHelpers.transColor;

/**
 * Implements View.OnClickListener for the pop-up close button wired in setContentView, and
 * shopManager.OnTaskComplete so that getResponse receives server results for single requests.
 */
public abstract class extendLayouts extends AppCompatActivity implements
        View.OnClickListener, shopManager.OnTaskComplete {
    /**
     * btn_imgBox_Click uses PICK_IMAGE below API 19 and GALLERY_KITKAT_INTENT_CALLED from API 19
     * on. These are request codes for startActivityForResult.
     */
    public final static int GALLERY_KITKAT_INTENT_CALLED = 7;
    public final static int PICK_Camera_IMAGE = 4;
    public final static int PICK_IMAGE = 3;
    public final static int RETURN_FROM_CALENDAR = 8;
    /**
     * getResponse acts only on results that carry this id and ignores every other request id.
     */
    private final static int GET_SINGLE_REQUEST = 17;
    static final int SET_GREETING = 5;

    public BizInfo bi;
    public dbUtils db;
    // Anchor objects
    public SlideHolder mSlideHolder;
    public RelativeLayout themeBackground;
    /**
     * fillMainBundle fills these fields. layoutID picks the per-layout branches: the Layout2 and
     * Layout3 casts and the tab-bar container ids. view_type names the first fragment class that
     * executeFillScreen loads.
     */
    public String biz_id, biz_num_mod, layoutID, apiError, view_type;
    /**
     * Keeps the launch extras so that the first fragment in executeFillScreen gets exactly the
     * arguments the activity was started with.
     */
    Bundle b;
    ArrayList<HashMap<String, Object>> response;
    public FragmentTransaction fragmentTransaction;
    public FragmentManager fragmentManager;
    public ProgressDialog pd;
    /**
     * Set to true when the user is sent to an image picker or to the dialer.
     */
    public boolean activitySwitchFlag = false;
    /**
     * These defaults hold only until fillMainBundle runs. That method replaces them with
     * Bundle.getString results, which are null for missing keys, so executeFillScreen null-checks
     * frompush and fromchat. push_type is the only one turned into "" when absent.
     */
    public String fromMenu = null, frompush = "0", fromchat = "0", pushID = "0",
            chat_id = "", push_type = "", push_external_id = "", push_mod_id = "",
            push_level = "", push_fragment_to_open = "", push_short_message = "", cust_id = "";
    /**
     * onBackPressed uses this web view, and displayPostLayout, while postLayoutVisible is true.
     */
    public WebView parenWebView;
    public final String DATEPICKER_TAG = "datepicker";
    public TextView prevDate = null;
    public ImageView globalCustomerImage = null;
    public TextView globalCustomerName = null;
    public Uri imageUri;
    /**
     * The location and account request codes are matched in onRequestPermissionsResult. The
     * location one is used by both registerUser and registerUserExecute.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    final int MY_PERMISSIONS_ACCOUNT = 9;
    public Bitmap cutomersBitmap = null;
    public boolean installing = false;
    public RelativeLayout parentLayout, displayPostLayout;
    public boolean postLayoutVisible = false;
    public int workingOnLocal = 0;
    public int globalResult = 0;
    final int MY_PERMISSIONS_PHONE = 3;
    final int CHAT_ACTIVITY_ID = 7;

    final int OpeningReasonChat = 0;
    final int OpeningReasonPersonalZone = 1;
    final int OpeningReasonAddMeeting = 2;
    /**
     * The admin pop-up panel. setContentView inflates it once, only when the layout has
     * container_main. openPopUp and openBlackPopup need it to exist.
     */
    public RelativeLayout hiddenPanel;

    /**
     * -1 means no icon is pending. changeFragment copies chousenID into this when the module
     * matches chousenModule, pushes the value onto markedIconPosition, then resets it to -1.
     */
    public int cureMarkedIcon = -1;
    public int toolbarHeight = 0;
    public int toolbarHeight_org = 0;
    public int linearLayoutHeight = 0;
    public int screenHeight = 0;
    /**
     * Stack of highlighted tab-bar icon indices, stored as strings, one per fragment opened
     * through changeFragment. globalGoBack re-highlights the second-to-last entry and drops the
     * last one. A pop back to Menu collapses the stack to one entry.
     */
    public ArrayList<String> markedIconPosition = new ArrayList<>();
    /**
     * When false, the next globalGoBack skips restoring the tab-bar icon. globalGoBack then sets
     * it back to true, so the skip lasts for one back step only.
     */
    public boolean setMenuButtons = true;

    /**
     * Overlay top of the main layout's scrolling behaviour, read once in setContentView.
     */
    public int defaultHeaderOverlay = 0;
    /**
     * While true, globalGoBack does nothing at all, not even close an open pop-up check's fallback
     * steps.
     */
    public boolean credentialsOpen = false;
    private boolean showFloatingButton = true;
    /**
     * container_main of the current layout. It is the parent of hiddenPanel and the view that
     * openBlackPopup blurs.
     */
    private ViewGroup root;
    /**
     * The fade_layout view. Its alpha follows the app bar's collapse through the listener in
     * setNestedScrollForLayout.
     */
    private LinearLayout fadedView;
    myImageLoader themeiml;
    public MediaPlayer player;
    /**
     * Becomes true when the open animation starts and false when the close animation ends. While
     * it is true, back closes the pop-up instead of navigating.
     */
    boolean popupOpen = false;
    /**
     * openBlackPopup saves the header's original top margin here and closePopUp restores it. It
     * stays 0 until openBlackPopup has run.
     */
    private int popupTopMargin = 0;
    /**
     * When a changeFragment bundle's modID equals chousenModule, chousenID becomes the icon to
     * highlight.
     */
    public int chousenID = -1;
    public String chousenModule = "";
    HashMap<String, String> spiFields;
    /**
     * getPush stores the last personal-zone reply here.
     */
    private JSONObject responseData = null;

    /**
     * Only for admins. It makes the back-to-admin strip visible and sets a tap on it to finish
     * this activity.
     */
    public void showBackToAdmin() {
        if (get_is_admin()) {
            final LinearLayout backToAdminLayout = (LinearLayout) findViewById(R.id.backToAdminLayout);
            backToAdminLayout.setVisibility(View.VISIBLE);

            //adjust to size-21-
            if (Build.VERSION.SDK_INT < 21) {
                // Below API 21 the strip's height is fixed at 20dp converted to pixels. The cast
                // assumes the strip's parent is a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backToAdminLayout.getLayoutParams();
                params.height = convertDpToPx(20);
                backToAdminLayout.setLayoutParams(params);
            }

            backToAdminLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }


    /**
     * Inflates the layout as usual, then does setup that every layout shares: the admin panel,
     * window flags, the theme image loader, business info, the progress dialog and the saved
     * header overlay. biz_id must already hold its value here, so fillMainBundle has to run before
     * this.
     */
    @Override
    public void setContentView(int pLayoutResID) {
        super.setContentView(pLayoutResID);
        root = (ViewGroup) findViewById(R.id.container_main);
        //admin popop...
        if (hiddenPanel == null && root != null) {
            // Inflated with root as the parent for layout parameters but not attached (false),
            // then added explicitly. It starts INVISIBLE until openPopUp shows it. The null check
            // on hiddenPanel keeps a second setContentView from adding another panel.
            hiddenPanel = (RelativeLayout) getLayoutInflater().inflate(R.layout.admin_popup, root, false);
            hiddenPanel.setVisibility(View.INVISIBLE);
            ImageView btnClosePopUp = (ImageView) hiddenPanel.findViewById(R.id.btnClosePopUp);
            btnClosePopUp.setOnClickListener(this);
            changePngColor(btnClosePopUp, ContextCompat.getColor(this, R.color.adminFormBorder));
            root.addView(hiddenPanel);

        }
        //if appetize...
        if (!getSession("isAppetize", this).equals("1")) {
            //leave full screen
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (!getSession("isAppetize", this).equals("1")) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Image loader that every theme icon and background in changeThemeMain goes through.
        themeiml = new myImageLoader(this);
        //call to biz_class
        bi = new BizInfo(biz_id, this);
        BizProperty.set_is_active(true);
        // Indeterminate and not cancelable, so it stays on screen until closePB or a dismiss runs.
        // That happens, for example, when executeFillScreen cannot find the first fragment's
        // class.
        pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);

        //save the default header overlay
        if (findViewById(R.id.mainLayout) != null) {
            // The casts assume mainLayout sits in a CoordinatorLayout and uses
            // AppBarLayout.ScrollingViewBehavior. A different behaviour would throw
            // ClassCastException here.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) findViewById(R.id.mainLayout).getLayoutParams();
            AppBarLayout.ScrollingViewBehavior behavior = (AppBarLayout.ScrollingViewBehavior) params.getBehavior();
            // getOverlayTop is how far the scrolling content overlaps the app bar, kept in
            // defaultHeaderOverlay.
            defaultHeaderOverlay = behavior.getOverlayTop();
        }
    }

    public void fillMainBundle(String layoutID) {
        //first all activities read from this layout-public data fill from bundle
        b = getIntent().getExtras();
        // getIntent().getExtras() must not be null, or every getString below throws. Missing keys
        // leave the field null.
        biz_id = b.getString("biz_id");
        view_type = b.getString("ms_view_type");
        biz_num_mod = b.getString("biz_num_mod");
        fromMenu = b.getString("fromMenu");
        frompush = b.getString("frompush");
        fromchat = b.getString("fromchat");
        pushID = b.getString("pushID");
        chat_id = b.getString("chat_id");
        cust_id = b.getString("cust_id");
        // Unlike the other push fields, push_type is never null. That lets executeFillScreen call
        // push_type.equals without a null check.
        push_type = b.getString("push_type") == null ? "" : b.getString("push_type");
        // The push fields come from the keys external_id, mod_id, level, fragment_to_open and
        // mesage. showPush, showGreetings and showRequest read them later.
        push_external_id = b.getString("external_id");
        push_mod_id = b.getString("mod_id");
        push_level = b.getString("level");
        push_fragment_to_open = b.getString("fragment_to_open");
        push_short_message = b.getString("mesage");

        // The layout number comes from the caller, not from the extras.
        this.layoutID = layoutID;
    }

    /**
     * Runs after fillBizData has filled BizProperty, because changeThemeMain and the cart check
     * read it. Two transactions follow. The first adds the menu fragment to menuView without a
     * back-stack entry. The second adds the first screen to mainLayout with a back-stack entry. It
     * then dispatches chat and push extras and finally calls registerUser.
     */
    public void executeFillScreen(Fragment menuFragment, int menuView) {
        changeThemeMain();
        //load main menu into the layout
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        // The menu fragment is added without addToBackStack, so back navigation never removes it.
        fragmentTransaction.add(menuView, menuFragment);
        fragmentTransaction.commitAllowingStateLoss();//IllegalStateException: Cant transaction

        //load any view stright from this
        try {
            //Launch the one view at teh begining of the activity
            Class cls = Class.forName(String.format("com.jaltaTix.%s_Fragment", view_type));
            // The class comes from view_type through the same name pattern changeFragment uses,
            // for example "Menu" gives com.jaltaTix.Menu_Fragment. It is created with its
            // no-argument constructor.
            Fragment startFragment = (Fragment) cls.newInstance();
            // Wires the app bar fade for this first screen, the same as each later changeFragment
            // call.
            setNestedScrollForLayout(view_type);
            String nameOnStack = "";
            nameOnStack = view_type;//read from layout-the selected first view to screen
            // The cart badge appears only when layoutImgChart exists, some module has id "9", and
            // either a merchant id is set or cash is accepted. The badge text starts as "1" here;
            // updateCartIcon replaces it with the real count.
            FrameLayout layoutImgChart = (FrameLayout) findViewById(R.id.layoutImgChart);
            if (layoutImgChart != null) {
                boolean isMobileShopExist = false;
                // The loop keeps scanning after a match. The flag can only change from false to
                // true.
                for (PTBizModData mod : BizProperty.bizModDataArray) {
                    if (mod.getBiz_mod_id().equals("9")) {//mobile shop
                        isMobileShopExist = true;
                    }
                }
                //if need to display the cart icon
                if ((!isNullOrEmpty(BizProperty.get_owner_zooz_merchant_id()) || BizProperty.isAccept_cash()) && isMobileShopExist) {
                    TextView num_txt = (TextView) findViewById(R.id.num_txt);
                    num_txt.setText("1");
                    layoutImgChart.setVisibility(View.VISIBLE);
                }
            }
            startFragment.setArguments(b);
            fragmentTransaction = fragmentManager.beginTransaction();
            // modID "0" stores the first fragment under the tag "Menu". btn_menu_click and
            // changeFragment pop back to that name. A missing modID throws here and is caught by
            // the generic handler, leaving the progress dialog up.
            if (b.getString("modID").equals("0")) {
                nameOnStack = "Menu";
            }
            // Because this first screen is on the back stack, the count starts at 1. globalGoBack
            // pops only when the count is above 1, so back from the first screen leaves the
            // activity instead of emptying mainLayout.
            fragmentTransaction.addToBackStack(nameOnStack);
            fragmentTransaction.add(R.id.mainLayout, startFragment, nameOnStack);
            fragmentTransaction.commitAllowingStateLoss();//IllegalStateException: Cant transaction

            // Each flag is set back to "0" before it is acted on, so calling this method again
            // does not reopen the same chat or push screen.
            if (fromchat != null && fromchat.equals("1")) {
                fromchat = "0";
                showChat();
            }
            // Push types "6" and "7" open the PopUp activity through showGreetings. Type "8"
            // fetches one request through showRequest. Type "-1" only shows the short message as
            // an error toast. Any other push with a module other than "0" opens that module's
            // fragment through showPush.
            if (frompush != null && frompush.equals("1")
                    && (push_type.equals("6") || push_type.equals("7"))) {
                frompush = "0";
                showGreetings();
            } else if (frompush != null && frompush.equals("1") && push_type.equals("8")) {
                frompush = "0";
                showRequest();
            } else if (frompush != null && frompush.equals("1") && push_type.equals("-1")) {
                mess(this,
                        (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        push_short_message, "error", false);
            } else if (frompush != null && frompush.equals("1") && !push_mod_id.equals("0")) {
                frompush = "0";
                showPush();
            }


        } catch (ClassNotFoundException e) {
            // An unknown view type closes the progress dialog and shows the install dialog instead
            // of a screen.
            closePB();
            installDialog(this, false);

        } catch (Exception e) {
            // Any other failure is only printed, and the progress dialog stays up.
            e.printStackTrace();
        }

        // Runs whether or not the first fragment loaded.
        registerUser();

    }

    /**
     * Returns 1 on success and 0 on failure. With in_favorites "1" the data goes through set_stats
     * and bi.fillDataDB. Otherwise a connection is required and get_biz's response is passed to
     * bi.fillData. When offline it shows the no-internet toast. On any exception it sets apiError
     * to the communication message and clears installing.
     */
    public int fillBizData() {
        int result = 1;
        try {
            if (BizProperty.get_in_favorites().equals("1")) {
                set_stats(biz_id, this);
                bi.fillDataDB(biz_id, this);
            } else {
                //if we do not have internet connction..show this msg
                if (!isOnline(this)) {
                    mess(this,
                            (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.no_internet), "error");
                    result = 0;
                } else {
                    // The raw response is also kept in the response field.
                    response = get_biz(biz_id, this);
                    bi.fillData(response, this);
                }
            }
        } catch (Exception ex) {
            installing = false;
            apiError = getResources().getString(R.string.comunication_error);
            result = 0;
        }
        return result;
    }

    /**
     * Dismisses only a dialog that is showing. Any exception from dismiss is logged under "error"
     * instead of being thrown, so this can be called from catch blocks and listeners.
     */
    public void closePB() {
        try {
            if (pd != null) {
                if (pd.isShowing()) {
                    pd.dismiss();
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
    }

    /**
     * A new dialog is created only when pd already exists and is not showing. If pd is null
     * nothing appears, so this depends on setContentView having created the first dialog.
     */
    public void showPB(String Localmsg) {
        try {
            if (pd != null && !pd.isShowing()) {
                pd = ProgressDialog.show(this, "", Localmsg, true, false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each block checks for null, so one method can theme every layout. Colours are strings from
     * BizProperty.themeObject, read with Color.parseColor, which throws IllegalArgumentException
     * on a malformed value. Icons are SVGs from <themeUrl>/templates/<theme>/name.svg, cached
     * under theme/<theme>. Background images use the origin theme name in the URL but are still
     * cached under the current theme's folder.
     */
    public void changeThemeMain() {
        final String themeName = BizProperty.themeObject.getBiz_theme_name();
        final String themeNameOrigin = BizProperty.themeObject.getBiz_theme_name_origin();
        //create cache for each new theme
        themeiml.createDataDir("theme");
        // Both cache folders are created before any DisplaySVG or DisplayImage call below writes
        // into theme/<name>.
        themeiml.createDataDir(String.format("theme/%s", themeName));

        mSlideHolder = (SlideHolder) findViewById(R.id.slideHolder);
        if (mSlideHolder != null) {
            mSlideHolder.setAllowInterceptTouch(false);
            mSlideHolder.setSpeed(4f);
        }
        themeBackground = (RelativeLayout) findViewById(R.id.container_main);
        // Colour1 becomes the container background only when a background type is set.
        if (BizProperty.themeObject.getBiz_theme_bckg_type() != null && themeBackground != null) {
            themeBackground.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
        }


        // The result is stored in screenHeight.
        screenHeight = getScreenHeight(this);
        //color the floating button
        LinearLayout floatingButtonColor = (LinearLayout) findViewById(R.id.floatingButtonColor);
        if (floatingButtonColor != null) {
            // The cast assumes the layout gives floatingButtonColor a GradientDrawable (shape)
            // background. Any other drawable throws ClassCastException.
            GradientDrawable bgShape = (GradientDrawable) floatingButtonColor.getBackground();
            bgShape.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
        }
        // Layout "1" shows floatingspace without a null check, so every layout 1 screen must
        // contain that view.
        if (layoutID.equals("1")) {
            LinearLayout floatingspace = (LinearLayout) findViewById(R.id.floatingspace);
            floatingspace.setVisibility(View.VISIBLE);
        }

        //cuponCodeLayout theme
        RelativeLayout cuponCodeLayout = (RelativeLayout) findViewById(R.id.cuponCodeLayout);
        // Once cuponCodeLayout exists, every child looked up in this block must exist too; none of
        // them is null-checked. Both buttons use colour5 for fill and a 1px border, with text in
        // headerColor of colour1.
        if (cuponCodeLayout != null) {
            cuponCodeLayout.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));

            TextView cuponCodeLabel = (TextView) findViewById(R.id.cuponCodeLabel);
            cuponCodeLabel.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            TextView cuponCodeNumber = (TextView) findViewById(R.id.cuponCodeNumber);
            cuponCodeNumber.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));

            TextView unclaimBtn = (TextView) findViewById(R.id.unclaimBtn);
            unclaimBtn.setTextColor(Color.parseColor(headerColor(BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable okButton_back = (GradientDrawable) unclaimBtn.getBackground();
            okButton_back.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back.setStroke(1, Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            unclaimBtn.setText(getResources().getString(R.string.menu_label_113));

            TextView purchaseBtn = (TextView) findViewById(R.id.purchaseBtn);
            purchaseBtn.setTextColor(Color.parseColor(headerColor(BizProperty.themeObject.getBiz_theme_color1())));
            GradientDrawable okButton_back1 = (GradientDrawable) purchaseBtn.getBackground();
            okButton_back1.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            okButton_back1.setStroke(1, Color.parseColor(BizProperty.themeObject.getBiz_theme_color5()));
            purchaseBtn.setText(getResources().getString(R.string.pay_now));

            //dashed border of the coupon cut
            LinearLayout cuponCut = (LinearLayout) findViewById(R.id.cuponCut);
            GradientDrawable okButton_back2 = (GradientDrawable) cuponCut.getBackground();
            // setStroke with width 3, colour2, dash length 25 and gap 25 draws the dashed cut
            // line.
            okButton_back2.setStroke(3, Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()), 25, 25);
            unclaimBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is passed to btn_claim of the fragment tagged "Coupons_Info". That
                    // fragment must be attached when the button is tapped, or the call throws
                    // NullPointerException.
                    Coupons_Info_Fragment fragment = (Coupons_Info_Fragment) getSupportFragmentManager().findFragmentByTag("Coupons_Info");
                    fragment.btn_claim();
                }
            });
        }

        //messagetype
        LinearLayout messagetype = (LinearLayout) findViewById(R.id.messagetype);
        if (messagetype != null) {

            // The chat input bar uses colour4 behind a text box whose border is a translucent
            // version of colour2.
            messagetype.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
            //apply the bubble theme
            EditText textBox = (EditText) findViewById(R.id.textBox);
            textBox.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color2()));
            GradientDrawable textBox_back = (GradientDrawable) textBox.getBackground();
            textBox_back.setStroke(1, transColor(BizProperty.themeObject.getBiz_theme_color2()));

            //paint the send button
            ImageView bt_send = (ImageView) findViewById(R.id.bt_send);

            // The send icon is tinted with colour3 at 24x24, unlike the header icons below, which
            // use headerColor of colour1 at 16x16.
            themeiml.DisplaySVG(String.format("%s/templates/%s/send.svg", getSession("themeUrl", this), themeName),
                    "send.svg", bt_send, String.format("theme/%s", themeName), BizProperty.themeObject.getBiz_theme_color3(), 24, 24);

            bt_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sending goes to btn_send_chat of the fragment tagged "Chat", then the
                    // keyboard is hidden using the button's window token.
                    Chat_Fragment fragment = (Chat_Fragment) getSupportFragmentManager().findFragmentByTag("Chat");
                    fragment.btn_send_chat();
                    closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                }
            });
        }


        ImageView backdrop = (ImageView) findViewById(R.id.backdrop);
        ImageView fullBackground = (ImageView) findViewById(R.id.fullBackground);
        final View gradientView = (View) findViewById(R.id.gradientView);
        final View gradientShade = (View) findViewById(R.id.gradientShade);

        if (gradientView != null) {
            // A top-to-bottom gradient from fully transparent black to colour1, so content fades
            // into the theme colour toward the bottom.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0x00000000, Color.parseColor(BizProperty.themeObject.getBiz_theme_color1())});
            gd.setCornerRadius(0f);
            setBackgroundDrawableToObject(gradientView, gd);
        }
        if (gradientShade != null) {
            // A shade from opaque black at the top to fully transparent at the bottom.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{0xFF000000, 0x00000000});
            gd.setCornerRadius(0f);
            setBackgroundDrawableToObject(gradientShade, gd);
        }
        if (backdrop != null) {
            // backdrop and fullBackground load the same new_background.jpg, each sized to 320 by
            // 568.
            String url = String.format("%s/templates/%s/new_background.jpg", getSession("themeUrl", this), themeNameOrigin);
            themeiml.DisplayImage(url, this, backdrop, String.format("theme/%s", themeName), 320, 568);
        }
        //FullScreen picture
        if (fullBackground != null) {
            String url = String.format("%s/templates/%s/new_background.jpg", getSession("themeUrl", this), themeNameOrigin);
            themeiml.DisplayImage(url, this, fullBackground, String.format("theme/%s", themeName), 320, 568);
        }

        //change the color to the status bar.
        CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        if (collapsingToolbar != null) {
            // The status bar scrim is colour3 darkened by a factor of 0.9.
            collapsingToolbar.setStatusBarScrimColor(
                    darkerColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()), 0.9f));
        }

        //color the fade layout
        LinearLayout fadeLayout = (LinearLayout) findViewById(R.id.fade_layout);
        // fade_layout gets colour3 here. setNestedScrollForLayout later changes only its alpha.
        if (fadeLayout != null) {
            fadeLayout.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.shopSearchLayout);


        // Themed header here
        ImageView imgButtonChart = (ImageView) findViewById(R.id.imgButtonChart);
        ImageView imgButtonSettings = (ImageView) findViewById(R.id.imgButtonSettings);
        ImageView imgButtonAttach = (ImageView) findViewById(R.id.imgButtonAttach);
        ImageView imgButtonSearch = (ImageView) findViewById(R.id.imgButtonSearch);
        RelativeLayout searchWrapper = (RelativeLayout) findViewById(R.id.searchWrapper);
        ImageView listButton = (ImageView) findViewById(R.id.imgButtonList);
        ImageView imgButtonBack = (ImageView) findViewById(R.id.imgButtonBack);
        ImageView closeButton = (ImageView) findViewById(R.id.imgButtonClose);
        ImageView imgButtonSearchBack = (ImageView) findViewById(R.id.imgButtonSearchBack);
        ImageView imgButtonSearchClear = (ImageView) findViewById(R.id.imgButtonSearchClear);
        EditText editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        // Every header icon below follows one pattern: an SVG of that name from the theme folder,
        // tinted with headerColor of colour1 at 16x16, and loaded only when the layout has that
        // button.
        if (imgButtonSearchBack != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", getSession("themeUrl", this), themeName),
                    "left.svg", imgButtonSearchBack, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (imgButtonSearchClear != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", getSession("themeUrl", this), themeName),
                    "close.svg", imgButtonSearchClear, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (editTextSearch != null) {
            //Change the color for textbox searsh

            editTextSearch.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
            // Text uses colour1 and the hint a translucent version of colour1. The next step
            // clears the underline tint.
            editTextSearch.setHint(getResources().getString(R.string.menu_label_303));
            editTextSearch.setHintTextColor(transColor(BizProperty.themeObject.getBiz_theme_color1()));

            //remove the color for the linear box
            editTextSearch.getBackground().setColorFilter(0, PorterDuff.Mode.SRC_IN);
        }

        if (searchWrapper != null) {
            // The search bar background is colour3, the same colour as the fade layout.
            searchWrapper.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
        }
        if (imgButtonChart != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/cart.svg", getSession("themeUrl", this), themeName),
                    "cart.svg", imgButtonChart, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (imgButtonSettings != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/settings.svg", getSession("themeUrl", this), themeName),
                    "settings.svg", imgButtonSettings, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (imgButtonAttach != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/attach.svg", getSession("themeUrl", this), themeName),
                    "attach.svg", imgButtonAttach, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (imgButtonSearch != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/search.svg", getSession("themeUrl", this), themeName),
                    "search.svg", imgButtonSearch, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (listButton != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/list.svg", getSession("themeUrl", this), themeName),
                    "list.svg", listButton, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (imgButtonBack != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/left.svg", getSession("themeUrl", this), themeName),
                    "left.svg", imgButtonBack, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }
        if (closeButton != null) {
            themeiml.DisplaySVG(String.format("%s/templates/%s/close.svg", getSession("themeUrl", this), themeName),
                    "close.svg", closeButton, String.format("theme/%s", themeName), headerColor(BizProperty.themeObject.getBiz_theme_color1()), 16, 16);
        }


        // Themed seperator
        LinearLayout headerSeparator = (LinearLayout) findViewById(R.id.seperator);
        if (headerSeparator != null) {
            // The header separator uses colour4.
            headerSeparator.setBackgroundColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color4()));
        }


        // Themed ok button
        TextView okButton = (TextView) findViewById(R.id.btn_ok);
        if (okButton != null) {
            // The background is swapped to the rounded_transparent resource first, so the
            // GradientDrawable cast on the next line depends on that resource being a shape
            // drawable.
            okButton.setBackgroundResource(R.drawable.rounded_transparent);
            GradientDrawable okButton_back = (GradientDrawable) okButton.getBackground();
            okButton_back.setColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color3()));
            okButton.setTextColor(Color.parseColor(BizProperty.themeObject.getBiz_theme_color1()));
        }

        // Themed magic menu slide holder background
        RelativeLayout magicSlideHolder = (RelativeLayout) findViewById(R.id.magicSlideHolder);
        // The magic menu background image is sized 320 by 568, like the other full backgrounds.
        if (magicSlideHolder != null) {
            themeiml.DisplayImage(String.format("%s/templates/%s/magicmenu_background.jpg", getSession("themeUrl", this), themeNameOrigin), this, magicSlideHolder, String.format("theme/%s", themeName), 320, 568);
        }

        // Finishes with the tab-bar header colour in fillThemeMain.
        fillThemeMain();
    }

    private int getScreenHeight(Context context) {
        int measuredHeight;
        Point size = new Point();
        WindowManager w = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        // API 13 and up use Display.getSize; older versions fall back to the deprecated getHeight.
        // Both return pixels.
        if (android.os.Build.VERSION.SDK_INT >= 13) {
            w.getDefaultDisplay().getSize(size);
            measuredHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            measuredHeight = d.getHeight();
        }
        return measuredHeight;
    }

    /**
     * Colours the tab-bar header text with headerColor of colour1 when that view exists.
     */
    private void fillThemeMain() {
        // Themed tabBar header
        TextView tabBarHeader = (TextView) findViewById(R.id.textAboutUsHeader);
        if (tabBarHeader != null) {
            tabBarHeader.setTextColor(Color.parseColor(headerColor(BizProperty.themeObject.getBiz_theme_color1())));
        }


    }

    // Global OnClick
    public void screen_Click(View v) {
        // Any view wired to this handler hides the soft keyboard, using the tapped view's window
        // token.
        closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
    }

    public void btn_imgBox_Click(View v) {
        // Keeps the tapped ImageView in globalCustomerImage and marks the activity switch. Both
        // happen before the admin check, so admins change these fields too.
        globalCustomerImage = (ImageView) v;
        activitySwitchFlag = true;
        if (!get_is_admin()) {
            // Non-admins get an image picker. Below API 19 it is ACTION_GET_CONTENT in a chooser
            // with request PICK_IMAGE. From API 19 on it is ACTION_OPEN_DOCUMENT for openable
            // items with request GALLERY_KITKAT_INTENT_CALLED.
            if (Build.VERSION.SDK_INT < 19) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(
                        Intent.createChooser(intent, "Select File"),
                        PICK_IMAGE);
            } else {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent,
                        GALLERY_KITKAT_INTENT_CALLED);
            }
        }
    }


    public void btn_email_Customer_Click(View v) {
        // Admin only. The view's tag holds the address, and a null tag does nothing. The intent
        // fills the recipient and subject and leaves the body empty. If no app can handle it, the
        // menu_label_30 error toast appears.
        if (get_is_admin()) {
            Object o = v.getTag();
            if (o != null) {
                try {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    String[] aEmailList = {o.toString()};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "App Contact Us");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    mess(this,
                            (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.menu_label_30), "error");
                }
            }
        }
    }

    public void btn_phone_Customer_Click(View v) {
        // Admin only, and the tag holds the number. ACTION_VIEW with a tel: URI opens the dialer
        // with the number filled in instead of placing the call. activitySwitchFlag is set only
        // after startActivity succeeds.
        Object o = v.getTag();
        if (o != null && get_is_admin()) {
            try {
                Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW);
                sendIntent.setData(Uri.parse(String.format("tel:%s", o.toString())));
                startActivity(sendIntent);
                activitySwitchFlag = true;

            } catch (ActivityNotFoundException ex) {
                mess(this,
                        (ViewGroup) findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.menu_label_39), "error");
            }
        }
    }


    public void btn_close_click(View v) {
        // Result code 4 is the value that onActivityResult in this class answers by refreshing the
        // cart icon.
        setResult(4, null);
        finish();
    }

    /**
     * pFragTag is not read. The method makes the app bar background transparent and fades
     * fade_layout in as the bar collapses. Alpha is |offset| divided by the total scroll range;
     * for example, an offset of -150 with a range of 300 gives 0.5.
     */
    public void setNestedScrollForLayout(String pFragTag) {
        AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        if (appbar != null) {
            appbar.setBackgroundColor(0);
            fadedView = (LinearLayout) findViewById(R.id.fade_layout);
            appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The offset is negative or zero as the bar collapses, so Math.abs is taken
                    // before dividing.
                    float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                    fadedView.setAlpha(percentage);
                }
            });
        }
    }


    /**
     * The shorter overloads default to adding to the back stack, no custom animation (0 skips
     * setCustomAnimations) and no duplicate.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle b) {
        changeFragment(b, true, 0, 0, false);
    }

    public void changeFragment(Bundle b, boolean add_to_stack) {
        changeFragment(b, add_to_stack, 0, 0, false);
    }

    public void changeFragment(Bundle b, boolean add_to_stack, boolean duplicate) {
        changeFragment(b, add_to_stack, 0, 0, duplicate);
    }

    /**
     * Has two paths. With modID "0" and a Menu fragment present, it pops back to the menu and
     * resets the icon history. Otherwise it builds the fragment named by ms_view_type, except when
     * a visible fragment with that tag already exists and duplicate is false.
     */
    @SuppressLint("CommitTransaction")
    public void changeFragment(Bundle b, boolean add_to_stack, int animIN, int animOut, boolean duplicate) {
        //close the teb bar menu when releasing any menu option
        if (layoutID.equals("2")) {
            // Layouts "2" and "3" mean this activity is a Layout2 or a Layout3. Their open menus
            // are closed before any screen change.
            Layout2 activity = (Layout2) this;
            activity.closeMenu();
        }
        if (layoutID.equals("3")) {
            Layout3 activity = (Layout3) this;
            activity.closeMenu();
        }
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        FragmentManager fm = getSupportFragmentManager();
        String modID = "";
        // A missing modID becomes "", so the comparisons below never see null.
        modID = b.getString("modID") == null ? "" : b.getString("modID");
        if (mFragment != null && modID.equals("0")) {
            //pop back to main menu
            fm.popBackStack("Menu", 0);
            // After popping back to the menu, the history shrinks to one entry, the current
            // marker. For example, ["2","5"] becomes ["-1"] when cureMarkedIcon is -1.
            setNestedScrollForLayout("Menu");
            markedIconPosition.clear();
            markedIconPosition.add(String.valueOf(cureMarkedIcon));
            // Each layout's tab bar is found by its own container id: "1" uses menuLayout, "2"
            // menuLayout2 and "3" menuLayout3. Other layout ids get no icon update.
            switch (layoutID) {
                case "1":
                    //If main menu
                    TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                    if (fragment1 != null)
                        fragment1.fillButtons1(cureMarkedIcon);
                    break;

                case "2":
                    //If main menu
                    TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                    if (fragment2 != null)
                        fragment2.fillButtons2(cureMarkedIcon);
                    break;

                case "3":
                    //If main menu
                    TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                    if (fragment3 != null)
                        fragment3.fillButtons3(cureMarkedIcon);
                    break;
            }
        } else {
            // ms_view_type must be present, or equals throws here, outside the try block. "Menu"
            // and "MenuGrid" share the tag "Menu", so either one can be popped back to by that
            // name.
            String nameOnStack = b.getString("ms_view_type");
            if (nameOnStack.equals("Menu") || nameOnStack.equals("MenuGrid"))
                nameOnStack = "Menu";
            fragmentTransaction = fm.beginTransaction();
            mFragment = fm.findFragmentByTag(nameOnStack);
            //check if the fragment is alredy active, if active dont create it
            if (mFragment == null || !mFragment.isVisible() || duplicate) {
                // Layout "4" skips the tab-bar bookkeeping completely.
                if (!layoutID.equals("4")) {
                    //in case of new module that was selected, the marker request layout1/2 to add
                    if (modID.equals(chousenModule)) {
                        // Adopts the icon that the tab bar chose for this module.
                        cureMarkedIcon = chousenID;
                    }
                    //add the marker id to the array
                    markedIconPosition.add(String.valueOf(cureMarkedIcon));
                    // Each new screen pushes one entry, and globalGoBack removes one entry per
                    // back step. For example, opening modules with icons 2 and then 4 gives
                    // ["2","4"]; back re-highlights 2 and drops "4".
                    switch (layoutID) {
                        case "1":
                            //If main menu
                            TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                            if (fragment1 != null)
                                fragment1.fillButtons1(cureMarkedIcon);
                            break;

                        case "2":
                            //If main menu
                            TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                            if (fragment2 != null)
                                fragment2.fillButtons2(cureMarkedIcon);
                            break;

                        case "3":
                            //If main menu
                            TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                            if (fragment3 != null)
                                fragment3.fillButtons3(cureMarkedIcon);
                            break;

                    }
                    //always reset after setting this fragment as the current
                    cureMarkedIcon = -1;
                }
                setNestedScrollForLayout(nameOnStack);
                try {
                    // A fresh dialog is assigned to pd for each switch. In this method only the
                    // pop-back branch and the error paths dismiss it.
                    pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
                    // Chat needs a local customer row unless the user is an admin. Otherwise the
                    // ActionPopUp activity opens with Layout "customers" and request code 0, and
                    // the chat is not opened.
                    if (nameOnStack.equals("Chat") && !checkRegisteredCustomer() && !get_is_admin()) {
                        closePB();
                        Intent i = new Intent(this, ActionPopUp.class);
                        Bundle b_test = new Bundle();
                        b_test.putString("Label", getResources().getString(R.string.menu_label_108));
                        b_test.putString("Layout", "customers");
                        i.putExtras(b_test);
                        startActivityForResult(i, 0);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                    } else {

                        // The fragment class is resolved by name as
                        // com.jaltaTix.<ms_view_type>_Fragment. For example, "Chat" loads
                        // Chat_Fragment. An unknown type falls into ClassNotFoundException and
                        // shows the install dialog.
                        Class cls = Class.forName(String.format("com.jaltaTix.%s_Fragment", b.getString("ms_view_type")));
                        Fragment startFragment = (Fragment) cls.newInstance();
                        startFragment.setArguments(b);
                        // Looks up the tag again so the pop-back check below sees the current
                        // state of the fragment manager.
                        mFragment = fm.findFragmentByTag(nameOnStack);
                        if (animIN > 0)
                            fragmentTransaction.setCustomAnimations(animIN, animOut);
                        //check if we back to fragments that need POP
                        //if the fragment exists and related directly to the menu thean all the history fragments reseted
                        if (mFragment != null && (nameOnStack.equals("Actions") || nameOnStack.equals("Modules") || nameOnStack.equals("Menu"))) {
                            // Actions, Modules and Menu screens already on the stack are popped
                            // back to instead of stacked again. Flag 0 keeps the named entry
                            // itself.
                            fm.popBackStack(nameOnStack, 0);
                            setNestedScrollForLayout(nameOnStack);
                            if (pd != null && pd.isShowing())
                                pd.dismiss();
                        } else {
                            // Without add_to_stack the replaced screen is gone, so back cannot
                            // return to it.
                            if (add_to_stack)
                                fragmentTransaction.addToBackStack(nameOnStack);
                            fragmentTransaction.replace(R.id.mainLayout, startFragment, nameOnStack);
                            // commitAllowingStateLoss lets the commit go through even after the
                            // activity state has been saved. If the activity is then restored,
                            // that transaction is lost.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                    }

                } catch (ClassNotFoundException e) {
                    // An unknown view type falls back to the install dialog, the same as in
                    // executeFillScreen.
                    closePB();
                    installDialog(this, false);

                } catch (Exception e) {
                    closePB();
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * True when customerManager has at least one row for this business and the device id. The
     * local cust_id hides the field of the same name.
     */
    private boolean checkRegisteredCustomer() {
        boolean registerCustomer = false;
        String cust_id = userData.getDeviceId();
        Cursor customerRow = customerManager.getCustRow(bizGeneralInfoData.getBiz_id(), cust_id);
        if (customerRow.getCount() == 0)
            registerCustomer = false;
        else
            registerCustomer = true;
        return registerCustomer;
    }

    public void btn_menu_click(View v) {

        // Both casts are tried. In an activity of the other layout type the ClassCastException is
        // caught and printed, and nothing else happens.
        try {//For tab bar menu 2 remove before back to front here
            Layout2 activity = (Layout2) this;
            activity.closeMenu();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        try {//For tab bar menu 3 remove before back to front here
            Layout3 activity = (Layout3) this;
            activity.closeMenu();
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        Fragment mFragment = getSupportFragmentManager().findFragmentByTag("Menu");
        // If a Menu fragment exists, the stack pops back to it. Otherwise a main-menu bundle with
        // modID "0" is built and passed to changeFragment. There it takes the build path, because
        // no Menu fragment exists, under the main-menu view type.
        if (mFragment != null) {
            getSupportFragmentManager().popBackStack("Menu", 0);
            setNestedScrollForLayout("Menu");
        } else {
            Bundle b = new Bundle();
            b.putString("biz_id", biz_id);
            b.putString("biz_num_mod", biz_num_mod);
            b.putString("modID", "0");
            b.putString("biz_mod_mod_name", "");
            b.putString("ms_level_no", "0");
            b.putString("md_parent", "0");
            b.putString("ms_view_type", BizProperty.get_biz_mainmenu_view_type());
            b.putString("fromMenu", "0");
            getFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            changeFragment(b, true);
        }

    }

    public void btn_chart_click(View v) {
        // Admins see a snackbar on container_main instead of the purchase flow, which only
        // non-admins reach.
        if (get_is_admin()) {
            View snackLayout = findViewById(R.id.container_main);
            String msg = getResources().getString(R.string.real_customers);
            showSnackBar(snackLayout, msg);
        } else
            showPurchase();
    }

    public void btn_settings_click(View v) {
        openRegistrationForm();

    }


    /**
     * open registration form view
     */
    public void openRegistrationForm() {
        // Opens the Registration view as module "16", named from a string resource, through
        // changeFragment with its default back-stack entry.
        Bundle b = new Bundle();
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("ms_view_type", "Registration"); //open registration view
        b.putString("fromMenu", "0");
        b.putString("modID", "16");
        b.putString("biz_mod_mod_name", getResources().getString(R.string.menu_label_389));
        changeFragment(b);
    }


    public void btn_back_click(View v) {
        // The true flag, unlike hardware back, lets favorites show the exit confirmation.
        globalGoBack(true);
    }

    /**
     * Order of checks: an open pop-up is closed first. While credentialsOpen is set nothing
     * happens. Otherwise it closes layout menus, stops any media player, restores the previous tab
     * icon, then either pops one screen or leaves the activity. It ends by clearing the
     * chat_cust_id session value.
     */
    public void globalGoBack(boolean bool) {

        if (popupOpen) {
            closePopUp();
        } else if (!credentialsOpen) {

            //Check if the front button is open close it
            if (layoutID.equals("2")) {
                Layout2 activity = (Layout2) this;
                activity.closeMenu();
            }
            //Check if the front button is open close it
            if (layoutID.equals("3")) {
                Layout3 activity = (Layout3) this;
                activity.closeMenu();
            }

            //dispose the sound after leaving the fullscreen
            if (player != null) {
                // Errors from stop and release are ignored, so a player that was already released
                // does not block navigation.
                try
                {
                    player.stop();
                    player.release();
                }
                catch (Exception e)
                {
                }
            }
            FragmentManager fm = getSupportFragmentManager();

            //in case we did not request the later icon selection
            if (!layoutID.equals("4") && setMenuButtons) {
                // Needs at least two entries. For example, ["3","6"] re-highlights icon 3 and
                // leaves ["3"]. A single entry is never removed, so the list always keeps the base
                // icon.
                if (markedIconPosition.size() > 1) {
                    switch (layoutID) {
                        case "1":
                            //If main menu
                            TabBarButtons1 fragment1 = (TabBarButtons1) fm.findFragmentById(R.id.menuLayout);
                            //set the previus icon
                            fragment1.fillButtons1(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;

                        case "2":
                            //If main menu
                            TabBarButtons2 fragment2 = (TabBarButtons2) fm.findFragmentById(R.id.menuLayout2);
                            //set the previus icon
                            fragment2.fillButtons2(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;

                        case "3":
                            //If main menu
                            TabBarButtons3 fragment3 = (TabBarButtons3) fm.findFragmentById(R.id.menuLayout3);
                            //set the previus icon
                            fragment3.fillButtons3(Integer.parseInt(markedIconPosition.get(markedIconPosition.size() - 2)));
                            break;
                    }
                    //remove teh lest icon
                    markedIconPosition.remove(markedIconPosition.size() - 1);
                }
            }
            // Turns the icon restore back on after one skipped step.
            setMenuButtons = true;

            // A count above 1 means there is a screen to return to. With one entry left, the first
            // screen from executeFillScreen, back leaves the activity instead.
            if (fm.getBackStackEntryCount() > 1) {
                try {
                    // The dialog is shown before popping. A failed pop closes it straight away.
                    pd = ProgressDialog.show(this, "", getResources().getString(R.string.menu_label_26), true, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    fm.popBackStack();
                } catch (Exception e) {
                    closePB();
                    e.printStackTrace();
                }
            } else // go out of app
            {
                // && binds more tightly than ||, so the confirmation shows when (bool is true and
                // in_favorites is "1") or the session is appetize. For example, hardware back
                // (bool false) on a favorite outside appetize finishes at once.
                if (bool && BizProperty.get_in_favorites().equals("1") || getSession("isAppetize", this).equals("1")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    // The message is the menu_label_387 text followed by the business short name
                    // and a question mark. Only the positive button finishes the activity.
                    builder.setMessage(String.format("%s %s?", getResources().getString(R.string.menu_label_387), BizProperty.bizGeneralInfoData.getBiz_short_name()))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.menu_label_40),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    })
                            .setNegativeButton(getResources().getString(R.string.menu_label_41),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // finish, not this.onBackPressed (which would come straight back into
                    // globalGoBack) nor super's, which would only pop that last entry.
                    finish();
                }
            }
            // Runs after both the pop and exit paths, so the chat customer is cleared on every
            // back step that gets past the pop-up and credentials checks.
            setSession("chat_cust_id", "", this);

        }
    }


    public int numberOfProductsInCart() {

        // A new dbUtils replaces the db field on every call.
        db = new dbUtils(this);
        // Counts cart rows for this business whose cart_order_id is 0.
        String productsInCart = String.format("select count(cart_id) from tbl_cart where cart_biz_id=%s and cart_order_id=0", BizProperty.bizGeneralInfoData.getBiz_id());
        return db.dbGetInt(productsInCart);
    }

    /**
     * Exactly four tags count as menus; anything else returns false. A null tag throws
     * NullPointerException in the string switch.
     */
    public boolean isMenu(String pFragTag) {
        boolean result = false;
        switch (pFragTag) {
            case "MenuGrid":
            case "Menu":
            case "OneButton":
            case "Bubbles":
                result = true;
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // An open post view takes back first. The view is hidden, the web view steps back once if
        // it can, and about:blank is loaded to clear the page.
        if (postLayoutVisible) {
            //dispose the wiev and loaded data and close the view.
            displayPostLayout.setVisibility(View.GONE);
            postLayoutVisible = false;
            if (parenWebView.canGoBack()) {
                parenWebView.goBack();
            }
            parenWebView.loadUrl("about:blank");
        } else {
            // While installing is true, back is ignored.
            if (!installing) {
                globalGoBack(false);
            }
        }
    }


    public void changeLayout(Bundle bundle) {
        // Copies only the listed keys. fromMenu is "0" and md_parent is "0", so the new layout
        // starts as a fresh business screen with no parent.
        Bundle bBiz = new Bundle();
        bBiz.putString("biz_id", bundle.getString("biz_id"));
        bBiz.putString("biz_num_mod", bundle.getString("biz_num_mod"));
        bBiz.putString("modID", bundle.getString("modID"));
        bBiz.putString("biz_mod_mod_name", bundle.getString("biz_mod_mod_name"));
        bBiz.putString("ms_level_no", "1");//always open the biz should BE LEVEL 1
        bBiz.putString("md_parent", "0");
        bBiz.putString("ms_view_type", bundle.getString("ms_view_type"));
        bBiz.putString("fromMenu", "0");
        bBiz.putString("frompush", bundle.getString("frompush"));
        bBiz.putString("pushID", bundle.getString("pushID"));
        Intent i;
        try {
            // The activity class is chosen by layout number, for example "2" gives
            // com.jaltaTix.Layout2. This activity finishes only when that class resolves.
            i = new Intent(this, Class.forName(String.format("com.jaltaTix.Layout%s", BizProperty.get_biz_layout())));
            // The new activity starts before this one finishes, so no empty screen appears in
            // between.
            i.putExtras(bBiz);
            startActivity(i);
            finish();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public void getPush() {
        try {
            // The last chat and push ids tell the server which newer items to send.
            String lastChatID = chatManager.getLastChatId(bizGeneralInfoData.getBiz_id(), userData.deviceID);
            String lastPushID = pushManager.getLastPushId(bizGeneralInfoData.getBiz_id());

            String validPhone = getSession("validPhoneNumber", this);

            // The personal-zone endpoint is asked for "push" data, together with the validated
            // phone number from the session.
            responseData = get_get_personal_zone(bizGeneralInfoData.getBiz_id(), "push", lastChatID, lastPushID, validPhone, this);
            JSONArray jsChatList;

            try {
                // The "push" field is itself a JSON string. Its "featured" array is passed to
                // pushManager.fillDataPush, and an empty string skips parsing. JSON errors and any
                // other failure are only printed.
                if (!responseData.getString("push").equals("")) {
                    JSONObject jsonObject = new JSONObject(responseData.getString("push"));
                    jsChatList = jsonObject.getJSONArray("featured");
                    pushManager.fillDataPush(bizGeneralInfoData.getBiz_id(), jsChatList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRequest() {
        // getResponse handles the reply, matching the order by the same push_external_id.
        shopManager cm = new shopManager(this);
        cm.getSingleRequestFromServer(bizGeneralInfoData.getBiz_id(), push_external_id);
    }

    public void showPush() {
        Bundle b = new Bundle();
        b.putString("Layout", "push");
        b.putString("ms_view_type", push_fragment_to_open);
        String modID = "";
        // Only modules "9" and "26" keep their id; every other module becomes "29". For example,
        // push_mod_id "12" opens with modID "29".
        if (push_mod_id.equals("9") || push_mod_id.equals("26")) {
            modID = push_mod_id;
        } else {
            modID = "29";
        }


        b.putString("modID", modID);
        b.putString("ms_level_no", push_level);
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        // md_parent carries the external id and biz_mod_mod_name the short message, so the opened
        // fragment gets the item and title through its arguments.
        b.putString("md_parent", push_external_id);
        b.putString("biz_mod_mod_name", push_short_message);
        b.putString("push_type", push_type);
        b.putString("fromMenu", "1");
        b.putString("frompush", "1");


        // Goes through changeFragment, so it gets the default back-stack entry and icon
        // bookkeeping.
        changeFragment(b);
    }

    public void showGreetings() {
        Bundle b = new Bundle();
        b.putString("Layout", "push");
        b.putString("ms_view_type", push_fragment_to_open);
        // Unlike showPush, the module id passes through unchanged and push_type is not added.
        b.putString("modID", push_mod_id);
        b.putString("ms_level_no", push_level);
        b.putString("biz_id", biz_id);
        b.putString("biz_num_mod", biz_num_mod);
        b.putString("md_parent", push_external_id);
        b.putString("biz_mod_mod_name", push_short_message);
        b.putString("fromMenu", "1");
        b.putString("frompush", "1");

        // Greetings open in the PopUp activity, sliding up over a stay animation, instead of as a
        // fragment in mainLayout.
        Intent i = new Intent(this, PopUp.class);
        i.putExtras(b);
        startActivity(i);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }

    public void showChat() {

        String biz_mod_mod_name = "";
        db = new dbUtils(TalnonorApplication.getAppContext());
        // The chat module's display name is read from the local tbl_biz_module row for module 7 of
        // this business.
        biz_mod_mod_name = db.dbGetString(String.format("SELECT bm_biz_mod_mod_name FROM tbl_biz_module where bm_biz_id='%s' and bm_biz_mod_mod_id=%s", dbEscapeString(biz_id), "7"));
        Bundle b2 = new Bundle();

        b2.putString("biz_id", biz_id);
        // biz_num_mod is always "2" here, whatever the activity's own value.
        b2.putString("biz_num_mod", "2");
        b2.putString("modID", "7");
        b2.putString("biz_mod_mod_name", biz_mod_mod_name);
        b2.putString("ms_level_no", "1");
        b2.putString("md_parent", "0");
        b2.putString("ms_view_type", "Chat");
        b2.putString("fromMenu", "1");
        // cust_id from the launch extras tells the chat screen which customer to open.
        b2.putString("cust_id", cust_id);
        // Because this goes through changeFragment, a non-admin without a local customer row gets
        // the ActionPopUp registration prompt instead of the chat.
        changeFragment(b2);
    }

    /**
     * showPurchase clears this and onActivityResult sets it back to true.
     */
    public boolean restoreHeader = true;

    public void showPurchase() {
        restoreHeader = false;


        Intent i = new Intent(this, ActionPopUp.class);
        Bundle b = new Bundle();
        b.putString("Label", getResources().getString(R.string.menu_label_240));
        b.putString("Layout", "purchase");
        i.putExtras(b);
        // ActionPopUp opens with Layout "purchase" and request code 1, sliding up over a stay
        // animation.
        startActivityForResult(i, 1);
        overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
    }


    public void updateCartIcon() {
        TextView cartButton = (TextView) findViewById(R.id.num_txt);
        if (cartButton != null) {
            // For example, a count of 3 shows "3", while 0 sets the text to "0" and hides the
            // badge.
            int numberOfProductsInCart = numberOfProductsInCart();
            if (numberOfProductsInCart > 0) {
                cartButton.setText(String.valueOf(numberOfProductsInCart)); // set the cart count
                cartButton.setVisibility(View.VISIBLE);
            } else {
                cartButton.setText("0");
                cartButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Animate the icon after purchase.
     */
    public void animateCartIcon(final View v) {

        // Flies animText from the centre of the tapped view to the cart badge over 900 ms. When
        // the animation ends it refreshes the count and opens the purchase pop-up. Nothing happens
        // if either animText or the badge is missing from the layout.
        final TextView animText = (TextView) findViewById(R.id.animText);
        TextView cartButton = (TextView) findViewById(R.id.num_txt);
        if (cartButton != null && animText != null) {

            int[] locationInWindowButton = new int[2];
            v.getLocationInWindow(locationInWindowButton);

            int[] locationInWindowAnim = new int[2];
            animText.getLocationInWindow(locationInWindowAnim);

            int[] locationInWindowMaster = new int[2];
            cartButton.getLocationInWindow(locationInWindowMaster);

            // TranslateAnimation takes deltas from animText's own position. The start is the
            // tapped view's centre and the end is the badge's top-left corner. For example, v at x
            // 100 with width 40, animText at x 20 and the badge at x 300 give fromX 100 and toX
            // 280.
            TranslateAnimation transAnimation = new TranslateAnimation(
                    (locationInWindowButton[0] - locationInWindowAnim[0]) + v.getWidth() / 2,
                    locationInWindowMaster[0] - locationInWindowAnim[0],
                    (locationInWindowButton[1] - locationInWindowAnim[1]) + v.getHeight() / 2,
                    locationInWindowMaster[1] - locationInWindowAnim[1]);

            transAnimation.setDuration(900L);
            // Brought to the front so the flying label draws above sibling views.
            animText.bringToFront();
            animText.startAnimation(transAnimation);
            transAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    animText.setVisibility(View.INVISIBLE);
                    updateCartIcon();
                    // Showing the purchase pop-up clears restoreHeader until its result comes
                    // back.
                    showPurchase();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    public ArrayList<PTCouponObject> get_coupons_db(String biz_id) {
        // Defaults to the latest end date first.
        return get_coupons_db(biz_id, "DESC");
    }

    /**
     * Clears and refills the shared BizProperty.savedCouponObects list, then returns that same
     * list, so callers holding an earlier reference see the new contents. sort goes straight after
     * ORDER BY cou_enddate, so it must be ASC or DESC.
     */
    public ArrayList<PTCouponObject> get_coupons_db(String biz_id, String sort) {
        BizProperty.savedCouponObects.clear();
        //fill with coupones from the db
        db = new dbUtils(this);

        final String query = String.format("SELECT * FROM tbl_coupons where cou_biz_id='%s' order by cou_enddate %s", dbEscapeString(biz_id), sort);
        final Cursor dt = db.dbGetRows(query);
        int dataCount = dt.getCount();
        // With no rows the method returns the list just cleared, which is empty, not null.
        if (dataCount == 0) {
            return BizProperty.savedCouponObects;
        } else {
            dt.moveToFirst();
            do {
                PTCouponObject oneCoupone = new PTCouponObject();

                oneCoupone.setRecordId(dt.getString(dt
                        .getColumnIndex("cou_id")));
                oneCoupone.setBizId(dt.getString(dt
                        .getColumnIndex("cou_biz_id")));
                oneCoupone.setType(dt.getString(dt
                        .getColumnIndex("cou_type")));
                oneCoupone.setNumberOfClaims(dt.getString(dt
                        .getColumnIndex("cou_laimed")));
                oneCoupone.setHeader(dt.getString(dt
                        .getColumnIndex("cou_header")));
                oneCoupone.setCouponImageName(dt.getString(dt
                        .getColumnIndex("cou_image")));
                oneCoupone.setShortDescription(dt.getString(dt
                        .getColumnIndex("cou_description")));
                oneCoupone.setTimeLeft(dt.getString(dt
                        .getColumnIndex("cou_timeLeft")));
                oneCoupone.setHours(dt.getString(dt
                        .getColumnIndex("cou_hours")));
                oneCoupone.setDisclaimer(dt.getString(dt
                        .getColumnIndex("cou_disclaimer")));
                oneCoupone.setFulldescription(dt.getString(dt
                        .getColumnIndex("cou_fulldescription")));
                oneCoupone.setTermsLink(dt.getString(dt
                        .getColumnIndex("cou_terms")));
                oneCoupone.setDate(dt.getString(dt
                        .getColumnIndex("cou_enddate")));
                oneCoupone.setIconImageName(dt.getString(dt
                        .getColumnIndex("cou_bizIcon")));
                oneCoupone.setCategoryName(dt.getString(dt
                        .getColumnIndex("cou_cat_name")));

                // Price, vat, item and redeem columns are read by name like the rest.
                // getColumnIndex gives -1 for a missing column, and getString then throws.
                oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
                //tax in perscent from price
                oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                // Every coupon loaded here is given item type 1.
                oneCoupone.setItem_type(1);
                oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));
                BizProperty.savedCouponObects.add(oneCoupone);
            } while (dt.moveToNext());
            return BizProperty.savedCouponObects;
        }
    }

    public ViewGroup getMainLayout() {
        return (ViewGroup) findViewById(R.id.container_main);
    }

    public void registerUser() {
        // An unregistered device is registered one of three ways. Appetize uses a guest name.
        // Granted account and contact permissions, or a business that is not a favorite, use the
        // device's name and email. Otherwise the user is told why the permissions are needed and
        // asked for them. A registered device goes straight to the location permission check or
        // the location service.
        if (!checkRegisteredCustomer()) {
            if (getSession("isAppetize", this).equals("1")) {
                // The guest name uses the first six characters of the device id, so the id must
                // have at least six characters, or substring throws.
                registerUserExecute(String.format("Guest - %s", userData.deviceID.substring(0, 6)), "N/A");
            } else {
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                        || !get_in_favorites().equals("1")

                        ) {
                    // Permission has already been granted

                    String name = "", email = "N/A";
                    // EmailFetcher failures are swallowed, leaving name "" and email "N/A". The
                    // empty name then falls back to the guest name.
                    try {
                        name = dbEscapeString(EmailFetcher.getName(this));
                        email = dbEscapeString(EmailFetcher.getEmailId(this));
                    } catch (Exception e) {
                    }
                    if (name.isEmpty())
                        name = String.format("Guest - %s", userData.deviceID.substring(0, 6));
                    if (email.isEmpty())
                        email = "N/A";
                    registerUserExecute(name, email);
                } else {
                    //ask for the account permissions
                    new AlertDialog.Builder(this)
                            .setMessage(getResources().getString(R.string.ask_account_permissions))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The answer arrives in onRequestPermissionsResult under
                                    // MY_PERMISSIONS_ACCOUNT, which either runs registerUser again
                                    // or registers a guest.
                                    ActivityCompat.requestPermissions(extendLayouts.this,
                                            new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS},
                                            MY_PERMISSIONS_ACCOUNT);
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        } else {
            if (!getSession("isAppetize", this).equals("1")) {
                // The fine location check is skipped on Amazon devices, while the coarse check
                // always applies. Missing permission triggers a request whose grant starts
                // LocationService in onRequestPermissionsResult.
                if ((!isAmazon() && (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                        || (ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(
                            this, new String[]{
                                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                            }, MY_PERMISSIONS_ACCESS_LOCATION);
                } else {
                    Intent servIntent = new Intent(this, LocationService.class);
                    startService(servIntent);
                }
            }
        }
    }

    /**
     * Requests location or starts the service, like registerUser, then writes the customer locally
     * with the name and email quoted and escaped. Favorites outside appetize also send the
     * customer to the server.
     */
    private void registerUserExecute(final String userName, final String email) {
        if (!getSession("isAppetize", this).equals("1")) {
            if ((!isAmazon() && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED))
                    || (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(
                        this, new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        }, MY_PERMISSIONS_ACCESS_LOCATION);
            } else {
                Intent servIntent = new Intent(this, LocationService.class);
                startService(servIntent);
            }
        }
        //Saves a new coustemer
        ArrayList<String> insertFields = new ArrayList<>();
        // Field names and quoted values are built in matching order, first name then email, so
        // both lists line up when turned into SQL.
        ArrayList<String> insertVal = new ArrayList<>();
        insertFields.add("cust_first_name");
        insertVal.add(String.format("'%s'", dbEscapeString(userName)));
        insertFields.add("cust_email");
        insertVal.add(String.format("'%s'", dbEscapeString(email)));
        String SqlFields = listArrayToSQL(insertFields);
        String SqlVal = listArrayToSQL(insertVal);
        // The row is keyed by business id and device id, the same pair checkRegisteredCustomer
        // looks up.
        customerManager.addCustomerFromString(bizGeneralInfoData.getBiz_id(), userData.getDeviceId(), SqlFields, SqlVal);

        //send the new customer to the server
        if (!getSession("isAppetize", this).equals("1")) {
            if (BizProperty.get_in_favorites().equals("1")) {
                // The upload runs on a new thread so the UI thread is not blocked by it. The local
                // row already exists, so a failed upload, whose IOException is only logged, leaves
                // just the local record.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HashMap<String, String> regFields = new HashMap<>();
                            regFields.put("cust_first_name", userName);
                            regFields.put("cust_email", email);
                            regFields.put("type", "registration");
                            set_customer(null, bizGeneralInfoData.getBiz_id(), userData.deviceID, regFields, extendLayouts.this);
                        } catch (IOException e) {
                            if (e.getMessage() != null)
                                Log.e("error", e.getMessage());
                        }
                    }
                });
                thread.start();
            }
        }
    }


    /**
     * Needs hiddenPanel, which exists only when the layout has container_main. It blurs the screen
     * into blurImage, clears the card background, moves the header's top margin to 30 pixels while
     * saving the original, hides both buttons, and then opens the pop-up.
     */
    public void openBlackPopup(String label) {

        if (root != null) {
            // Blur the background:
            ImageView blurImage = (ImageView) hiddenPanel.findViewById(R.id.blurImage);

            // Blur radius 25 on a capture sampled down by 2, done off the UI thread through async.
            Blurry.with(this)
                    .radius(25)
                    .async()
                    .sampling(2)
                    .capture(root)
                    .into(blurImage);

        }

        hiddenPanel.findViewById(R.id.roundedLayout).setBackgroundColor(0);

        RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                popupHeader.getLayoutParams();
        LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Saved so closePopUp can restore the original margin once the animation ends.
        popupTopMargin = lp.topMargin;

        // The 30 is raw pixels, not dp, so the gap changes with screen density.
        relativeParams.setMargins(lp.leftMargin, 30, lp.rightMargin, lp.bottomMargin);
        RelativeLayout popupHeader2 = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
        popupHeader2.setLayoutParams(relativeParams);
        hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
        hiddenPanel.findViewById(R.id.btnClosePopUp).setVisibility(View.GONE);

        // closePopUp sets this back to true when its animation ends.
        showFloatingButton = false;

        openPopUp(label);
    }

    public void openPopUp(String label) {

        // Adjust-resize mode lets the window shrink for the keyboard while the pop-up is open;
        // closePopUp switches it back to adjust-nothing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.enable();

        Animation bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.bottom_up);

        bottomUp.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                // popupOpen becomes true only when the animation starts, not when this method
                // returns.
                popupOpen = true;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
            }
        });

        hiddenPanel.setVisibility(View.VISIBLE);
        ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText(label);
        hiddenPanel.startAnimation(bottomUp);
    }

    public void closePopUp() {
        closePopUp("");
    }

    public void closePopUp(String action) {
        // The keyboard is hidden before the slide-down starts.
        closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), hiddenPanel.getWindowToken());
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        KeyboardUtil keyboardUtil = new KeyboardUtil(this, findViewById(android.R.id.content));
        keyboardUtil.disable();
        Animation animOut = AnimationUtils.loadAnimation(this,
                R.anim.bottom_down);

        animOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            // Everything is reset only after the slide-down ends. That means hiding the panel,
            // restoring the rounded white card, setting the header margin back to popupTopMargin,
            // and clearing the label and all views in popupData, so the next pop-up starts empty.
            @Override
            public void onAnimationEnd(Animation arg0) {
                popupOpen = false;
                hiddenPanel.setVisibility(View.GONE);
                setBackgroundDrawableToObject(hiddenPanel.findViewById(R.id.roundedLayout), ContextCompat.getDrawable(extendLayouts.this, R.drawable.rounded_white_card));
                LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                RelativeLayout popupHeader_temp = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)
                        popupHeader_temp.getLayoutParams();
                // After a plain openPopUp this is still 0, because only openBlackPopup saves a
                // margin.
                relativeParams.setMargins(lp.leftMargin, popupTopMargin, lp.rightMargin, lp.bottomMargin);

                RelativeLayout popupHeader = (RelativeLayout) hiddenPanel.findViewById(R.id.popupHeader);
                popupHeader.setLayoutParams(relativeParams);

                hiddenPanel.findViewById(R.id.btnOkPopUp).setVisibility(View.GONE);
                ((TextView) hiddenPanel.findViewById(R.id.popupLabel)).setText("");
                ((LinearLayout) hiddenPanel.findViewById(R.id.popupData)).removeAllViews();
                if (!showFloatingButton)
                    showFloatingButton = true;

            }
        });
        hiddenPanel.startAnimation(animOut);
    }


    /**
     * Registered on the pop-up's close button in setContentView. No other view id is listed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnClosePopUp:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity sets restoreHeader back to true. Code 4 also refreshes the cart
        // badge.
        restoreHeader = true;
        if (resultCode == 4) {
            updateCartIcon();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only the first result is checked, so a granted fine location permission starts
            // LocationService even if coarse was refused. An empty array, as on a cancelled
            // request, starts nothing.
            case MY_PERMISSIONS_ACCESS_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, yay!
                    Intent servIntent = new Intent(this, LocationService.class);
                    startService(servIntent);
                }
                break;
            }
            case MY_PERMISSIONS_ACCOUNT:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling registerUser again now passes its permission check. A denial
                    // registers a guest with an empty email, unlike the "N/A" the other paths use.
                    registerUser();
                } else {
                    //no name because of no permission
                    registerUserExecute(String.format("Guest - %s", userData.deviceID.substring(0, 6)), "");
                }
                //we only need the first permition
                break;
        }
    }


    @Override
    public void getResponse(int requestID, Object ob) {
        if (requestID == GET_SINGLE_REQUEST) {
            String output = (String) ob;
            // null, "" and "0" are all treated as no result.
            if (!isNullOrEmpty(output) && !output.equals("0")) {
                try {
                    JSONArray jsChatList = new JSONArray(output);
                    // The reply is a JSON array stored through shopManager.fillDataRequests. The
                    // order is then read back by push_external_id. An empty result makes get(0)
                    // throw, and that exception is caught and printed below.
                    shopManager.fillDataRequests(jsChatList, false);
                    PTOrderObject order = (PTOrderObject) shopManager.get_requests(push_external_id).get(0);

                    Bundle b = new Bundle();
                    b.putString("Label", "");
                    b.putString("Layout", "order");
                    b.putString("ms_view_type", "Order_info");
                    // The order opens in the Order_info view as module "31", with the order object
                    // serialized into the arguments and payment_request set to "1".
                    b.putString("modID", "31");
                    b.putString("biz_id", biz_id);
                    b.putString("biz_num_mod", biz_num_mod);
                    b.putString("biz_mod_mod_name", order.getOrderTitle());
                    b.putSerializable("order_data", order);
                    b.putString("payment_status", order.getPaymentStatusId());
                    b.putString("payment_request", "1");

                    changeFragment(b, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
