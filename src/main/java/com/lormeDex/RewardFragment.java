/*
 * Runs a three-tab admin editor for one loyalty card: a details form, a stamps tab and a rewards
 * tab, all backed by the PTLoyaltyObject passed in the fragment arguments. The details tab is
 * built with the inherited fillFormUi, saved through super.onClick, and its reply is handled in
 * getJSON. The stamps and rewards tabs check their own widgets, post JSON through rewardManager,
 * and get the answer back in getResponse. Products and services are picked in a shared activity
 * popup whose OK button writes comma-joined ids and labels into the card and redraws the label
 * lists. A shared changed flag, set by text watchers, radio listeners and popup confirmations,
 * decides whether leaving a tab first asks for confirmation.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meldeto.AttributesAdapter;
import com.meldeto.CategoryProductAdapter;
import com.meldeto.EmployeeServiceAdapter;
import com.biz.dataManagement.AttributeObject;
import com.biz.dataManagement.PTComboElement;
import com.biz.dataManagement.PTField;
import com.biz.dataManagement.PTLoyaltyObject;
import com.biz.dataManagement.PTProductObject;
import com.biz.dataManagement.PTService;
import com.biz.dataManagement.ValueObject;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.rewardManager;
import com.talnonor.R;

import devTools.appHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;
import ui.objects.TextViewOpenSansRegular;

import user.userData;

/**
 * Acts as the click listener for the save button and the four change links, as the scroll listener
 * of the three tab scroll views, and as the rewardManager callback that receives the replies to
 * stamps and rewards saves.
 */
public class RewardFragment extends extendAdminFragment implements
        View.OnClickListener, ScrollViewListener, rewardManager.OnTaskComplete {

    /**
     * Request code that getResponse compares against to recognise the reply to a stamps save;
     * SAVE_REWARDS below does the same for the rewards tab.
     */
    private static final int SAVE_STAMPS = 4;
    private TextView prevTime, prevDate;
    /**
     * Services from the arguments. Their connected flag is reused as the selection state of the
     * service popup: connectService rewrites it from the card on every open, and the popup's OK
     * button reads it back.
     */
    ArrayList<PTService> serviceListArray;
    RecyclerView list;
    TextView textChangeProduct, textChangeProductRewards, textChangeService, textChangeServiceRewards;
    AttributesAdapter adapterAttributes = null;
    /**
     * Index of the tab on screen: 0 details, 1 stamps, 2 rewards. The tab guard and onClick use it
     * to decide which tab's fields are compared or submitted.
     */
    int lastTab = 0;
    private boolean statsLoaded;
    private ViewFlipper viewFlipper;
    EditText otherEditText, otherEditTextRewards, textBoxNumberOfStamps, textBoxNumberOfRewards;
    private String workingOn = "";
    private String mainLabel;
    private ImageView appIcon;
    private int lastPosition;
    private AttributeObject lastItem;
    private ImageView dot0, dot1;
    private float lastX;
    boolean expandable = false;
    int newPropertyId = 1;
    EmployeeServiceAdapter adapter = null;
    CategoryProductAdapter adapterProduct = null;
    LinearLayout admin_popup_text, productList, serviceList, radioBoxesLabelWrapper, optionsList, productListRewards, serviceListRewards, radioBoxesWrapper;
    RadioButton radioProduct, radioService, radioOther, radioProductRewards, radioServiceRewards, radioOtherRewards;
    /**
     * changed is the unsaved-edits flag checked before a tab switch. Watchers, radio listeners and
     * popup OK buttons set it. It is cleared after each binding pass and right after a stamps or
     * rewards save is sent.
     */
    boolean attributeIsUpdate, changed;
    RelativeLayout otherWrapper, selectorSwitcher, otherWrapperRewards;
    ScrollView attributeScroll;
    TabHost host;
    TabWidget tabs;
    /**
     * The card being edited. Popup confirmations and successful saves change it in place, and the
     * details-tab guard reads it as the last saved state.
     */
    PTLoyaltyObject loyaltyCard;
    Spinner spinnerBox;
    /**
     * Values of the latest stamps or rewards request. They are kept in fields so getResponse can
     * copy them into loyaltyCard once the server replies with code 1.
     */
    String md_stamp_entry, md_stamp_labels, rewardType, md_reward_entry, md_reward_labels, stamps, stampType, lastDateID, rewards;
    TextView percentLabel, numberofRewardsLabel;
    /**
     * Products from the arguments. Their connected-to-category flag is reused as the product
     * popup's selection state, in the same way as serviceListArray.
     */
    ArrayList<PTProductObject> productsListArray;
    SwitchCompat isActive;
    private static final int SAVE_REWARDS = 5;
    /**
     * Builds the tab host, installs the tab-switch guard and the scroll listeners, then binds the
     * details and stamps tabs. The rewards tab is bound only when tab 2 is opened.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_loyalty_fragment, container,
                false);
        myViewGroup = container;
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle b = getArguments();
        // getArguments() must be non-null and must hold the card under reward_data, the services
        // under serviec_data and the products under product_data.
        loyaltyCard = (PTLoyaltyObject) b.getSerializable("reward_data");
        serviceListArray = (ArrayList<PTService>) b.getSerializable("serviec_data");
        productsListArray = (ArrayList<PTProductObject>) b.getSerializable("product_data");
        // change title bar
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        ((MyApp) getActivity()).showFinalLabel(b.getString("title"));
        // resize status bar if needed
        setSpaceHeight();
        // dissable plus sign
        ((MyApp) getActivity()).mAdd.setVisible(false);
        ((MyApp) getActivity()).hideFAB();

        tabs = (TabWidget) view.findViewById(android.R.id.tabs);
        host = (TabHost) view.findViewById(R.id.tabHost);
        // A TabHost taken from a layout needs setup() before any tab is added.
        host.setup();
        // tab 1
        TabHost.TabSpec spec = host.newTabSpec("details");
        spec.setContent(R.id.tabDetails);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.menu_label_397)));
        host.addTab(spec);
        // tab 2
        spec = host.newTabSpec("stamps");
        spec.setContent(R.id.tabStamps);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.stamps)));
        host.addTab(spec);
        // tab 3
        spec = host.newTabSpec("rewards");
        spec.setContent(R.id.tabRewards);
        spec.setIndicator(getTabIndicator(getResources().getString(R.string.rewards)));
        host.addTab(spec);


        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String arg0) {
                // Runs after every switch, including the one started from the confirmation
                // dialog's Yes button. It records the new index, resets the inherited savedLocal
                // flag and recolours the tabs.
                lastTab = host.getCurrentTab();
                savedLocal = false;
                SetTabColors();

                // Entering tab 2 looks up the rewards widgets again, re-reads the card into them,
                // and ends by clearing changed.
                if (lastTab == 2) fillRewards();
                // The shade is hidden on the stamps and rewards tabs. On the details tab,
                // onScrollChanged decides it.
                if (lastTab != 0) hideShade();
            }
        });
        // links on tabs
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tag carries the tab index so the touch handler can tell which tab was touched.
            tabs.getChildAt(i).setTag(i);
            tabs.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Checks each finger-up on a tab before the tab widget's own click handling.
                    // Returning false lets the switch go ahead. Returning true cancels it, so only
                    // the dialog's Yes can then change tabs.
                    boolean handled = false;

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        final int id = (int) v.getTag();
                        // No watchers track the details form, so its current values are read
                        // through view tags and compared field by field with the card. Any
                        // difference sets changed.
                        if (lastTab == 0) {
                            String md_program_type= ((PTComboElement) ((Spinner) view.findViewWithTag("md_program_type")).getItemAtPosition(((Spinner) view.findViewWithTag("md_program_type")).getSelectedItemPosition())).getId();
                            String md_head=((EditText) view.findViewWithTag("md_head")).getText().toString();
                            String md_desc=((EditText) view.findViewWithTag("md_desc")).getText().toString();
                            String md_disclaimer=((EditText) view.findViewWithTag("md_disclaimer")).getText().toString();
                            String md_valid_from=((TextView) view.findViewWithTag("1_valid_field")).getText().toString();
                            String md_valid_to=((TextView) view.findViewWithTag("2_valid_field")).getText().toString();

                            // The card stores dates without a time. A midnight time is appended
                            // and passed through getFormatedDateSQL to produce the text compared
                            // with each date field.
                            if (!md_program_type.equals(loyaltyCard.getProgram_type()) || !md_head.equals(loyaltyCard.getHeader()) || !md_desc.equals(loyaltyCard.getDescription()) || !md_disclaimer.equals(loyaltyCard.getDisclaimer()) ||
                                    !md_valid_from.equals(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", loyaltyCard.getValid_from())))||!md_valid_to.equals(appHelpers.getFormatedDateSQL(String.format("%s 00:00:00", loyaltyCard.getValid_to()))))
                                changed = true;
                        }

                        // Touching the tab already shown never prompts. The dialog itself does not
                        // clear changed: No keeps the current tab, and Yes switches through
                        // setCurrentTab.
                        if (changed && id != lastTab) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getActivity().getResources().getString(R.string.save_confirmation))
                                    .setMessage(getActivity().getResources().getString(R.string.continue_without_save))
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            host.setCurrentTab(id);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, null).show();
                            handled = true;
                        }
                    }
                    return handled;
                }
            });

        }

        // Restores the last shown tab, which is 0 on a fresh fragment, and highlights it, because
        // the change listener does not run here.
        host.setCurrentTab(lastTab);
        SetTabColors();
        // set on scroll listeners for the tab scrolls
        ScrollViewExt detailsScroll = (ScrollViewExt) view
                .findViewById(R.id.detailsScroll);
        // All three tab scroll views report to onScrollChanged, which toggles the shade and the
        // customer header.
        detailsScroll.setScrollViewListener(this);
        ScrollViewExt stampsScroll = (ScrollViewExt) view
                .findViewById(R.id.stampsScroll);
        stampsScroll.setScrollViewListener(this);
        ScrollViewExt rewardsScroll = (ScrollViewExt) view
                .findViewById(R.id.rewardScroll);
        rewardsScroll.setScrollViewListener(this);
        ((MyApp) getActivity()).formeSaved = false;
        fillData();
        // Binding the stamps tab checks a radio and sets text, which fires the listeners that set
        // changed. Clearing it afterwards makes a freshly opened card count as unedited.
        changed = false;
        ((MyApp) getActivity()).displayIconAndLabel(false);
        return view;
    }

    /**
     * Dims every tab label to black at 40% opacity with a transparent indicator, then gives the
     * current tab full opacity, dark blue text and a dark blue indicator. It runs at creation and
     * after every tab change.
     */
    private void SetTabColors() {
        for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) host.getTabWidget().getChildAt(i)
                    .findViewById(R.id.textView);
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
            tv.setAlpha(0.4f);
            LinearLayout indicator = (LinearLayout) host.getTabWidget()
                    .getChildAt(i).findViewById(R.id.indicator);
            indicator.setBackgroundColor(0);
        }

        TextView tv = (TextView) host.getCurrentTabView().findViewById(
                R.id.textView);
        tv.setAlpha(1f);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        LinearLayout indicator = (LinearLayout) host.getCurrentTabView()
                .findViewById(R.id.indicator);
        indicator.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
    }

    private View getTabIndicator(String label) {
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.tab_layout_no_img, myViewGroup, false);
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) view
                .getLayoutParams();
        // Each indicator takes a third of the screen width so the three tabs fill one row; for
        // example, a 1080-pixel screen gives 360 pixels per tab.
        llp.width = userData.screenWidth / 3;
        TextView tv = (TextView) view.findViewById(R.id.textView);
        tv.setTypeface(fontOpenSansSemiBold);
        tv.setText(label);
        return view;
    }

    private void fillData() {
        // Binds the shared save button. Its click goes to onClick, which branches on lastTab.
        LinearLayout btn_save = (LinearLayout) view.findViewById(R.id.btn_save_form);
        btn_save.setOnClickListener(this);
        btn_save.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // On finger-up the button clicks itself when it does not hold focus. Returning
                    // false still passes the event on to the view's normal touch handling.
                    if (!view.hasFocus()) {
                        view.performClick();
                    }
                }

                return false;
            }
        });

        // fill loyalty details
        fillDetails();

        // fill stamps
        fillStamps();

    }

    private void fillDetails() {
        // workingOnForm selects the branch getJSON runs for the details reply. saveAction is an
        // inherited field set for the details save.
        workingOnForm = "loyaltyDetails";
        saveAction = "setLoyaltyDetails";
        LinearLayout tabHomeContent = (LinearLayout) view.findViewById(R.id.tabHomeContent);
        fillFormUi(loyaltyCard, tabHomeContent);
        // Card id "0" marks a card not yet created on the server. The save button then reads
        // "next", and the stamps and rewards tabs stay disabled until getJSON receives the new id.
        if (((PTLoyaltyObject) loyaltyCard).getCard_id().equals("0")) {
            ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.next));
            host.getTabWidget().getChildTabViewAt(1).setEnabled(false);
            host.getTabWidget().getChildTabViewAt(2).setEnabled(false);

        }
    }

    private void fillStamps() {
        // Each radio listener reacts only to being checked. It marks the form changed and rebuilds
        // the panels through changeRadioiButons, so unchecks done inside that method do nothing
        // here.
        radioProduct = (RadioButton) view.findViewById(R.id.radioProduct);
        radioProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButons("product");
                }
            }
        });
        radioService = (RadioButton) view.findViewById(R.id.radioService);
        radioService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButons("service");
                }
            }
        });
        radioOther = (RadioButton) view.findViewById(R.id.radioOther);
        radioOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButons("other");
                }
            }
        });
        productList = (LinearLayout) view.findViewById(R.id.productList);
        serviceList = (LinearLayout) view.findViewById(R.id.serviceList);
        otherWrapper = (RelativeLayout) view.findViewById(R.id.otherWrapper);
        textChangeProduct = (TextView) view.findViewById(R.id.textChangeProduct);
        textChangeService = (TextView) view.findViewById(R.id.textChangeService);
        textChangeService.setOnClickListener(this);
        textChangeProduct.setOnClickListener(this);
        otherEditText = (EditText) view.findViewById(R.id.otherEditText);
        // Any edit to the free-text stamp entry counts as an unsaved change.
        otherEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changed = true;
            }
        });

        // Any edit to the stamp count counts as an unsaved change.
        textBoxNumberOfStamps = (EditText) view.findViewById(R.id.textBoxNumberOfStamps);
        textBoxNumberOfStamps.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changed = true;
            }
        });
        // Fills the count and selects the stored stamp type. Both steps fire the listeners above,
        // which is why onCreateView resets changed afterwards.
        textBoxNumberOfStamps.setText(loyaltyCard.getStamp_number());
        changeRadioiButons(loyaltyCard.getStamp_type());
    }

    /**
     * Binds the rewards tab from the card. Every visit looks the widgets up again, resets their
     * layout, applies the program-type variant, selects the stored reward type and clears changed.
     */
    private void fillRewards() {
        numberofRewardsLabel = (TextView) view.findViewById(R.id.numberofRewardsLabel);
        percentLabel = (TextView) view.findViewById(R.id.percentLabel);
        radioBoxesWrapper = (LinearLayout) view.findViewById(R.id.radioBoxesWrapper);
        radioBoxesLabelWrapper = (LinearLayout) view.findViewById(R.id.radioBoxesLabelWrapper);
        selectorSwitcher = (RelativeLayout) view.findViewById(R.id.selectorSwitcher);
        isActive = (SwitchCompat) view.findViewById(R.id.isActive);

        // Restores the default layout first: switch and percent label hidden, radio panel visible,
        // unpadded, white and wrap-height. This way a program type changed since the last visit
        // starts from the plain form.
        selectorSwitcher.setVisibility(View.GONE);
        percentLabel.setVisibility(View.GONE);
        radioBoxesWrapper.setVisibility(View.VISIBLE);
        radioBoxesWrapper.setPadding(0, 0, 0, 0);
        radioBoxesWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        radioBoxesWrapper.getLayoutParams().height = RadioGroup.LayoutParams.WRAP_CONTENT;
        radioBoxesWrapper.requestLayout();

        textBoxNumberOfRewards = (EditText) view.findViewById(R.id.textBoxNumberOfRewards);
        textBoxNumberOfRewards.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changed = true;
            }
        });
        // Fills the reward count from the card. The watcher just added marks changed, which the
        // last line of this method clears again.
        textBoxNumberOfRewards.setText(loyaltyCard.getReward_number());
        otherEditTextRewards = (EditText) view.findViewById(R.id.otherEditTextRewards);
        otherEditTextRewards.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                changed = true;
            }
        });

        // Types other than plus, discount and gift keep the default layout set above.
        switch (loyaltyCard.getProgram_type()) {
            // A plus program shows only the reward count; the reward type radios are hidden.
            case "plus":
                numberofRewardsLabel.setText(getActivity().getResources().getString(R.string.rewards_given));
                radioBoxesWrapper.setVisibility(View.GONE);
                break;
            // A discount program shows the on/off switch and percent label and hides the radio
            // labels. The radio panel sits in a padded, grey box.
            case "discount":
                numberofRewardsLabel.setText(getActivity().getResources().getString(R.string.discount_awarded));
                radioBoxesLabelWrapper.setVisibility(View.GONE);
                selectorSwitcher.setVisibility(View.VISIBLE);
                percentLabel.setVisibility(View.VISIBLE);
                // The switch starts on only when the card already has a reward type. An empty type
                // collapses the panel to zero height instead.
                isActive.setChecked(!loyaltyCard.getReward_type().equals("") ? true : false);
                if (loyaltyCard.getReward_type().equals("")) {
                    radioBoxesWrapper.getLayoutParams().height = 0;
                    radioBoxesWrapper.requestLayout();
                }
                int padding = appHelpers.convertDpToPx(15);
                radioBoxesWrapper.setPadding(padding, padding, padding, padding);
                radioBoxesWrapper.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.adminBackgrowndColor));
                break;
            // A new gift program with no reward type defaults to type "other", a count of 1 and
            // the gift string as entry text. The type is written into the card itself, so
            // changeRadioiButonsRewards below selects "other".
            case "gift":
                numberofRewardsLabel.setText(getActivity().getResources().getString(R.string.rewards_given));
                if (loyaltyCard.getReward_type().isEmpty()) {
                    loyaltyCard.setReward_type("other");
                    textBoxNumberOfRewards.setText("1");
                    otherEditTextRewards.setText(getActivity().getResources().getString(R.string.gift));
                }
                break;

        }


        // Opens or closes the discount reward panel when the switch is toggled. This only animates
        // height; the saved reward fields are chosen in onClick from isChecked.
        isActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    // The opening animation aims at a fixed height of 700, so the handler below
                    // switches to WRAP_CONTENT shortly after to fit the panel's real content.
                    appHelpers.animateViewHeight(0, 700, 400, radioBoxesWrapper);

                    Handler mHandler = new Handler();
                    // Posted to the main thread 430 ms later, after the height animation started
                    // with the argument 400.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            radioBoxesWrapper.getLayoutParams().height = RadioGroup.LayoutParams.WRAP_CONTENT;
                            radioBoxesWrapper.requestLayout();
                        }
                    }, 430);
                } else {
                    // Closing animates from the panel's current measured height down to 0, leaving
                    // it collapsed.
                    appHelpers.animateViewHeight(radioBoxesWrapper.getHeight(), 0, 400, radioBoxesWrapper);

                }

            }
        });

        // Rewards radios behave like the stamps radios: they act only on being checked, mark
        // changed and rebuild the rewards panels.
        radioProductRewards = (RadioButton) view.findViewById(R.id.radioProductRewards);
        radioProductRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButonsRewards("product");
                }
            }
        });
        radioServiceRewards = (RadioButton) view.findViewById(R.id.radioServiceRewards);
        radioServiceRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButonsRewards("service");
                }
            }
        });
        radioOtherRewards = (RadioButton) view.findViewById(R.id.radioOtherRewards);
        radioOtherRewards.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    changed = true;
                    changeRadioiButonsRewards("other");
                }
            }
        });
        productListRewards = (LinearLayout) view.findViewById(R.id.productListRewards);
        serviceListRewards = (LinearLayout) view.findViewById(R.id.serviceListRewards);
        otherWrapperRewards = (RelativeLayout) view.findViewById(R.id.otherWrapperRewards);
        textChangeProductRewards = (TextView) view.findViewById(R.id.textChangeProductRewards);
        textChangeServiceRewards = (TextView) view.findViewById(R.id.textChangeServiceRewards);
        textChangeServiceRewards.setOnClickListener(this);
        textChangeProductRewards.setOnClickListener(this);

        // Selecting the stored type fires the radio listeners and sets changed. The next line
        // clears it so simply opening the tab does not count as an edit.
        changeRadioiButonsRewards(loyaltyCard.getReward_type());
        changed = false;
    }

    /**
     * Shows the stamp panel for one type. It unchecks and recolours all three radios and hides all
     * panels and change links, then turns on the matching set. For "product", two stored products
     * give two single-line, ellipsised labels under a "change" link.
     */
    private void changeRadioiButons(String clicked) {
        radioProduct.setChecked(false);
        radioService.setChecked(false);
        radioOther.setChecked(false);
        radioProduct.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        radioService.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        radioOther.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        productList.setVisibility(View.GONE);
        serviceList.setVisibility(View.GONE);
        otherWrapper.setVisibility(View.GONE);
        textChangeProduct.setVisibility(View.GONE);
        textChangeService.setVisibility(View.GONE);
        // A value other than product, service or other, such as the empty type of a new card,
        // leaves every radio unchecked and every panel hidden.
        switch (clicked) {
            case "product":
                radioProduct.setChecked(true);
                productList.setVisibility(View.VISIBLE);
                productList.removeAllViews();
                textChangeProduct.setVisibility(View.VISIBLE);
                // With no stored items the change link keeps whatever text it already has; the
                // popup's OK button sets it to "connect" when a selection ends up empty.
                if (loyaltyCard.getArrayStampsProducts().size() > 0) {
                    textChangeProduct.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject oneValue : loyaltyCard.getArrayStampsProducts()) {
                        TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                        oneTextElement.setText(oneValue.getValName());
                        oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        oneTextElement.setMaxLines(1);
                        oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                        oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        productList.addView(oneTextElement);
                    }
                }

                break;
            case "service":
                radioService.setChecked(true);
                // The list is cleared before labels are added, so repeated calls do not pile up
                // duplicate labels.
                serviceList.removeAllViews();
                serviceList.setVisibility(View.VISIBLE);
                textChangeService.setVisibility(View.VISIBLE);
                if (loyaltyCard.getArrayStampsService().size() > 0) {
                    textChangeService.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject oneValue : loyaltyCard.getArrayStampsService()) {
                        TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                        oneTextElement.setText(oneValue.getValName());
                        oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        oneTextElement.setMaxLines(1);
                        oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                        oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        serviceList.addView(oneTextElement);
                    }
                }
                break;
            case "other":
                radioOther.setChecked(true);
                otherWrapper.setVisibility(View.VISIBLE);
                // Free text is loaded only when the saved type is "other". Otherwise the entry
                // holds a comma list of product or service ids, which must not appear as text.
                otherEditText.setText(loyaltyCard.getStamp_type().equals("other") ? loyaltyCard.getStamp_entry() : "");
                break;
        }
    }

    /**
     * Rewards counterpart of changeRadioiButons. It drives the three rewards radios and their
     * panels from the card's reward product and service arrays and its reward entry.
     */
    private void changeRadioiButonsRewards(String clicked) {
        radioProductRewards.setChecked(false);
        radioServiceRewards.setChecked(false);
        radioOtherRewards.setChecked(false);
        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        radioOtherRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
        productListRewards.setVisibility(View.GONE);
        serviceListRewards.setVisibility(View.GONE);
        otherWrapperRewards.setVisibility(View.GONE);
        textChangeProductRewards.setVisibility(View.GONE);
        textChangeServiceRewards.setVisibility(View.GONE);

        // An empty or unknown reward type, for example on a plus program, leaves no reward radio
        // checked and all reward panels hidden.
        switch (clicked) {
            case "product":
                radioProductRewards.setChecked(true);
                productListRewards.setVisibility(View.VISIBLE);
                productListRewards.removeAllViews();
                textChangeProductRewards.setVisibility(View.VISIBLE);
                if (loyaltyCard.getArrayRewardProduct().size() > 0) {
                    textChangeProductRewards.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject oneValue : loyaltyCard.getArrayRewardProduct()) {
                        TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                        oneTextElement.setText(oneValue.getValName());
                        oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        oneTextElement.setMaxLines(1);
                        oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                        oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        productListRewards.addView(oneTextElement);
                    }
                }

                break;
            case "service":
                radioServiceRewards.setChecked(true);
                serviceListRewards.removeAllViews();
                serviceListRewards.setVisibility(View.VISIBLE);
                textChangeServiceRewards.setVisibility(View.VISIBLE);
                if (loyaltyCard.getArrayRewardService().size() > 0) {
                    textChangeServiceRewards.setText(getActivity().getResources().getString(R.string.change));
                    for (ValueObject oneValue : loyaltyCard.getArrayRewardService()) {
                        TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                        oneTextElement.setText(oneValue.getValName());
                        oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                        oneTextElement.setMaxLines(1);
                        oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                        oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                        serviceListRewards.addView(oneTextElement);
                    }
                }
                break;
            case "other":
                radioOtherRewards.setChecked(true);
                otherWrapperRewards.setVisibility(View.VISIBLE);
                // As on the stamps tab, the reward entry is shown as free text only when the saved
                // reward type is "other".
                otherEditTextRewards.setText(loyaltyCard.getReward_type().equals("other") ? loyaltyCard.getReward_entry() : "");
                break;

        }
    }

    /**
     * Opens the activity popup as a checklist of all services, pre-checked from the card. popType
     * "stamp" reads and writes the stamp entry; "reward" uses the reward entry.
     */
    private void connectService(final String popType) {
        ((MyApp) getActivity()).openPopUp(getResources().getString(R.string.connect_services));
        ((TextView) ((MyApp) getActivity()).hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((MyApp) getActivity()).showFloatingButton = false;
        LinearLayout popupData = (LinearLayout) getActivity()
                .findViewById(R.id.popupData);
        // Inflating with attachToRoot true returns the root, so admin_popup_text is popupData
        // itself, and the list is found inside it.
        admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_list, popupData, true);
        list = (RecyclerView) admin_popup_text.findViewById(R.id.listBtnList);
        switch (popType) {
            case "stamp":
                for (PTService oneService : serviceListArray) {
                    // The entry is split on commas and each id is matched as a whole string. For
                    // an entry of "3,11", services 3 and 11 are marked and service 1 is not. An
                    // empty entry clears every mark.
                    if (!loyaltyCard.getStamp_entry().equals("")) {
                        List<String> entryIds = Arrays.asList(loyaltyCard.getStamp_entry().split(","));
                        if (entryIds.contains(String.valueOf(oneService.getBmt_id())))
                            oneService.setConnected_to_employee(true);
                        else
                            oneService.setConnected_to_employee(false);
                    } else oneService.setConnected_to_employee(false);
                }

                break;
            case "reward":
                for (PTService oneService : serviceListArray) {
                    if (!loyaltyCard.getReward_entry().equals("")){
                        List<String> entryIds = Arrays.asList(loyaltyCard.getReward_entry().split(","));
                        if (entryIds.contains(String.valueOf(oneService.getBmt_id())))
                            oneService.setConnected_to_employee(true);
                        else
                            oneService.setConnected_to_employee(false);
                    } else oneService.setConnected_to_employee(false);
                }

                break;
        }

        // Item click and long-click callbacks are left empty here. The OK button reads the
        // connected flags from the same service objects given to the adapter.
        adapter = new EmployeeServiceAdapter(getActivity(),
                serviceListArray, R.layout.admin_employee_service_element,
                new EmployeeServiceAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTService item) {

                    }
                }, new EmployeeServiceAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTService item) {

            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // The OK button belongs to the activity, and setOnClickListener replaces any listener set
        // by an earlier popup, so the newest popType and list are used.
        ImageView btnOk = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        btnOk.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(btnOk, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        //change close button color
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changed = true;
                // Collects the marked services in list order. Their ids and names are joined at
                // the same positions so the card can pair each id with its label.
                List<String> values = new LinkedList();
                List<String> labels = new LinkedList();
                for (PTService oneService : serviceListArray) {
                    if (oneService.isConnected_to_employee()) {
                        values.add(String.valueOf(oneService.getBmt_id()));
                        labels.add(oneService.getBmt_name());
                    }
                }
                switch (popType) {
                    case "stamp":
                        // The chosen ids replace the stamp entry entirely. For example, services 3
                        // and 11 give "3,11", and the label list is rebuilt from both joined
                        // strings.
                        loyaltyCard.setStamp_entry(StringUtils.join(values, ","));
                        loyaltyCard.setArrayStampsService(loyaltyCard.getStamp_entry(),StringUtils.join(labels, ","));
                        serviceList.removeAllViews();
                        if (loyaltyCard.getArrayStampsService().size() > 0) {
                            textChangeService.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject oneValue : loyaltyCard.getArrayStampsService()) {
                                TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                                oneTextElement.setText(oneValue.getValName());
                                oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                oneTextElement.setMaxLines(1);
                                oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                                oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                serviceList.addView(oneTextElement);
                            }
                        } else {
                            // An empty selection empties the entry and turns the link back to
                            // "connect".
                            textChangeService.setText(getActivity().getResources().getString(R.string.connect));
                        }
                        break;
                    case "reward":
                        // The reward side mirrors the stamp side: the entry is replaced and the
                        // reward service labels are rebuilt from the new ids and names.
                        loyaltyCard.setReward_entry(StringUtils.join(values, ","));
                        loyaltyCard.setArrayRewardService(loyaltyCard.getReward_entry(),StringUtils.join(labels, ","));
                        serviceListRewards.removeAllViews();
                        if (loyaltyCard.getArrayRewardService().size() > 0) {
                            textChangeServiceRewards.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject oneValue : loyaltyCard.getArrayRewardService()) {
                                TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                                oneTextElement.setText(oneValue.getValName());
                                oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                oneTextElement.setMaxLines(1);
                                oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                                oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                serviceListRewards.addView(oneTextElement);
                            }
                        } else {
                            textChangeServiceRewards.setText(getActivity().getResources().getString(R.string.connect));
                        }
                        break;
                }
                ((MyApp) getActivity()).closePopUp();
            }
        });
    }

    /**
     * Product counterpart of connectService. It lists every product, matches the card entry
     * against product record ids, and stores the selection through the connected-to-category flag.
     */
    private void connectProducts(final String popType) {
        ((MyApp) getActivity()).openPopUp(getResources().getString(R.string.connect_products));
        ((TextView) ((MyApp) getActivity()).hiddenPanel.findViewById(R.id.popupLabel)).setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        ((MyApp) getActivity()).showFloatingButton = false;
        LinearLayout popupData = (LinearLayout) getActivity()
                .findViewById(R.id.popupData);
        admin_popup_text = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.admin_popup_list, popupData, true);
        list = (RecyclerView) admin_popup_text.findViewById(R.id.listBtnList);
        switch (popType) {
            case "stamp":
                for (PTProductObject oneProduct : productsListArray) {
                    // Same whole-string id matching as for services: an entry "5,12" marks
                    // products 5 and 12 only, and an empty entry clears all marks.
                    if (!loyaltyCard.getStamp_entry().equals("")) {
                        List<String> entryIds = Arrays.asList(loyaltyCard.getStamp_entry().split(","));
                        if (entryIds.contains(String.valueOf(oneProduct.getRecordId())))
                            oneProduct.setConnected_to_cat(true);
                        else
                            oneProduct.setConnected_to_cat(false);
                    } else oneProduct.setConnected_to_cat(false);
                }
                break;
            case "reward":
                for (PTProductObject oneProduct : productsListArray) {
                    if (!loyaltyCard.getReward_entry().equals("")) {
                        List<String> entryIds = Arrays.asList(loyaltyCard.getReward_entry().split(","));
                        if (entryIds.contains(String.valueOf(oneProduct.getRecordId())))
                            oneProduct.setConnected_to_cat(true);
                        else
                            oneProduct.setConnected_to_cat(false);
                    } else oneProduct.setConnected_to_cat(false);
                }
                break;
        }


        adapterProduct = new CategoryProductAdapter(getActivity(),
                productsListArray, R.layout.admin_cat_prod_element,
                new CategoryProductAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTProductObject item) {

                    }
                }, new CategoryProductAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(PTProductObject item) {

            }
        });
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapterProduct);
        ImageView btnOk = (ImageView) getActivity().findViewById(R.id.btnOkPopUp);
        btnOk.setVisibility(View.VISIBLE);
        appHelpers.changePngColor(btnOk, ContextCompat.getColor(getContext(), R.color.adminBlueDark));
        //change close button color
        appHelpers.changePngColor((ImageView) getActivity().findViewById(R.id.btnClosePopUp), ContextCompat.getColor(getContext(), R.color.adminBlueDark));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changed = true;
                List<String> values = new LinkedList();
                List<String> labels = new LinkedList();
                // Marked products are gathered in list order, ids and product names paired by
                // position.
                for (PTProductObject oneProduct : productsListArray) {
                    if (oneProduct.isConnected_to_cat()) {
                        values.add(String.valueOf(oneProduct.getRecordId()));
                        labels.add(oneProduct.getProductName());
                    }
                }
                switch (popType) {
                    case "stamp":
                        // Replaces the stamp entry with the chosen product ids and rebuilds the
                        // product labels, or shows "connect" when nothing is chosen.
                        loyaltyCard.setStamp_entry(StringUtils.join(values, ","));
                        loyaltyCard.setArrayStampsProducts(loyaltyCard.getStamp_entry(),StringUtils.join(labels, ","));
                        productList.removeAllViews();
                        if (loyaltyCard.getArrayStampsProducts().size() > 0) {
                            textChangeProduct.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject oneValue : loyaltyCard.getArrayStampsProducts()) {
                                TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                                oneTextElement.setText(oneValue.getValName());
                                oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                oneTextElement.setMaxLines(1);
                                oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                                oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                productList.addView(oneTextElement);
                            }
                        } else {
                            textChangeProduct.setText(getActivity().getResources().getString(R.string.connect));
                        }
                        break;
                    case "reward":
                        // Replaces the reward entry with the chosen product ids and rebuilds the
                        // reward product labels, or shows "connect" when nothing is chosen.
                        loyaltyCard.setReward_entry(StringUtils.join(values, ","));
                        loyaltyCard.setArrayRewardProduct(loyaltyCard.getReward_entry(),StringUtils.join(labels, ","));
                        productListRewards.removeAllViews();
                        if (loyaltyCard.getArrayRewardProduct().size() > 0) {
                            textChangeProductRewards.setText(getActivity().getResources().getString(R.string.change));
                            for (ValueObject oneValue : loyaltyCard.getArrayRewardProduct()) {
                                TextViewOpenSansRegular oneTextElement = new TextViewOpenSansRegular(getContext());
                                oneTextElement.setText(oneValue.getValName());
                                oneTextElement.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                oneTextElement.setMaxLines(1);
                                oneTextElement.setEllipsize(TextUtils.TruncateAt.END);
                                oneTextElement.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                                productListRewards.addView(oneTextElement);
                            }
                        } else {
                            textChangeProductRewards.setText(getActivity().getResources().getString(R.string.connect));
                        }
                        break;
                }
                ((MyApp) getActivity()).closePopUp();
            }
        });
    }

    /**
     * Removes the label set by onCreateView through showFinalLabel once the fragment leaves its
     * activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
    }

    /**
     * Each change link opens its popup with the matching mode. The save button validates and
     * submits the fields of the tab shown.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textChangeServiceRewards)
            connectService("reward");
        if (v.getId() == R.id.textChangeService)
            connectService("stamp");
        if (v.getId() == R.id.textChangeProductRewards)
            connectProducts("reward");
        if (v.getId() == R.id.textChangeProduct)
            connectProducts("stamp");
        if (v.getId() == R.id.btn_save_form) {
            // The button stays unclickable until a reply or a failed validation turns it back on,
            // which blocks duplicate save requests.
            v.setClickable(false);
            // The details tab is saved by the superclass form logic; its reply comes back through
            // getJSON.
            if (lastTab == 0) super.onClick(v);
            if (lastTab == 1) {
                boolean canSave = true;
                // The trimmed count must be non-empty and not exactly "0": " 5 " passes as "5",
                // while "" and "0" fail and mark the field red.
                stamps = textBoxNumberOfStamps.getText().toString().trim();
                if (!stamps.isEmpty() && !stamps.equals("0")) {
                    ((LinearLayout) textBoxNumberOfStamps.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                } else {
                    canSave = false;
                    ((LinearLayout) textBoxNumberOfStamps.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                }

                // A product or service stamp type needs at least one connected item. Otherwise its
                // radio turns red and the save is blocked.
                if (radioProduct.isChecked() && loyaltyCard.getArrayStampsProducts().size() == 0) {
                    radioProduct.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    canSave = false;
                } else {
                    radioProduct.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                }
                if (radioService.isChecked() && loyaltyCard.getArrayStampsService().size() == 0) {
                    radioService.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    canSave = false;
                } else
                    radioService.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

                // For type "other" the free text follows the same rule as the count: blank or "0"
                // fails.
                if (radioOther.isChecked()) {
                    String check = otherEditText.getText().toString().trim();
                    if (!check.isEmpty() && !check.equals("0")) {
                        ((LinearLayout) otherEditText.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    } else {
                        canSave = false;
                        ((LinearLayout) otherEditText.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                    }
                }

                // The entry and labels are rebuilt from the card's stored arrays, not from the
                // views. Only the checked type's values are sent, and the unused list's labels are
                // removed.
                if (canSave) {
                    rewardManager rm = new rewardManager(getActivity(), this);
                    stampType = "";
                    md_stamp_entry = "";
                    md_stamp_labels = "";
                    if (radioProduct.isChecked()) {
                        stampType = "product";
                        List<String> values = new LinkedList();
                        List<String> labels = new LinkedList();
                        for (ValueObject value : loyaltyCard.getArrayStampsProducts()) {
                            values.add(String.valueOf(value.getValId()));
                            labels.add(value.getValName());
                        }
                        md_stamp_entry = StringUtils.join(values, ",");
                        md_stamp_labels = StringUtils.join(labels, ",");
                        serviceList.removeAllViews();
                    }

                    if (radioService.isChecked()) {
                        stampType = "service";
                        List<String> values = new LinkedList();
                        List<String> labels = new LinkedList();
                        for (ValueObject value : loyaltyCard.getArrayStampsService()) {
                            values.add(String.valueOf(value.getValId()));
                            labels.add(value.getValName());
                        }
                        md_stamp_entry = StringUtils.join(values, ",");
                        md_stamp_labels = StringUtils.join(labels, ",");
                        productList.removeAllViews();
                    }
                    // For "other", the trimmed free text is the entry and no labels are sent.
                    if (radioOther.isChecked()) {
                        stampType = "other";
                        md_stamp_entry = otherEditText.getText().toString().trim();
                        md_stamp_labels = "";
                        serviceList.removeAllViews();
                        productList.removeAllViews();
                    }
                    // Builds the stamps request: app id, card id, count, type, entry and labels. A
                    // put failure is only printed, so a partial object may still be sent.
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("bizid", ((MyApp) getActivity()).appData.getAppId());
                        postData.put("loyalty_id", loyaltyCard.getCard_id());
                        postData.put("md_stamp_number", stamps);
                        postData.put("md_stamp_type", stampType);
                        postData.put("md_stamp_entry", md_stamp_entry);
                        postData.put("md_stamp_labels", md_stamp_labels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // changed is cleared as soon as the request goes out, not when the reply
                    // arrives.
                    rm.saveStamps(postData);
                    changed = false;
                } else {
                    // A failed check turns the button back on and shows the required-fields
                    // message instead of sending anything.
                    v.setClickable(true);
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                }
            }

            if (lastTab == 2) {
                boolean canSave = true;

                rewards = textBoxNumberOfRewards.getText().toString().trim();
                // All three radios are reset to black first, so red marks from an earlier failed
                // attempt go away when the program type skips the type checks.
                radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                radioServiceRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                radioOtherRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                if (!rewards.isEmpty() && !rewards.equals("0")) {
                    ((LinearLayout) textBoxNumberOfRewards.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                } else {
                    canSave = false;
                    ((LinearLayout) textBoxNumberOfRewards.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                }

                // Because && binds tighter than ||, the reward type is checked when the switch is
                // on for a discount program, or for any gift program. For plus, or a discount with
                // the switch off, only the count is checked.
                if ((isActive.isChecked() && loyaltyCard.getProgram_type().equals("discount") || loyaltyCard.getProgram_type().equals("gift"))) {
                    if (radioProductRewards.isChecked() && loyaltyCard.getArrayRewardProduct().size() == 0) {
                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        canSave = false;
                    } else {
                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));
                    }
                    if (radioServiceRewards.isChecked() && loyaltyCard.getArrayRewardService().size() == 0) {
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        canSave = false;
                    } else
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.adminBlack));

                    if (radioOtherRewards.isChecked()) {
                        String check = otherEditTextRewards.getText().toString().trim();
                        if (!check.isEmpty() && !check.equals("0")) {
                            ((LinearLayout) otherEditTextRewards.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                        } else {
                            canSave = false;
                            ((LinearLayout) otherEditTextRewards.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                        }
                    }

                    // When the type is checked, one reward radio must be selected. If none is, all
                    // three turn red.
                    if (!radioProductRewards.isChecked() && !radioServiceRewards.isChecked() && !radioOtherRewards.isChecked()) {
                        canSave = false;
                        radioProductRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        radioServiceRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                        radioOtherRewards.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
                    }
                }

                if (canSave) {
                    rewardManager rm = new rewardManager(getActivity(), this);
                    rewardType = "";
                    md_reward_entry = "";
                    md_reward_labels = "";
                    // The same condition as the checks decides whether type, entry and labels are
                    // filled. Otherwise they are sent as empty strings, which later makes a
                    // discount switch show as off.
                    if ((isActive.isChecked() && loyaltyCard.getProgram_type().equals("discount") || loyaltyCard.getProgram_type().equals("gift"))) {

                        if (radioProductRewards.isChecked()) {
                            rewardType = "product";
                            List<String> values = new LinkedList();
                            List<String> labels = new LinkedList();
                            for (ValueObject value : loyaltyCard.getArrayRewardProduct()) {
                                values.add(String.valueOf(value.getValId()));
                                labels.add(value.getValName());
                            }
                            md_reward_entry = StringUtils.join(values, ",");
                            md_reward_labels = StringUtils.join(labels, ",");
                            serviceListRewards.removeAllViews();
                        }

                        if (radioServiceRewards.isChecked()) {
                            rewardType = "service";
                            List<String> values = new LinkedList();
                            List<String> labels = new LinkedList();
                            for (ValueObject value : loyaltyCard.getArrayRewardService()) {
                                values.add(String.valueOf(value.getValId()));
                                labels.add(value.getValName());
                            }
                            md_reward_entry = StringUtils.join(values, ",");
                            md_reward_labels = StringUtils.join(labels, ",");
                            productListRewards.removeAllViews();
                        }
                        if (radioOtherRewards.isChecked()) {
                            rewardType = "other";
                            md_reward_entry = otherEditTextRewards.getText().toString().trim();
                            md_reward_labels = "";
                            serviceListRewards.removeAllViews();
                            productListRewards.removeAllViews();
                        }
                    }
                    // Builds the rewards request with the same keys pattern as stamps, under
                    // md_reward_* names.
                    JSONObject postData = new JSONObject();
                    try {
                        postData.put("bizid", ((MyApp) getActivity()).appData.getAppId());
                        postData.put("loyalty_id", loyaltyCard.getCard_id());
                        postData.put("md_reward_number", rewards);
                        postData.put("md_reward_type", rewardType);
                        postData.put("md_reward_entry", md_reward_entry);
                        postData.put("md_reward_labels", md_reward_labels);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // changed is cleared when the rewards request is sent; getResponse commits the
                    // values to the card only when the reply has code 1.
                    rm.saveRewards(postData);
                    changed = false;
                } else {
                    v.setClickable(true);
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.fill_required_fields), "error", false);
                }
            }

        }
    }

    /**
     * A scroll back to the top hides the shade and expands the customer header. Any other position
     * shows the shade and collapses the header by the current offset y.
     */
    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y,
                                int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        if (y == 0) {
            hideShade();
            expendCustData();
        } else {
            displayShade();
            collapseCustData(y);
        }

        // last child of the scroll view
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);

        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                .getScrollY()));

    }

    /**
     * Handles replies from rewardManager. A detached fragment has no activity, so the reply is
     * ignored. Code 0 carries an error message string; SAVE_STAMPS and SAVE_REWARDS carry a JSON
     * reply.
     */
    @Override
    public void getResponse(int requestCode, Object ob) {
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();
            // For request code 0 the object is shown as the error text, and the save button
            // becomes clickable again.
            if (requestCode == 0) {

                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }

            if (requestCode==SAVE_STAMPS){
                try {
                    // The reply must be JSON with a string "code". Code "1" commits the sent
                    // values to the card; any other code gives a "message" naming a string
                    // resource.
                    JSONObject jsMain = new JSONObject(ob.toString());
                    if (jsMain.getString("code").equals("1")){
                        loyaltyCard.setStamp_type(stampType);
                        loyaltyCard.setStamp_number(stamps);
                        // Only an "other" entry needs copying here. Product and service entries
                        // were already written to the card when the popup's OK was pressed.
                        if (stampType.equals("other"))
                            loyaltyCard.setStamp_entry(md_stamp_entry);
                        ((MyApp) getActivity()).formeSaved=true;
                        // The "saved" snackbar shows only for a reply with code "1".
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                    }else{
                        // The message is resolved by name through getIdentifier; a name with no
                        // string resource yields id 0.
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resId), "error", false);
                    }
                }catch (Exception e){e.printStackTrace();}
                // This runs after the try block, so the button is re-enabled even when parsing or
                // the resource lookup throws.
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }
            if (requestCode==SAVE_REWARDS){
                try {
                    JSONObject jsMain = new JSONObject(ob.toString());
                    // On success the rewards type and count become the card's saved state. The
                    // next visit to tab 2 rebuilds the layout from them, for example the discount
                    // switch from the type.
                    if (jsMain.getString("code").equals("1")){
                        loyaltyCard.setReward_type(rewardType);
                        loyaltyCard.setReward_number(rewards);
                        // As with stamps, only an "other" reward entry is copied; product and
                        // service reward entries were set by the popups.
                        if (rewardType.equals("other"))
                            loyaltyCard.setReward_entry(md_reward_entry);
                        ((MyApp) getActivity()).formeSaved=true;
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                    }else{
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resId), "error", false);
                    }
                }catch (Exception e){e.printStackTrace();}
                // Re-enables saving after any rewards reply, successful or not.
                view.findViewById(R.id.btn_save_form).setClickable(true);
            }


        }
    }

    /**
     * Handles replies for the details form after the superclass has processed them. workingOnForm,
     * set in fillDetails, selects the branch.
     */
    @Override
    public void getJSON(int reguestCode, String jsString) {
        super.getJSON(reguestCode, jsString);
        try {
            JSONObject jsMain;
            jsMain = new JSONObject(jsString);
            switch (workingOnForm) {
                case "loyaltyDetails":

                    // changed is cleared whatever the reply code.
                    changed = false;
                    if (jsMain.getString("code").equals("1")) {
                        ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.forms_update));
                        // For a new card, "data" holds the created id. It replaces "0" on the
                        // card, is written into every master field of type "value", unlocks tabs 1
                        // and 2, and moves the user to the stamps tab.
                        if (((PTLoyaltyObject) loyaltyCard).getCard_id().equals("0")) {
                            ((PTLoyaltyObject) loyaltyCard).setCard_id(jsMain.getString("data"));
                            for (PTField field : appManager.masterFieldsArray) {
                                if (field.getType().equals("value"))
                                    field.setValue(jsMain.getString("data"));
                            }
                            host.getTabWidget().getChildTabViewAt(1).setEnabled(true);
                            host.getTabWidget().getChildTabViewAt(2).setEnabled(true);
                            lastTab=1;
                            host.setCurrentTab(lastTab);
                        }
                        // The saved form values are copied into the card so the tab guard's
                        // comparison finds no difference until the form is edited again.
                        String md_program_type= ((PTComboElement) ((Spinner) view.findViewWithTag("md_program_type")).getItemAtPosition(((Spinner) view.findViewWithTag("md_program_type")).getSelectedItemPosition())).getId();
                        ((PTLoyaltyObject) loyaltyCard).setProgram_type(md_program_type);
                        ((PTLoyaltyObject) loyaltyCard).setHeader(((EditText) view.findViewWithTag("md_head")).getText().toString());
                        ((PTLoyaltyObject) loyaltyCard).setDescription(((EditText) view.findViewWithTag("md_desc")).getText().toString());
                        ((PTLoyaltyObject) loyaltyCard).setDisclaimer(((EditText) view.findViewWithTag("md_disclaimer")).getText().toString());
                        String fromDate = ((TextView) view.findViewWithTag("1_valid_field")).getText().toString();
                        if (!fromDate.isEmpty()) {
                            // The date part before the first space is split on "/". Country "1"
                            // reads it as month, day, year, so "aa/bb/cccc" becomes "cccc-aa-bb";
                            // other countries read day, month, year and give "cccc-bb-aa". The
                            // text must hold three parts.
                            String[] fromDates = fromDate.split(" ")[0].split("/");
                            if (userData.country.equals("1")) {
                                fromDate = String.format("%s-%s-%s", fromDates[2], fromDates[0], fromDates[1]);
                            } else {
                                fromDate = String.format("%s-%s-%s", fromDates[2], fromDates[1], fromDates[0]);
                            }
                            ((PTLoyaltyObject) loyaltyCard).setValid_from(fromDate);
                        } else ((PTLoyaltyObject) loyaltyCard).setValid_from("");

                        String toDate = ((TextView) view.findViewWithTag("2_valid_field")).getText().toString();
                        if (!toDate.isEmpty()) {
                            // The end date uses the same country-dependent reordering as the start
                            // date.
                            String[] toDates = toDate.split(" ")[0].split("/");
                            if (userData.country.equals("1")) {
                                toDate = String.format("%s-%s-%s", toDates[2], toDates[0], toDates[1]);
                            } else {
                                toDate = String.format("%s-%s-%s", toDates[2], toDates[1], toDates[0]);
                            }
                            ((PTLoyaltyObject) loyaltyCard).setValid_to(toDate);
                        } else ((PTLoyaltyObject) loyaltyCard).setValid_to("");

                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved), R.color.white, Color.BLUE);
                    } else if (jsMain.getString("code").equals("0")) {
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName());
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(resId != 0 ? resId : R.string.comunication_error), "error", false);
                    } else {
                        // Any other code shows the communication error text.
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
                    }
                    break;

            }

        } catch (JSONException e) {
            // Malformed JSON, or a missing "code" or "data" key, ends the handler here with only a
            // printed stack trace.
            e.printStackTrace();
        }
    }
}
