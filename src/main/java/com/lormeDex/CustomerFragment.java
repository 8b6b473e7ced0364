/*
 * Shows one customer's record to a shop admin as an eight-tab screen: details form, benefits,
 * orders, coupons, recent activity, groups, meetings and reward cards. onCreateView builds the
 * tabs and, when no PTCustomerData is held yet, asks customerManager for it; getResponse then
 * stores the reply and fillData fills every tab, giving each list its own adapter or an empty
 * placeholder. Row clicks open popups that send redeem, punch, order-status or payment-status
 * requests through customerManager or shopManager, and every reply comes back to getResponse,
 * sorted only by request code. The popup handlers leave the row, position, item and chosen status
 * in fields that getResponse reads to patch the lists, so a reply applies to whichever popup was
 * opened last. A QR scan started from a redeem popup returns through onActivityResult, fills the
 * code box and redeems according to the tab that is selected.
 */
package com.lormeDex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.CustomersCouponAdapter;
import com.meldeto.CustomersGroupAdapter;
import com.meldeto.CustomersHistoryAdapter;
import com.meldeto.CustomersMeetingAdapter;
import com.meldeto.CustomersOrderAdapter;
import com.meldeto.CustomersRewardAdapter;
import com.biz.dataManagement.CustomerGroup;
import com.biz.dataManagement.CustomerHistory;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTMeetingObject;
import com.biz.dataManagement.PTOrderObject;
import com.global.ScrollViewListener;
import com.models.customerManager;
import com.models.shopManager;
import com.talnonor.R;

import devTools.appHelpers;
import devTools.myImageLoader;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Acts as its own click listener, as the scroll listener of the stats scroll view, and as the
 * result callback for both customerManager and shopManager, so every server reply lands in
 * getResponse.
 */
public class CustomerFragment extends extendAdminFragment implements View.OnClickListener,ScrollViewListener,customerManager.OnTaskComplete,shopManager.OnTaskComplete {
    /**
     * onActivityResult compares this with the result code, not the request code, and answers it
     * with the grant_camera_permission message.
     */
    public final static int ZXING_CAMERA_NO_PERMISSION = 3;
    /**
     * onActivityResult treats a result code equal to this as a scan that carries a "code" extra;
     * the request code passed to startActivityForResult is the literal 1, which is a separate
     * value.
     */
    public static int RETURN_FROM_SCANNER = 1;
    private ViewFlipper viewFlipper;
    private float lastX;
    /**
     * Built in onCreateView; its tab indices are the numbers that saveButtonStatus, onClick and
     * the tab-change listener test.
     */
    TabHost host;
    CustomersHistoryAdapter adapter = null;
    CustomersGroupAdapter adapterGroups = null;
    CustomersRewardAdapter adapterRewards = null;
    CustomersCouponAdapter adapterCoupons = null;
    CustomersRewardAdapter adapterRewardCards = null;
    CustomersOrderAdapter adapterOrders = null;
    CustomersMeetingAdapter adapterMeetings = null;
    PTCustomerData custData;
    PTCustomer customer;
    private ImageView appIcon;
    private ImageView dot0, dot1;
    private String mainLabel;
    private boolean statsLoaded;
    private EditText redeemCodeTB;
    /**
     * Adapter position of the item whose popup was opened last, shared by the reward-card and
     * order popups; getResponse indexes loyaltyCardsData or orderCardsData with it, so it only
     * matches the list whose popup set it.
     */
    private int lastPosition = 0;
    /**
     * Reward card being punched; PUNCH_CARD handling adds one to its stamp count and writes the
     * new count back into it.
     */
    private PTLoyaltyObject lastItem;
    private PTOrderObject lastOrder;
    /**
     * Row view of the reward or coupon being redeemed, handed over by the adapter's click; a
     * successful REDEEM_BENEFIT reply makes it visible.
     */
    private LinearLayout lastRedeemLayout;
    /**
     * Status chosen in an order popup, stored before the request goes out so that getResponse can
     * apply it to lastOrder once the server answers; selectedStatusText holds the matching radio
     * button label.
     */
    private String selectedStatus;
    private String selectedStatusText;
    /**
     * Same list object handed to adapterRewardCards; PUNCH_CARD handling edits or removes entries
     * in it by lastPosition and then notifies that adapter.
     */
    private ArrayList<PTLoyaltyObject> loyaltyCardsData;
    private PTMeetingObject lastMeeting;
    /**
     * List handed to adapterOrders; EDIT_ORDER and EDIT_ORDER_PAYMENT handling update the entry at
     * lastPosition and then notify that adapter.
     */
    private ArrayList<PTOrderObject> orderCardsData;
    /**
     * Index of the selected tab, in the order the tabs are added; it lives on the fragment
     * instance, so a rebuilt view reopens the same tab.
     */
    int lastTab = 0;
    /**
     * Picks which redeem call a scanner result triggers: "reward" on tab 1, "coupon" on tab 3 and
     * empty on every other tab, where a scan only fills the code box.
     */
    private String workingOn = "";
    /**
     * Builds the tabbed view for the customer given in the arguments, then either fills it from
     * custData or starts the server fetch whose reply arrives in getResponse.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view and myViewGroup are assigned before super.onCreateView runs, and setIconAndLabel
        // and getTabIndicator below read both fields.
        view = inflater.inflate(R.layout.admin_preview_customer_fragment, container, false);
        myViewGroup = container;
        super.onCreateView(inflater,container,savedInstanceState);
        Bundle bundle = getArguments();
        bundle.getString("mType");
        // The arguments must carry a PTCustomer under "customer_data"; its biz id and customer id
        // feed the data fetch and the group save, and its customer id feeds the redeem and punch
        // calls.
        customer = (PTCustomer) bundle.getSerializable("customer_data");

        ((MyApp)getActivity()).setInnerFragmetUI(true,false);
        ((MyApp)getActivity()).hideFinalLabel();
        ((MyApp)getActivity()).hideOptionMenu();
        // Needs customer to be set, since it fills the name, email and picture from it.
        setIconAndLabel();
        // Hides the activity's floating action button while this screen is shown.
        getActivity().findViewById(R.id.fab).setVisibility(View.GONE);

        host = (TabHost)view.findViewById(R.id.tabHost);
        // setup must run before addTab when the TabHost is not hosted by a TabActivity, or adding
        // tabs fails.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec("details");
        // Tabs are added in a fixed order that the rest of the class hard-codes as indices: 0
        // details, 1 benefits, 2 orders, 3 coupons, 4 history, 5 groups, 6 meetings, 7 reward
        // cards; inserting or moving a tab shifts every one of those checks.
        spec.setContent(R.id.tabDetails);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);

        spec = host.newTabSpec("benefits");
        spec.setContent(R.id.tabRewards);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_379)));
        host.addTab(spec);

        spec = host.newTabSpec("orders");
        spec.setContent(R.id.tabOrders);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_277)));
        host.addTab(spec);

        spec = host.newTabSpec("coupons");
        spec.setContent(R.id.tabCoupons);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.coupons)));
        host.addTab(spec);

        spec = host.newTabSpec("history");
        spec.setContent(R.id.tabHistory);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.ricent_activit)));
        host.addTab(spec);

        spec = host.newTabSpec("groups");
        spec.setContent(R.id.tabGroups);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.groups)));
        host.addTab(spec);

        spec = host.newTabSpec("meetings");
        spec.setContent(R.id.tabMeetings);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.meetings)));
        host.addTab(spec);

        spec = host.newTabSpec("reward_cards");
        spec.setContent(R.id.tabRewardCards);
        // The reward_cards string may hold a line break, which is turned into a space so the tab
        // label stays on one line.
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.reward_cards).replace("\n"," ")));
        host.addTab(spec);


        // Each tab switch records the index, sets workingOn for the scanner, clears savedLocal and
        // then shows or hides the save bar and recolours the tabs.
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener()
        {
            @Override
            public void onTabChanged(String s)
            {
                lastTab = host.getCurrentTab();

                // Reset first so that any tab other than 1 or 3 leaves workingOn empty.
                workingOn = "";
                if(lastTab == 1){
                    workingOn = "reward";
                }
                if(lastTab == 3){
                    workingOn = "coupon";
                }
                savedLocal = false;
                saveButtonStatus();
            }
        });
        // On first creation lastTab is 0, which is already the current tab; TabHost does not fire
        // the change listener when the index is unchanged, so saveButtonStatus is called directly
        // on the next line.
        host.setCurrentTab(lastTab);
        saveButtonStatus();
        ScrollViewExt statsScroll = (ScrollViewExt)view.findViewById(R.id.statsScroll);
        // Scrolling the stats view reaches onScrollChanged, which expands or collapses the
        // customer header like the lists do.
        statsScroll.setScrollViewListener(this);


        // custData stays on the fragment instance, so a rebuilt view refills from it at once; only
        // the first creation requests the customer from the server, and fillData then runs when
        // the GET_CUSTOMER_DATA reply reaches getResponse.
        if(custData == null) {
            setSpaceHeight();
            customerManager cm = new customerManager(CustomerFragment.this);
            cm.getCustomerFromServer(customer.getBiz_id(), customer.getCust_id());
        }else{
            // Reached only when custData already holds data, which fillData requires.
            fillData();
        }
        ((MyApp)getActivity()).displayIconAndLabel(false);
        return  view;
    }

    /**
     * The save bar is shown only on tab 0 (details form) and tab 5 (groups), the two indices
     * missing from the hide list; all six other tabs hide it.
     */
    private void saveButtonStatus(){
        if(lastTab == 4 || lastTab == 1 || lastTab == 3 || lastTab == 7 || lastTab == 2 || lastTab == 6){
            hideSaveButton();
        }else{
            showSaveButton();
        }
        // Recolouring here means every path that changes or restores the tab also updates the tab
        // highlight.
        SetTabColors();
    }

    /**
     * Fills the header with the customer's first name, email and picture, and prepares the
     * activity toolbar label and small icon with the same name and picture while both sit at alpha
     * 0.
     */
    public void setIconAndLabel(){
        myImageLoader imageLoader = new myImageLoader(getActivity());
        // customersLayoutHeight is an inherited field; it takes the measured height of the name
        // wrapper at the moment this runs.
        customersLayoutHeight = view.findViewById(R.id.nameWrapper).getMeasuredHeight();
        ((TextView)view.findViewById(R.id.customerName)).setText(customer.getCust_first_name());
        ((TextView)view.findViewById(R.id.emailText)).setText(customer.getCust_email());
        ImageView imgButton = (ImageView)view.findViewById(R.id.imgButton);

        // The picture URL is "<session talnonorUrl>/cust_pic/<biz id>/<trimmed picture name>", so
        // biz id 12 and picture " me.jpg " give ".../cust_pic/12/me.jpg"; returnImageURL also
        // receives the trimmed name. Any exception while building the URL or loading the image,
        // including a null picture name, is only printed.
        try {
            imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getActivity()), customer.getBiz_id(), customer.getCust_pic().trim()), customer.getCust_pic().trim()), getActivity(), imgButton, String.format("customers/%s", customer.getBiz_id()),30 ,30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ((MyApp)getActivity()).toolbarLabel.setAlpha(0);
        ((MyApp)getActivity()).toolbarLabel.setText(customer.getCust_first_name());
        ((MyApp)getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(),R.color.adminFormLabel));
        // The back arrow is tinted with the same adminFormLabel colour as the toolbar label set
        // just above.
        appHelpers.changePngColor(((MyApp)getActivity()).arrowBack,ContextCompat.getColor(getContext(),R.color.adminFormLabel));

        // Built from the same formula as the header picture; the URL is also stored as the small
        // icon's tag.
        String iconURL = appHelpers.returnImageURL(String.format("%s/cust_pic/%s/%s", appHelpers.getSession("talnonorUrl", getContext()), customer.getBiz_id(), customer.getCust_pic().trim()), customer.getCust_pic().trim());
        ((MyApp)getActivity()).smallIcon.setAlpha(0);
        ((MyApp)getActivity()).smallIcon.setVisibility(View.VISIBLE);
        ((MyApp)getActivity()).smallIcon.setTag(iconURL);
        // Load errors are printed and otherwise ignored, leaving the icon in whatever state it was
        // given above.
        try {
            imageLoader.DisplayImage(iconURL, getActivity(), ((MyApp)getActivity()).smallIcon, String.format("customers/%s", customer.getBiz_id()), 30, 30, R.drawable.avatar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dims every tab to alpha 0.4 in black with a transparent indicator bar (colour 0 is fully
     * transparent), then marks the current tab at full alpha in adminBlueDark with an indicator
     * bar of the same colour.
     */
    private void SetTabColors() {
        // Each tab view comes from getTabIndicator, so each one holds the textView and indicator
        // children looked up here.
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i).findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlack));
            tv.setAlpha((float) 0.4);
            ((LinearLayout)  host.getTabWidget().getChildAt(i).findViewById(R.id.indicator)).setBackgroundColor(0);
        }
        // Reads getCurrentTabView, so this has to run after the current tab has been set.
        TextView tv = (TextView) host.getCurrentTabView().findViewById(R.id.textView);
        tv.setAlpha((float) 1);
        tv.setTextColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));
        LinearLayout indicator = (LinearLayout) host.getCurrentTabView().findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.adminBlueDark));

    }

    /**
     * Inflates one tab header from tab_layout_no_img and puts the title in it in the semi-bold
     * Open Sans typeface; myViewGroup is passed only for layout parameters, with attachToRoot
     * false. The local view hides the view field inside this method.
     */
    private View getTabIndicator(String title) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab_layout_no_img, myViewGroup, false);
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(title);
        return view;
    }

    //region Private Functions

    private void fillData(){
        // Requires custData to be non-null; it is called from onCreateView when data is already
        // held, or from getResponse when the fetch returns. The save button is wired here, so save
        // clicks are only taken once data exists.
        LinearLayout btn_save_form = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save_form.setOnClickListener(this);
        // On ACTION_UP a button without focus gets performClick called directly; returning false
        // leaves the event to the view's own touch handling as well.
        btn_save_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }
                return false;
            }
        });
        // Each fill method reads one list from custData and either builds an adapter for its
        // RecyclerView or hides the list and shows that tab's empty placeholder.
        fillDetails();
        fillGroups();
        fillHistory();
        fillRewards();
        fillCoupons();
        fillLoyalty();
        fillOrders();
        fillMeetings();
    }

    /**
     * Fills the recent-activity tab; its click and long-click handlers are empty, so history rows
     * only display data.
     */
    private void fillHistory(){
        ArrayList<CustomerHistory> data = custData.getHistory();
        // With no history, adapter stays null and the noHistory placeholder replaces the list.
        if(data.size() > 0){
            adapter  = new CustomersHistoryAdapter(getActivity(), data, R.layout.admin_preview_history_element,new CustomersHistoryAdapter.OnItemClickListener() {
                @Override public void onItemClick(CustomerHistory item) {

                }
            },new CustomersHistoryAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(CustomerHistory item) {
                }
            });
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listHistory);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapter);
            // At scroll offset 0 the shade is hidden and the customer header expanded; any other
            // offset shows the shade and collapses the header by that pixel offset. This list
            // passes its own history_shade view, while the other lists call the no-argument shade
            // methods.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // computeVerticalScrollOffset gives the list's scroll distance in pixels, so a
                    // scroll of 40 pixels calls collapseCustData(40).
                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade((ImageView)view.findViewById(R.id.history_shade));
                        expendCustData();
                    }
                    else
                    {
                        displayShade((ImageView)view.findViewById(R.id.history_shade));
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listHistory).setVisibility(View.GONE);
            view.findViewById(R.id.noHistory).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the inherited workingOnForm and saveAction strings first, then hands the customer's
     * detail data to fillFormUi, which fills tabHomeContent on the details tab.
     */
    private void fillDetails(){
        workingOnForm = "customerDetails";
        saveAction = "setCustomerDetails";
        LinearLayout tabHomeContent = (LinearLayout)view.findViewById(R.id.tabHomeContent);
        fillFormUi(custData.getDetails(),tabHomeContent);
    }

    /**
     * saveGroups sends adapterGroups.groupsList, so the list this adapter holds is what reaches
     * the server when save is pressed on tab 5.
     */
    private void fillGroups(){
        ArrayList<CustomerGroup> data = custData.getGroups();
        // With no groups, adapterGroups stays null, and saveGroups then sends nothing and only
        // re-enables the save button if save is pressed on tab 5.
        if(data.size() > 0){
            adapterGroups  = new CustomersGroupAdapter(getActivity(), data, R.layout.admin_preview_group_element,new CustomersGroupAdapter.OnItemClickListener() {
                @Override public void onItemClick(CustomerGroup item) {

                }
            },new CustomersGroupAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(CustomerGroup item) {
                }
            });
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listGroups);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterGroups);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Same header collapse and shade rule as the history list, using the
                    // no-argument shade methods.
                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listGroups).setVisibility(View.GONE);
            view.findViewById(R.id.noGroups).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the benefits tab; tapping a reward opens a redeem popup where a code is typed or
     * scanned before redeamReward is sent.
     */
    private void fillRewards(){
        ArrayList<PTLoyaltyObject> data = custData.getRewards();
        if(data.size() > 0){
            adapterRewards  = new CustomersRewardAdapter(getActivity(), data, R.layout.admin_preview_reward_element,new CustomersRewardAdapter.OnItemClickListener() {
                @Override public void onItemClick(PTLoyaltyObject item, LinearLayout redeemLayout, final int position) {
                    ((MyApp) getActivity()).openBlackPopup("", true);
                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // With attachToRoot true, inflate returns popupData itself, so the lookups
                    // below search the whole popup container rather than only the new layout.
                    LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                    LinearLayout cuponCut = (LinearLayout)admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    codeLabel.setText(item.getHeader());
                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    // Gives the popup's coupon-cut background a white dashed border 3 pixels wide,
                    // with 25-pixel dashes and 25-pixel gaps.
                    okButton_back.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);
                    TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
                    // The QR link goes to this fragment's onClick, which starts ScannerActivity;
                    // the scanned code returns through onActivityResult.
                    qr.setOnClickListener(CustomerFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    // redeemCodeTB and lastRedeemLayout are overwritten each time a popup opens,
                    // so executeRedeemReward and the REDEEM_BENEFIT reply always act on the latest
                    // popup.
                    redeemCodeTB = (EditText)admin_popup_text.findViewById(R.id.textBox);
                    lastRedeemLayout = redeemLayout;


                    // The OK button belongs to the activity's popup frame, and its listener is
                    // replaced each time a popup opens, so it only acts for the latest popup.
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), redeemCodeTB.getWindowToken());
                            // A code that is empty after trimming shows the wrong_code error and
                            // sends no request.
                            if(redeemCodeTB.getText().toString().trim().isEmpty()){
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            }else{
                                executeRedeemReward();
                            }
                        }
                    });
                }
            },new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(PTLoyaltyObject item) {
                }
            });
            // History, groups, rewards, coupons, reward cards, orders and meetings each get a
            // vertical LinearLayoutManager list.
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listRewards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewards);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listRewards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewards).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the coupons tab with the same redeem popup as rewards, but with the coupon header
     * text, and OK leads to executeRedeemCoupon.
     */
    private void fillCoupons(){
        ArrayList<PTCouponObject> data = custData.getCoupons();
        if(data.size() > 0){
            // Coupons reuse the reward row layout, admin_preview_reward_element.
            adapterCoupons  = new CustomersCouponAdapter(getActivity(), data, R.layout.admin_preview_reward_element,new CustomersCouponAdapter.OnItemClickListener() {
                @Override public void onItemClick(final PTCouponObject item, LinearLayout redeemLayout) {
                    ((MyApp) getActivity()).openBlackPopup("", true);
                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_redeem, popupData, true);
                    LinearLayout cuponCut = (LinearLayout)admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);

                    TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
                    qr.setOnClickListener(CustomerFragment.this);
                    qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                    redeemCodeTB = (EditText)admin_popup_text.findViewById(R.id.textBox);
                    lastRedeemLayout = redeemLayout;
                    codeLabel.setText(item.getHeader());
                    // Only the coupon popup overrides the header text; the reward popup keeps the
                    // text the layout supplies.
                    header.setText(getResources().getString(R.string.redeem_coupon_header));
                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    okButton_back.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);


                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), redeemCodeTB.getWindowToken());
                            if(redeemCodeTB.getText().toString().trim().isEmpty()){
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_code), "error");
                            }else{
                                executeRedeemCoupon();
                            }
                        }
                    });

                }
            },new CustomersCouponAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(PTCouponObject item) {
                }
            });
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listCoupons);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterCoupons);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listCoupons).setVisibility(View.GONE);
            view.findViewById(R.id.noCoupons).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the reward-card list in a field, because PUNCH_CARD handling in getResponse edits it
     * by position.
     */
    private void fillLoyalty(){
        loyaltyCardsData = custData.getLoyaltyCards();
        if(loyaltyCardsData.size() > 0){
            adapterRewardCards  = new CustomersRewardAdapter(getActivity(), loyaltyCardsData, R.layout.admin_preview_reward_element,new CustomersRewardAdapter.OnItemClickListener() {
                @Override public void onItemClick(final PTLoyaltyObject item, LinearLayout redeemLayout, final int position) {
                    // The row, position and item are saved before the popup opens, and getResponse
                    // reads them when the punch reply arrives.
                    lastRedeemLayout = redeemLayout;
                    lastPosition = position;
                    lastItem = item;
                    ((MyApp) getActivity()).openBlackPopup("", true);
                    LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                    // The punch popup only asks for confirmation; it has no code box and no
                    // scanner link.
                    LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_punch, popupData, true);
                    LinearLayout cuponCut = (LinearLayout)admin_popup_text.findViewById(R.id.cuponCut);
                    TextView codeLabel = (TextView) admin_popup_text.findViewById(R.id.codeLabel);
                    codeLabel.setText(item.getHeader());


                    GradientDrawable okButton_back = (GradientDrawable) cuponCut.getBackground();
                    okButton_back.setStroke(3, ContextCompat.getColor(getContext(), R.color.white), 25, 25);

                    TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                    // The question shows the count the card will reach: stamps "4" on a 10-stamp
                    // card gives "<sure_to_punch> 5/10?". getStamps must hold an integer string,
                    // since Integer.parseInt throws otherwise.
                    header.setText(String.format("%s %s/%s?",getResources().getString(R.string.sure_to_punch),(Integer.parseInt(item.getStamps()) +1),item.getStamp_number()));
                    ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                    btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // With no connection only a no_internet error is shown; otherwise the
                            // progress bar opened here is closed when getResponse receives the
                            // reply.
                            if(appHelpers.isOnline(getContext())) {
                                ((MyApp) getActivity()).showPB("");
                                customerManager cm = new customerManager(CustomerFragment.this);
                                // Sends the app id, the customer's card id, the card id and the
                                // customer id; a "3" reply can replace the customer card id used
                                // by the next punch.
                                cm.punchLoyalty(((MyApp) getActivity()).appData.getAppId(), item.getCustomer_card_id(), item.getCard_id(), customer.getCust_id());
                            }else{
                                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                            }
                        }
                    });
                }
            },new CustomersRewardAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(PTLoyaltyObject item) {
                }
            });
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listRewardCards);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterRewardCards);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listRewardCards).setVisibility(View.GONE);
            view.findViewById(R.id.noRewardCards).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The RecyclerView is found before the size check because the order adapter's constructor also
     * takes the list.
     */
    private void fillOrders(){
        orderCardsData = custData.getOrders();
        RecyclerView list = (RecyclerView) view.findViewById(R.id.listOrders);
        if(orderCardsData.size() > 0){
            adapterOrders  = new CustomersOrderAdapter(getActivity(), orderCardsData, R.layout.admin_preview_order_element,new CustomersOrderAdapter.OnItemClickListener() {
                // type picks the action for the tapped part of the row: "edit" for order status,
                // "payment_edit" for payment status and "details" to open the order screen; any
                // other value does nothing.
                @Override public void onItemClick(final PTOrderObject item, final int position, String type) {
                    if(type.equals("edit")) {
                        lastPosition = position;
                        lastOrder = item;
                        ((MyApp) getActivity()).openBlackPopup("", true);
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        final LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_order, popupData, true);
                        TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                        header.setText(getResources().getString(R.string.edit_status_header).replace("#order_number#",item.getOrderLongID()));
                        // Order statuses map to radio children at status minus 1, so status "3"
                        // checks the third button; the stored status must run from 1 up to the
                        // number of buttons.
                        final RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                        ((RadioButton)radioGroupBox.getChildAt((Integer.parseInt(item.getOrderStatus()) -1))).setChecked(true);

                        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(appHelpers.isOnline(getContext())) {
                                    // Reverses the mapping: the checked button at index 2 becomes
                                    // status "3".
                                    int radioButtonID = radioGroupBox.getCheckedRadioButtonId();
                                    View radioButton = admin_popup_text.findViewById(radioButtonID);
                                    int radioButtonIndex = radioGroupBox.indexOfChild(radioButton);
                                    String status = String.valueOf((radioButtonIndex + 1) );
                                    // Stored before the request goes out so that the EDIT_ORDER
                                    // reply can apply the status and its label to the order.
                                    selectedStatus = status;
                                    selectedStatusText = ((RadioButton)radioGroupBox.getChildAt(radioButtonIndex)).getText().toString();
                                    ((MyApp) getActivity()).showPB("");
                                    shopManager sm = new shopManager(CustomerFragment.this);
                                    sm.setOrderStatus(((MyApp) getActivity()).appData.getAppId(),item.getOrderServerID(),status);
                                }else{
                                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });
                    }
                    if(type.equals("payment_edit")) {
                        lastPosition = position;
                        lastOrder = item;
                        ((MyApp) getActivity()).openBlackPopup("", true);
                        LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
                        final LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_edit_paid, popupData, true);
                        TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
                        header.setText(getResources().getString(R.string.edit_payment_status_header).replace("#order_number#",item.getOrderLongID()));
                        // Payment status ids map straight to radio child indices, so id "0" checks
                        // the first button and the chosen index is sent unchanged.
                        final RadioGroup radioGroupBox = (RadioGroup) admin_popup_text.findViewById(R.id.radioGroupBox);
                        ((RadioButton)radioGroupBox.getChildAt((Integer.parseInt(item.getPaymentStatusId())))).setChecked(true);

                        ImageView btnOkPopUp = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
                        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(appHelpers.isOnline(getContext())) {
                                    int radioButtonID = radioGroupBox.getCheckedRadioButtonId();
                                    View radioButton = admin_popup_text.findViewById(radioButtonID);
                                    int radioButtonIndex = radioGroupBox.indexOfChild(radioButton);
                                    String status = String.valueOf(radioButtonIndex);
                                    selectedStatus = status;
                                    selectedStatusText = ((RadioButton)radioGroupBox.getChildAt(radioButtonIndex)).getText().toString();
                                    ((MyApp) getActivity()).showPB("");
                                    shopManager sm = new shopManager(CustomerFragment.this);
                                    sm.setOrderPaymentStatus(((MyApp) getActivity()).appData.getAppId(),item.getOrderServerID(),status);
                                }else{
                                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                                }
                            }
                        });
                    }
                    // Recolours the toolbar label and back arrow in adminBlueDark, hides the small
                    // icon, and opens Order_info_Fragment with the tapped order in the bundle.
                    if(type.equals("details")) {
                        ((MyApp) getActivity()).toolbarLabel.setText(String.format("%s %s",getResources().getString(R.string.menu_label_375),item.getOrderLongID()));
                        ((MyApp) getActivity()).toolbarLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
                        ((MyApp)getActivity()).smallIcon.setVisibility(View.GONE);
                        appHelpers.changePngColor(((MyApp)getActivity()).arrowBack,ContextCompat.getColor(getContext(),R.color.adminBlueDark));
                        // The bundle keys are read by the opened fragment; the constant values are
                        // passed exactly as written.
                        Bundle bundle = new Bundle();
                        bundle.putString("Label", "");
                        bundle.putString("Layout", "order");
                        bundle.putString("ms_view_type", "Order_info");
                        bundle.putString("modID", "9");
                        bundle.putString("biz_id", ((MyApp) getActivity()).appData.getAppId());
                        bundle.putString("biz_num_mod", ((MyApp) getActivity()).appData.getNumberOfModules());
                        bundle.putString("biz_mod_mod_name", String.format("%s %s",getResources().getString(R.string.menu_label_375),item.getOrderLongID()));
                        bundle.putSerializable("order_data", item);
                        bundle.putString("payment_status", "1");
                        ((MyApp) getActivity()).openFragment("Order_info_Fragment", true, bundle);
                    }
                }
            },new CustomersOrderAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(PTOrderObject item) {
                }
            },list,new CustomersOrderAdapter.OnLoadMoreListener(){
                @Override
                public void onLoadMore() {
                }
            });
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterOrders);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listOrders).setVisibility(View.GONE);
            view.findViewById(R.id.noOrders).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the meetings tab; its click and long-click handlers are empty, so meeting rows only
     * display data.
     */
    private void fillMeetings(){
        ArrayList<PTMeetingObject> meetingsData = custData.getMeetings();
        if(meetingsData.size() > 0){
            adapterMeetings  = new CustomersMeetingAdapter(getActivity(),meetingsData, R.layout.admin_preview_meeting_element,new CustomersMeetingAdapter.OnItemClickListener() {
                @Override public void onItemClick(final PTMeetingObject item, final int position) {
                }
            },new CustomersMeetingAdapter.OnItemLongClickListener() {
                @Override public void onItemLongClick(PTMeetingObject item, int position) {
                }
            });
            RecyclerView list = (RecyclerView) view.findViewById(R.id.listMeetings);
            list.setLayoutManager(new LinearLayoutManager(getContext()));
            list.setAdapter(adapterMeetings);
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (recyclerView.computeVerticalScrollOffset() == 0)
                    {
                        hideShade();
                        expendCustData();
                    }
                    else
                    {
                        displayShade();
                        collapseCustData(recyclerView.computeVerticalScrollOffset());
                    }
                }
            });
        }else{
            view.findViewById(R.id.listMeetings).setVisibility(View.GONE);
            view.findViewById(R.id.noMeetings).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the text in redeemCodeTB untrimmed, so it needs a redeem popup to have set the field;
     * it is reached from the popup's OK button or from a scanner result on tab 1.
     */
    private void executeRedeemReward(){
        if(appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            customerManager cm = new customerManager(CustomerFragment.this);
            // The second argument is always sent as an empty string; the code typed or scanned
            // travels as the third.
            cm.redeamReward(((MyApp) getActivity()).appData.getAppId(), "", redeemCodeTB.getText().toString(), customer.getCust_id());
        }else{
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Same flow as executeRedeemReward but calls redeamCoupon; it is reached from the coupon
     * popup's OK button or a scanner result on tab 3.
     */
    private void executeRedeemCoupon(){
        if(appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            customerManager cm = new customerManager(CustomerFragment.this);
            cm.redeamCoupon(((MyApp) getActivity()).appData.getAppId(), "", redeemCodeTB.getText().toString(), customer.getCust_id());
        }else{
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Passes 1 to setSpaceHeight when the bar is hidden, while showSaveButton calls the
     * no-argument form.
     */
    private void hideSaveButton(){
        setSpaceHeight(1);
        view.findViewById(R.id.bottom_shade).setVisibility(View.GONE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.GONE);
    }
    private void showSaveButton(){
        setSpaceHeight();
        view.findViewById(R.id.bottom_shade).setVisibility(View.VISIBLE);
        view.findViewById(R.id.saveButtonLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Sends the customer's group list to the server; the button disabled in onClick is re-enabled
     * by the SET_GROUPS or error reply in getResponse.
     */
    private void saveGroups(){
        // Without groups there is nothing to send, so the button is re-enabled at once instead of
        // waiting for a reply.
        if(adapterGroups == null){
            view.findViewById(R.id.btn_save_form).setClickable(true);
            return;
        }
        ((MyApp) getActivity()).showPB("");
        customerManager cm = new customerManager(CustomerFragment.this);
        cm.saveCustomerGroups(customer.getBiz_id(),customer.getCust_id(),adapterGroups.groupsList);
    }
    //endregion Private Functions

    //region Override Functions

    @Override
    public void onDetach() {
        // Leaving this screen puts the activity label back to the members string and restores the
        // activity's own icon and label.
        super.onDetach();
        ((MyApp)getActivity()).showFinalLabel(getResources().getString(R.string.members));
        ((MyApp)getActivity()).setIconAndLabel();
    }

    /**
     * Save on tab 5 sends the groups; the QR link opens the scanner; every click then also reaches
     * super.onClick, which receives save clicks on the other tabs too.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_form) {
            if(lastTab == 5)
            {
                savedLocal = true;
                // Disabling the button stops repeated sends until getResponse re-enables it on
                // SET_GROUPS or on an error reply.
                v.setClickable(false);
                saveGroups();
            }
        }
        if(v.getId() == R.id.qr){
            Intent intent  = new Intent(getContext(), ScannerActivity.class);
            // Request code 1; onActivityResult tests only the result code, so this number is not
            // read back.
            startActivityForResult(intent, 1);
        }
        super.onClick(v);
    }

    //endregion Override Functions

    //region Listeners
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        // Follows the same rule as the list scroll listeners: at y 0 the shade is hidden and the
        // header expanded, otherwise the shade shows and the header collapses by y pixels.
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s",x,y,oldx,oldy));
        if(y == 0)
        {
            hideShade();
            expendCustData();
        }
        else
        {
            displayShade();
            collapseCustData(y);
        }
        // We take the last son in the scrollview
        View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
    }
    //endregion Listeners

    //region Interfaces
    @Override
    public void getResponse(int requestCode, Object ob) {
        // Replies that arrive after the fragment has left its activity are dropped entirely,
        // including closing the progress bar; otherwise the bar is closed first for every request
        // code.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();
            // Request code 0 carries an error message string, shown as an error toast; the save
            // button is re-enabled in case a group save was waiting.
            if (requestCode == 0) {
                appHelpers.mess(getActivity(),(ViewGroup)getActivity().findViewById(R.id.custom_toast_layout_id),(String)ob,"error",false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }
            // First load: the fetched data is stored, so a later rebuild of the view reuses it,
            // and then fillData fills every tab.
            if (requestCode == GET_CUSTOMER_DATA) {
                custData = (PTCustomerData)ob;
                fillData();
            }
            // Group save confirmed: shows forms_saved and re-enables the save button disabled in
            // onClick.
            if (requestCode == SET_GROUPS) {
                appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved),R.color.white,Color.BLUE);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }
            // The reply is a JSON text read from ob.toString(); a parse failure or a missing key
            // is only printed.
            if (requestCode == REDEEM_BENEFIT) {
                try {
                    JSONObject jsMain = new JSONObject(ob.toString());
                    // Result "1" is success; any other result carries a string resource name in
                    // "message". getIdentifier returns 0 for an unknown name, and the name
                    // itself is then shown.
                    if (jsMain.getString("result").equals("1")) {
                        // The null check covers replies that arrive before any redeem popup has
                        // set lastRedeemLayout.
                        if(lastRedeemLayout != null) lastRedeemLayout.setVisibility(View.VISIBLE);
                        ((MyApp)getActivity()).closePopUp();
                        appHelpers.showSnackBar(view,getResources().getString(R.string.redeemed_successfully));
                    }else{
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(),(ViewGroup)view.findViewById(R.id.custom_toast_layout_id),resId != 0 ? getResources().getString(resId) : jsMain.getString("message"),"error",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Result "0" is a failure whose "message" names a string resource; any other result is
            // a successful punch, after which the popup closes.
            if (requestCode == PUNCH_CARD) {
                try {
                    JSONObject jsMain = new JSONObject(ob.toString());
                    if(!jsMain.getString("result").equals("0")) {
                        // The new count is computed once from lastItem, so stamps "4" becomes 5 in
                        // both of the branches that store it.
                        int newStamps = Integer.parseInt(lastItem.getStamps()) + 1;
                        if(jsMain.getString("result").equals("2")) {
                            // Result "2" means the card is fully punched, so its row at
                            // lastPosition is removed instead of updated.
                            loyaltyCardsData.remove(lastPosition);
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view,getResources().getString(R.string.fully_punched));
                        }else if(jsMain.getString("result").equals("3")){
                            // Result "3" stores the new count and also replaces the customer card
                            // id with the reply's "message", so the next punch on this card sends
                            // that id.
                            lastItem.setStamps(String.valueOf(newStamps));
                            loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(newStamps));
                            lastItem.setCustomer_card_id(jsMain.getString("message"));
                            loyaltyCardsData.get(lastPosition).setCustomer_card_id(jsMain.getString("message"));
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view,getResources().getString(R.string.punched_successfully));
                        }else{
                            // Any other non-zero result only stores the new stamp count on both
                            // the item and the list entry.
                            lastItem.setStamps(String.valueOf(newStamps));
                            loyaltyCardsData.get(lastPosition).setStamps(String.valueOf(newStamps));
                            adapterRewardCards.notifyDataSetChanged();
                            appHelpers.showSnackBar(view,getResources().getString(R.string.punched_successfully));
                        }
                        ((MyApp)getActivity()).closePopUp();
                    }else{
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(),(ViewGroup)view.findViewById(R.id.custom_toast_layout_id),resId != 0 ? getResources().getString(resId) : jsMain.getString("message"),"error",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The chosen status and label are applied to lastOrder and to the list entry at
            // lastPosition without reading ob, then the list is redrawn.
            if (requestCode == EDIT_ORDER) {
                ((MyApp)getActivity()).closePopUp();
                lastOrder.setOrderStatus(selectedStatus);
                lastOrder.setOrderStatusName(selectedStatusText);
                orderCardsData.get(lastPosition).setOrderStatus(selectedStatus);
                orderCardsData.get(lastPosition).setOrderStatusName(selectedStatusText);
                adapterOrders.notifyDataSetChanged();
                appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved));
            }
            // The popup is closed before the reply is parsed, so a failure shows the error toast
            // with the popup already gone.
            if (requestCode == EDIT_ORDER_PAYMENT) {
                ((MyApp)getActivity()).closePopUp();
                try {
                    JSONObject jsMain = new JSONObject(ob.toString());
                    // Only result "1" applies the chosen payment status id and label to the order
                    // and its list entry.
                    if (jsMain.getString("result").equals("1")) {
                        lastOrder.setPaymentStatusId(selectedStatus);
                        lastOrder.setPaymentStatus(selectedStatusText);
                        orderCardsData.get(lastPosition).setPaymentStatusId(selectedStatus);
                        orderCardsData.get(lastPosition).setPaymentStatus(selectedStatusText);
                        adapterOrders.notifyDataSetChanged();
                        appHelpers.showSnackBar(view,getResources().getString(R.string.forms_saved));
                    }else{
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(),(ViewGroup)view.findViewById(R.id.custom_toast_layout_id),resId != 0 ? getResources().getString(resId) : jsMain.getString("message"),"error",false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the scanner's return: a scan fills the code box and may redeem at once, and a
     * permission result asks the user to grant camera access.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scanned text arrives in the "code" extra and is written into redeemCodeTB, the box
        // of the last popup opened.
        if(resultCode == RETURN_FROM_SCANNER){
            Log.v("ff",data.getStringExtra("code"));
            redeemCodeTB.setText(data.getStringExtra("code"));
            // workingOn holds at most one value, so at most one redeem call is made; on tabs other
            // than 1 and 3 the code is only filled in.
            if(workingOn.equals("coupon")) {
                executeRedeemCoupon();
            }if(workingOn.equals("reward")) {
                executeRedeemReward();
            }
        }if(resultCode == ZXING_CAMERA_NO_PERMISSION){
            // Shown when the scanner returns ZXING_CAMERA_NO_PERMISSION as its result code; no
            // redeem is attempted.
            appHelpers.showSnackBar(view,getResources().getString(R.string.grant_camera_permission));
        }
    }
    //endregion Interfaces
}
