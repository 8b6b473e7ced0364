/*
 * Builds a tabbed personal area for one business and keeps its local data in step with the server.
 * onCreateView either shows a phone-verification popup on the activity's container_main or goes
 * straight to fillPersonalZone. fillPersonalZone creates one tab per pzArray element and then
 * loads: startPersonalZone fetches everything on a worker thread, mainHandler writes each section
 * of the reply into local tables on the main thread, and fillData has each fill method read its
 * list back and append one card per item through the matching add*View method. The popup moves
 * through credentialsStep 1 (phone entry), 2 (code entry) and 3 (done) via handler message 2,
 * getResponse, validatePhoneCode, getCustomers and afterValidationCode. The response lists are
 * shared state that card click listeners read by index; clickedDocument and clickedDocId tie a
 * document tap to the download result in getJSON, and lastPosition ties a payment-request tap to
 * updateListAfterPurchase.
 */
package com.jaltaTix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.BizPersonalZoneObject;
import com.biz.dataManagement.MessagesData;
import com.biz.dataManagement.PTBenefitObject;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTDocumentObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTNotificationObject;
import com.biz.dataManagement.PTOrderObject;
import com.global.TalnonorApplication;
import com.models.calendarManager;
import com.models.chatManager;
import com.models.customerManager;
import com.models.documentsManager;
import com.models.pushManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import devTools.downloadClass;
import devTools.myImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import user.userData;

/**
 * Receives two kinds of callbacks: customerManager results through getResponse, told apart by
 * GET_CUSTOMERS and VALIDATE_PHONE_CODE, and downloadClass results through getJSON under
 * DOWNLOAD_FILE. Many fields used below, such as activity, db, mainLayout, credentials,
 * credentialsStep, phone, apiError and biz_id, are inherited from extendBaseFragment.
 */
public class PersonalZone_Fragment extends extendBaseFragment implements
        customerManager.OnTaskComplete, downloadClass.OnJsonComplete {
    /**
     * Request code that getResponse matches to treat a reply as the customer record fetched after
     * a correct code. Its value only has to differ from VALIDATE_PHONE_CODE.
     */
    private static final int GET_CUSTOMERS = 15;
    /**
     * Request code for the reply to validate_phone_code. getResponse casts that reply to a String
     * and hands it to validatePhoneCode.
     */
    private static final int VALIDATE_PHONE_CODE = 16;
    /**
     * Posts worker-thread results back to the main thread. Message 0 reports an error, 1 means
     * responseData is ready to be stored and drawn, and 2 means the phone number was accepted and
     * the popup moves to the code step.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Server reply for the whole personal zone, written by the worker in startPersonalZone. It
     * stays null until a load succeeds, and fillPersonalZone uses that to choose between loading
     * and redrawing, so a later onCreateView on the same fragment instance skips the network load.
     */
    JSONObject responseData = null;
    /**
     * Ordered tab definitions taken from BizInfo. The same order drives tab creation in
     * fillPersonalZone and filling in fillData, so a tab's index matches its element's index as
     * long as every earlier element has one of the seven known types.
     */
    ArrayList<BizPersonalZoneObject> pzArray = new ArrayList<>();
    /**
     * Each list below is reloaded from local storage by its fill method. Click listeners built in
     * the add*View methods read these lists by position at tap time, not at build time, so they
     * use whatever list the field holds at that moment.
     */
    ArrayList<PTNotificationObject> responsePushMessagess = new ArrayList<PTNotificationObject>();
    ArrayList<PTOrderObject> responseOrders = new ArrayList<PTOrderObject>();
    ArrayList<PTOrderObject> responseRequests = new ArrayList<PTOrderObject>();
    ArrayList<PTDocumentObject> responseDocuments = new ArrayList<PTDocumentObject>();
    ArrayList<PTBenefitObject> responseBenefits = new ArrayList<PTBenefitObject>();
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<PTCouponObject>();
    ArrayList<PTMeetingObject> responseEvents = new ArrayList<PTMeetingObject>();
    /**
     * Picture file name read from the customer's local row in fillDocuments. It stays null when
     * that read fails, and then documents uploaded by the user show no avatar.
     */
    String customerPicture;
    /**
     * Position of a module in the business module list, or -1 when the business lacks it. Each of
     * these three values decides whether its tab lists items or shows the missing-module card.
     */
    int modulPositionMeetings;
    myImageLoader imageLoader;
    int modulPositionCoupons;
    int modulPositionShop;
    /**
     * Push type from the fragment arguments. The value "9" makes fillPersonalZone open the
     * documents tab first, when one exists.
     */
    private String pushType = "0";
    /**
     * Index of the last selected tab. The tab listener updates it, and onResume reselects it when
     * the fragment comes back.
     */
    int lastTab = 0;
    /**
     * Positions of the documents and requests tabs, or -1 when pzArray has no such element. The
     * documents position switches the activity's floating add-document button on and off, and the
     * requests position is selected after a purchase.
     */
    int documentsTab = -1;
    int paymentsTab = -1;
    /**
     * List index and object of the last tapped document card. getJSON uses both when a download
     * finishes and openFile reads the type, so they must not change between the tap and the
     * download result.
     */
    int clickedDocId = -1;
    PTDocumentObject clickedDocument = new PTDocumentObject();
    /**
     * Tab host inside mainLayout. It is set in fillPersonalZone and stays null until then, which
     * onResume checks.
     */
    TabHost host;
    /**
     * Kept as a field so addNewDocument can insert a card later without looking the container up
     * again.
     */
    LinearLayout tabDocumentsContent;
    /**
     * Position of the payment request whose details were opened last, or -1.
     * updateListAfterPurchase updates that entry and then resets this to -1.
     */
    int lastPosition = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is set first because db, the image loader and all later view code use it.
        activity = getActivity();
        db = new dbUtils(activity);
        // Created here, before any view exists, because SetTabColors and every add*View method
        // draw images through it.
        imageLoader = new myImageLoader(activity);
        fillBundele();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myContainer = container;
        final View view = inflater.inflate(R.layout.frame_personal_zone, container, false);
        // getArguments() must not be null here, because the next line dereferences it; a fragment
        // created without arguments would throw.
        Bundle arguments = getArguments();

        // Without a "push_type" argument pushType keeps its "0" default, so the documents tab is
        // not forced open.
        if (arguments.getString("push_type") != null) {
            pushType = arguments.getString("push_type");

        }

        // mainLayout and myInflater must be set before fillPersonalZone runs, since it finds every
        // tab view through mainLayout and inflates tab content with myInflater.
        mainLayout = view;
        myInflater = inflater;

        // The customer is identified by the device ID. afterValidationCode falls back to the same
        // value if customerID is null later.
        customerID = userData.deviceID;
        showNested(false);
        // Show settings button
        getActivity().findViewById(R.id.imgButtonSettings).setVisibility(View.VISIBLE);
        // Load personal zone object array
        pzArray = BizInfo.BizProperty.get_biz_personal_zone();
        // Show credentials window if it was not dismissed yet
        if (appHelpers.getSession("showCredentials", getActivity()).equals("")) {
            ((extendLayouts) getActivity()).closePB();
            // Container
            container_main = (RelativeLayout) getActivity().findViewById(R.id.container_main);
            // When the activity has no container_main, neither the popup nor the tabs are built in
            // this call, because fillPersonalZone is reached only from the popup's buttons or from
            // the else branch below.
            if (container_main != null) {
                // Inflate layout for the credentials window
                credentials = inflater.inflate(R.layout.credentials, container, false);
                ((extendLayouts) getActivity()).credentialsOpen = true;
                // Details
                final TextView textDetailsEvents = (TextView) credentials.findViewById(R.id.textDetailsEvents);
                // Textdetaisls Evebts
                textDetailsEvents.setText(getResources().getString(R.string.menu_label_407));
                // Tex Sent label
                TextView textSentLabel = (TextView) credentials.findViewById(R.id.textSentLabel);
                textSentLabel.setText(getResources().getString(R.string.menu_label_413));
                // Sent to phone
                final TextView textSentToPhone = (TextView) credentials.findViewById(R.id.textSentToPhone);
                // Enter phone label
                final TextView texTypePhoneLabel = (TextView) credentials.findViewById(R.id.texTypePhoneLabel);
                texTypePhoneLabel.setText(getResources().getString(R.string.menu_label_408));
                // Edit phone
                final EditText editPhone = (EditText) credentials.findViewById(R.id.editPhone);
                // Tints the edit field's background with theme colour 3 in SRC_IN mode, which
                // recolours the drawable's opaque pixels and keeps its shape.
                editPhone.getBackground().setColorFilter(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), PorterDuff.Mode.SRC_IN);
                // The same field takes the phone number at step 1 and the code at step 2.
                // afterValidation and the resend handler swap the hint and clear the text.
                editPhone.setHint("+XXXXXXXXXXXX");
                editPhone.setHintTextColor(appHelpers.transColor("#000000", "33"));
                // Close popup button
                final TextView btn_not_now = (TextView) credentials.findViewById(R.id.btn_not_now);
                btn_not_now.setText(getResources().getString(R.string.menu_label_409));
                btn_not_now.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                // The cast requires the button's background in the layout to be a GradientDrawable
                // shape. setColor recolours that shape's fill with theme colour 4.
                GradientDrawable searchBackground = (GradientDrawable) btn_not_now.getBackground();
                searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                // Policy Phone
                TextView policyPhone = (TextView) credentials.findViewById(R.id.policyPhone);
                // The business short name replaces the #biz_name# marker in the policy text.
                policyPhone.setText(getResources().getString(R.string.policy_phone_number).replace("#biz_name#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
                // close ppup button click
                btn_not_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing "1" under showCredentials makes the session check in
                        // onCreateView non-empty, so the popup is not shown again and the tabs
                        // load directly next time.
                        appHelpers.setSession("showCredentials", "1", getActivity());
                        container_main.removeView(credentials);
                        ((extendLayouts) getActivity()).credentialsOpen = false;
                        // The tabs were skipped while the popup was open, so they are built only
                        // now.
                        fillPersonalZone();
                    }
                });
                // verify button
                final TextView verifyButton = (TextView) credentials.findViewById(R.id.verifyButton);
                verifyButton.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                verifyButton.setText(getResources().getString(R.string.menu_label_410));
                GradientDrawable searchBackground1 = (GradientDrawable) verifyButton.getBackground();
                searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));
                // verify button click
                verifyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Colse keyboard
                        appHelpers.closeKeyboard(activity.getSystemService(Context.INPUT_METHOD_SERVICE), editPhone.getWindowToken());
                        // Offline, nothing is sent and the popup stays at its current step.
                        if (appHelpers.isOnline(activity)) {
                            // The step-1 and step-2 checks are separate ifs. The step-1 branch
                            // does not change credentialsStep itself (the handler does that later
                            // on the main thread), so one tap never runs both. At step 3 neither
                            // branch runs and the tap only closes the keyboard.
                            if (credentialsStep == 1) {
                                phone = editPhone.getText().toString();
                                // The number is stored in the session and shown in textSentToPhone
                                // before the format check, so an invalid number is still saved
                                // there.
                                appHelpers.setSession("tempPhoneNumber", phone, getActivity());
                                textSentToPhone.setText(phone);
                                // Check if phone is in appropriate format
                                if (!appHelpers.checkPhone(phone)) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_254), Toast.LENGTH_LONG).show();
                                } else {
                                    // validate_phone_number is a network call, so it runs off the
                                    // main thread and reports through handler: message 2 on
                                    // success, message 0 with apiError on any exception.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                // Send request to server
                                                appApi.validate_phone_number(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), phone, activity);
                                                // Handler message
                                                handler.sendEmptyMessage(2);
                                            } catch (Exception e) {
                                                if (e.getMessage() != null) {
                                                    Log.e("error", e.getMessage());
                                                }
                                                // apiError is set before message 0 is sent, because
                                                // the handler reads it to build the error toast.
                                                apiError = getResources().getString(R.string.comunication_error);
                                                handler.sendEmptyMessage(0);
                                            }
                                        }
                                    }).start();
                                }
                            }
                            if (credentialsStep == 2) {
                                // At step 2 the same edit field holds the code. The
                                // customerManager is built with this fragment as its listener, and
                                // its reply is handled in getResponse under VALIDATE_PHONE_CODE.
                                String code = editPhone.getText().toString();
                                customerManager cm = new customerManager(PersonalZone_Fragment.this);
                                cm.validate_phone_code(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), code);
                            }
                        } else {
                            // Offline taps show the no-internet toast in the activity's custom
                            // toast layout.
                            appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.no_internet), "error");
                        }
                    }
                });
                // Enter detaisls
                TextView texNewVisitorLabel = (TextView) credentials.findViewById(R.id.texNewVisitorLabel);
                texNewVisitorLabel.setText(getResources().getString(R.string.menu_label_411));
                texNewVisitorLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                // Enter detaisls
                TextView texNewVisitor = (TextView) credentials.findViewById(R.id.texNewVisitor);
                texNewVisitor.setText(getResources().getString(R.string.menu_label_412));
                texNewVisitor.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                // Enter detaisls button click
                texNewVisitor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same dismissal as the not-now button, followed by the registration form.
                        // fillPersonalZone runs first, so the form opens over tabs that are
                        // already built.
                        appHelpers.setSession("showCredentials", "1", getActivity());
                        container_main.removeView(credentials);
                        ((extendLayouts) getActivity()).credentialsOpen = false;
                        fillPersonalZone();
                        ((extendLayouts) getActivity()).openRegistrationForm();
                    }
                });
                // Resend code
                TextView texResend = (TextView) credentials.findViewById(R.id.texResend);
                texResend.setText(getResources().getString(R.string.menu_label_415));
                texResend.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                //Texresend click
                texResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If reached to code step
                        if (credentialsStep == 2) {
                            // Going back to step 1 restores the phone-entry layout that
                            // afterValidation hid: intro text and new-customer link visible, code
                            // section and resend link hidden, and the field cleared with the phone
                            // hint.
                            credentialsStep = 1;
                            credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.VISIBLE);
                            credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.VISIBLE);
                            credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.GONE);
                            credentials.findViewById(R.id.texResend).setVisibility(View.GONE);
                            ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_408));
                            ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
                            ((EditText) credentials.findViewById(R.id.editPhone)).setHint("+XXXXXXXXXXXX");
                        }
                        // If reached to details step
                        if (credentialsStep == 3) {
                            // At step 3 the resend link shows the text set by afterValidationCode
                            // and acts as the close control; the tabs are built now.
                            container_main.removeView(credentials);
                            ((extendLayouts) getActivity()).credentialsOpen = false;
                            fillPersonalZone();
                        }
                    }
                });
                // The popup is added to the activity's container_main, not to this fragment's
                // view, so each dismissal path removes it from container_main explicitly.
                container_main.addView(credentials);
            }
        } else {
            fillPersonalZone();
        }


        // While the popup is up, the returned view holds an empty tab host; fillPersonalZone fills
        // it later.
        return view;

    }

    /**
     * Adds tabs and content views without clearing old ones, so it must run once per inflated
     * view; a second call on the same view would duplicate them.
     */
    private void fillPersonalZone() {

        // Populate Tabs
        // ************************************************************************

        host = (TabHost) mainLayout.findViewById(R.id.tabHost);
        // setup() is required before addTab when a TabHost is found by id rather than hosted by a
        // TabActivity.
        host.setup();
        host.getTabWidget().setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        HorizontalScrollView tabsScroll = (HorizontalScrollView) mainLayout.findViewById(R.id.tabsScroll);

        tabsScroll.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        // With at most three entries the tab strip is not stretched to the scroll view's width;
        // wrap_content with centre gravity centres the few tabs instead. The count includes
        // entries of unknown type, which get no tab.
        if (pzArray.size() <= 3) {
            tabsScroll.setFillViewport(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            mainLayout.findViewById(android.R.id.tabs).setLayoutParams(params);

        }

        // Counts elements of pzArray, not added tabs. It also advances for unknown types, and
        // documentsTab and paymentsTab are taken from it.
        int tabPosition = 0;

        for (BizPersonalZoneObject pzElement : pzArray) {
            // Types other than the seven cases add nothing. Each case adds its inflated content
            // layout to the host's tabcontent FrameLayout first, so that setContent can then find
            // the content view by id inside it.
            switch (pzElement.getType()) {

                case "notifications":
                    // Tab tags only identify tabs to the TabHost; the code in this class switches
                    // tabs by index.
                    TabHost.TabSpec spec = host.newTabSpec("push");
                    View tab_push = myInflater.inflate(R.layout.tab_push, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_push);
                    spec.setContent(R.id.tabPush);
                    // getTabIndicator only stores the SVG file name as a tag; SetTabColors loads
                    // and tints the icon.
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod23.svg"));
                    host.addTab(spec);
                    break;
                case "appointments":
                    spec = host.newTabSpec("calendar");
                    View tab_calendar = myInflater.inflate(R.layout.tab_calendar, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_calendar);
                    spec.setContent(R.id.tabCalendar);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod17.svg"));
                    host.addTab(spec);
                    break;
                case "coupons":
                    spec = host.newTabSpec("cupon");
                    View tab_coupons = myInflater.inflate(R.layout.tab_coupons, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_coupons);
                    spec.setContent(R.id.tabCupons);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod26.svg"));
                    host.addTab(spec);
                    break;
                case "benefits":
                    spec = host.newTabSpec("benefits");
                    View tab_benefit = myInflater.inflate(R.layout.tab_benefit, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_benefit);
                    spec.setContent(R.id.tabBenefits);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod6.svg"));
                    host.addTab(spec);
                    break;
                case "orders":
                    spec = host.newTabSpec("orders");
                    View tab_orders = myInflater.inflate(R.layout.tab_orders, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_orders);
                    spec.setContent(R.id.tabOrders);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod9.svg"));
                    host.addTab(spec);
                    break;
                case "requests":
                    // Remembered so updateListAfterPurchase can return to this tab after a
                    // payment.
                    paymentsTab = tabPosition;
                    spec = host.newTabSpec("requests");
                    View tab_requests = myInflater.inflate(R.layout.tab_requests, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_requests);
                    spec.setContent(R.id.tabRequests);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod8.svg"));
                    host.addTab(spec);
                    break;
                case "documents":
                    // Remembered so the floating add-document button is shown only on this tab and
                    // so a push of type "9" can open it.
                    documentsTab = tabPosition;
                    spec = host.newTabSpec("documents");
                    View tab_documents = myInflater.inflate(R.layout.tab_documents, myContainer, false);
                    ((FrameLayout) mainLayout.findViewById(android.R.id.tabcontent)).addView(tab_documents);
                    spec.setContent(R.id.tabDocuments);
                    spec.setIndicator(getTabIndicator(appHelpers.stripSlashes(pzElement.getLabel()), "mod12.svg"));
                    host.addTab(spec);
                    break;
            }
            tabPosition++;
        }

        // Registered before the forced selection below, so that selection also updates lastTab,
        // the tab colours and the floating button.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String s) {
                // lastTab is the value onResume restores when the fragment comes back.
                lastTab = host.getCurrentTab();
                SetTabColors();
                if (documentsTab == lastTab) {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);
                    // The floatingspace view is made visible only when the activity's layoutID is
                    // "1".
                    if (((extendLayouts) getActivity()).layoutID.equals("1")) {
                        getActivity().findViewById(R.id.floatingspace).setVisibility(View.VISIBLE);
                    }
                } else {
                    getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
                }
            }

        });

        // Styles the initially selected tab, index 0, before any change event has fired.
        SetTabColors();

        // setCurrentTab fires the listener only when the index actually changes, so when the
        // documents tab is the first tab the default styling stays as it is. focusCurrentTab moves
        // focus to the same tab.
        if (documentsTab > -1 && pushType.equals("9")) {
            host.setCurrentTab(documentsTab);
            host.getTabWidget().focusCurrentTab(documentsTab);
        }
        setMainLabel(biz_mod_mod_name);

        // Fill Customer info
        fillCustData(false);


        // responseData is null until startPersonalZone's worker stores a reply. Once it exists,
        // fillData redraws from local storage, which the handler already filled from that reply.
        if (responseData == null) {
            startPersonalZone();
        } else {
            fillData();
        }

    }

    /**
     * Resets every tab to the unselected style and then highlights the current one; it runs after
     * the tabs are added and on each tab change. It needs at least one tab, because
     * getCurrentTabView() is dereferenced at the end.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            // Tabs become focusable in touch mode, and on such views the first tap only gives
            // focus instead of a click. The touch listener calls performClick on ACTION_UP when
            // the tab does not yet have focus, so one tap both focuses and selects it.
            host.getTabWidget().getChildAt(i).setFocusableInTouchMode(true);

            host.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (!view.hasFocus()) {
                            view.performClick();
                        }
                    }
                    // Returning false lets normal touch handling continue after the forced click.
                    return false;
                }
            });

            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            // Unselected tabs get the header colour derived from theme colour 1 at 70% alpha, a
            // transparent indicator and a 70% alpha icon.
            tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
            tv.setAlpha(0.7f);

            LinearLayout indicator = (LinearLayout) host.getTabWidget().getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(Color.TRANSPARENT);

            ImageView imageView = (ImageView) host.getTabWidget().getChildAt(i).findViewById(R.id.imageView);
            // The tag set in getTabIndicator names the SVG, e.g. "mod23.svg", which is requested
            // from <themeUrl>/templates/<theme>/mod23.svg with theme/<theme> as the folder
            // argument, tinted with the header colour at 50 by 50.
            String imgName = imageView.getTag().toString();
            imageLoader.DisplaySVG(String.format("%s/templates/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name(), imgName), imgName, imageView, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
            imageView.setAlpha(0.7f);
        }

        // The selected tab gets full alpha on text and icon and an indicator in theme colour 5;
        // its icon keeps the tint the loop just applied.
        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha(1.0f);
        tv.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color5()));

        ImageView imageView = (ImageView) host.getCurrentTabView().findViewById(R.id.imageView);
        imageView.setAlpha(1.0f);
    }

    /**
     * Builds one tab button: the label text, the icon file name stored as tag, and a background
     * colour passed through appHelpers.darkerColor with factor 0.9 from theme colour 3.
     */
    private View getTabIndicator(String title, String icon) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout, myContainer, false);
        ImageView iv = (ImageView) view.findViewById(R.id.imageView);

        LinearLayout baseButton = (LinearLayout) view.findViewById(R.id.baseButton);
        GradientDrawable searchBackground = (GradientDrawable) baseButton.getBackground();
        searchBackground.setColor(appHelpers.darkerColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()), 0.9f));
        // The icon is not loaded here; SetTabColors reads this tag each time it restyles the tabs.
        iv.setTag(icon);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setText(title);
        return view;
    }

    /**
     * Callback from customerManager. Replies that arrive after the fragment is detached, when
     * getActivity() is null, are dropped, so the popup steps no longer advance.
     */
    @Override
    public void getResponse(int requestCode, Object ob) {
        if (getActivity() != null) {
            // The reply object is a String holding the code result.
            if (requestCode == VALIDATE_PHONE_CODE)
                validatePhoneCode((String) ob);

            if (requestCode == GET_CUSTOMERS) {
                String json;
                json = (String) ob;
                JSONObject jsMain = null;
                // An empty reply or "0" counts as no customer data. A reply that fails to parse
                // also ends as null, because jsMain stays null after the caught JSONException; in
                // all three cases getCustomers still finishes the validation through
                // afterValidationCode.
                if (!appHelpers.isNullOrEmpty(json) && !json.equals("0")) {
                    // Set response to be global for this page
                    try {
                        jsMain = new JSONObject(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getCustomers(jsMain);
                } else {
                    getCustomers(null);
                }
            }
        }
    }

    @Override
    public void getJSON(int requestCode, String responseString) {
        // The base class handles the reply first; this fragment acts only on DOWNLOAD_FILE
        // results.
        super.getJSON(requestCode, responseString);
        if (requestCode == DOWNLOAD_FILE) {
            // A null result becomes an empty path, so the row's local path is cleared and openFile
            // shows the communication error instead of opening anything.
            if (responseString == null) {
                responseString = "";
            }
            dbUtils db = new dbUtils(TalnonorApplication.getAppContext());
            // The local path is quoted with doubled quotes. do_id is inserted unquoted from the
            // clicked document. This request code must match the DOWNLOAD_FILE given to downloadClass in the
            // document click handler.
            String SQL = String.format("update tbl_documents set do_local_path='%s' where do_id=%s", responseString.replace("'", "''"), clickedDocument.getId());
            db.dbExecuteSQL(SQL);
            // clickedDocId is the list index saved by the document tap. The in-memory copy is
            // updated too, so the next tap sees the stored path without a reload.
            responseDocuments.get(clickedDocId).setLocal_path(responseString);
            openFile(responseString);
        }
    }

    // Load personal zone data from the server
    public void startPersonalZone() {
        // Offline, the tabs are drawn straight from whatever the local tables already hold.
        // Online, the request carries the newest local chat and push IDs and the verified phone
        // number from the session, and the worker stores the reply in responseData before message
        // 1 tells the handler to save and draw it.
        if (appHelpers.isOnline(activity)) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String lastChatID = chatManager.getLastChatId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), cust_id);
                        String lastPushID = pushManager.getLastPushId(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                        String validPhone = appHelpers.getSession("validPhoneNumber", getActivity());
                        // responseData is written on the worker thread and read by the handler
                        // only after message 1 has been queued, so the handler sees the finished
                        // value.
                        responseData = appApi.get_get_personal_zone(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "", lastChatID, lastPushID, validPhone, activity);
                        handler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        if (e.getMessage() != null) {
                            Log.e("error", e.getMessage());
                        }
                        // On any failure the handler shows apiError, closes the progress bar and
                        // navigates back.
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            fillData();
        }
    }

    // Handler for startPersonalZone
    private static class mainHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are still queued;
         * handleMessage does nothing once the reference is cleared.
         */
        private final WeakReference<PersonalZone_Fragment> myClassWeakReference;

        public mainHandler(PersonalZone_Fragment myClassInstance) {
            myClassWeakReference = new WeakReference<PersonalZone_Fragment>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            PersonalZone_Fragment myClass = myClassWeakReference.get();
            if (myClass != null) {
                if (msg.what == 0) {
                    // Message 0: the toast uses apiError set by the sender. closePB and
                    // globalGoBack sit in a try whose exceptions are ignored, for example when
                    // getActivity() is null or not an extendLayouts.
                    appHelpers.mess(myClass.activity, (ViewGroup) myClass.mainLayout.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    try {
                        ((extendLayouts) myClass.getActivity()).closePB();
                        ((extendLayouts) myClass.getActivity()).globalGoBack(true);
                    } catch (Exception e) {
                    }
                }

                // Message 1: each section of responseData has its own try block, so a missing key
                // or bad JSON in one section is printed and skipped while later sections are still
                // saved. All sections are written to local storage first, and fillData then reads
                // them back from there.
                if (msg.what == 1) {

                    JSONArray tabArray;
                    // notifications
                    try {
                        // getString throws JSONException for a missing "push" key, which the catch
                        // below takes; an empty string means there is no push data.
                        if (!myClass.responseData.getString("push").equals("")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("push"));
                            JSONArray jsChatList = jsMain.getJSONArray("featured");
                            pushManager.fillDataPush(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), jsChatList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Benefits
                    try {
                        if (!myClass.responseData.getString("benefits").equals("")) {
                            // Benefits are parsed as a JSON array and stored through the
                            // activity's BizInfo instance bi, together with the fragment's
                            // context.
                            tabArray = new JSONArray(myClass.responseData.getString("benefits"));

                            ((extendLayouts) myClass.getActivity()).bi.fillDataBenefits(tabArray, myClass.getContext());

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //Messages
                    try {
                        // Messages come as rows, each with its own chat_data array. getJSONArray
                        // throws rather than returning null, so a row without chat_data ends this
                        // whole section in the outer catch and the remaining rows are not saved.
                        if (!myClass.responseData.getString("messages").equals("")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("messages"));
                            JSONArray jsChatList = jsMain.getJSONArray("rows");
                            for (int i = 0; i < jsChatList.length(); i++) {
                                JSONObject jsOneChat = jsChatList.getJSONObject(i);
                                JSONArray chatList = jsOneChat.getJSONArray("chat_data");
                                if (chatList != null) {

                                    int len = chatList.length();
                                    for (int j = 0; j < len; j++) {
                                        // Per-message try: a message whose ch_id is not an
                                        // integer, or which lacks a field, is skipped while the
                                        // rest of that row is still saved.
                                        try {

                                            JSONObject oneChatJSN = chatList.getJSONObject(j);
                                            MessagesData message = new MessagesData();
                                            message.setMessageID(Integer.parseInt(oneChatJSN.getString("ch_id")));
                                            message.setMessageTimeStamp(oneChatJSN.getString("ch_time"));
                                            // Single quotes in the message text are doubled before
                                            // saving, e.g. it's becomes it''s.
                                            message.setMessageText(oneChatJSN.getString("ch_message").replace("'", "''"));
                                            message.setMessageDir(oneChatJSN.getString("ch_dir"));
                                            message.setMessageCustID(oneChatJSN.getString("cust_id"));
                                            message.setMessageCustPic(oneChatJSN.getString("cust_pic"));

                                            chatManager.saveChatMessages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), message);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }


                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Meetings
                    try {
                        // Meetings use "0", not an empty string, to mean no data.
                        if (!myClass.responseData.getString("meetings").equals("0")) {
                            JSONObject jsMain = new JSONObject(myClass.responseData.getString("meetings"));
                            JSONArray jsMeetingsList = jsMain.getJSONArray("featured");
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < jsMeetingsList.length(); i++) {
                                JSONObject oneBizObject = jsMeetingsList.getJSONObject(i);
                                // Copies every key of the meeting object into a map; a numeric key
                                // that is absent reaches sqlNumber as null and is written as NULL.
                                Iterator<String> x = oneBizObject.keys();
                                HashMap<String, Object> oneBiz = new HashMap<String, Object>();
                                while (x.hasNext()) {
                                    String key = x.next();
                                    oneBiz.put(key, oneBizObject.get(key));
                                }
                                // Collects each meeting ID, normalised by sqlNumber, for the
                                // cleanup delete after the loop.
                                list.add(sqlNumber(oneBiz.get("meet_id")));
                                // insert or replace keeps one row per meet_id, so a meeting sent
                                // again overwrites its old row. Numeric fields go in unquoted
                                // through sqlNumber and become NULL when not numeric; text fields
                                // are quoted with single quotes doubled. meet_biz_id always takes
                                // the fragment's biz_id, not a value from the reply.
                                String SQLupdateString = String.format("insert or replace into tbl_events (meet_id,meet_secondary_id, meet_biz_id, meet_emp_id , meet_emp_name , meet_type_id , meet_type_name , meet_start_timestamp , meet_end_timestamp, meet_cust_name,meet_emp_pic) values (%s,%s,%s,%s,'%s',%s,'%s','%s','%s','%s','%s')", sqlNumber(oneBiz.get("meet_id")), sqlNumber(oneBiz.get("meet_secondary_id")), myClass.biz_id, sqlNumber(oneBiz.get("meet_emp_id")), oneBiz.get("meet_emp_name").toString().replace("'", "''"), sqlNumber(oneBiz.get("meet_type_id")), oneBiz.get("meet_type_name").toString().replace("'", "''"), sqlText(oneBiz.get("meet_start_timestamp")), sqlText(oneBiz.get("meet_end_timestamp")), oneBiz.get("meet_cust_name").toString().replace("'", "''"), oneBiz.get("meet_emp_pic").toString().replace("'", "''"));

                                myClass.db.dbExecuteSQL(SQLupdateString);


                            }
                            // Local meetings of this business that the reply no longer lists are
                            // deleted; IDs 5 and 7 give "meet_id not in (5,7)". With an empty
                            // featured list nothing is deleted, and if any collected ID is NULL,
                            // SQL's NOT IN matches no row, so nothing is deleted then either.
                            if (list.size() > 0) {
                                String existingIDs = appHelpers.join(list, ",");
                                myClass.db.dbExecuteSQL(String.format("delete from tbl_events where meet_id not in (%s) and meet_biz_id=%s", existingIDs, myClass.biz_id));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Coupons
                    try {
                        // The first element decides for the whole list: a recordID of "0" there
                        // means no coupons. An empty array makes getJSONObject(0) throw into the
                        // catch at the end, so nothing is saved.
                        JSONArray jsCouponsList = new JSONArray(myClass.responseData.getString("coupons"));
                        if (!jsCouponsList.getJSONObject(0).getString("recordID").equals("0")) {

                            for (int i = 0; i < jsCouponsList.length(); i++) {
                                JSONObject oneBizObject = jsCouponsList.getJSONObject(i);
                                // Each entry's data field is either "0" or JSON text whose rows
                                // array holds the coupon as its first element.
                                if (!oneBizObject.getString("data").equals("0")) {
                                    JSONObject jsOneCoupon = (JSONObject) ((JSONArray) (new JSONObject(oneBizObject.getString("data"))).get("rows")).get(0);
                                    PTCouponObject oneCoupone = new PTCouponObject();
                                    oneCoupone.setRecordId(jsOneCoupon.getString("recordID"));
                                    oneCoupone.setBizId(jsOneCoupon.getString("bizID"));
                                    oneCoupone.setType(jsOneCoupon.getString("cuponType"));
                                    oneCoupone.setNumberOfClaims(jsOneCoupon.getString("cuponClaimed"));
                                    oneCoupone.setHeader(jsOneCoupon.getString("cuponHeader"));
                                    oneCoupone.setCouponImageName(jsOneCoupon.getString("cuponImage"));
                                    oneCoupone.setShortDescription(jsOneCoupon.getString("shortDescription"));
                                    oneCoupone.setTimeLeft(jsOneCoupon.getString("timeLeft"));
                                    oneCoupone.setHours(jsOneCoupon.getString("hours"));
                                    oneCoupone.setDisclaimer(jsOneCoupon.getString("disclaimer"));
                                    oneCoupone.setFulldescription(jsOneCoupon.getString("full_description"));
                                    oneCoupone.setTermsLink(jsOneCoupon.getString("terms"));
                                    oneCoupone.setDate(jsOneCoupon.getString("enddate"));
                                    oneCoupone.setIconImageName(jsOneCoupon.getString("bizIcon"));
                                    oneCoupone.setCategoryName(jsOneCoupon.getString("cat_name"));
                                    oneCoupone.setPrice(jsOneCoupon.getString("price"));
                                    oneCoupone.setVat(jsOneCoupon.getString("vat"));
                                    oneCoupone.setItem_id(jsOneCoupon.getString("item_id"));
                                    // item_type must be an integer string. Any other value throws
                                    // NumberFormatException, which the catch below also takes, so
                                    // the remaining coupons are skipped.
                                    oneCoupone.setItem_type(Integer.parseInt(jsOneCoupon.getString("item_type")));
                                    oneCoupone.setLongi(jsOneCoupon.getString("long"));
                                    oneCoupone.setLati(jsOneCoupon.getString("lati"));
                                    oneCoupone.setSms(jsOneCoupon.getString("sms"));
                                    oneCoupone.setPhone(jsOneCoupon.getString("call"));
                                    oneCoupone.setEmail(jsOneCoupon.getString("email"));
                                    // Each text value is trimmed, has backslash-escaped quotes
                                    // turned back into plain quotes, and then has single quotes
                                    // doubled: a\'b becomes a'b and then a''b. price, vat and
                                    // item_id go in unquoted through sqlNumber, so a non-numeric
                                    // value is stored as NULL. cou_bizShortName comes from the
                                    // current business, not from the reply.
                                    String SQL = String.format("INSERT or replace INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,cou_long,cou_lati,cou_call,cou_sms,cou_email,cou_bizShortName,price,vat,item_id,redeem_code ) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,'%s')",
                                            oneCoupone.getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            sqlText(oneCoupone.getType()),
                                            sqlText(oneCoupone.getNumberOfClaims()),
                                            oneCoupone.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getLongi().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getLati().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getPhone().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getSms().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            oneCoupone.getEmail().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''"),
                                            sqlNumber(oneCoupone.getPrice()),
                                            sqlNumber(oneCoupone.getVat()),
                                            sqlNumber(oneCoupone.getItem_id()),
                                            sqlText(oneBizObject.getString("redeem_code"))
                                    );
                                    myClass.db.dbExecuteSQL(SQL);
                                    // redeem_date is applied in a separate update matched by
                                    // redeem_code, so every local coupon row carrying that code
                                    // takes the date.
                                    String SQLupdateString = String.format("update tbl_coupons set redeem_date='%s' where redeem_code = '%s'", sqlText(oneBizObject.getString("redeem_date")), sqlText(oneBizObject.getString("redeem_code")));
                                    myClass.db.dbExecuteSQL(SQLupdateString);

                                }
                            }
                        }
                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                    }

                    // orders
                    try {
                        // Orders, requests and documents follow one pattern: an empty string means
                        // none, otherwise the parsed array goes to its manager for storage.
                        if (!myClass.responseData.getString("orders").equals("")) {
                            tabArray = new JSONArray(myClass.responseData.getString("orders"));
                            shopManager.fillDataOrderss(tabArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Requests
                    try {
                        if (!myClass.responseData.getString("requests").equals("")) {
                            tabArray = new JSONArray(myClass.responseData.getString("requests"));
                            shopManager.fillDataRequests(tabArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Documents
                    try {
                        if (!myClass.responseData.getString("documents").equals("")) {
                            tabArray = new JSONArray(myClass.responseData.getString("documents"));
                            documentsManager.fillDataDocuments(tabArray);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Runs on the main thread after every section has been saved, so each tab
                    // reads the updated local data.
                    myClass.fillData();


                }
                // Message 2: the phone number was accepted, so the popup moves to the code step.
                if (msg.what == 2) {
                    myClass.afterValidation();
                }
                super.handleMessage(msg);
            }
        }
    }

    /**
     * Draws each tab's content from local storage in the pzArray order used for the tabs. Each
     * fill method only appends views, and the containers start empty because onCreateView inflates
     * a new layout every time. It ends by closing the activity's progress bar, on the offline path
     * as well.
     */
    private void fillData() {
        for (BizPersonalZoneObject pzElement : pzArray) {
            switch (pzElement.getType()) {

                case "notifications":
                    fillPush(pzElement.getLabel());
                    break;
                case "appointments":
                    fillCalendar(pzElement.getLabel());
                    break;
                case "coupons":
                    fillCupon(pzElement.getLabel());
                    break;
                case "benefits":
                    fillBenefits(pzElement.getLabel());
                    break;
                case "orders":
                    fillOrders(pzElement.getLabel());
                    break;
                case "requests":
                    fillRequests(pzElement.getLabel());
                    break;
                case "documents":
                    fillDocuments(pzElement.getLabel());
                    break;

            }
        }

        ((extendLayouts) getActivity()).closePB();
    }

    // Fill Calendar
    private void fillCalendar(String label) {
        // ************************************************************************
        // MEETINGS
        // ************************************************************************
        LinearLayout tabCalendarContent = (LinearLayout) mainLayout.findViewById(R.id.tabCalendarContent);

        // Get all events
        responseEvents = calendarManager.get_events(true);

        // Set Tab Label
        TextView tabCalendarLabel = (TextView) mainLayout.findViewById(R.id.tabCalendarLabel);
        // The tab label comes from the pzArray element, not from resources.
        tabCalendarLabel.setText(label);
        tabCalendarLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Position in module array
        modulPositionMeetings = BizInfo.BizProperty.get_biz_modules_position("17");
        // Perepare the show All button
        LinearLayout showAllWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllWrapper);
        TextView btn_show_all = (TextView) mainLayout.findViewById(R.id.btn_show_all);
        btn_show_all.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Hide show all button if module missing
        if (modulPositionMeetings == -1) {
            // Without the module with id "17" there is nothing to open, so the show-all button is
            // hidden.
            showAllWrapper.setVisibility(View.GONE);
        } else {
            showAllWrapper.setVisibility(View.VISIBLE);
            btn_show_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // openModule gets a second argument of true here, unlike the coupons, orders
                    // and push buttons.
                    openModule("17", true);
                }
            });
        }
        // Chek if cust has events
        if (modulPositionMeetings == -1) {
            // A missing module replaces the list even when local events exist: the card says the
            // module is absent and offers a button to ask the business for it.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            // The business short name replaces the #bizname# marker.
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_296).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            // Each tap sends one request on a worker thread; the button hides itself and the
            // message changes before the call, and failures are only logged.
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "17", custName, activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }).start();
                }
            });
            tabCalendarContent.addView(convertView);
        } else if (responseEvents.size() == 0) {
            // Module present but no events: an empty card is shown, and the show-all button takes
            // a different label while staying visible.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all.setText(getResources().getString(R.string.menu_label_292));
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_281));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabCalendarContent.addView(convertView);
        } else {
            // Each event becomes a card appended in list order.
            for (int position = 0; position < responseEvents.size(); position++) {
                addCalendarView(tabCalendarContent, position, false);
            }
        }

    }

    // ************************************************************************
    // Add one element calendar
    // ************************************************************************
    private View addCalendarView(LinearLayout tabCalendarContent, int position, boolean fromHome) {
        // Builds one event card; the position indexes responseEvents.
        View vi;
        // fromHome picks an alternative layout with its own heading, service label and show-all
        // link.
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector_home), null);
            TextView txtEventLabel = (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_421));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtService = (TextView) vi.findViewById(R.id.txtService);
            txtService.setText(String.format("%s:", getResources().getString(R.string.menu_label_400)));
            txtService.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_422));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches to tab index 1, a fixed index that does not depend on where the
                    // appointments tab sits in pzArray.
                    host.setCurrentTab(1);
                }
            });
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.event_selector), null);
        }
        TextView txtDateFrom = (TextView) vi.findViewById(R.id.txtDateFrom);
        TextView txtEventName = (TextView) vi.findViewById(R.id.txtEventName);
        TextView txtWith = (TextView) vi.findViewById(R.id.txtWith);
        TextView txtWithContent = (TextView) vi.findViewById(R.id.txtWithContent);
        TextView txtFrom = (TextView) vi.findViewById(R.id.txtFrom);
        TextView txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
        TextView txtAddressContent = (TextView) vi.findViewById(R.id.txtAddressContent);
        TextView txtDateTo = (TextView) vi.findViewById(R.id.txtDateTo);
        ImageView employeePic = (ImageView) vi.findViewById(R.id.employeePic);
        LinearLayout employeBorder = (LinearLayout) vi.findViewById(R.id.employeBorder);
        CardView card_view = (CardView) vi.findViewById(R.id.card_view);

        // if with label
        String with = getResources().getString(R.string.menu_label_209);
        txtWith.setText(String.format("%s:", with));
        txtWith.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // With content
        String content = responseEvents.get(position).getEmployeName().trim();
        txtWithContent.setText(content);
        txtWithContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // If time label
        String from = getResources().getString(R.string.menu_label_210);
        txtFrom.setText(String.format("%s:", from));
        txtFrom.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Time content
        String dDate = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));
        // Start and end timestamps must be numeric strings; Long.valueOf throws
        // NumberFormatException for anything else, and nothing here catches it.
        String dTime = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getStartTimeStamp()));

        String dDateEnd = appHelpers.getDateFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));
        String dTimeEnd = appHelpers.getTimeFromTimestamp(Long.valueOf(responseEvents.get(position).getEndTimeStamp()));

        // Same day D: the from-line shows "D, T1 - T2" and the to-line is hidden. Different days:
        // the from-line shows "D1, T1 -" and the to-line shows "D2, T2".
        if (dDate.equals(dDateEnd)) {
            dTime = String.format("%s - %s", dTime, dTimeEnd);
            txtDateTo.setVisibility(View.GONE);
        } else {
            dTime = String.format("%s -", dTime);
            txtDateTo.setVisibility(View.VISIBLE);
        }

        txtDateFrom.setText(String.format("%s, %s", dDate, dTime));
        txtDateFrom.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtDateTo.setText(String.format("%s, %s", dDateEnd, dTimeEnd));
        txtDateTo.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // if Address label
        String address = getResources().getString(R.string.menu_label_86);
        // Every event card shows the business's full address from BizInfo, not an address from the
        // event.
        txtAddress.setText(String.format("%s:", address));
        txtAddress.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Address content
        txtAddressContent.setText(BizInfo.BizProperty.get_biz_full_address());
        txtAddressContent.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Card View background
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
        // Event name
        String elementHeader = responseEvents.get(position).getMeetingTypeName().trim();
        // Backslash-escaped quotes in the type name are turned back into plain quotes, so a\'b
        // becomes a'b.
        elementHeader = elementHeader.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        txtEventName.setText(elementHeader);
        txtEventName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Exceptions from loading the employee picture or tinting its border are logged and do not
        // stop the card from being added.
        try {
            imageLoader.DisplayImage(responseEvents.get(position).getEmployePic(), activity, employeePic, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 100, 100, R.drawable.avatar);
            employeBorder.getBackground().setColorFilter(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }

        // A null container builds the card without attaching it; the view is returned either way.
        if (tabCalendarContent != null) {
            tabCalendarContent.addView(vi);
        }
        return vi;
    }

    // ************************************************************************
    // Fill COUPONS
    // ************************************************************************
    private void fillCupon(String label) {

        // Coupons are read through the activity's get_coupons_db for this fragment's biz_id.
        LinearLayout tabCuponContent = (LinearLayout) mainLayout.findViewById(R.id.tabCuponContent);
        // Get coupones from DB
        responseCoupons = ((extendLayouts)

                getActivity()

        ).get_coupons_db(biz_id, "");

        // Set Tab Label
        TextView tabCuponLabel = (TextView) mainLayout.findViewById(R.id.tabCuponLabel);
        // The tab label comes from the pzArray element.
        tabCuponLabel.

                setText(label);

        tabCuponLabel.

                setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.

                        getBiz_theme_color2()

                ));

        // Position in module array
        modulPositionCoupons = BizInfo.BizProperty.get_biz_modules_position("26");
        // Perepare the show All button
        LinearLayout showAllCuponWrapper = (LinearLayout)

                mainLayout.

                        findViewById(R.id.showAllCuponWrapper

                        );
        TextView btn_show_all_Cupon = (TextView) mainLayout.

                findViewById(R.id.btn_show_all_Cupon

                );
        btn_show_all_Cupon.

                setText(getResources().

                        getString(R.string.menu_label_279)

                );
        btn_show_all_Cupon.

                setTextColor(Color.parseColor(appHelpers.

                        headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())

                ));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all_Cupon.

                getBackground();

        searchBackground.

                setColor(Color.parseColor(BizInfo.BizProperty.

                        themeObject.getBiz_theme_color3()

                ));
        // Hide show all button if module missing
        if (modulPositionCoupons ==

                -1

        )

        {
            // Module "26" absent: the show-all button is hidden, but unlike the appointments and
            // orders tabs, local coupons are still listed if there are any.
            showAllCuponWrapper.setVisibility(View.GONE);
        } else

        {
            showAllCuponWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Cupon.setOnClickListener(new View.OnClickListener()

            {
                @Override
                public void onClick(View v) {
                    openModule("26");
                }
            });
        }
        // Chek if cust has coupons

        if (modulPositionCoupons ==

                -1 &&

                responseCoupons.

                        size()

                        == 0

                )

        {
            // The missing-module card appears only when the module is absent and no local coupons
            // exist; its ask button works as on the appointments tab with module "26".
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_297).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all_Cupon.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "26", custName, activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }).start();
                }
            });
            tabCuponContent.addView(convertView);
        } else if (

                responseCoupons.

                        size()

                        == 0)

        {
            // Module present and no coupons: an empty card is shown and the show-all button takes
            // a different label.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all_Cupon.setText(getResources().getString(R.string.menu_label_293));
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_282));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabCuponContent.addView(convertView);
        } else

        {
            ((extendLayouts) getActivity()).workingOnLocal = 1;
            // Reached only when coupons exist; the activity's workingOnLocal is set to 1 just
            // before, in this branch alone.
            for (int position = 0; position < responseCoupons.size(); position++) {
                addCouponView(tabCuponContent, position, false);
            }
        }

    }

    // ************************************************************************
    // Add one element Coupon
    // ************************************************************************
    private View addCouponView(LinearLayout tabCuponContent, final int position, boolean fromHome) {
        View vi;
        // fromHome uses the home layout, whose show-all link jumps to fixed tab index 2.
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon_home), null);
            CardView card_view = (CardView) vi.findViewById(R.id.card_view);
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            TextView txtEventLabel = (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_423));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_114));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.setCurrentTab(2);
                }
            });
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_cupon), null);
        }

        // ************************************************************************
        final TextView cuponType = (TextView) vi.findViewById(R.id.cuponType);
        final TextView cuponClaimed = (TextView) vi.findViewById(R.id.cuponClaimed);
        final TextView cuponHeader = (TextView) vi.findViewById(R.id.cuponHeader);
        final TextView btn_ok = (TextView) vi.findViewById(R.id.btn_ok);
        final ImageView cuponImage = (ImageView) vi.findViewById(R.id.cuponImage);

        // This local mainLayout is the card's RelativeLayout and hides the fragment's mainLayout
        // field for the rest of the method.
        RelativeLayout mainLayout = (RelativeLayout) vi.findViewById(R.id.mainLayout);

        // Fill element data
        cuponType.setText(String.format("%s", responseCoupons.get(position).getType().trim()));
        cuponClaimed.setText(getResources().getString(R.string.redeemed));
        cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'")
                .replaceAll("\\\\\"", "\"")));
        cuponHeader.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        cuponType.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        cuponType.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        cuponClaimed.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // An empty coupon type hides its badge; any other value shows it.
        if (String.format("%s", responseCoupons.get(position).getType().trim()).equals("")) {

            cuponType.setVisibility(View.GONE);
        } else {
            cuponType.setVisibility(View.VISIBLE);
        }

        // fileName is "cup_" + original theme name + "_" + the last path segment of imgURL; with
        // theme T and a URL ending in /a.png it is cup_T_a.png.
        final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(position).getCouponImageName().trim()), String.format("cup_%s", responseCoupons.get(position).getCouponImageName().trim()));
        final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
        final String fileName = String.format("cup_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
        // fileExist here and appHelpers.draw below get the same folder and fileName, so the cached
        // branch and the download branch work on one file name. A cached file is read at 300 by
        // 188, and an exception there leaves the image empty.
        if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
            try {
                cuponImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));
            } catch (Exception e) {
            }
        } else {
            // Each uncached card starts its own thread to load the image, then sets the bitmap on
            // the UI thread. Exceptions from draw, for example with a null original, are swallowed
            // and leave the image empty.
            new Thread(new Runnable() {
                public void run() {
                    // Load the original image
                    final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), responseCoupons.get(position).getCouponImageName().trim()), responseCoupons.get(position).getCouponImageName().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set the bitmap on the UI thread only.
                            try {
                                cuponImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.coupon_mask_full, getActivity()));
                            } catch (Exception e) {
                            }
                        }
                    });
                }
            }).start();
        }

        // Set number for the coupon
        mainLayout.setTag(position);

        btn_ok.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
        btn_ok.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // A price of exactly "0" shows a fixed text; any other value shows the price followed by
        // the business currency.
        if (responseCoupons.get(position).getPrice().equals("0")) {
            btn_ok.setText(getResources().getString(R.string.menu_label_270));
        } else {
            btn_ok.setText(String.format("%s %s", responseCoupons.get(position).getPrice(), BizInfo.BizProperty.get_ess_currency()));
        }
        // Open Details
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap sends the whole coupon as a Serializable, with its header, escaped
                // quotes restored, as the screen name.
                Bundle bundle = new Bundle();
                bundle.putString("Label",
                        responseCoupons.get(position).getHeader().trim());
                bundle.putString("Layout", "coupon");
                bundle.putString("ms_view_type", "Coupons_Info");
                bundle.putInt("workingOnLocal", workingOnLocal);
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", responseCoupons.get(position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                bundle.putSerializable("coupon_data", responseCoupons.get(position));
                ((extendLayouts) getActivity()).changeFragment(bundle);
            }
        });
        // A null container builds the card without attaching it; the view is returned either way.
        if (tabCuponContent != null) {
            tabCuponContent.addView(vi);
        }
        return vi;
    }

    // ************************************************************************
    // Fill pushed
    // ************************************************************************
    private void fillPush(String label) {

        LinearLayout tabPushContent = (LinearLayout) mainLayout.findViewById(R.id.tabPushContent);
        // Get response from DB
        responsePushMessagess = pushManager.get_push_messages(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 5);

        // Set Tab Label
        TextView tabPushLabel = (TextView) mainLayout.findViewById(R.id.tabPushLabel);
        tabPushLabel.setText(label);
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        GradientDrawable searchBackground = null;
        // Perepare the show All button
        LinearLayout showAllPushWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllPushWrapper);
        TextView btn_show_all_Push = (TextView) mainLayout.findViewById(R.id.btn_show_all_Push);
        btn_show_all_Push.setText(getResources().getString(R.string.menu_label_279));
        btn_show_all_Push.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        searchBackground = (GradientDrawable) btn_show_all_Push.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Hide show all button if there are no messages
        if (responsePushMessagess.size() == 0) {
            // No messages: the show-all button is hidden. Otherwise it opens module "29".
            showAllPushWrapper.setVisibility(View.GONE);
        } else {
            showAllPushWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("29");
                }
            });
        }

        // Chek if cust has pushes
        if (responsePushMessagess.size() == 0) {
            // The empty card names the business in place of #bizname#.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_280).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabPushContent.addView(convertView);
        } else {

            for (int position = 0; position < responsePushMessagess.size(); position++) {
                addPushView(tabPushContent, position, false);
            }
        }

    }

    // ************************************************************************
    // Add one element Push
    // ************************************************************************
    private View addPushView(LinearLayout tabPushContent, final int position, boolean fromHome) {

        View vi;
        // card_view and btn_details are null-checked below, so either layout may omit them.
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_home), null);
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_push_layout), null);
        }
        final TextView txtTime = (TextView) vi.findViewById(R.id.txtTime);
        final TextView txtMess = (TextView) vi.findViewById(R.id.txtMess);
        final TextView btn_details = (TextView) vi.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) vi.findViewById(R.id.card_view);
        // Card view background
        if (card_view != null) {
            card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
            card_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String parent;
                    // The parent ID is the external ID when present, otherwise the push ID as
                    // text.
                    if (appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getExternal_id())) {
                        parent = String.valueOf(responsePushMessagess.get(position).getPushId());
                    } else {
                        parent = responsePushMessagess.get(position).getExternal_id();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("Layout", "push");
                    // A missing view type, module and level fall back to "Info", "29" and "1".
                    bundle.putString("ms_view_type", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getOpen_view()) ? "Info" : responsePushMessagess.get(position).getOpen_view());
                    bundle.putString("modID", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getMod_id()) ? "29" : responsePushMessagess.get(position).getMod_id());
                    bundle.putString("ms_level_no", appHelpers.isNullOrEmpty(responsePushMessagess.get(position).getLevel()) ? "1" : responsePushMessagess.get(position).getLevel());
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("md_parent", parent);
                    bundle.putString("biz_mod_mod_name", responsePushMessagess.get(position).getMessage());
                    bundle.putString("frompush", "1");
                    // The local variable pushManager hides the class name inside this method.
                    // markPushAsOpenedOnServer is called for every tap, before the online check.
                    pushManager pushManager = new pushManager();
                    pushManager.markPushAsOpenedOnServer(parent);
                    if (appHelpers.isOnline(activity)) {
                        // Online: types "6" and "7" open the PopUp activity with a slide-up
                        // animation, "-1" only shows the message text as a toast, and any other
                        // type replaces the fragment.
                        if (responsePushMessagess.get(position).getType().equals("6") || responsePushMessagess.get(position).getType().equals("7")) {
                            Intent i = new Intent(activity, PopUp.class);
                            i.putExtras(bundle);
                            startActivity(i);
                            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                        } else {
                            if (responsePushMessagess.get(position).getType().equals("-1")) {
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), responsePushMessagess.get(position).getMessage(), "error", false);
                            } else {
                                ((extendLayouts) getActivity()).changeFragment(bundle, true);
                            }
                        }

                    } else {
                        // Offline, only the message text is shown.
                        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), responsePushMessagess.get(position).getMessage(), "error", false);
                    }
                }
            });
        }

        if (btn_details != null) {
            btn_details.setText(getResources().getString(R.string.menu_label_397));
            btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        }
        // Time
        if (responsePushMessagess.get(position).getSendTime() != null) {
            // Date and time are shown only when the send time is non-empty after trimming; the
            // colour is set either way.
            String elementDescription = responsePushMessagess.get(position).getSendTime().trim();
            if (!appHelpers.isNullOrEmpty(elementDescription)) {
                txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(elementDescription), appHelpers.getFormatedTimeSQL(elementDescription)));
            }
            txtTime.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        // Text
        if (responsePushMessagess.get(position).getMessage() != null) {
            // The message text is trimmed and its backslash-escaped quotes restored.
            String elementDescription = responsePushMessagess.get(position).getMessage().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
            txtMess.setText(elementDescription);
            txtMess.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        if (tabPushContent != null) {
            tabPushContent.addView(vi);
        }
        return vi;
    }

    // ************************************************************************
    // Fill benefits
    // ************************************************************************
    private void fillBenefits(String label) {
        LinearLayout tabBenefitsContent = (LinearLayout) mainLayout.findViewById(R.id.tabBenefitsContent);

        // Set Tab Label
        TextView tabPushLabel = (TextView) mainLayout.findViewById(R.id.tabBenefitsLabel);
        tabPushLabel.setText(label);
        tabPushLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Benefits come from BizInfo.BizProperty.get_benefits().
        responseBenefits = BizInfo.BizProperty.get_benefits();

        // Each benefit adds at most one card; addBenefitView adds nothing for types other than
        // loyalty and personal, or when the benefit has no stored card.
        if (responseBenefits.size() > 0) {
            for (int i = 0; i < responseBenefits.size(); i++) {
                LinearLayout redeemsContent_content = tabBenefitsContent;
                addBenefitView(redeemsContent_content, i, false);

            }
        } else {

            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_377));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            LinearLayout missingWrapper = (LinearLayout) convertView.findViewById(R.id.missingWrapper);
            // The missing layout is reused with missingWrapper hidden, so none of that wrapper's
            // content appears on the empty benefits card.
            missingWrapper.setVisibility(View.GONE);
            tabBenefitsContent.addView(convertView);
        }

    }

    // ************************************************************************
    // Add one element Benefits
    // ************************************************************************
    private View addBenefitView(LinearLayout tabBenefitsContent, int i, boolean fromHome) {
        // Stays null, and is returned as null, when nothing is built: an unknown benefit type or
        // no stored card.
        View vi = null;

        switch (responseBenefits.get(i).getType()) {
            case "loyalty":
                // Only the first loyalty record returned for the benefit ID is shown.
                ArrayList<PTLoyaltyObject> responseCards = BizInfo.get_loyaltys_db(String.valueOf(responseBenefits.get(i).getBenefitID()), getActivity());
                if (responseCards.size() > 0) {
                    final PTLoyaltyObject card = responseCards.get(0);
                    // The benefit type is stored on the card object, which travels in the details
                    // bundle as card_data.
                    card.setBenefit_type("loyalty");
                    if (fromHome) {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = (CardView) vi.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                        TextView txtEventLabel = (TextView) vi.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        TextView txtShowAll = (TextView) vi.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        TextView benefitType = (TextView) vi.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.menu_label_430));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView subType = (TextView) vi.findViewById(R.id.subType);

                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


                        TextView redeam = (TextView) vi.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        ImageView loImageStamp = (ImageView) vi.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", loImageStamp, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);


                        TextView subDate = (TextView) vi.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        String benDate = card.getBenefit_date();
                        subDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(benDate)));


                        ImageView loImage = (ImageView) vi.findViewById(R.id.loImage);
                        imageLoader.DisplayImage(card.getImage(), activity, loImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);


                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Fixed tab index 5, independent of pzArray order.
                                host.setCurrentTab(5);
                            }
                        });
                    } else {


                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }
                    String cardType = "";
                    // The program type sets the badge: with 10 stamps and reward 1, "plus" gives
                    // "10 + 1"; "discount" with reward 20 gives "10 + 20%"; "gift" gives "10 + "
                    // followed by the prize icon; any other type leaves it empty.
                    switch (card.getProgram_type()) {
                        case "plus":
                            cardType = String.format("%s + %s", card.getStamp_number(), card.getReward_number());
                            break;
                        case "discount":
                            cardType = String.format("%s + %s%%", card.getStamp_number(), card.getReward_number());
                            break;
                        case "gift":
                            cardType = String.format("%s + ", card.getStamp_number());
                            vi.findViewById(R.id.presentIcon).setVisibility(View.VISIBLE);
                            imageLoader.DisplaySVG(String.format("%s/templates/%s/prize.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "prize.svg", (ImageView) vi.findViewById(R.id.presentIcon), String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 36, 36);
                            break;
                    }
                    ((TextView) vi.findViewById(R.id.cardType)).setText(cardType);
                    // A redeemed card shows the redeemed text; otherwise it shows stamps collected
                    // out of stamps needed, e.g. 3/10 followed by a label.
                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    } else {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(String.format("%s/%s %s", card.getStamps(), card.getStamp_number(), getResources().getString(R.string.menu_label_386)));
                    }
                    ((TextView) vi.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    ((TextView) vi.findViewById(R.id.cardType)).setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
                    vi.findViewById(R.id.cardTypeWrapper).setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
                    ((TextView) vi.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    // Same image scheme as coupons, but the stored name uses the "card_" prefix
                    // and the loyalty mask, e.g. card_T_a.png, while the URL itself is still built
                    // with a "cup_" name.
                    final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), String.format("cup_%s", card.getImage().trim()));
                    final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
                    final ImageView cardImage = (ImageView) vi.findViewById(R.id.cardImage);
                    final String fileName = String.format("card_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
                    if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));
                        } catch (Exception e) {
                        }
                    } else {
                        // The worker waits 500 ms after loading before posting, and skips drawing
                        // when the bitmap is null.
                        new Thread(new Runnable() {
                            public void run() {
                                // Load the original image
                                final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), card.getImage().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set the bitmap on the UI thread only.
                                        if (original != null) {
                                            cardImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }


                    // Open Details
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both benefit kinds open the Loyalty_Info view with the card as
                            // card_data.
                            Bundle bundle = new Bundle();
                            bundle.putString("Label",
                                    card.getHeader().trim());
                            bundle.putString("Layout", "coupon");
                            bundle.putString("ms_view_type", "Loyalty_Info");
                            bundle.putInt("workingOnLocal", workingOnLocal);
                            bundle.putString("modID", modID);
                            bundle.putString("biz_id", biz_id);
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            bundle.putSerializable("card_data", card);
                            ((extendLayouts) getActivity()).changeFragment(bundle);
                        }
                    });

                    if (tabBenefitsContent != null) {
                        tabBenefitsContent.addView(vi);
                    }
                }


                break;
            case "personal":
                // Personal benefits use the same loyalty lookup, first record only, and the same
                // layouts.
                responseCards = BizInfo.get_loyaltys_db(String.valueOf(responseBenefits.get(i).getBenefitID()), getActivity());
                if (responseCards.size() > 0) {
                    final PTLoyaltyObject card = responseCards.get(0);
                    card.setBenefit_type("personal");
                    if (fromHome) {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_home), null);
                        CardView card_view = (CardView) vi.findViewById(R.id.card_view);
                        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));
                        TextView txtEventLabel = (TextView) vi.findViewById(R.id.txtEventLabel);
                        txtEventLabel.setText(getResources().getString(R.string.menu_label_433));
                        txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        TextView txtShowAll = (TextView) vi.findViewById(R.id.txtShowAll);
                        txtShowAll.setText(getResources().getString(R.string.menu_label_379));
                        txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

                        TextView benefitType = (TextView) vi.findViewById(R.id.benefitType);
                        benefitType.setText(getResources().getString(R.string.personal_benefit));
                        benefitType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView subType = (TextView) vi.findViewById(R.id.subType);

                        subType.setText(getResources().getString(R.string.menu_label_431));
                        subType.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

                        TextView redeam = (TextView) vi.findViewById(R.id.redeam);
                        redeam.setText(getResources().getString(R.string.menu_label_432));
                        redeam.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));

                        ImageView loImageStamp = (ImageView) vi.findViewById(R.id.loImageStamp);
                        imageLoader.DisplaySVG(String.format("%s/templates/%s/stamp.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "stamp.svg", loImageStamp, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), BizInfo.BizProperty.themeObject.getBiz_theme_color3(), 70, 70);


                        TextView subDate = (TextView) vi.findViewById(R.id.subDate);
                        subDate.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                        String benDate = card.getBenefit_date();
                        subDate.setText(String.format("%s", appHelpers.getFormatedDateSQL(benDate)));

                        ImageView loImage = (ImageView) vi.findViewById(R.id.loImage);
                        imageLoader.DisplayImage(card.getImage(), activity, loImage, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 250, 157);
                        txtShowAll.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                host.setCurrentTab(5);
                            }
                        });
                    } else {
                        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.layout_loyalty_card), null);
                    }
                    ((TextView) vi.findViewById(R.id.cardHeader)).setText(String.format("%s", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    ((TextView) vi.findViewById(R.id.cardHeader)).setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    // Personal cards have no stamp badge.
                    vi.findViewById(R.id.cardTypeWrapper).setVisibility(View.GONE);
                    // cardClaimed changes text only for redeemed cards; otherwise the layout's own
                    // text stays.
                    if (card.getCustomer_card_redeemed().equals("1")) {
                        ((TextView) vi.findViewById(R.id.cardClaimed)).setText(getResources().getString(R.string.redeemed));
                    }
                    ((TextView) vi.findViewById(R.id.cardClaimed)).setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
                    final String imgURL = appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), String.format("cup_%s", card.getImage().trim()));
                    final String themeName = BizInfo.BizProperty.themeObject.getBiz_theme_name_origin();
                    final ImageView cardImage = (ImageView) vi.findViewById(R.id.cardImage);
                    final String fileName = String.format("card_%s_%s", themeName, imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length()));
                    if (imageLoader.fileExist(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()))) {
                        try {
                            cardImage.setImageBitmap(imageLoader.getBitmapFromFolder(fileName, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188));
                        } catch (Exception e) {
                        }
                    } else {
                        new Thread(new Runnable() {
                            public void run() {
                                // Load the original image
                                final Bitmap original = imageLoader.getBitmapUrlOrFile(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", activity), card.getImage().trim()), card.getImage().trim()), String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 300, 188);
                                try {
                                    Thread.sleep(500);
                                } catch (Exception e) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set the bitmap on the UI thread only.
                                        if (original != null) {
                                            cardImage.setImageBitmap(appHelpers.draw(original, String.format("bizImages/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), fileName, R.drawable.loyalty_mask_full, activity));
                                        }
                                    }
                                });
                            }
                        }).start();
                    }


                    // Open Details
                    vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Label",
                                    card.getHeader().trim());
                            bundle.putString("Layout", "coupon");
                            bundle.putString("ms_view_type", "Loyalty_Info");
                            bundle.putInt("workingOnLocal", workingOnLocal);
                            bundle.putString("modID", modID);
                            bundle.putString("biz_id", biz_id);
                            bundle.putString("biz_num_mod", biz_num_mod);
                            bundle.putString("biz_mod_mod_name", card.getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                            bundle.putSerializable("card_data", card);
                            ((extendLayouts) getActivity()).changeFragment(bundle);
                        }
                    });

                    if (tabBenefitsContent != null) {
                        tabBenefitsContent.addView(vi);
                    }
                }


                break;
            // Other benefit types build nothing, and null is returned.
            default:
                // do nothing
        }

        return vi;

    }

    // ************************************************************************
    // Fill Orders
    // ************************************************************************
    private void fillOrders(String label) {
        LinearLayout tabOrdersContent = (LinearLayout) mainLayout.findViewById(R.id.tabOrdersContent);

        responseOrders = BizInfo.BizProperty.get_orders("");

        // Set Tab Label
        TextView tabOrderLabel = (TextView) mainLayout.findViewById(R.id.tabOrdersLabel);
        tabOrderLabel.setText(label);
        tabOrderLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Position in module array
        modulPositionShop = BizInfo.BizProperty.get_biz_modules_position("9");
        // Perepare the show All button
        LinearLayout showAllShopWrapper = (LinearLayout) mainLayout.findViewById(R.id.showAllShopWrapper);
        TextView btn_show_all_Shop = (TextView) mainLayout.findViewById(R.id.btn_show_all_Shop);
        btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_383));
        btn_show_all_Shop.setTextColor(Color.parseColor(appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1())));
        GradientDrawable searchBackground = (GradientDrawable) btn_show_all_Shop.getBackground();
        searchBackground.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Hide show all button if module missing
        if (modulPositionShop == -1) {
            // Module "9" absent: the show-all button is hidden and, as on the appointments tab,
            // the missing card replaces any stored orders.
            showAllShopWrapper.setVisibility(View.GONE);
        } else {
            showAllShopWrapper.setVisibility(View.VISIBLE);
            btn_show_all_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule("9");
                }
            });

        }
        // Chek if cust has orders
        if (modulPositionShop == -1) {
            // Missing-module card with an ask button that sends module "9" on a worker thread.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_missing_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_298).replace("#bizname#", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name()));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView notifyMissing = (TextView) convertView.findViewById(R.id.notifyMissing);
            notifyMissing.setText(getResources().getString(R.string.menu_label_301));
            notifyMissing.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()));
            GradientDrawable searchBackground1 = (GradientDrawable) btn_show_all_Shop.getBackground();
            searchBackground1.setColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            notifyMissing.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyMissing.setVisibility(View.GONE);
                    textEmptyMessage.setText(getResources().getString(R.string.menu_label_300));
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                appApi.ask_for_module(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), "9", custName, activity);
                            } catch (Exception e) {
                                if (e.getMessage() != null) {
                                    Log.e("error", e.getMessage());
                                }
                            }
                        }
                    }).start();
                }
            });


            tabOrdersContent.addView(convertView);
        } else if (responseOrders.size() == 0) {
            // Module present and no orders: an empty card is shown and the show-all button takes a
            // different label.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            btn_show_all_Shop.setText(getResources().getString(R.string.menu_label_294));
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.menu_label_376));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabOrdersContent.addView(convertView);
        } else {

            for (int position = 0; position < responseOrders.size(); position++) {
                addOrderView(tabOrdersContent, position, false);
            }
        }

    }

    // ************************************************************************
    // Add one element Orders
    // ************************************************************************
    private View addOrderView(LinearLayout tabOrdersContent, final int position, boolean fromHome) {
        View vi;
        TextView txtStatusLabel;
        // The home layout adds a heading, a status label, two dashed dividers and a show-all link
        // to fixed tab index 4.
        if (fromHome) {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_home), null);
            TextView txtEventLabel = (TextView) vi.findViewById(R.id.txtEventLabel);
            txtEventLabel.setText(getResources().getString(R.string.menu_label_427));
            txtEventLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            TextView txtShowAll = (TextView) vi.findViewById(R.id.txtShowAll);
            txtShowAll.setText(getResources().getString(R.string.menu_label_429));
            txtShowAll.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            txtStatusLabel = (TextView) vi.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));
            ImageView dash1 = (ImageView) vi.findViewById(R.id.dash1);
            GradientDrawable dash_back = (GradientDrawable) dash1.getBackground();
            // setStroke draws a 3 pixel outline in dashes of 25 with gaps of 25, in the faded text
            // colour.
            dash_back.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);
            ImageView dash2 = (ImageView) vi.findViewById(R.id.dash2);
            GradientDrawable dash_back1 = (GradientDrawable) dash2.getBackground();
            dash_back1.setStroke(3, appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 25, 25);

            txtShowAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.setCurrentTab(4);
                }
            });
        } else {
            vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_order_layout), null);
            txtStatusLabel = (TextView) vi.findViewById(R.id.txtStatusLabel);
            txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_360)));
        }


        final TextView txtTime = (TextView) vi.findViewById(R.id.txtDate);
        final TextView txtDateLabel = (TextView) vi.findViewById(R.id.txtDateLabel);
        final TextView txtID = (TextView) vi.findViewById(R.id.txtID);
        final TextView txtIDLabel = (TextView) vi.findViewById(R.id.txtIDLabel);
        final TextView txtTotal = (TextView) vi.findViewById(R.id.txtTotal);
        final TextView txtTotalLabel = (TextView) vi.findViewById(R.id.txtTotalLabel);
        final TextView txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
        final TextView btn_details = (TextView) vi.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) vi.findViewById(R.id.card_view);
        // Card view background
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // Tapping opens Order_info with the order as order_data and payment_status fixed to "1";
        // the screen name is a label followed by the order's long ID.
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "");
                bundle.putString("Layout", "order");
                bundle.putString("ms_view_type", "Order_info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", String.format("%s %s", getResources().getString(R.string.menu_label_375), responseOrders.get(position).getOrderLongID()));
                bundle.putSerializable("order_data", responseOrders.get(position));
                bundle.putString("payment_status", "1");
                ((extendLayouts) getActivity()).changeFragment(bundle, true);
            }
        });

        btn_details.setText(getResources().getString(R.string.menu_label_397));
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
        // Date text and colour are set only when the order has a date; the time is taken from the
        // same value.
        if (responseOrders.get(position).getOrderDate() != null) {
            String elementDescription = responseOrders.get(position).getOrderDate().trim();
            txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(elementDescription), appHelpers.getFormatedTimeSQL(elementDescription)));
            txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        txtDateLabel.setText(getResources().getString(R.string.menu_label_358));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtID.setText(responseOrders.get(position).getOrderLongID());
        txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        txtIDLabel.setText(getResources().getString(R.string.menu_label_359));
        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Total
        txtTotal.setText(String.format("%s %s", responseOrders.get(position).getTotal(), responseOrders.get(position).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Status
        txtStatus.setText(responseOrders.get(position).getOrderStatusName());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Status label
        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        if (tabOrdersContent != null) {
            tabOrdersContent.addView(vi);
        }
        return vi;
    }

    // ************************************************************************
    // Fill Requests
    // ************************************************************************
    private void fillRequests(String label) {
        LinearLayout tabRequestsContent = (LinearLayout) mainLayout.findViewById(R.id.tabRequestsContent);

        // Payment requests are read through shopManager.get_requests with an empty string
        // argument.
        responseRequests = shopManager.get_requests("");

        // Set Tab Label
        TextView tabRequestsLabel = (TextView) mainLayout.findViewById(R.id.tabRequestsLabel);
        tabRequestsLabel.setText(label);
        tabRequestsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));


        // Chek if cust has requests
        if (responseRequests.size() == 0) {
            // No requests: a single empty card with the no-payment-requests text.
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_payment_requests));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabRequestsContent.addView(convertView);
        } else {

            for (int position = 0; position < responseRequests.size(); position++) {
                addRequestView(tabRequestsContent, position, false);
            }
        }

    }

    // ************************************************************************
    // Add one element Requests
    // ************************************************************************
    private View addRequestView(LinearLayout tabRequestsContent, final int position, boolean fromHome) {
        View vi;
        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_request_layout), null);

        final TextView requestTitle = (TextView) vi.findViewById(R.id.requestTitle);
        final TextView txtTime = (TextView) vi.findViewById(R.id.txtDate);
        final TextView txtDateLabel = (TextView) vi.findViewById(R.id.txtDateLabel);
        final TextView txtID = (TextView) vi.findViewById(R.id.txtID);
        final TextView txtIDLabel = (TextView) vi.findViewById(R.id.txtIDLabel);
        final ImageView paymentMethodIcon = (ImageView) vi.findViewById(R.id.paymentMethodIcon);
        final TextView txtTotal = (TextView) vi.findViewById(R.id.txtTotal);
        final TextView txtTotalLabel = (TextView) vi.findViewById(R.id.txtTotalLabel);
        final TextView txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
        final TextView txtStatusLabel = (TextView) vi.findViewById(R.id.txtStatusLabel);
        final TextView btn_details = (TextView) vi.findViewById(R.id.btn_details);
        final CardView card_view = (CardView) vi.findViewById(R.id.card_view);
        // Card view background
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // Unlike orders, the payment status passed on is the request's own, and payment_request is
        // set to "1".
        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("Label", "");
                bundle.putString("Layout", "order");
                bundle.putString("ms_view_type", "Order_info");
                bundle.putString("modID", modID);
                bundle.putString("biz_id", biz_id);
                bundle.putString("biz_num_mod", biz_num_mod);
                bundle.putString("biz_mod_mod_name", responseRequests.get(position).getOrderTitle());
                bundle.putSerializable("order_data", responseRequests.get(position));
                bundle.putString("payment_status", responseRequests.get(position).getPaymentStatusId());
                bundle.putString("payment_request", "1");
                // Remembers which request was opened so updateListAfterPurchase can mark it paid
                // on return.
                lastPosition = position;
                ((extendLayouts) getActivity()).changeFragment(bundle, true);
            }
        });
        // Header
        requestTitle.setText(responseRequests.get(position).getOrderTitle());
        requestTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Date
        if (responseRequests.get(position).getOrderDate() != null) {
            String elementDescription = responseRequests.get(position).getOrderDate().trim();
            txtTime.setText(String.format("%s %s", appHelpers.getFormatedDateSQL(elementDescription), appHelpers.getFormatedTimeSQL(elementDescription)));
            txtTime.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        // Date label
        txtDateLabel.setText(String.format("%s ", getResources().getString(R.string.request_date)));
        txtDateLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Due date
        if (responseRequests.get(position).getOrderDueDate() != null) {
            // A date-only due date D is passed as "D 00:00:00", the date-time form that
            // getFormatedDateSQL gets everywhere else in this class.
            String ddate = responseRequests.get(position).getOrderDueDate().trim();
            txtID.setText(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", ddate)));
            txtID.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        }
        // Due date label
        txtIDLabel.setText(String.format("%s ", getResources().getString(R.string.due_date)));

        txtIDLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // Total
        txtTotal.setText(String.format("%s %s", responseRequests.get(position).getTotal(), responseRequests.get(position).getCurrency()));
        txtTotal.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Total label
        txtTotalLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_243)));
        txtTotalLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        //Status
        txtStatus.setText(responseRequests.get(position).getPaymentStatus());
        txtStatus.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Status label
        txtStatusLabel.setText(String.format("%s: ", getResources().getString(R.string.menu_label_428)));

        txtStatusLabel.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // Details
        btn_details.setText(getResources().getString(R.string.menu_label_397));

        // Status ID "1" shows v_icon_square; any other ID shows the warning icon.
        if (responseRequests.get(position).getPaymentStatusId().equals("1")) {
            paymentMethodIcon.setBackgroundResource(R.drawable.v_icon_square);
        } else {
            paymentMethodIcon.setBackgroundResource(R.drawable.warning);
        }
        btn_details.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        if (tabRequestsContent != null) {
            tabRequestsContent.addView(vi);
        }
        return vi;
    }

    // ************************************************************************
    // Fill Documents
    // ************************************************************************
    private void fillDocuments(String label) {
        tabDocumentsContent = (LinearLayout) mainLayout.findViewById(R.id.tabDocumentsContent);

        // Documents are read through documentsManager.get_documents with an empty string argument.
        responseDocuments = documentsManager.get_documents("");

        // Set Tab Label
        TextView tabDocumentsLabel = (TextView) mainLayout.findViewById(R.id.tabDocumentsLabel);
        tabDocumentsLabel.setText(label);
        tabDocumentsLabel.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));

        // The add-document button belongs to the activity. Its icon and click are set here, while
        // its visibility is handled by the tab listener, onResume and onPause.
        final ImageView floatingButtonIcon = (ImageView) getActivity().findViewById(R.id.floatingButtonIcon);
        imageLoader.DisplaySVG(String.format("%s/templates/%s/adddoc.svg", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.themeObject.getBiz_theme_name()), "adddoc.svg", floatingButtonIcon, String.format("theme/%s", BizInfo.BizProperty.themeObject.getBiz_theme_name()), appHelpers.headerColor(BizInfo.BizProperty.themeObject.getBiz_theme_color1()), 50, 50);
        // Click for new document
        floatingButtonIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline the button only shows a message; online it resets the activity's
                // globalResult to 0 and opens the Add_Document view.
                if (!appHelpers.isOnline(activity)) {
                    appHelpers.mess(activity, (ViewGroup) activity.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_230), "error");
                } else {
                    ((extendLayouts) getActivity()).globalResult = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("ms_view_type", "Add_Document");
                    bundle.putString("modID", "12");
                    bundle.putString("biz_id", biz_id);
                    bundle.putString("biz_num_mod", biz_num_mod);
                    bundle.putString("biz_mod_mod_name", getResources().getString(R.string.send_file));
                    ((extendLayouts) getActivity()).changeFragment(bundle, true);
                }
            }
        });

        try {
            // Any failure reading the customer row is ignored and leaves customerPicture
            // unchanged, which is null on the first call.
            Cursor customerRow = customerManager.getCustRow(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            customerPicture = customerRow.getString(customerRow.getColumnIndex("cust_pic"));
        } catch (Exception e) {

        }

        // Chek if cust has documents
        if (responseDocuments.size() == 0) {
            View convertView = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_empty_layout), null);
            TextView textEmptyMessage = (TextView) convertView.findViewById(R.id.textEmptyMessage);
            textEmptyMessage.setText(getResources().getString(R.string.no_documents));
            textEmptyMessage.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
            tabDocumentsContent.addView(convertView);
        } else {

            for (int position = 0; position < responseDocuments.size(); position++) {
                // -1 appends each card in list order.
                addDocumentsView(position, -1);
            }
        }
    }

    // ************************************************************************
    // Add one element Documents
    // ************************************************************************
    private View addDocumentsView(final int docPosition, int inLayoutPosition) {
        View vi;
        vi = activity.getLayoutInflater().inflate(getResources().getLayout(R.layout.personal_zone_document_layout), null);

        final TextView txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
        final TextView txtFileName = (TextView) vi.findViewById(R.id.txtFileName);
        final TextView txtReceived = (TextView) vi.findViewById(R.id.txtReceived);
        final ImageView icon = (ImageView) vi.findViewById(R.id.icon);
        final ImageView adminImage = (ImageView) vi.findViewById(R.id.adminImage);
        final ImageView userImage = (ImageView) vi.findViewById(R.id.userImage);
        final ImageView docStatus = (ImageView) vi.findViewById(R.id.docStatus);
        final CardView card_view = (CardView) vi.findViewById(R.id.card_view);
        // Card view background
        card_view.setBackgroundColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color4()));

        // The list index is kept on the card and read back on tap; the listener uses this tag
        // rather than docPosition.
        card_view.setTag(docPosition);

        card_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();
                // clickedDocument and clickedDocId are stored first, because getJSON and openFile
                // use them once a download returns.
                clickedDocument = responseDocuments.get(position);
                clickedDocId = position;
                // The file name is the text after the last '/' in the URL, so .../files/a%20b.pdf
                // gives a%20b.pdf.
                String fileName = responseDocuments.get(position).getUrl().substring(responseDocuments.get(position).getUrl().lastIndexOf('/') + 1, responseDocuments.get(position).getUrl().length());

                // pdf, exl and doc files are opened locally after download; img opens the Slider
                // gallery; info and form open in-app views; any other type goes to the system with
                // ACTION_VIEW.
                switch (responseDocuments.get(position).getType()) {
                    case "pdf":
                    case "exl":
                    case "doc":
                        // Downloads are written to the download path and need
                        // WRITE_EXTERNAL_STORAGE.
                        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            String downloadPath = String.format("%s/%s", appHelpers.getDownloadPath(), fileName);
                            // The stored local path is opened only when it is non-empty and a file
                            // exists at the download path built from the URL; otherwise the file
                            // is fetched again.
                            if (!responseDocuments.get(position).getLocal_path().equals("") && appHelpers.fileExists(downloadPath)) {
                                openFile(responseDocuments.get(position).getLocal_path());
                            } else {
                                if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                                    try {
                                        ((extendLayouts) getActivity()).showPB(getResources().getString(R.string.downloading));
                                        // The download result comes back asynchronously in getJSON
                                        // with request code DOWNLOAD_FILE, which stores the path and opens
                                        // the file.
                                        downloadClass api = new downloadClass(DOWNLOAD_FILE, PersonalZone_Fragment.this, TalnonorApplication.getAppContext());
                                        String URL = responseDocuments.get(position).getUrl();
                                        api.execute(URL, downloadPath);
                                    } catch (Exception e) {
                                        ((extendLayouts) getActivity()).closePB();
                                    }
                                } else {
                                    appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        } else {
                            // Without the permission, the system dialog is requested with code 3
                            // and a toast is shown; this tap ends there.
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                            // Permission is not granted
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_permission), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case "img":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // The gallery gets a one-image array starting at position 0, launched
                            // with request code 1.
                            String[] imageUrls = new String[]{responseDocuments.get(position).getUrl()};
                            Intent intent = new Intent(activity, Slider.class);
                            intent.putExtra("galleryImages", imageUrls);
                            intent.putExtra("galleryPosition", 0);
                            startActivityForResult(intent, 1);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    case "info":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // info documents open module "12" at level 2 under the document's
                            // external ID, with the document's view type.
                            Bundle bundle = new Bundle();
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", "1");
                            bundle.putString("modID", "12");
                            bundle.putString("biz_mod_mod_name", responseDocuments.get(position).getTitle());
                            bundle.putString("ms_level_no", "2");
                            bundle.putString("md_parent", responseDocuments.get(position).getExternal_id());
                            bundle.putString("ms_view_type", responseDocuments.get(position).getView());
                            bundle.putString("fromMenu", "0");
                            bundle.putString("row_id", "0");
                            ((extendLayouts) activity).changeFragment(bundle, true);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    case "form":
                        if (appHelpers.isOnline(TalnonorApplication.getAppContext())) {
                            // form documents open module "32" with the external ID as row_id and
                            // the form ID as form_data_id.
                            Bundle bundle = new Bundle();
                            bundle.putString("biz_id", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                            bundle.putString("biz_num_mod", "1");
                            bundle.putString("modID", "32");
                            bundle.putString("biz_mod_mod_name", responseDocuments.get(position).getTitle());
                            bundle.putString("ms_view_type", responseDocuments.get(position).getView());
                            bundle.putString("fromMenu", "0");
                            bundle.putString("row_id", responseDocuments.get(position).getExternal_id());
                            bundle.putString("form_data_id", responseDocuments.get(position).getForm_id());
                            ((extendLayouts) activity).changeFragment(bundle, true);
                        } else {
                            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        }
                        break;
                    default:
                        Intent intent;
                        // Any other type hands the URL to the system as an ACTION_VIEW intent.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(responseDocuments.get(position).getUrl()));
                        startActivity(intent);
                }

            }
        });
        // Icon
        String fileName = responseDocuments.get(docPosition).getUrl().substring(responseDocuments.get(docPosition).getUrl().lastIndexOf('/') + 1, responseDocuments.get(docPosition).getUrl().length());
        // Stays 0 for types not listed, and getIdentifier also returns 0 for a name it cannot
        // find; then the icon keeps its layout background.
        int resourse = 0;

        switch (responseDocuments.get(docPosition).getType()) {
            case "pdf":
                resourse = this.getResources().getIdentifier("pdf_file", "drawable", getActivity().getPackageName());
                break;
            case "exl":
                resourse = this.getResources().getIdentifier("xls_file", "drawable", getActivity().getPackageName());
                break;
            case "doc":
                resourse = this.getResources().getIdentifier("doc_file", "drawable", getActivity().getPackageName());
                break;
            case "img":
                resourse = this.getResources().getIdentifier("img_file", "drawable", getActivity().getPackageName());
                break;
            case "info":
                resourse = this.getResources().getIdentifier("info_file", "drawable", getActivity().getPackageName());
                break;
            case "form":
                resourse = this.getResources().getIdentifier("form_file", "drawable", getActivity().getPackageName());
                break;
        }
        if (resourse != 0) {
            icon.setBackgroundResource(resourse);
        }
        txtTitle.setText(responseDocuments.get(docPosition).getTitle());
        txtTitle.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        // %20 in the file name is shown as a space; other URL escapes stay as they are.
        txtFileName.setText(fileName.replace("%20", " "));
        txtFileName.setTextColor(Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));

        String statusDate;
        // Status precedence: received date, then sent date, then creation date. Received uses
        // theme colour 3; sent and created use colour 2 at 0.4, and created also swaps in the
        // created drawable.
        if (!responseDocuments.get(docPosition).getReceive_date().equals("")) {
            appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color3()));
            statusDate = String.format("%s: %s, %s", getResources().getString(R.string.received), appHelpers.getFormatedDateSQL(responseDocuments.get(docPosition).getReceive_date()), appHelpers.getFormatedTimeSQL(responseDocuments.get(docPosition).getReceive_date()));
        } else {
            if (!responseDocuments.get(docPosition).getSend_date().equals("")) {
                appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 0.4f);
                statusDate = String.format("%s: %s, %s", getResources().getString(R.string.sent), appHelpers.getFormatedDateSQL(responseDocuments.get(docPosition).getSend_date()), appHelpers.getFormatedTimeSQL(responseDocuments.get(docPosition).getSend_date()));
            } else {
                docStatus.setImageResource(R.drawable.created);
                appHelpers.changePngColor(docStatus, Color.parseColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()), 0.4f);
                statusDate = String.format("%s: %s, %s", getResources().getString(R.string.created), appHelpers.getFormatedDateSQL(responseDocuments.get(docPosition).getCreate_date()), appHelpers.getFormatedTimeSQL(responseDocuments.get(docPosition).getCreate_date()));
            }
        }
        txtReceived.setText(statusDate);
        txtReceived.setTextColor(appHelpers.transColor(BizInfo.BizProperty.themeObject.getBiz_theme_color2()));
        if (tabDocumentsContent != null) {
            // addNewDocument passes 0 to put the new card on top; -1 appends.
            if (inLayoutPosition != -1) {
                tabDocumentsContent.addView(vi, inLayoutPosition);
            } else {
                tabDocumentsContent.addView(vi);
            }
        }
        // Cards uploaded by the user show the customer's picture, with "talnonor-thumbs" in its
        // name replaced by "talnonor" before the URL is built. Other cards hide the status icon
        // and user image and show the business icon.
        if (responseDocuments.get(docPosition).getUploaded_by().equals("user")) {
            if (customerPicture != null) {
                imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/%s/%s", appHelpers.getSession("themeUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerPicture.replace("talnonor-thumbs", "talnonor")), customerPicture.replace("talnonor-thumbs", "talnonor")), activity, userImage, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
            }
            adminImage.setVisibility(View.GONE);
        } else {
            docStatus.setVisibility(View.GONE);
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", activity), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), BizInfo.BizProperty.bizGeneralInfoData.getBiz_icon()), activity, adminImage, String.format("customers/%s", BizInfo.BizProperty.bizGeneralInfoData.getBiz_id()), 30, 30, R.drawable.avatar);
            userImage.setVisibility(View.GONE);
        }

        return vi;

    }

    // ************************************************************************
    // Add new document to list
    // ************************************************************************
    public void addNewDocument(PTDocumentObject newDoc) {
        // An empty list means the container holds the empty-state card, which is removed before
        // the first real card goes in. This needs tabDocumentsContent, which fillDocuments sets.
        if (responseDocuments.size() == 0) {
            tabDocumentsContent.removeAllViews();
        }
        // The new document goes to index 0 both in the list and on screen, so both show it first.
        responseDocuments.add(0, newDoc);
        addDocumentsView(0, 0);
    }

    // ************************************************************************
    // Phone number submited
    // ************************************************************************
    public void afterValidation() {
        // Runs on the main thread from handler message 2. Step 2 makes the next verify tap send
        // the code, and the code section replaces the intro and new-customer link.
        credentialsStep = 2;
        credentials.findViewById(R.id.textDetailsEvents).setVisibility(View.GONE);
        credentials.findViewById(R.id.newCustomerWrapper).setVisibility(View.GONE);
        credentials.findViewById(R.id.stageTwoWrapper).setVisibility(View.VISIBLE);
        // The resend link is shown from step 2 on, where it returns to phone entry.
        credentials.findViewById(R.id.texResend).setVisibility(View.VISIBLE);
        ((TextView) credentials.findViewById(R.id.texTypePhoneLabel)).setText(getResources().getString(R.string.menu_label_414));
        ((EditText) credentials.findViewById(R.id.editPhone)).setText("");
        ((EditText) credentials.findViewById(R.id.editPhone)).setHint("######");
    }

    // ************************************************************************
    // Code submited
    // ************************************************************************

    public void afterValidationCode() {
        // Any reply other than "1" means a wrong code. The popup stays on the code step.
        if (!"1".equals(responseValidation)) {
            Toast.makeText(getActivity(), getResources().getString(R.string.menu_label_420), Toast.LENGTH_LONG).show();
        } else {
            // On success the popup is not shown again, and the verified number is kept in the
            // session, where startPersonalZone sends it with each load.
            appHelpers.setSession("showCredentials", "1", getActivity());
            appHelpers.setSession("validPhoneNumber", phone, getActivity());
            // customerID falls back to the device ID, the same value onCreateView assigns.
            if (customerID == null) {
                customerID = userData.deviceID;
            }
            // Writes the phone into the local customer row with single quotes doubled;
            // String.valueOf turns a null phone into the text null.
            customerManager.updateCustomerFromString(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), customerID, String.format("cust_phone1='%s'", String.valueOf(phone).replace("'", "''")));
            String cust_name = customerManager.getCustFirstName(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), userData.deviceID);
            // Step 3 turns the resend link into the close control, and the entry section is
            // swapped for the done section greeting the customer by first name.
            credentialsStep = 3;
            ((TextView) credentials.findViewById(R.id.texResend)).setText(getResources().getString(R.string.menu_label_175));
            credentials.findViewById(R.id.mainWrapper).setVisibility(View.GONE);
            credentials.findViewById(R.id.doneWrapper).setVisibility(View.VISIBLE);
            ((TextView) credentials.findViewById(R.id.textDoneName)).setText(String.format("%s %s!", getResources().getString(R.string.menu_label_416), cust_name));
            ((TextView) credentials.findViewById(R.id.textDoneDetails)).setText(getResources().getString(R.string.menu_label_417));
        }
    }

    // ************************************************************************
    // *
    // * Give response to APIs
    // *
    // ************************************************************************

    private void validatePhoneCode(String response) {
        // A code result of "1" rebuilds the business info and fetches the customer from the
        // server. The reply arrives in getResponse with GET_CUSTOMERS. Any other result is a
        // wrong code, which afterValidationCode reports.
        responseValidation = response;
        // response must be non-null, because equals is called on it.
        if (responseValidation.equals("1")) {
            // bi is replaced with a new BizInfo for the current business before the customer fetch
            // starts.
            bi = new BizInfo(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), activity);
            customerManager cm = new customerManager(PersonalZone_Fragment.this);
            cm.getCustomersFromServer(BizInfo.BizProperty.bizGeneralInfoData.getBiz_id(), 1, 0);
        } else afterValidationCode();
    }

    private void getCustomers(JSONObject data) {
        customerManager cm = new customerManager();
        // With data, the customer_data array of the first row is saved locally; without data
        // nothing is saved. afterValidationCode runs in both cases and checks responseValidation,
        // which is "1" on this path.
        if (data != null) {
            try {
                customerManager.saveCustomerToDB(data.getJSONArray("rows").getJSONObject(0).getJSONArray("customer_data"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        afterValidationCode();
    }

    /**
     * Turns any value into SQL string content by doubling single quotes; callers add the
     * surrounding quotes. it's becomes it''s, and null becomes the text null.
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns a value that can go unquoted into SQL: the trimmed text when Double.parseDouble
     * accepts it, otherwise the literal NULL. " 12 " gives 12, "3.5" gives 3.5, and "" or null
     * gives NULL; anything parseDouble accepts passes as typed, e.g. "1e3".
     */
    private static String sqlNumber(Object value) {
        String s = String.valueOf(value).trim();
        try {
            Double.parseDouble(s);
            return s;
        } catch (NumberFormatException e) {
            return "NULL";
        }
    }

    private void openFile(String path) {
        // A null or empty path, which getJSON passes after a failed download, shows the
        // communication error; otherwise the file opens with the type of the last tapped document.
        if (path != null && !path.isEmpty()) {
            documentsManager.openDocument(path, clickedDocument.getType(), getActivity());
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) mainLayout.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }

    }

    public void updateListAfterPurchase() {
        // Acts only when a request was opened, so lastPosition is set, and the session flag
        // requestPayd is "1". That request gets status ID "1", a paid status label and the payment
        // type from requestPaydType, and is saved through shopManager.
        if (lastPosition != -1 && appHelpers.getSession("requestPayd", getActivity()).equals("1")) {
            responseRequests.get(lastPosition).setPaymentStatusId("1");
            responseRequests.get(lastPosition).setPaymentStatus(getActivity().getResources().getString(R.string.menu_label_404));
            responseRequests.get(lastPosition).setPaymentMethodType(appHelpers.getSession("requestPaydType", getActivity()));
            shopManager.updateRequest(responseRequests.get(lastPosition));
            LinearLayout tabRequestsContent = (LinearLayout) mainLayout.findViewById(R.id.tabRequestsContent);
            // All request cards are removed and rebuilt so the paid request shows its new status
            // and icon.
            tabRequestsContent.removeAllViews();
            for (int position = 0; position < responseRequests.size(); position++) {
                addRequestView(tabRequestsContent, position, false);
            }
            lastPosition = -1;
            // Flag and position are reset so the same purchase is not applied twice.
            appHelpers.setSession("requestPayd", "0", getActivity());
        } else {
            lastPosition = -1;
        }

        // The requests tab is selected whenever it exists, whether or not a payment was recorded;
        // host must already be set.
        if (paymentsTab > -1) {
            host.setCurrentTab(paymentsTab);
            host.getTabWidget().focusCurrentTab(paymentsTab);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restore the last selected tab
        if (lastTab != 0 && host != null) {
            host.setCurrentTab(lastTab);
        }
        // Before the tabs exist lastTab is 0 and documentsTab is -1, so the button stays hidden;
        // afterwards it is visible only when the restored tab is the documents tab.
        if (documentsTab == lastTab) {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.VISIBLE);

        } else {
            getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The floating button belongs to the activity and would stay on screen over the next
        // fragment, so it is hidden before leaving.
        getActivity().findViewById(R.id.floatingButton).setVisibility(View.GONE);
        super.onPause();
    }
}
