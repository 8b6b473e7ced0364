/*
 * Lists subscription plans in a swipeable three-page flipper, where each page shows one plan pair,
 * and runs the purchase flow for the plan the user taps. On creation it requests the plan list
 * from the admin API. Both getJSON overloads route every asynchronous reply by request code to the
 * next step: invoice, open payment, card tokenisation or stored card, sale, then recording the
 * purchase. The fields order, clickedPlan and admin_popup_cart carry state between these
 * callbacks. Every failure after an invoice id is stored cancels that invoice.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTOrderObject;
import com.biz.dataManagement.PTPlan;
import com.biz.dataManagement.PTProductObject;
import com.global.ScrollViewListener;
import com.models.appManager;
import com.models.zoozManager;
import com.talnonor.R;
import com.zooz.api.external.control.ControllerConfiguration;
import com.zooz.api.external.requests.AbstractPaymentMethod;
import com.zooz.api.external.requests.AddPaymentMethod;
import com.zooz.common.client.ecomm.beans.client.beans.ClientPaymentMethodDetails;
import com.zooz.common.client.ecomm.beans.responses.AddPaymentMethodResponse;

import devTools.CCUtils;
import devTools.ZoozPostExecute;
import devTools.apiClass;
import devTools.appHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

public class PlansFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, apiClass.OnJsonComplete, ZoozPostExecute.OnJsonComplete {

    private ImageView appIcon;
    private TextView planHeader, planAmount, planAcurrency, planAmountYearly, planAcurrencyYearly;
    private ImageView dot0, dot1, dot2;
    /**
     * Base URL of the payment gateway; onCreateView replaces it with an https URL built from the
     * zooz_domain string resource before any payment request is made.
     */
    private String zoozServer = "https://app.zooz.com";
    /**
     * Program id and key are passed with every gateway request, and the id also goes into the
     * card-tokenisation configuration.
     */
    private String zoozProgramId = "YOUR_ZOOZ_PROGRAM_ID";
    private String zoozProgramKey = "YOUR_ZOOZ_PROGRAM_KEY";
    private ViewFlipper viewFlipper;
    /**
     * Request code for the plan-list call; getJSON matches replies against it.
     */
    static int GET_PLANS = 1;
    /**
     * X coordinate of the last ACTION_DOWN on the main scroll, compared against the ACTION_UP
     * position to detect a horizontal swipe.
     */
    private float lastX;
    /**
     * Plans are read in pairs by page: page 0 uses indices 0 and 1, page 1 uses 2 and 3, and page
     * 2 uses 4 and 5, so at least six entries are needed.
     */
    private ArrayList<PTPlan> plansArray = new ArrayList<>();
    /**
     * The pair shown on the current page; fillCart picks one of them depending on which button was
     * tapped.
     */
    private PTPlan selectedMonthPlan, selectedYearPlan;
    private boolean statsLoaded;
    /**
     * Created in validateForm and then extended by each later step with the invoice id, payment
     * token, payment method, sale references and finally the purchase record.
     */
    PTOrderObject order;
    /**
     * Set in fillCart; it supplies the plan id for the invoice and purchase calls, and on
     * SET_PURCHASE it becomes the business's current plan.
     */
    PTPlan clickedPlan;
    /**
     * Text of the expiry field after its previous edit, used to tell a fresh two-digit entry from
     * a backspace over the slash.
     */
    String mLastInput = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_plans_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        zoozServer = String.format("https://%s", getString(R.string.zooz_domain));
        ((MyApp) getActivity()).setInnerFragmetUI(false, true);
        // A current plan id of "0" marks a business with no plan yet, so the title reads "plans"
        // and both buttons read "buy now"; otherwise the screen is a plan change.
        if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")) {
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.plans));
        } else {
            ((MyApp) getActivity()).showFinalLabel(getResources().getString(R.string.change_plan));
        }
        ((MyApp) getActivity()).mAdd.setVisible(false);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.manageFlipper);
        // Starts on the last page, matching setPagerDots(2, false), which runs once the plan list
        // arrives.
        viewFlipper.setDisplayedChild(2);
        shade = (ImageView) view.findViewById(R.id.header_shade);
        view.findViewById(R.id.changePlanMonth).setOnClickListener(this);
        view.findViewById(R.id.changePlanYear).setOnClickListener(this);
        if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")) {
            ((TextView) view.findViewById(R.id.saveText)).setText(getResources().getString(R.string.buy_now));
            ((TextView) view.findViewById(R.id.saveTextYearly)).setText(getResources().getString(R.string.buy_now));
        }
        planHeader = (TextView) view.findViewById(R.id.planHeader);
        planAmount = (TextView) view.findViewById(R.id.planAmount);
        planAcurrency = (TextView) view.findViewById(R.id.planAcurrency);
        planAmountYearly = (TextView) view.findViewById(R.id.planAmountYearly);
        planAcurrencyYearly = (TextView) view.findViewById(R.id.planAcurrencyYearly);
        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot2 = (ImageView) view.findViewById(R.id.dot2);
        ScrollViewExt mainScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        mainScroll.setScrollViewListener(this);
        setFlipper();
        // The progress indicator shown here is closed in getJSON when the GET_PLANS reply (or a
        // SERVER_ERROR) comes back.
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(GET_PLANS, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), "plans", ((MyApp) getActivity()).appData.getAppId());
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
        return view;
    }

    /**
     * Turns horizontal swipes on the main scroll view into flipper page changes; vertical
     * scrolling is still left to the ScrollView.
     */
    private void setFlipper() {
        final ScrollView mainScroll = (ScrollView) view.findViewById(R.id.mainScroll);
        mainScroll.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent touchevent) {
                switch (touchevent.getAction()) {
                    // when user first touches the screen we get the x coordinate
                    case MotionEvent.ACTION_DOWN: {
                        // Keeps parent views from stealing the gesture, and returning true on DOWN
                        // makes this listener receive the matching UP.
                        mainScroll.requestDisallowInterceptTouchEvent(true);
                        lastX = touchevent.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float currentX = touchevent.getX();

                        // Handling left to right screen swap.
                        if (lastX < currentX) {
                            float siz = currentX - lastX;
                            Log.i("SCROLL left to right", String.valueOf(siz));
                            // If no more View/Child to flip.
                            if (viewFlipper.getDisplayedChild() == 0) {
                            } else if (siz < 400) {
                            } else {
                                // Set the required Animation type to ViewFlipper
                                // The Next screen will come in form Left and current Screen will go OUT from Right
                                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);
                                // Show The Previous Screen
                                viewFlipper.showPrevious();
                                setPagerDots(viewFlipper.getDisplayedChild(), true);
                            }
                        }

                        // Handling right to left screen swap.
                        if (lastX > currentX) {
                            float siz = lastX - currentX;
                            Log.i("SCROLL right to left", String.valueOf(siz));
                            // If no more View/Child to flip.
                            if (viewFlipper.getDisplayedChild() == 2) {
                            } else if (siz < 400) {
                            } else {
                                // Set the required Animation type to ViewFlipper
                                // The Next screen will come in form Right and current Screen will go OUT from Left
                                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);
                                // Show The Next Screen
                                viewFlipper.showNext();
                                setPagerDots(viewFlipper.getDisplayedChild(), true);

                            }
                        }
                    }
                }
                // Returning false for every other event lets the ScrollView handle moves and
                // scroll normally.
                return false;
            }
        });
    }

    /**
     * Greys all three dots, highlights the one for the shown page, and refills the prices from
     * that page's plan pair, which is indices 2n and 2n+1 for page n.
     */
    private void setPagerDots(int displaidFlipper, boolean animated) {
        appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        appHelpers.changePngColor(dot2, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        switch (displaidFlipper) {
            case 0: {
                appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                fillSelectedPlan(0, 1, animated);

                break;
            }
            case 1: {
                appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                fillSelectedPlan(2, 3, animated);

                break;
            }
            case 2: {
                appHelpers.changePngColor(dot2, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                fillSelectedPlan(4, 5, animated);

                break;
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
    }

    /**
     * Handles both the plan buttons on the main view and the cart buttons inflated into the popup,
     * because fillCart registers this fragment as their listener too.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.changePlanMonth) {
            fillCart(true);
        }
        if (v.getId() == R.id.changePlanYear) {
            fillCart(false);
        }
        if (v.getId() == R.id.btnMakePurchase) {
            validateForm();

        }
        if (v.getId() == R.id.use_other_card) {
            useDiffCard();
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));
        // The header shade is visible only when the view is scrolled off the top (y greater than
        // 0). Main and popup scrolls are told apart by id; popupScroll is registered in fillCart.
        if (scrollView.getId() == R.id.mainScroll) {
            if (y == 0) {
                hideShade();
            } else {
                displayShade();
            }
        }
        if (scrollView.getId() == R.id.popupScroll) {
            if (y == 0) {
                hidePopupShade();
            } else {
                displayPopupShade();
            }
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        if (requestCode == SERVER_ERROR) {
            ((MyApp) getActivity()).closePB();
            // order is null until validateForm runs, so a failure while loading plans skips the
            // cancel. An invoice that was already issued is cancelled so it does not stay open.
            if (order != null && !appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error", false);
        }
        if (requestCode == GET_PLANS) {
            ((MyApp) getActivity()).closePB();
            // If parsing fails, jsMain stays null and the resulting exception is caught inside
            // setselectedPlan.
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setselectedPlan(jsMain);
        }
        if (requestCode == OPEN_PAYMENT) {
            // A null jsMain here falls into afterOpenPayment's catch, which only closes the
            // progress indicator.
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            afterOpenPayment(jsMain);
        }
        if (requestCode == MAKE_SALE) {
            JSONObject jsMain = null;
            try {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            afterMakeSale(jsMain);
        }
        // Reply to createInvoice; openPaymant runs whether or not the invoice id could be stored.
        if (requestCode == GET_INVOICE) {
            try {
                JSONObject jsMain = new JSONObject(json);
                order.setInvoiceID(jsMain.getString("invoiceID"));

            } catch (JSONException e) {
                e.printStackTrace();
            }

            openPaymant();
        }

        // Final step of a purchase. The payment method used is saved on appData so the next cart
        // can offer it as the existing card, and the clicked plan becomes the current plan.
        if (requestCode == SET_PURCHASE) {
            ((MyApp) getActivity()).closePB();
            try {
                JSONObject jsMain = new JSONObject(json);
                ((MyApp) getActivity()).appData.setBiz_paymentMethodToken(order.getPaymentMethodToken());
                ((MyApp) getActivity()).appData.setBiz_paymentMethodType(order.getPaymentMethodType());
                ((MyApp) getActivity()).appData.setBiz_cc_last_digits(order.getPaymentMethodLast4Digits());
                ((MyApp) getActivity()).appData.setBiz_cvv(order.getCvv());
                // The popup is closed with a different tag for a first purchase than for a plan
                // change; the reply body is only parsed, not read.
                if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")) {
                    ((MyApp) getActivity()).appData.setCurrent_plan_id(clickedPlan.getPlan_id());
                    ((MyApp) getActivity()).appData.setCurrent_plan_group(clickedPlan.getPlan_group());
                    ((MyApp) getActivity()).closePopUp("afterPurchaseNew");
                } else {
                    ((MyApp) getActivity()).appData.setCurrent_plan_id(clickedPlan.getPlan_id());
                    ((MyApp) getActivity()).appData.setCurrent_plan_group(clickedPlan.getPlan_group());
                    ((MyApp) getActivity()).closePopUp("afterPurchase");
                }
            } catch (JSONException e) {
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
                e.printStackTrace();
            }
        }

    }

    /**
     * Any failure here is logged and swallowed, including a missing "plans" key, a null object, or
     * fewer than six plans (an index error in fillSelectedPlan), and the page then keeps its
     * layout defaults.
     */
    private void setselectedPlan(JSONObject jsMain) {

        // Run after Plan's JSON was returned from app_admin.php page.
        try {
            plansArray = appManager.getPlans(jsMain.getJSONArray("plans"), false);
            setPagerDots(2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The header shows the monthly-slot plan's name; each amount's suffix comes from that plan's
     * own is_annual flag rather than from its slot.
     */
    private void fillSelectedPlan(int monthlyPosition, int yearlyPosition, boolean animated) {

        selectedMonthPlan = plansArray.get(monthlyPosition);
        selectedYearPlan = plansArray.get(yearlyPosition);

        changeText(planHeader, planAmount, planAmountYearly, selectedMonthPlan.getPlan_name(), selectedMonthPlan.getPlan_price(), selectedYearPlan.getPlan_price(), animated);
        planAcurrency.setText(selectedMonthPlan.is_annual() ? String.format(" / %s", getResources().getString(R.string.year)) : String.format(" / %s", getResources().getString(R.string.month)));
        planAcurrencyYearly.setText(selectedYearPlan.is_annual() ? String.format(" / %s", getResources().getString(R.string.year)) : String.format(" / %s", getResources().getString(R.string.month)));

    }

    /**
     * When animated, one fade-out instance runs on all three views; the texts are swapped in its
     * end callback and faded back in, so the new values never appear mid-fade.
     */
    public void changeText(final TextView tv1, final TextView tv2, final TextView tv3, final String newText1, final String newText2, final String newText3, boolean animated) {
        if (animated) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);

            tv1.startAnimation(fadeOutAnimation);
            tv2.startAnimation(fadeOutAnimation);
            tv3.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);

                    tv1.setText(newText1);
                    tv2.setText(newText2);
                    tv3.setText(newText3);
                    tv1.startAnimation(fadeInAnimation);
                    tv2.startAnimation(fadeInAnimation);
                    tv3.startAnimation(fadeInAnimation);
                }
            });
        } else {
            // Without animation, as on the first fill after loading, the texts change immediately.
            tv1.setText(newText1);
            tv2.setText(newText2);
            tv3.setText(newText3);
        }
    }


    /**
     * Opens the cart popup for the chosen plan unless it is already the business's current plan,
     * in which case only an error toast is shown.
     */
    private void fillCart(boolean monthly) {
        clickedPlan = monthly ? selectedMonthPlan : selectedYearPlan;
        if (clickedPlan.getPlan_id().equals(((MyApp) getActivity()).appData.getCurrent_plan_id())) {
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.you_already_own_this_plan), "error", false);
        } else {
            ((MyApp) getActivity()).openPopUp(getResources().getString(R.string.my_cart));
            LinearLayout popupData = (LinearLayout) getActivity().findViewById(R.id.popupData);
            // The cart layout is attached to the activity's popup container, and admin_popup_cart
            // keeps it for validateForm, afterOpenPayment and useDiffCard.
            admin_popup_cart = (LinearLayout) myInflater.inflate(R.layout.admin_popup_cart, popupData, true);
            // With no saved payment method token the card entry form is shown; otherwise a line
            // offering the stored card, with its last digits put in place of ##credit_card##.
            if (appHelpers.isNullOrEmpty(((MyApp) getActivity()).appData.getBiz_paymentMethodToken())) {
                admin_popup_cart.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
            } else {
                admin_popup_cart.findViewById(R.id.ccExistWrapper).setVisibility(View.VISIBLE);
                ((TextView) admin_popup_cart.findViewById(R.id.existingCCLabel)).setText(getResources().getString(R.string.charge_existing_cc).replace("##credit_card##", ((MyApp) getActivity()).appData.getBiz_cc_last_digits()));

            }
            ((TextView) admin_popup_cart.findViewById(R.id.planName)).setText(clickedPlan.getPlan_name());
            ((TextView) admin_popup_cart.findViewById(R.id.planTotalPrice)).setText(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(clickedPlan.getPlan_price())));
            ((TextView) admin_popup_cart.findViewById(R.id.planPrice)).setText(String.format("$%s%s", clickedPlan.getPlan_price(), clickedPlan.is_annual() ? String.format(" / %s", getResources().getString(R.string.year).toLowerCase()) : String.format(" / %s", getResources().getString(R.string.month).toLowerCase())));
            ((TextView) admin_popup_cart.findViewById(R.id.planSubTitle)).setText(clickedPlan.is_annual() ? getResources().getString(R.string.billed_annually) : getResources().getString(R.string.billed_monthly));
            ScrollViewExt popupScroll = (ScrollViewExt) admin_popup_cart.findViewById(R.id.popupScroll);
            popupScroll.setScrollViewListener(this);
            popupShade = (ImageView) admin_popup_cart.findViewById(R.id.header_shade);
            LinearLayout btnMakePurchase = (LinearLayout) admin_popup_cart.findViewById(R.id.btnMakePurchase);
            btnMakePurchase.setOnClickListener(this);
            admin_popup_cart.findViewById(R.id.use_other_card).setOnClickListener(this);
            final EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);
            final EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
            final EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
            final EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);
            // All four card fields share this pattern: the parent row turns blue while focused and
            // grey otherwise, and validateForm may later mark it red.
            nameOnCard.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            creditCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            expirationDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            cvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_blue_background);
                    } else {
                        ((LinearLayout) v.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
                    }
                }
            });
            // Formats the expiry as MM/YY while typing and uses mLastInput to spot deletions.
            expirationDate.setHint("MM/YY");
            expirationDate.setHintTextColor(ContextCompat.getColor(getContext(), R.color.purchacePlaceHolder));
            expirationDate.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();

                    // Two digits typed: "12" is valid, so the slash is added to give "12/"; "13"
                    // is over 12, so the last digit is removed, giving "1".
                    if (s.length() == 2 && !mLastInput.endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            expirationDate.setText(String.format("%s/", expirationDate.getText().toString()));
                            expirationDate.setSelection(expirationDate.getText().toString().length()); // pointer
                        } else {
                            expirationDate.getText().delete(s.length() - 1, s.length());
                        }
                    } else if (s.length() == 2 && mLastInput.endsWith("/")) {
                        expirationDate.setText(expirationDate.getText().delete(s.length() - 1, s.length()).toString());
                        expirationDate.setSelection(expirationDate.getText().toString().length()); // pointer
                    } else if (s.length() == 1) {
                        int month = Integer.parseInt(input);
                        if (month > 1) {
                            expirationDate.setText("0" + expirationDate.getText().toString() + "/");
                        }
                        expirationDate.setSelection(expirationDate.getText().toString().length()); // pointer
                    } else if (s.length() == 5) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/yy", Locale.getDefault());
                        simpleDateFormat.setLenient(false);
                        Date expiry;
                        try {
                            expiry = simpleDateFormat.parse(input);
                            if (expiry.before(new Date())) {
                                expirationDate.setText(expirationDate.getText().delete(s.length() - 1, s.length()).toString());
                                expirationDate.setSelection(expirationDate.getText().toString().length()); // pointer
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Read after any setText above, so it records the final text, not the
                    // keystroke that triggered the callback.
                    mLastInput = expirationDate.getText().toString();

                }
            });

        }

    }

    /**
     * Checks the card fields only while the card entry form is visible; with a stored card it goes
     * straight to building the order.
     */
    private void validateForm() {
        boolean checkOK = true;
        String mess = getResources().getString(R.string.fill_required_fields);
        final EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
        final EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
        final EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);
        final EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);
        // Rules: name at least 4 characters, card number at least 4 characters that passes
        // CCUtils.validCC, expiry exactly the 5-character "MM/YY", and CVV at least 3 characters.
        // Failing rows turn red.
        if (admin_popup_cart.findViewById(R.id.ccWrapper).getVisibility() == View.VISIBLE) {
            if (nameOnCard.getText().toString().trim().length() < 4) {
                ((LinearLayout) nameOnCard.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                checkOK = false;
            } else {
                ((LinearLayout) nameOnCard.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (creditCardNumber.getText().toString().trim().length() < 4 || !CCUtils.validCC(creditCardNumber.getText().toString())) {
                // An invalid card number replaces the generic required-fields message, so this
                // message wins whatever else also failed.
                mess = getResources().getString(R.string.wrong_cc);
                ((LinearLayout) creditCardNumber.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                checkOK = false;
            } else {
                ((LinearLayout) creditCardNumber.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (expirationDate.getText().toString().trim().length() < 5) {
                ((LinearLayout) expirationDate.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                checkOK = false;
            } else {
                ((LinearLayout) expirationDate.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
            if (cvv.getText().toString().trim().length() < 3) {
                ((LinearLayout) cvv.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                checkOK = false;
            } else {
                ((LinearLayout) cvv.getParent()).setBackgroundResource(R.drawable.rounded_gray_background);
            }
        }

        if (!checkOK) {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), mess, "error", false);
        } else {
            appHelpers.closeKeyboard(getActivity().getSystemService(Context.INPUT_METHOD_SERVICE), creditCardNumber.getWindowToken());
            // now run Create Invoice API, and Open Payment API
            order = new PTOrderObject();
            order.setCustName(nameOnCard.getText().toString().trim());
            order.setCustEmail(appHelpers.getSession("AdminEmail", getContext()));
            order.setCustPhone(((MyApp) getActivity()).appData.getBiz_phone1());
            order.setTotal(clickedPlan.getPlan_price());
            order.setCurrency("USD");
            order.setSippingPrice("0");
            order.setShippingTypeName("");
            order.setCustOrBizId(((MyApp) getActivity()).appData.getAppId());
            order.setAdditionalDetails(((MyApp) getActivity()).appData.getAppId());
            order.setIp(((MyApp) getActivity()).deviceIP);
            ArrayList<PTProductObject> products = new ArrayList<>();
            PTProductObject product = new PTProductObject();
            product.setProductName(String.format("%s %s", clickedPlan.getPlan_name(), (clickedPlan.is_annual() ? getResources().getString(R.string.billed_annually) : getResources().getString(R.string.billed_monthly))));
            product.setQuantity("1");
            product.setPrice(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(clickedPlan.getPlan_price())));
            product.setTotalPrice(String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(clickedPlan.getPlan_price())));
            product.setItem_id(clickedPlan.getPlan_id());
            products.add(product);
            order.setProductsObject(products);
            // Starts the chain: invoice, open payment, card or stored token, sale, then purchase
            // record.
            createInvoice();
        }

    }

    /**
     * Asks the admin API to create an invoice for the clicked plan; the reply arrives in getJSON
     * as GET_INVOICE.
     */
    private void createInvoice() {
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(GET_INVOICE, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), "createInvoice", clickedPlan.getPlan_id(), ((MyApp) getActivity()).appData.getAppId());
            api.execute(apiURL, null);
        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Opens a payment session with the gateway for the current order; the reply arrives as
     * OPEN_PAYMENT.
     */
    private void openPaymant() {
        // RUN Open Payment API
        String postData = zoozManager.getOpenPaymentData(order, ((MyApp) getActivity()).appData.getName());
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(OPEN_PAYMENT, this, getContext());
            String apiURL = String.format("%s/mobile/ZooZPaymentAPI", zoozServer);
            api.execute(apiURL, null, postData, zoozProgramId, zoozProgramKey);
        } else {
            // When offline, the invoice already issued is cancelled because the flow stops here.
            if (!appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * A responseStatus of 0 means success; the returned payment token identifies this session in
     * the tokenisation and sale calls that follow.
     */
    private void afterOpenPayment(JSONObject jsMain) {
        try {
            if (jsMain.getInt("responseStatus") == 0) {
                order.setPaymentToken(jsMain.getJSONObject("responseObject").getString("paymentToken"));
                // RUN get Token API
                ((MyApp) getActivity()).showPB("");
                // Uses the same visibility test as validateForm, so a card entered in the form is
                // tokenised, while a stored card is charged directly.
                if (admin_popup_cart.findViewById(R.id.ccWrapper).getVisibility() == View.VISIBLE) {
                    final EditText creditCardNumber = (EditText) admin_popup_cart.findViewById(R.id.creditCardNumber);
                    final EditText nameOnCard = (EditText) admin_popup_cart.findViewById(R.id.nameOnCard);
                    final EditText expirationDate = (EditText) admin_popup_cart.findViewById(R.id.expirationDate);
                    final EditText cvv = (EditText) admin_popup_cart.findViewById(R.id.cvv);
                    order.setCvv(cvv.getText().toString().trim());
                    ControllerConfiguration configuration = new ControllerConfiguration(zoozServer, zoozProgramId, order.getPaymentToken(), getContext());
                    // validateForm required exactly "MM/YY", so splitting on "/" yields month and
                    // year, for example "04/27" gives "04" and "27".
                    String[] dateParts = expirationDate.getText().toString().trim().split("/");
                    ClientPaymentMethodDetails paymentMethodDetails = new ClientPaymentMethodDetails(nameOnCard.getText().toString().trim(), dateParts[0], dateParts[1], cvv.getText().toString().trim(), creditCardNumber.getText().toString().trim());
                    paymentMethodDetails.setUserIdNumber(((MyApp) getActivity()).appData.getAppId());
                    AddPaymentMethod addPaymentMethod = new AddPaymentMethod(order.getPaymentToken(), appHelpers.getSession("AdminEmail", getContext()), null, paymentMethodDetails, true, configuration);
                    ZoozPostExecute zoozPost = new ZoozPostExecute(GET_TOKEN, this);
                    // The tokenisation result comes back through the three-argument getJSON with
                    // GET_TOKEN.
                    zoozPost.execute(new AbstractPaymentMethod[]{addPaymentMethod});
                } else {
                    // otherwise charge the payment method already saved for the business
                    order.setPaymentMethodToken(((MyApp) getActivity()).appData.getBiz_paymentMethodToken());
                    order.setPaymentMethodType(((MyApp) getActivity()).appData.getBiz_paymentMethodType());
                    order.setPaymentMethodLast4Digits(((MyApp) getActivity()).appData.getBiz_cc_last_digits());
                    order.setCvv(((MyApp) getActivity()).appData.getBiz_cvv());
                    makeSale();
                }
            } else {
                ((MyApp) getActivity()).closePB();
                if (!appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                    cancelInvoice();
                }
                // On a gateway failure the gateway's errorDescription is shown. Any exception in
                // this method only closes the progress indicator.
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), jsMain.getJSONObject("responseObject").getString("errorDescription"), "error", false);
            }
        } catch (Exception e) {
            ((MyApp) getActivity()).closePB();
        }
    }

    /**
     * Charges the order's payment method through the gateway; the reply arrives as MAKE_SALE.
     */
    private void makeSale() {
        // RUN Make Sale API
        String postData = zoozManager.getMakeSaleData(order, ((MyApp) getActivity()).appData.getAppId());
        if (appHelpers.isOnline(getContext())) {
            ((MyApp) getActivity()).showPB("");
            apiClass api = new apiClass(MAKE_SALE, this, getContext());
            String apiURL = String.format("%s/mobile/ZooZPaymentAPI", zoozServer);
            api.execute(apiURL, null, postData, zoozProgramId, zoozProgramKey);
        } else {
            if (!appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    private void afterMakeSale(JSONObject jsMain) {
        //create purchase response
        try {
            // On success, the processor reference, capture code and reconciliation id from the
            // gateway are copied into the order, which is then recorded with the admin API as
            // setPurchasePlan; the reply arrives as SET_PURCHASE.
            if (jsMain.getInt("responseStatus") == 0) {
                // RUN Set Purchase API
                if (appHelpers.isOnline(getContext())) {
                    ((MyApp) getActivity()).showPB("");
                    order.setProcessorReferenceId(jsMain.getJSONObject("responseObject").getString("processorReferenceId"));
                    order.setCaptureCode(jsMain.getJSONObject("responseObject").getString("captureCode"));
                    order.setReconciliationId(jsMain.getJSONObject("responseObject").getString("reconciliationId"));
                    ((MyApp) getActivity()).appData.setBiz_paymentMethodToken(order.getPaymentMethodToken());
                    String postData = zoozManager.getSetPurchaseData(order);
                    apiClass api = new apiClass(SET_PURCHASE, this, getContext());
                    String apiURL = String.format("%s/api/app_admin.php?action=%s&planID=%s&bizid=%s", appHelpers.getSession("talnonorUrl", getContext()), "setPurchasePlan", clickedPlan.getPlan_id(), ((MyApp) getActivity()).appData.getAppId());
                    api.execute(apiURL, ((MyApp) getActivity()).appData.getAppId(), postData);
                } else {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                }
            } else {
                ((MyApp) getActivity()).closePB();
                if (!appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                    cancelInvoice();
                }
                useDiffCard();
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), jsMain.getJSONObject("responseObject").getString("errorDescription"), "error", false);
            }
        } catch (Exception e) {
            ((MyApp) getActivity()).closePB();
        }
    }

    /**
     * Asks the admin API to cancel the current invoice. Neither getJSON has a branch for
     * CANCEL_INVOICE, so its reply is not acted on, and nothing is sent when offline.
     */
    private void cancelInvoice() {
        if (appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(CANCEL_INVOICE, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=%s&invoiceID=%s", appHelpers.getSession("talnonorUrl", getContext()), "cancelInvoice", order.getInvoiceID());
            api.execute(apiURL, null);
        }
    }

    /**
     * Shows the card entry form in place of the stored-card line; validateForm and
     * afterOpenPayment then take the new-card path.
     */
    private void useDiffCard() {
        admin_popup_cart.findViewById(R.id.ccWrapper).setVisibility(View.VISIBLE);
        admin_popup_cart.findViewById(R.id.ccExistWrapper).setVisibility(View.GONE);
    }

    /**
     * Callback from ZoozPostExecute. On GET_TOKEN it copies the new card's token, type and last
     * four digits into the order and goes on to makeSale; on SERVER_ERROR it shows the error text
     * it was given.
     */
    @Override
    public void getJSON(int requestCode, String error, AddPaymentMethodResponse addPaymentMethodResponse) {
        if (requestCode == SERVER_ERROR) {
            ((MyApp) getActivity()).closePB();
            if (!appHelpers.isNullOrEmpty(order.getInvoiceID())) {
                cancelInvoice();
            }
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), error, "error", false);
        }
        if (requestCode == GET_TOKEN) {
            order.setPaymentMethodToken(addPaymentMethodResponse.getPaymentMethodToken());
            order.setPaymentMethodType(addPaymentMethodResponse.getPaymentMethodType());
            order.setPaymentMethodLast4Digits(addPaymentMethodResponse.getLastFourDigits());
            makeSale();
        }
    }
}
