/*
 * Shared base for admin fragments that turn a form definition into views through appManager and
 * post the edited values back to the server. fillForm records which form is shown and which action
 * saves it. It then either requests the form JSON, which comes back in getJSON with
 * SERVER_GOOD_RESPONSE, or draws local data at once through fillFormUi. The save button runs
 * saveForm, whose reply comes back in getJSON with SERVER_SAVE_RESPONSE and is handled per form.
 * The view field must hold the fragment's layout before any of these run, and the static register
 * fields are shared by every instance in the process.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTEmployee;
import com.biz.dataManagement.PTField;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.models.appManager;
import com.talnonor.R;

import devTools.apiClass;
import devTools.appHelpers;
import devTools.myImageLoader;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for admin fragments. It is its own click listener, which only reacts to the save
 * button, and its own apiClass callback, so every server reply for these fragments arrives in
 * getJSON.
 */
public abstract class extendAdminFragment extends Fragment implements View.OnClickListener, apiClass.OnJsonComplete {
    /**
     * Request codes for activities, permissions and API calls. The values repeat across groups,
     * for example SERVER_SAVE_RESPONSE and PER_PERMISSIONS_PHONE are both 3, so a code only has
     * meaning within the channel it is passed to.
     */
    static int APPCREATED = 4;
    static int CANCEL_INVOICE = 9;
    static int EDIT_ORDER = 24;
    static int EDIT_ORDER_PAYMENT = 25;
    static int GET_CATEGORY_LIST = 19;
    static int GET_CHAT = 16;
    static int GET_CHAT_LOCAL = 17;
    static int GET_CUSTOMERS = 15;
    static int GET_CUSTOMER_DATA = 20;
    static int GET_INVOICE = 8;
    static int GET_THEMES = 12;
    static int GET_THEMES_FILTER = 14;
    static int GET_TOKEN = 6;
    static int MAKE_SALE = 7;
    static int OPEN_PAYMENT = 5;
    static int OWNER_EXIST = 18;
    static int PER_PERMISSIONS_PHONE = 3;
    static int PER_READ_EXTERNAL_STORAGE = 2;
    static int PICK_IMAGE = 26;
    static int PUNCH_CARD = 23;
    static int REDEEM_BENEFIT = 22;
    /**
     * Codes that apiClass hands back to getJSON. fillForm uses 1 for loading a form, saveForm uses
     * 3 for saving one, and 0 reports a failed call.
     */
    public static int SERVER_ERROR = 0;
    public static int SERVER_GOOD_RESPONSE = 1;
    static int SERVER_FORGOT_GOOD_RESPONSE = 2;
    public static int SERVER_SAVE_RESPONSE = 3;
    static int SET_GROUPS = 21;
    static int SET_LAYOUT = 11;
    static int SET_PURCHASE = 10;
    static int SET_THEMES = 13;
    /**
     * Static registration state shared by all instances for the life of the process. onCreateView
     * overwrites some of it when an AdminPreview is creating an app.
     */
    public static String loginType = "";
    public static String registerCategory = "";
    public static String registerName = "";
    public static String registerPass = "";
    public static String registerSource;
    public static String registerUser = "";
    public static String registerWebsite = "";
    public static String registerAppName = "";
    public static String registerfbPageID = "";
    public static String registerAdminID = "";
    public static String registerFbUserID = "";
    public static String registerFbUserEmail = "";
    public static String registerType = "";
    public LinearLayout admin_popup_cart;
    public String apiError;
    public myImageLoader imageLoader;
    public LayoutInflater myInflater;
    private FirebaseAnalytics mFirebaseAnalytics;
    public Typeface fontAvantGuard = null;
    public Typeface fontOpenSans = null;
    public Typeface fontOpenSansBold = null;
    public Typeface fontOpenSansSemiBold = null;
    public Typeface fontOpenSansRegular = null;
    public String saveAction;
    /**
     * When true, onClick ignores the save button, so saveForm never runs.
     */
    public boolean savedLocal = false;
    public String workingOnForm;
    public int customersLayoutHeight = 0;
    public ImageView popupShade;
    public ImageView shade;
    public ViewGroup myViewGroup;
    public View view;
    /**
     * Read only in the editEmployee save reply, so it must be set before that form is saved.
     */
    PTEmployee employee;
    /** The image field whose picture is being picked (see pickImage). */
    private PTField pickingImage;

    static {
        // Default source. It stays "register" until onCreateView switches it to "addApp", and
        // since the field is static the change stays in effect for every later instance.
        registerSource = "register";
    }

    /**
     * Does nothing in this class. Subclasses may override it.
     */
    public void collapseCustData(int y) {
    }

    /**
     * Does nothing in this class. Subclasses may override it.
     */
    public void expendCustData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image loader is created before the analytics block, so a failure there cannot leave
        // it null. onActivityResult depends on it.
        this.imageLoader = new myImageLoader(getActivity());
        try {
            // Analytics errors are swallowed, so logging can never stop the fragment from being
            // created.
            this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle bundle = new Bundle();
            // The event is tagged with the stored admin email, or "New Customer" when the session
            // has none stored.
            bundle.putString("item_id", appHelpers.getSession("AdminEmail", getContext()).isEmpty() ? "New Customer" : appHelpers.getSession("AdminEmail", getContext()));
            bundle.putString("item_name", "Customer");
            bundle.putString("content_type", getTag());
            this.mFirebaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception e) {
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.myInflater = inflater;
        // Each font loads in its own try block. A missing asset leaves only that Typeface null and
        // the others still load.
        try {
            this.fontAvantGuard = Typeface.createFromAsset(getActivity().getAssets(), "fonts/avantgargotitctregular.ttf");
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        try {
            this.fontOpenSans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanslight.ttf");
        } catch (Exception e2) {
            Log.e("error", e2.getMessage());
        }
        try {
            this.fontOpenSansBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansbold.ttf");
        } catch (Exception e3) {
            Log.e("error", e3.getMessage());
        }
        try {
            this.fontOpenSansSemiBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensanssemibold.ttf");
        } catch (Exception e4) {
            Log.e("error", e4.getMessage());
        }
        try {
            this.fontOpenSansRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/opensansregular.ttf");
        } catch (Exception e5) {
            Log.e("error", e5.getMessage());
        }
        // Only when AdminPreview is creating a new app are the credentials of the logged-in admin
        // copied from the session into the static register fields, and the source is marked
        // "addApp".
        if (getActivity() instanceof AdminPreview) {
            AdminPreview adminPreview = (AdminPreview) getActivity();
            boolean startCreate = adminPreview.startCreate;
            if (startCreate) {
                registerSource = "addApp";
                registerUser = appHelpers.getSession("AdminEmail", getActivity());
                registerPass = appHelpers.getSession("AdminPassword", getActivity());
                registerAdminID = appHelpers.getSession("AdminID", getActivity());
            }
        }
        // Returns whatever the base Fragment builds. The view field is not set here, yet fillForm,
        // setInnerHeader and saveForm all dereference it.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Loads the form from the server, since getLocal is false.
     */
    public void fillForm(String action, String eventM) {
        fillForm(action, eventM, false);
    }

    public void fillForm(String action, String eventM, boolean getLocal) {
        fillForm(action, eventM, getLocal, null);
    }

    /**
     * The action names the form, both for the server request and for appManager.fillFieldsArray.
     * The eventM value is kept as the action that saveForm later posts to. With getLocal true, the
     * form is drawn from obJson, or from the activity's appData when obJson is null, and no
     * request is made.
     */
    public void fillForm(String action, String eventM, boolean getLocal, final Object obJson) {
        this.workingOnForm = action;
        this.saveAction = eventM;
        LinearLayout btn_save_form = (LinearLayout) this.view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Action 1 is ACTION_UP. On the release of a touch while the button has no focus,
                // the click is fired here. Returning false still lets the view handle the event
                // itself.
                if (event.getAction() != 1 || v.hasFocus()) {
                    return false;
                }
                v.performClick();
                return false;
            }
        });
        if (!getLocal) {
            if (appHelpers.isOnline(getContext())) {
                ((MyApp) getActivity()).showPB("");
                // The reply comes back to getJSON with SERVER_GOOD_RESPONSE, which parses it and
                // calls fillFormUi.
                apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, getContext());
                // Builds the URL from the base URL in the session plus the form action and the app
                // id, e.g. "<base>/api/app_admin.php?action=brand&bizid=<id>".
                String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), action, ((MyApp) getActivity()).appData.getAppId());
                api.execute(apiURL, null);
                return;
            }
            // When offline, only a toast is shown, and the form stays as it was.
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
            return;
        }
        if (obJson != null) {
            fillFormUi(obJson, null);
        } else {
            fillFormUi(((MyApp) getActivity()).appData, null);
        }
    }

    /**
     * Builds a dialog that can't be dismissed by back or an outside tap; its single button only
     * closes it.
     */
    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setCancelable(false).setNegativeButton(getResources().getString(R.string.menu_label_9), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id2) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Draws the header for one of three sections. All icons are first recoloured and reset by
     * showAllIcons, then the header label is set for the given section, its own icon is hidden,
     * and either its icon group or the no-permission panel is shown. An unknown type leaves only
     * the reset state.
     */
    public void setInnerHeader(String headerType) {
        ImageView promoteIcon = (ImageView) this.view.findViewById(R.id.ic_promote);
        ImageView editIcon = (ImageView) this.view.findViewById(R.id.ic_edit);
        ImageView engageIcon = (ImageView) this.view.findViewById(R.id.ic_engage);
        appHelpers.changePngColor(promoteIcon, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor(editIcon, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        appHelpers.changePngColor(engageIcon, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
        showAllIcons();
        switch (headerType) {
            case "promote":
                ((TextView) this.view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.promote_app));
                // In setVisibility, 8 is View.GONE and 0 is View.VISIBLE.
                promoteIcon.setVisibility(8);
                // Promotion icons show if any of the three store statuses is not "0" or the
                // session has a reseller id other than "0". Otherwise the no-permission panel is
                // shown, without its go-to-site part.
                if (!((MyApp) getActivity()).appData.getAmazon_status().equals("0") || !((MyApp) getActivity()).appData.getGoogle_status().equals("0") || !((MyApp) getActivity()).appData.getAppl_status().equals("0") || !appHelpers.getSession("ResellerID", getActivity()).equals("0")) {
                    this.view.findViewById(R.id.promoteIcons).setVisibility(0);
                    return;
                }
                this.view.findViewById(R.id.go_to_site_layout).setVisibility(8);
                ((TextView) this.view.findViewById(R.id.no_permission_text)).setText(getResources().getString(R.string.app_promotion_permit));
                // With plan id "0" the panel's button offers publishing, and with any other plan
                // it offers the store listing.
                if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")) {
                    ((TextView) this.view.findViewById(R.id.publishLabel)).setText(getResources().getString(R.string.stats_publish));
                } else {
                    ((TextView) this.view.findViewById(R.id.publishLabel)).setText(getResources().getString(R.string.stats_store_listing));
                }
                this.view.findViewById(R.id.no_permission).setVisibility(0);
                return;
            case "edit":
                this.view.findViewById(R.id.editAppIcons).setVisibility(0);
                ((TextView) this.view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.edit_app));
                editIcon.setVisibility(8);
                return;
            case "engage":
                ((TextView) this.view.findViewById(R.id.headerLabel)).setText(getResources().getString(R.string.engage_app));
                engageIcon.setVisibility(8);
                // Engage is blocked only when the plan group is not "4" and there is no reseller
                // ("0"). In that case the panel offers an upgrade.
                if (!((MyApp) getActivity()).appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", getActivity()).equals("0")) {
                    this.view.findViewById(R.id.go_to_site_layout).setVisibility(8);
                    ((TextView) this.view.findViewById(R.id.no_permission_text)).setText(getResources().getString(R.string.app_engage_permit));
                    ((TextView) this.view.findViewById(R.id.publishLabel)).setText(getResources().getString(R.string.upgrade));
                    this.view.findViewById(R.id.no_permission).setVisibility(0);
                    return;
                }
                this.view.findViewById(R.id.engageIcons).setVisibility(0);
                return;
            default:
                return;
        }
    }

    /**
     * Puts the header back to a base state: the three icon groups and the no-permission panel
     * hidden, and the go-to-site layout and the three section icons visible.
     */
    private void showAllIcons() {
        this.view.findViewById(R.id.promoteIcons).setVisibility(8);
        this.view.findViewById(R.id.editAppIcons).setVisibility(8);
        this.view.findViewById(R.id.engageIcons).setVisibility(8);
        this.view.findViewById(R.id.no_permission).setVisibility(8);
        this.view.findViewById(R.id.go_to_site_layout).setVisibility(0);
        this.view.findViewById(R.id.ic_promote).setVisibility(0);
        this.view.findViewById(R.id.ic_edit).setVisibility(0);
        this.view.findViewById(R.id.ic_engage).setVisibility(0);
    }

    private void fillFormUi(Object jsMain) {
        fillFormUi(jsMain, null);
    }

    /**
     * Rebuilds the form: appManager fills its field list from jsMain for the current form, then
     * one inflated view per field is added to cont, or to R.id.dataLayout when cont is null.
     * Earlier children are removed first, so repeated calls don't stack fields. jsMain may be null
     * when getJSON could not parse the reply.
     */
    public void fillFormUi(Object jsMain, LinearLayout cont) {
        appManager.masterView = this.view;
        appManager.fillFieldsArray(this.workingOnForm, jsMain);
        LinearLayout dataLayout = cont == null ? (LinearLayout) this.view.findViewById(R.id.dataLayout) : cont;
        dataLayout.removeAllViews();
        ArrayList<Object> sizes = appHelpers.getScreenSize(getActivity());
        // The cast assumes the data layout sits in a FrameLayout.
        FrameLayout.LayoutParams sendLayoutParams = (FrameLayout.LayoutParams) dataLayout.getLayoutParams();
        int layoutWrapperMargins = sendLayoutParams.leftMargin;
        // The width is the screen width less the left margin taken twice, e.g. 1080 - 2 × 24 =
        // 1032. This assumes both margins are equal.
        appManager.layoutWrapperWidth = ((Integer) sizes.get(0)).intValue() - (layoutWrapperMargins * 2);
        // Cleared before the loop so that only this form's fields are in the list when
        // hideElements() runs after it.
        appManager.hideElements.clear();
        for (int i = 0; i < appManager.masterFieldsArray.size(); i++) {
            PTField field = appManager.masterFieldsArray.get(i);
            // each field names the layout resource used to render it
            int resID = getActivity().getResources().getIdentifier(field.getUiElement(), "layout", getActivity().getPackageName());
            // getIdentifier gives 0 when no layout has that name, and such fields are skipped
            // without a view.
            if (resID > 0) {
                View vi = this.myInflater.inflate(resID, (ViewGroup) null);
                dataLayout.addView(appManager.fillView(vi, field, getActivity()));
                // The listener goes on the inflated view, while the view added to the layout is
                // whatever fillView returns.
                if (field.getType().equals("image")) {
                    final PTField imageField = field;
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            pickImage(imageField);
                        }
                    });
                }
            }
        }
        appManager.dataLayout = dataLayout;
        appManager.hideElements();
        // Zero is PERMISSION_GRANTED. Without the camera permission it is requested with code 999
        // each time a form is drawn.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.CAMERA") != 0) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, 999);
        }
    }

    /** Asks the device for a picture for an image field; onActivityResult puts it in the form. */
    private void pickImage(PTField field) {
        // Kept so that onActivityResult knows which field the picture belongs to. Only the field
        // picked most recently is remembered.
        this.pickingImage = field;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * Shows the picture picked in its field, which from now on posts it (a PNG as Base64) under its
     * serverName.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes, empty results and a lost field all leave the form
        // unchanged.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || this.pickingImage == null) {
            return;
        }
        // The image view is found by a tag equal to the field's server name, so the field's layout
        // must carry that tag.
        ImageView image = (ImageView) this.view.findViewWithTag(this.pickingImage.getServerName());
        image.setImageDrawable(null);
        // The picked picture is drawn at the 300 by 300 size passed here.
        this.imageLoader.DisplayLocalImage(data.getData(), getActivity(), image, true, 300, 300);
        // The field is only updated when the view holds a bitmap drawable right after
        // DisplayLocalImage returns. Otherwise the field keeps its earlier value.
        if (image.getDrawable() instanceof BitmapDrawable) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ((BitmapDrawable) image.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 90, png);
            // NO_WRAP leaves out line breaks, so the string can go into the post data as one
            // value.
            this.pickingImage.setValue(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            this.pickingImage.setPostName(this.pickingImage.getServerName());
        }
    }

    public void displayShade() {
        displayShade(null);
    }

    /**
     * The chosen view is stored in the shade field, which hideShade also uses. When bgShade is
     * null, the activity's header shade is used and it may be missing. The fade only runs when the
     * shade is not already fully opaque, so a repeated call does not restart it.
     */
    public void displayShade(ImageView bgShade) {
        if (bgShade == null) {
            this.shade = (ImageView) getActivity().findViewById(R.id.header_shade);
        } else {
            this.shade = bgShade;
        }
        if (this.shade != null && this.shade.getAlpha() != 1.0f) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            this.shade.startAnimation(myFadeInAnimation);
            this.shade.setAlpha(1.0f);
        }
    }

    public void hideShade() {
        hideShade(null);
    }

    /**
     * Unlike displayShade, alpha is set to 0 only when the fade-out ends, so the shade stays
     * visible while it fades. The end callback reads the shade field at that moment, so whatever
     * view it holds by then is the one cleared.
     */
    public void hideShade(ImageView bgShade) {
        if (bgShade == null) {
            this.shade = (ImageView) getActivity().findViewById(R.id.header_shade);
        } else {
            this.shade = bgShade;
        }
        if (this.shade != null && this.shade.getAlpha() != 0.0f) {
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            this.shade.startAnimation(myFadeOutAnimation);
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    extendAdminFragment.this.shade.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
            });
        }
    }

    /**
     * popupShade is dereferenced without a check, so it must be set before this or hidePopupShade
     * is called.
     */
    public void displayPopupShade() {
        if (this.popupShade.getAlpha() != 1.0f) {
            Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            this.popupShade.startAnimation(myFadeInAnimation);
            this.popupShade.setAlpha(1.0f);
        }
    }

    public void hidePopupShade() {
        if (this.popupShade.getAlpha() != 0.0f) {
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            this.popupShade.startAnimation(myFadeOutAnimation);
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    extendAdminFragment.this.popupShade.setAlpha(0.0f);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
            });
        }
    }

    /**
     * Runs after onClick has disabled the save button. Every path that sends nothing re-enables it
     * here, and after a request it is re-enabled in getJSON.
     */
    private void saveForm() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            appHelpers.closeKeyboard(getActivity().getSystemService("input_method"), this.view.getWindowToken());
            // appManager collects the values of the fields shown in this view for the current
            // form.
            String postData = appManager.saveForm(this.view, this.workingOnForm);
            // "-1" means required fields are missing
            if (!postData.equals("-1")) {
                apiClass api = new apiClass(SERVER_SAVE_RESPONSE, this, getContext());
                // Posts to the saveAction given to fillForm, not to the form's load action. The
                // reply returns with SERVER_SAVE_RESPONSE.
                String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), this.saveAction, ((MyApp) getActivity()).appData.getAppId());
                api.execute(apiURL, ((MyApp) getActivity()).appData.getAppId(), postData);
                return;
            }
            this.view.findViewById(R.id.btn_save_form).setClickable(true);
            ((MyApp) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
            return;
        }
        this.view.findViewById(R.id.btn_save_form).setClickable(true);
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
    }

    /**
     * Sizes the spacer to the activity's header height. Any error, such as a missing spacer or a
     * different activity type, is only printed.
     */
    public void setSpaceHeight() {
        try {
            setSpaceHeight(((MyApp) getActivity()).headerHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSpaceHeight(int mHeight) {
        try {
            LinearLayout space = (LinearLayout) this.view.findViewById(R.id.space);
            // Only the layout params object is changed here.
            space.getLayoutParams().height = mHeight;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestCameraPermissions() {
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") != 0) {
            // Requested with code PER_READ_EXTERNAL_STORAGE (2), so the result arrives under that
            // code.
            ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, PER_READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form && !this.savedLocal) {
            // Disabling the button blocks repeated taps until the save finishes or fails.
            v.setClickable(false);
            saveForm();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        // A reply that comes after the fragment is detached is dropped before anything touches the
        // activity.
        if (getActivity() == null) return;
        ((MyApp) getActivity()).closePB();
        LinearLayout btn_save_form = (LinearLayout) this.view.findViewById(R.id.btn_save_form);
        if (btn_save_form != null) {
            // The save button is re-enabled and the progress bar is closed for every reply code,
            // before the code is checked.
            btn_save_form.setClickable(true);
        }
        if (requestCode == SERVER_ERROR) {
            appHelpers.mess(getActivity(), (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == SERVER_GOOD_RESPONSE) {
            JSONObject jsMain = null;
            try {
                // If parsing fails, jsMain stays null and fillFormUi is still called with it.
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            fillFormUi(jsMain);
        }
        // Save replies are handled by the form named in workingOnForm. A missing key or bad JSON
        // throws JSONException, which is only printed, so the user sees no message.
        if (requestCode == SERVER_SAVE_RESPONSE) {
            try {
                JSONObject jsMain = new JSONObject(json);
                switch (this.workingOnForm) {
                    case "storeListing":
                        // A new, non-empty icon URL is stored in appData, and the activity result
                        // is set to ICON_CHANGED so that the caller can react.
                        if (jsMain.has("biz_icon_url") && !jsMain.getString("biz_icon_url").equals("")) {
                            ((MyApp) getActivity()).appData.setIconImageName(jsMain.getString("biz_icon_url"));
                            getActivity().setResult(MyApp.ICON_CHANGED, null);
                        }
                        return;
                    case "contactInfo":
                    case "address":
                    case "getSettings":
                        // These forms return no new URLs. appManager copies the saved form into
                        // appData.
                        appManager.updateBizData(this.workingOnForm, ((MyApp) getActivity()).appData);
                        return;
                    case "brand":
                        if (jsMain.has("biz_icon_url") && !jsMain.getString("biz_icon_url").equals("")) {
                            ((MyApp) getActivity()).appData.setIconImageName(jsMain.getString("biz_icon_url"));
                            getActivity().setResult(MyApp.ICON_CHANGED, null);
                        }
                        // Logo and splash URLs are taken only when present and non-empty. The icon
                        // also sets ICON_CHANGED.
                        if (jsMain.has("biz_logo_url") && !jsMain.getString("biz_logo_url").equals("")) {
                            ((MyApp) getActivity()).appData.setBiz_logo(jsMain.getString("biz_logo_url"));
                        }
                        if (jsMain.has("biz_splash_url") && !jsMain.getString("biz_splash_url").equals("")) {
                            ((MyApp) getActivity()).appData.setBiz_splash(jsMain.getString("biz_splash_url"));
                        }
                        appManager.updateBizData(this.workingOnForm, ((MyApp) getActivity()).appData);
                        return;
                    case "editGroup":
                        ((MyApp) getActivity()).formeSaved = true;
                        // A result of "1" leaves the screen. The "group_exist" message shows its
                        // own error, and any other reply stays silent.
                        if (jsMain.getString("result").equals("1")) {
                            ((MyApp) getActivity()).globalGoBack();
                            appHelpers.showSnackBar(this.view, getResources().getString(R.string.forms_saved));
                            return;
                        } else if (jsMain.getString("message").equals("group_exist")) {
                            appHelpers.mess(getActivity(), (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.group_exist), "error", false);
                            return;
                        } else {
                            return;
                        }
                    case "customerDetails":
                        appHelpers.showSnackBar(this.view, getResources().getString(R.string.forms_saved), R.color.white, -16776961);
                        return;
                    case "editEmployee":
                        ((MyApp) getActivity()).formeSaved = true;
                        // A code of "1" closes the screen. Any other code keeps it open with the
                        // employee shown as inactive and the server's message displayed.
                        if (jsMain.getString("code").equals("1")) {
                            ((MyApp) getActivity()).globalGoBack();
                            appHelpers.showSnackBar(this.view, getResources().getString(R.string.forms_saved));
                            return;
                        }
                        // employee was saved but left inactive; keep its new id and switch it off in the form
                        this.employee.setEmployeeId(jsMain.getString("id"));
                        for (PTField field : appManager.masterFieldsArray) {
                            // Storing the new id in the employeeid field makes a later save update
                            // this employee and not post it as new.
                            if (field.getPostName().equals("employeeid")) {
                                field.setValue(jsMain.getString("id"));
                            }
                            if (field.getPostName().equals("be_active")) {
                                field.setValue("0");
                                View formField = this.view.findViewWithTag(field.getServerName());
                                // The cast assumes the be_active field is drawn as a SwitchCompat
                                // tagged with its server name.
                                SwitchCompat switchCompat = (SwitchCompat) formField;
                                switchCompat.setChecked(false);
                            }
                        }
                        // The server's message names a string resource. An unknown name gives 0,
                        // and then the message text itself is shown.
                        int resID = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id), resID != 0 ? getResources().getString(resID) : jsMain.getString("message"), "error", false);
                        return;
                    case "editService":
                        ((MyApp) getActivity()).formeSaved = true;
                        // Any code other than "1" is shown as a duplicate service name.
                        if (jsMain.getString("code").equals("1")) {
                            ((MyApp) getActivity()).globalGoBack();
                            appHelpers.showSnackBar(this.view, getResources().getString(R.string.forms_saved));
                            return;
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.service_name_exist), "error", false);
                            return;
                        }
                    case "classDetails":
                    case "productDetails":
                    case "editCategory":
                    case "editCoupon":
                    case "loyaltyDetails":
                        ((MyApp) getActivity()).formeSaved = true;
                        return;
                    default:
                        ((MyApp) getActivity()).globalGoBack();
                        appHelpers.showSnackBar(this.view, getResources().getString(R.string.forms_saved));
                        return;
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }
}
