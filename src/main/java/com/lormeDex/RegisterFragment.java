/*
 * Collects a new admin's name, email and password, or a Facebook sign-in, asks the server whether
 * that admin already exists, and moves on to category selection when not. Validation in onClick
 * leads to checkLogin, which stores the values in the inherited register fields and sends the
 * existence request; the reply returns through getJSON into adminExist, and didCheckLogin acts on
 * it. The Facebook path fills the same fields from FacebookManager.appObject and skips the server
 * check. The register fields are cleared in onCreateView so nothing from an earlier attempt
 * carries over.
 */
package com.lormeDex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.OnResultListener;
import com.talnonor.R;

import devTools.SwipeDetector;
import devTools.apiClass;
import devTools.appHelpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RegisterFragment extends extendAdminFragment implements View.OnClickListener, apiClass.OnJsonComplete {

    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    PTAppData appData;
    EditText fullNameText,emailText,passwordText,retypePasswordText;
    SwipeDetector tourSwipper;
    private float lastX;
    private ViewFlipper viewFlipper;
    /**
     * Raw reply of the existence check; "0" lets registration continue, and any other value is
     * treated as an existing admin.
     */
    String adminExist;


    public RegisterFragment() {}

    @Nullable
    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_register_one_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Shared registration state is reset on each view creation, with registerSource starting
        // as "register".
        registerUser = "";
        registerPass = "";
        registerType = "";
        registerName = "";
        registerCategory = "";
        registerAppName = "";
        registerWebsite = "";
        registerFbUserID = "";
        registerFbUserEmail = "";
        registerSource = "register";
        registerfbPageID = "";
        registerAdminID = "";
        loginType = "";

        // The background is set on the activity's container, outside this fragment's own view.
        RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back,ContextCompat.getDrawable(getActivity(),R.drawable.admin_back_category));

        fullNameText = (EditText) view.findViewById(R.id.fullNameText);
        emailText = (EditText) view.findViewById(R.id.emailText);
        passwordText = (EditText) view.findViewById(R.id.passwordText);
        retypePasswordText = (EditText) view.findViewById(R.id.retypePasswordText);

        fullNameText.setTypeface(fontOpenSans);
        emailText.setTypeface(fontOpenSans);
        passwordText.setTypeface(fontOpenSans);
        retypePasswordText.setTypeface(fontOpenSans);

        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.adminLoginButton).setOnClickListener(this);
        view.findViewById(R.id.adminRegisterButton).setOnClickListener(this);
        view.findViewById(R.id.loginWithFB).setOnClickListener(this);
        // Facebook data from any earlier sign-in is cleared before a new one can start.
        FacebookManager.appObject.cleanData();
        return view;
    }

    /**
     * The credentials are stored first so later screens can read them from the register fields.
     * When offline, the progress bar opened by the caller is closed and an error toast is shown
     * instead of a request.
     */
    public void checkLogin(String username, String password,String owner_name,String type){
        registerUser = username;
        registerPass = password;
        loginType = type;
        registerName = owner_name;

        if(appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(OWNER_EXIST, this, getContext());
            // Every value is URL-encoded, so characters such as & or spaces in a password cannot
            // break the request; the password goes in the POST body, not the address.
            String apiURL = String.format("%s/api/get_admin_exist.php?username=%s&ownername=%s", appHelpers.getSession("talnonorUrl", getContext()), encodeQueryValue(registerUser), encodeQueryValue(registerName));
            // The reply comes back to getJSON under request code OWNER_EXIST.
            api.execute(apiURL, null, "password=" + encodeQueryValue(registerPass));
        }
        else {
            ((AdminPreview) getActivity()).closePB();
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * URL-encodes with UTF-8 and maps null to an empty string; for example "a b&c" becomes
     * "a+b%26c". Every Java platform must support UTF-8, so the checked exception is rethrown
     * unchecked.
     */
    private static String encodeQueryValue(String value) {
        if (value == null)
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void didCheckLogin(){
        // For example, a reply of "0" opens CategoryFragment with the progress bar still showing,
        // while a reply of "1" closes it and shows the user-exists alert.
        if(adminExist.equals("0")){
            // Go to category selection
            ((AdminPreview) getActivity()).openFragment("CategoryFragment", true);
        }
        else{
            ((AdminPreview) getActivity()).closePB();
            showAlert(getResources().getString(R.string.user_exist));
        }
    }

    public void loginWithFacebook(){
        // The handler is registered before loginToFacebook starts so the result comes back here.
        // With source "register" the Facebook email, id and name fill the register fields with
        // loginType "0" and the flow goes straight to category selection; any other source sets
        // adminExist to "1" and reuses didCheckLogin to show the user-exists alert.
        FacebookManager.setCompletionHandler(new OnResultListener() {
            @Override
            public void handle(boolean success) {
                if(success) {
                    if(FacebookManager.appObject.getSource().equals("register")) {
                        registerUser = FacebookManager.appObject.getFacebookEmail();
                        registerFbUserID = FacebookManager.appObject.getFacebookId();
                        registerFbUserEmail = FacebookManager.appObject.getFacebookEmail();
                        loginType = "0";
                        registerName = FacebookManager.appObject.getFacebookUserName();
                        // Go to category selection
                        ((AdminPreview) getActivity()).openFragment("CategoryFragment", true);
                    }else{
                        ((AdminPreview) getActivity()).closePB();
                        adminExist = "1";
                        didCheckLogin();
                    }
                }
                else {
                    ((AdminPreview) getActivity()).closePB();
                }
            }
        });
        FacebookManager.loginToFacebook(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The keyboard is hidden on every click, before any button is handled.
        final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        if(v.getId() == R.id.adminLoginButton) {
            // Checks run in order and only the first failure is shown: a missing field, then a bad
            // email format, then a password mismatch.
            if(appHelpers.isNullOrEmpty(emailText.getText().toString())  || appHelpers.isNullOrEmpty(passwordText.getText().toString())|| appHelpers.isNullOrEmpty(fullNameText.getText().toString())  )
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.all_fields_reqwired), "error");
            else if(!appHelpers.checkEmail(emailText.getText().toString()))
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.wrong_mail_format), "error");
            else if(!passwordText.getText().toString().equals(retypePasswordText.getText().toString()))
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.pass_not_match), "error");
            else{
                ((AdminPreview) getActivity()).showPB("");
                registerName = fullNameText.getText().toString();
                loginType = "1";
                // Type "1" marks this email path, as against "0" set by the Facebook path; the
                // values are trimmed as they are passed.
                checkLogin(emailText.getText().toString().trim(), passwordText.getText().toString().trim(),fullNameText.getText().toString().trim(),"1");
            }
        }

        if(v.getId() == R.id.adminRegisterButton){
            ((AdminPreview)getActivity()).openFragment("LoginFragment", true);
        }

        if(v.getId() == R.id.adminBackArrow){
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if(v.getId() == R.id.loginWithFB){
            ((AdminPreview) getActivity()).showPB("");
            loginWithFacebook();

        }

    }

    @Override
    public void getJSON(int requestCode, String json) {
        // The whole reply string is kept as it is and compared to "0" in didCheckLogin.
        if(requestCode==OWNER_EXIST){
            adminExist = json;
            didCheckLogin();
        }
    }

}
