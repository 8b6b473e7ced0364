/*
 * Edits one coupon in an admin form and validates it before the inherited save runs. onCreate
 * reads the coupon and keeps the arguments, and onCreateView clears the host's formeSaved flag and
 * builds the "editCoupon" form from the coupon. On the save button, onClick checks the validity
 * dates, the terms link and the buy value against the price. It may ask for confirmation before
 * activation and runs sellCoupon's plan check before passing the click to the base class. getJSON
 * handles the server reply for the "editCoupon" form.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.global.ScrollViewListener;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.ScrollViewExt;

/**
 * Editing a coupon
 */
public class CouponFragment extends extendAdminFragment implements View.OnClickListener,ScrollViewListener {

    /**
     * Kept so onCreateView can read the title after onCreate has taken the coupon.
     */
    Bundle bundle;
    PTCouponObject coupon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bundle = this.getArguments();
        // The arguments must carry the coupon under "coupon_data"; fillForm receives it as given.
        coupon = (PTCouponObject)bundle.getSerializable("coupon_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_form_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp)getActivity()).setInnerFragmetUI(false, true);
        ((MyApp)getActivity()).showFinalLabel(bundle.getString("title"));
        setSpaceHeight();

        ((MyApp)getActivity()).mAdd.setVisible(false);
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.mainScroll);
        statsScroll.setScrollViewListener(this);
        ((MyApp)getActivity()).formeSaved = false;
        fillForm("editCoupon", "editCoupon", true, coupon);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((MyApp)getActivity()).hideFinalLabel();
    }

    @Override
    public void onClick(final View v) {
        if(v.getId() == R.id.btn_save_form){
            // These fields are found by tags set when the form was built; a missing tag yields
            // null and fails where the field is used.
            TextView textBox = (TextView)view.findViewWithTag("1_valid_field");
            TextView textBox2 = (TextView)view.findViewWithTag("2_valid_field");
            TextView terms = (TextView)view.findViewWithTag("md_info1");
            // Dates are checked only while the first validity field is enabled. End must be
            // strictly after start, so the same date for both gives equal timestamps and is
            // rejected. A start before the start of today is also rejected.
            if(textBox.isEnabled()){
                Long startDate = appHelpers.getTimestampFromDate(textBox.getText().toString());
                Long endDate = appHelpers.getTimestampFromDate(textBox2.getText().toString());
                if(endDate <= startDate){
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.end_date_error), "error", false);
                    return;
                }else if(startDate < appHelpers.startOfDay()){
                    appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.start_date_error), "error", false);
                    return;
                }
            }

            // The terms link is optional. A non-empty value must match Patterns.WEB_URL, and
            // otherwise its parent row is marked red and nothing is saved.
            if(!terms.getText().toString().equals("") && !Patterns.WEB_URL.matcher(terms.getText().toString()).matches()){
                ((LinearLayout)terms.getParent()).setBackgroundResource(R.drawable.rounded_red_background);
                appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_terms_link), "error", false);
            }
            else
            {
                SwitchCompat sell_coupon = (SwitchCompat) view.findViewWithTag("sell_coupon");
                RadioButton radio1 = (RadioButton)view.findViewWithTag("1_coupon_type");
                Spinner discountType = (Spinner) view.findViewById(R.id.discountType);
                // For a sold coupon of the first type with the second discount option, the buy
                // value must stay below the coupon price. For example, a price of 50 with a buy
                // value of 50 is rejected. An empty or non-numeric field skips this check; an
                // empty price is then refused by the base save as a required field.
                if(sell_coupon.isChecked() && radio1.isChecked() && discountType.getSelectedItemPosition() == 1){
                    try {
                        float coupon_price = Float.parseFloat(((EditText)view.findViewWithTag("coupon_price")).getText().toString());
                        float textBuy = Float.parseFloat(((EditText)view.findViewById(R.id.textBuy)).getText().toString());
                        if(textBuy >= coupon_price){
                            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.sell_price_error), "error", false);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // nothing to compare
                    }
                }

                // Turning md_bool2 on while it is enabled needs confirmation. The dialog returns
                // at once, so the save happens later in the Yes handler, while No unchecks the
                // switch and saves nothing.
                if(((SwitchCompat)view.findViewWithTag("md_bool2")).isChecked() && view.findViewWithTag("md_bool2").isEnabled()){
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getActivity().getResources().getString(R.string.activate_coupon_mess))
                            .setMessage(getActivity().getResources().getString(R.string.confirm_activate_coupon))
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if(sellCoupon()){
                                        // The qualified super call reaches the base onClick from
                                        // inside the anonymous listener; v is final so it can be
                                        // captured here.
                                        CouponFragment.super.onClick(v);
                                    }
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((SwitchCompat)view.findViewWithTag("md_bool2")).setChecked(false);
                                }
                            }).show();
                }else if(sellCoupon()){
                    // Without the confirmation, saving still depends on sellCoupon allowing it.
                    super.onClick(v);
                }

            }
        }else{
            // Clicks other than save go straight to the base handler.
            super.onClick(v);
        }
    }

    /**
     * Checks whether the coupon may be sold on the current plan and offers an upgrade if not
     * @return true if can be saved
     */
    private boolean sellCoupon(){
        // Selling is refused when sell_coupon is on, the plan group is not "4", and the session
        // ResellerID is "0". For example, plan group "2" with ResellerID "0" turns the switch off,
        // shows the dialog and returns false. Plan group "4" returns true.
        if( ((SwitchCompat) view.findViewWithTag("sell_coupon")).isChecked() && !((MyApp)getActivity()).appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", getActivity()).equals("0")){

            ((SwitchCompat)view.findViewWithTag("sell_coupon")).setChecked(false);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getActivity().getResources().getString(R.string.mobile_shop_closed))
                    .setMessage(getActivity().getResources().getString(R.string.cant_sell_coupons))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        // Goes back from this form first, then opens the plans screen.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MyApp)getActivity()).globalGoBack();
                            ((MyApp)getActivity()).openFragment("PlansFragment", true);
                        }})
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).show();

            return false;
        }else{
            return true;
        }
    }

    @Override public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x,y,oldx,oldy));
        if(y == 0){
            hideShade();
        }else{
            displayShade();
        }
    }

    @Override
    public void getJSON(int requestCode, String response){
        // The base handler sees every reply first; only then is the reply parsed here.
        if (getActivity() == null) return;
        super.getJSON(requestCode, response);
        try {
            JSONObject jsMain = new JSONObject(response);
            // Only replies for the "editCoupon" form are acted on; other form names fall through.
            switch (workingOnForm){
                case "editCoupon":

                    if(jsMain.getString("code").equals("1")){
                        ((MyApp)getActivity()).globalGoBack();
                        appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                    }else if(jsMain.getString("code").equals("-1")){

                        // When no coupons are left, the form still counts as saved but md_bool2 is
                        // turned off. The error message below is shown as well.
                        if(jsMain.getString("message").equals("no_coupon_left")){
                            appHelpers.showSnackBar(view, getResources().getString(R.string.forms_saved));
                            ((SwitchCompat) view.findViewWithTag("md_bool2")).setChecked(false);
                        }

                        // The message is looked up as a string resource name; when none exists,
                        // the raw name is shown.
                        int resId = getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", getActivity().getPackageName() );
                        String errorText = resId != 0 ? getResources().getString(resId) : jsMain.getString("message");
                        appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), errorText, "error", false);

                    }
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
