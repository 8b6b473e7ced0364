/*
 * Shows an admin's action screen for one customer and turns taps into chat, call, email, loyalty
 * punch, coupon redemption and reward redemption. onCreate must run before onCreateView, because
 * setMainPage reads the customer that onCreate takes from the fragment arguments. Coupon and
 * reward redemption share one popup layout, the redeemCodeTB field and the workingOn flag. A tap
 * sets the flag and opens the popup; then either the popup's OK button or a scanner result sends
 * the code through customerManager, and getResponse handles the server's answer. Navigation,
 * popups and progress indicators all go through the hosting MyApp activity.
 */
package com.lormeDex;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.biz.dataManagement.PTCustomer;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the six action wrappers and the popup's scan link, and as the
 * callback handed to every customerManager it creates.
 */
public class CustomerActionsFragment extends
                                   extendAdminFragment
                                   implements
                                   View.OnClickListener,
                                   customerManager.OnTaskComplete {

    /**
     * Filled from the "customer_data" argument and passed on under the same key to the chat,
     * loyalty and full-customer fragments.
     */
    PTCustomer customer;

    /**
     * Reassigned each time a redeem popup opens, so executeRedeemCoupon and executeRedeemReward
     * read whichever popup was opened last; both need it set before they run.
     */
    private EditText redeemCodeTB;
    /**
     * Holds "coupon" or "reward", set by onClick before the popup opens and read by
     * onActivityResult to pick which redemption a scanned code feeds; while empty, a scan only
     * fills the text box.
     */
    private String workingOn = "";
    /**
     * Compared against the scanner's resultCode, not the request code, in onActivityResult.
     */
    public static int RETURN_FROM_SCANNER = 1;
    /**
     * Result code the scanner returns when it has no camera permission; onActivityResult answers
     * it with a snackbar.
     */
    public static final int ZXING_CAMERA_NO_PERMISSION = 3;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the creator set a bundle, so the fragment must be built
        // with a PTCustomer stored under "customer_data".
        this.customer = (PTCustomer) this.getArguments().getSerializable("customer_data");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated into the inherited view field before super runs, so the
        // superclass sees a ready view.
        view = inflater.inflate(R.layout.admin_preview_cust_actions_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        // The CALL_PHONE request goes through the activity, so its answer reaches the activity
        // rather than this fragment; the call button checks the permission again at tap time.
        if (ContextCompat.checkSelfPermission(this.getContext(),
                                              Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this.getActivity(),
                                              new String[]{Manifest.permission.CALL_PHONE},
                                              PER_PERMISSIONS_PHONE);
           }


        this.setMainPage();
        return this.view;
    }

    private void setMainPage() {
        String elementData;
        // Surrounding whitespace is trimmed before unescaping, so " O\'Neil " is shown as
        // "O'Neil".
        String fixedString = this.customer.getCust_first_name().trim();
        // unescape quotes stored with backslashes
        fixedString = fixedString.replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
        TextView text = (TextView) view.findViewById(R.id.txtName);
        text.setText(fixedString);

        text = (TextView) view.findViewById(R.id.txtEmailLabel);
        String str = this.getResources().getString(R.string.customer_since);
        // Appends a colon to the localized "customer since" label.
        text.setText(String.format("%s:", str));

        // This view receives the registration date, not an email address.
        text = (TextView) view.findViewById(R.id.txtEmail);



        // Shown when the registration date is null or empty; otherwise the SQL date is reformatted
        // for display.
        elementData = this.getResources().getString(R.string.NotAvailableShort);
        if (!appHelpers.isNullOrEmpty(this.customer.getCust_reg_date())) {
            elementData = appHelpers.getFormatedDateSQL(this.customer.getCust_reg_date());
        }

        text.setText(elementData);

        ImageView customerImage = (ImageView) view.findViewById(R.id.imgButton);
        // Any exception here, such as getCust_pic() returning null, is printed, and the image view
        // keeps its inflated content.
        try{
            // For a session base B, business id 7 and picture "p.jpg", this builds
            // B/cust_pic/7/p.jpg before returnImageURL adjusts it.
            String url = String.format(
                    "%s/cust_pic/%s/%s",
                    appHelpers.getSession("talnonorUrl",this.getActivity()),
                    customer.getBiz_id(),
                    customer.getCust_pic().trim());
            url = appHelpers.returnImageURL(url, customer.getCust_pic().trim());
            // Loading is handed to the inherited imageLoader; its string argument is built from
            // the business id, e.g. customers/7.
            this.imageLoader.DisplayImage(
                    url,
                    getActivity(),
                    customerImage,
                    String.format("customers/%s", customer.getBiz_id()),
                    30,
                    30, R.drawable.avatar);
        }catch(Exception e){
            e.printStackTrace();
        }


        TextView txtMore = (TextView) view.findViewById(R.id.txtMore);
        // Opens the full CustomerFragment with the same customer, using the same bundle key that
        // this fragment reads.
        txtMore.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable("customer_data", customer);
                ((MyApp) CustomerActionsFragment.this.getActivity()).openFragment("CustomerFragment",true,b);;
            }
        });
        //icons
        ImageView iconChat;
        ImageView roundCall;
        ImageView iconCall;
        ImageView roundRedeemCoupon;
        ImageView iconRedeemCoupon;
        ImageView roundPunch;
        ImageView roundRedeemReward;
        ImageView roundEmail;

        iconChat =  (ImageView)view.findViewById(R.id.iconChat);

        roundCall = (ImageView) view.findViewById(R.id.roundCall);
        iconCall = (ImageView) view.findViewById(R.id.iconCall);

        roundRedeemCoupon = (ImageView) view.findViewById(R.id.roundRedeemCoupon);
        iconRedeemCoupon = (ImageView) view.findViewById(R.id.iconRedeemCoupon);

        roundPunch = (ImageView) view.findViewById(R.id.roundPunch);

        roundRedeemReward = (ImageView) view.findViewById(R.id.roundRedeemReward);

        roundEmail = (ImageView) view.findViewById(R.id.roundEmail);

        // All six wrappers share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.chatButtonWrapper).setOnClickListener(this);
        view.findViewById(R.id.callButtonWrapper).setOnClickListener(this);
        view.findViewById(R.id.couponButtonWrapper).setOnClickListener(this);
        view.findViewById(R.id.rewardButtonWrapper).setOnClickListener(this);
        view.findViewById(R.id.punchButtonWrapper).setOnClickListener(this);
        view.findViewById(R.id.sendEmailWrapper).setOnClickListener(this);

        // Chat and call icons are tinted white, and each round background gets its own action
        // color.
        appHelpers.changePngColor(iconChat,ContextCompat.getColor(this.getActivity(), R.color.white));
        appHelpers.changePngColor(iconCall,ContextCompat.getColor(this.getActivity(), R.color.white));
        appHelpers.changePngColor(roundCall,ContextCompat.getColor(this.getActivity(), R.color.call_round));
        appHelpers.changePngColor(roundRedeemCoupon,ContextCompat.getColor(this.getActivity(), R.color.coupon_round));

        appHelpers.changePngColor(roundPunch,ContextCompat.getColor(this.getActivity(), R.color.punch_round));
        appHelpers.changePngColor(roundRedeemReward,ContextCompat.getColor(this.getActivity(), R.color.reward_round));
        appHelpers.changePngColor(roundEmail,ContextCompat.getColor(this.getActivity(), R.color.email_round));
    }

    /**
     * Opens the shared dark popup and fills it with the redeem form; the cut-coupon graphic is
     * hidden.
     */
    private void redeemCoupon() {
        ((MyApp) this.getActivity()).openBlackPopup("", true);
        LinearLayout layout = (LinearLayout) this.getActivity().findViewById(R.id.popupData);
        // With attachToRoot true, inflate returns the popupData parent, so later lookups search
        // the whole popup content.
        LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.admin_popup_redeem, layout, true);
        admin_popup_text.findViewById(R.id.cuponCut).setVisibility(View.GONE);
        TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
        TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
        // Tapping the underlined qr link reaches onClick, which starts the scanner.
        qr.setOnClickListener(this);
        qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        this.redeemCodeTB = (EditText) admin_popup_text.findViewById(R.id.textBox);


        header.setText(this.getResources().getString(R.string.redeem_coupon_header));

        // The OK button lives in the activity layout, so each popup replaces its listener; only
        // the last opened popup's action runs.
        ImageView btnOkPopUp = (ImageView) this.getActivity().findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelpers.closeKeyboard(getActivity().getSystemService("input_method"), redeemCodeTB.getWindowToken());
                // A blank or whitespace-only entry shows the wrong-code error and sends nothing,
                // though a non-blank code is sent untrimmed.
                if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_code), "error");
                } else {
                    executeRedeemCoupon();
                }
            }
        });
    }

    /**
     * Mirrors redeemCoupon except for the header text and the request sent from OK.
     */
    private void redeemReward() {
        ((MyApp) this.getActivity()).openBlackPopup("", true);
        LinearLayout layout = (LinearLayout) this.getActivity().findViewById(R.id.popupData);
        LinearLayout admin_popup_text = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.admin_popup_redeem, layout, true);
        admin_popup_text.findViewById(R.id.cuponCut).setVisibility(View.GONE);
        TextView header = (TextView) admin_popup_text.findViewById(R.id.header);
        TextView qr = (TextView) admin_popup_text.findViewById(R.id.qr);
        qr.setOnClickListener(this);
        qr.setPaintFlags(qr.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        this.redeemCodeTB = (EditText) admin_popup_text.findViewById(R.id.textBox);

        header.setText(this.getResources().getString(R.string.redeem_benefit_header));

        ImageView btnOkPopUp = (ImageView) this.getActivity().findViewById(R.id.btnOkPopUp);
        btnOkPopUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                appHelpers.closeKeyboard(getActivity().getSystemService("input_method"), redeemCodeTB.getWindowToken());
                if (redeemCodeTB.getText().toString().trim().isEmpty()) {
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_code), "error");
                } else {
                    executeRedeemReward();
                }
            }
        });

    }

    private void executeRedeemReward() {
        // When offline, only the no-internet message appears; when online, a progress indicator
        // shows until getResponse closes it.
        if (appHelpers.isOnline(this.getContext())) {
            ((MyApp) this.getActivity()).showPB("");
            customerManager cm = new customerManager(this);
            // The second argument is always an empty string; the code comes from the popup text
            // box and the customer id from the fragment's customer.
            cm.redeamReward(((MyApp) this.getActivity()).appData.getAppId(), "", this.redeemCodeTB.getText().toString(), this.customer.getCust_id());

        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    private void executeRedeemCoupon() {
        // Same flow as executeRedeemReward, but calls redeamCoupon.
        if (appHelpers.isOnline(this.getContext())) {
            ((MyApp) this.getActivity()).showPB("");
            customerManager cm = new customerManager(this);
            cm.redeamCoupon(((MyApp) this.getActivity()).appData.getAppId(), "", this.redeemCodeTB.getText().toString(), this.customer.getCust_id());

        } else {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        // Sets the customer-actions background, which onDetach clears by passing 0.
        super.onResume();
        ((MyApp) this.getActivity()).setMyAppBackImage(R.drawable.customer_actions_bg);
        ((MyApp) this.getActivity()).setOuterFragmetUICustomer();

    }

    @Override
    public void onDetach() {
        // Undoes the activity changes made while this screen was shown, restoring the option menu
        // and clearing the background.
        super.onDetach();
        ((MyApp) getActivity()).hideFinalLabel();
        ((MyApp) getActivity()).showOptionMenu();
        ((MyApp) this.getActivity()).setMyAppBackImage(0);

    }

    @Override
    public void onClick(View v) {
        // The superclass gets every click first, then the id checks below run; each id matches at
        // most one branch.
        super.onClick(v);
        if (v.getId() == R.id.chatButtonWrapper) {
            Bundle b = new Bundle();
            b.putSerializable("customer_data", this.customer);
            ((MyApp) this.getActivity()).openFragment("ChatFragment",true,b);
            ((MyApp) getActivity()).displayIconAndLabel(false);
        }
        // workingOn is set before the popup opens so a later scan result knows which redemption to
        // run.
        if (v.getId() == R.id.couponButtonWrapper) {
            workingOn = "coupon";
            redeemCoupon();
        }
        if (v.getId() == R.id.rewardButtonWrapper) {
            workingOn = "reward";
            redeemReward();
        }
        if (v.getId() == R.id.punchButtonWrapper) {
            Bundle b = new Bundle();
            b.putSerializable("customer_data", this.customer);
            ((MyApp) this.getActivity()).openFragment("CustomerLoyaltyFragment",true,b);
        }
        // Starts the scanner with request code 1; its answer arrives in onActivityResult.
        if (v.getId() == R.id.qr) {

            Intent myIntent = new Intent(this.getContext(), ScannerActivity.class);
            this.startActivityForResult(myIntent,1);

        }


        if (v.getId() == R.id.callButtonWrapper) {

            String phoneNuimber;
            // Phone 1 is preferred: with phone1 "" and phone2 "555", 555 is dialed; with both
            // empty, only a snackbar appears.
            if (customer.getCust_phone1().isEmpty() && this.customer.getCust_phone2().isEmpty()){
                appHelpers.showSnackBar(this.view, this.getActivity().getResources().getString(R.string.missing_phone_number));
            }else{
                if (customer.getCust_phone1().isEmpty()){
                    phoneNuimber = this.customer.getCust_phone2();
                }else{
                    phoneNuimber = this.customer.getCust_phone1();
                }

                // Permission is checked at tap time; if denied, a snackbar is shown and no new
                // request is made.
                if (ContextCompat.checkSelfPermission(this.getActivity(),
                                                      Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse(String.format("tel:%s", phoneNuimber)));
                    this.getActivity().startActivity(callIntent);
                }else{

                    appHelpers.showSnackBar(this.view, this.getActivity().getResources().getString(R.string.no_permission));
                }
            }
        }

        if (v.getId() == R.id.sendEmailWrapper) {
            // An empty address shows a snackbar instead of opening a mail app.
            if (this.customer.getCust_email().isEmpty()) {
                appHelpers.showSnackBar(this.view, this.getActivity().getResources().getString(R.string.missing_email_address));
                }else{
                try {
                    // Sends a prefilled message with subject "Hi" and an empty body; with no app
                    // to handle it, startActivity throws ActivityNotFoundException, caught below.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    String[] aEmailList = {this.customer.getCust_email()};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hi");
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    this.getActivity().startActivity(emailIntent);
                } catch (ActivityNotFoundException e) {
                    appHelpers.showSnackBar(this.view, this.getActivity().getResources().getString(R.string.menu_label_30));
                }
            }
        }
    }

    @Override
    public void getResponse(int requestCode, Object response) {
        // The response can arrive after the fragment has left its activity; then nothing is
        // touched.
        if (this.getActivity() == null) return;
        ((MyApp) this.getActivity()).closePB();

        // Responses with any other request code only close the progress indicator.
        if (requestCode == REDEEM_BENEFIT) {
                try {
                    JSONObject jsMain = new JSONObject(response.toString());
                    // A "result" of "1" closes the redeem popup and confirms; any other value
                    // leaves the popup open so the code can be retyped.
                    if (jsMain.getString("result").equals("1")) {
                        ((MyApp) this.getActivity()).closePopUp();
                        appHelpers.showSnackBar(this.view,this.getResources().getString(R.string.redeemed_successfully));
                    } else {
                        //popup error
                        int resId = this.getActivity().getResources().getIdentifier(jsMain.getString("message"), "string", this.getActivity().getPackageName());
                        // The failure text comes from the server's "message" value, looked up by
                        // name among this app's string resources. A value that names no resource
                        // is shown as the server sent it.
                        appHelpers.mess(this.getActivity(), (ViewGroup) this.view.findViewById(R.id.custom_toast_layout_id),
                                resId != 0 ? this.getResources().getString(resId) : jsMain.getString("message"), "error",false);
                    }
                } catch (JSONException e) {
                    // Unparsable JSON is only printed; the progress indicator is already closed
                    // and the popup stays open.
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is tested; the scanned text arrives in the "code" extra and
        // replaces the text box contents.
        if(resultCode == RETURN_FROM_SCANNER){
            Log.v("ff",data.getStringExtra("code"));
            this.redeemCodeTB.setText( data.getStringExtra("code"));
            // Runs the redemption chosen when the popup was opened, without pressing OK and
            // without the blank-code check.
            if (workingOn.equals("coupon")) {
                this.executeRedeemCoupon();
            }
            if (workingOn.equals("reward")) {
                this.executeRedeemReward();
            }
        }

        // The scanner reports a missing camera permission through its result code, which is shown
        // here as a snackbar.
        if (resultCode == ZXING_CAMERA_NO_PERMISSION) {
            appHelpers.showSnackBar(this.view, this.getResources().getString(R.string.grant_camera_permission));
        }


    }
}
