/*
 * Runs the admin login screen, where the user can log in by email and password or by Facebook, ask
 * for a password reminder, or open registration. Clicks go to onClick, which checks the form,
 * shows the host's progress bar and calls sendLogin, forgotPassword or loginWithFacebook. Those
 * send requests through apiClass to the server URL kept in the "talnonorUrl" session value.
 * Replies come back to getJSON, which tells them apart by request code, closes the progress bar,
 * and on a good login saves the credentials and calls the host's didLogin. Every path casts the
 * host activity to AdminPreview, so this fragment only works inside that activity.
 */
package com.lormeDex;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.FacebookManager;
import com.global.OnResultListener;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.apiClass;
import devTools.appHelpers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all four action views itself, and receives the apiClass replies for both its
 * login and forgot-password requests.
 */
public class LoginFragment extends extendAdminFragment  implements View.OnClickListener, apiClass.OnJsonComplete
{

    /**
     * Read by onClick for both login and forgot-password; filled in from the "AdminEmail" session
     * value when one is saved.
     */
    EditText emailText;
    EditText passwordText;


    public LoginFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inherited view field is assigned here, before super.onCreateView runs, and is the
        // view this method returns.
        view = inflater.inflate(
                R.layout.admin_preview_login_fregment, container,
                false);
        super.onCreateView(inflater, container, savedInstanceState);

        // Sets the background on the activity's fragmentContainer layout, not on this fragment's
        // own inflated view.
        RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back,ContextCompat.getDrawable(getActivity(),R.drawable.admin_back));

        // The return value is not used; the call is kept only for its effect on the library's
        // shared instance for this activity.
        SimpleFacebook.getInstance(getActivity());

        TextView bobileText = (TextView) view.findViewById(R.id.bobileText);
        bobileText.setTypeface(fontAvantGuard);

        TextView adminDescription = (TextView) view.findViewById(R.id.adminDescriptionTextView);
        adminDescription.setText( getResources().getString(R.string.menu_label_326));

        emailText = (EditText) view.findViewById(R.id.emailText);
        emailText.setHint(getResources().getString(R.string.menu_label_437));
        emailText.setTypeface(fontOpenSans);
        // Fills in the email only when a non-empty one was saved by an earlier successful login in
        // getJSON.
        if(!appHelpers.getSession("AdminEmail", getActivity()).isEmpty())
        {
            emailText.setText(appHelpers.getSession("AdminEmail", getActivity()));
        }

        passwordText = (EditText) view.findViewById(R.id.passwordText);
        passwordText.setHint(getResources().getString(R.string.menu_label_438));
        passwordText.setTypeface(fontOpenSans);

        TextView adminLoginButton = (TextView) view.findViewById(R.id.adminLoginButton);
        adminLoginButton.setText(getResources().getString(R.string.menu_label_439));
        adminLoginButton.setOnClickListener(this);

        TextView adminForgotButton = (TextView) view.findViewById(R.id.adminForgotButton);
        adminForgotButton.setText(getResources().getString(R.string.menu_label_327));
        adminForgotButton.setOnClickListener(this);

        TextView adminSighnInWith = (TextView) view.findViewById(R.id.adminSighnInWith);
        adminSighnInWith.setText(getResources().getString(R.string.menu_label_440));

        TextView existingText = (TextView) view.findViewById(R.id.existingText);
        existingText.setText(getResources().getString(R.string.menu_label_435));

        TextView adminRegisterButton = (TextView) view.findViewById(R.id.adminRegisterButton);
        adminRegisterButton.setOnClickListener(this);
        adminRegisterButton.setText(getResources().getString(R.string.menu_label_436));

        // The Facebook login view is looked up and wired inline because the fragment keeps no
        // other reference to it.
        view.findViewById(R.id.loginWithFB).setOnClickListener(this);

        return view;
    }

    /**
     * Stores the three arguments on the fragment so getJSON can save them after a good reply,
     * since the reply itself is not read for them; loginType is "1" from the form and "0" from
     * Facebook.
     */
    public void sendLogin(String registerUser,String registerPass, String loginType)
    {
        this.registerUser = registerUser;
        this.registerPass = registerPass;
        this.loginType = loginType;

        if( appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(SERVER_GOOD_RESPONSE, this, getContext());
            String apiURL = String.format("%s/api/app_admin.php?action=login&username=%s&type=%s", appHelpers.getSession("talnonorUrl", getContext()), Uri.encode(registerUser), loginType);
            // The password goes in a separate third argument as password=<encoded>, not in the
            // URL.
            api.execute(new String[]{apiURL, null, "password=" + Uri.encode(registerPass)});
        }else
        {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }
    }

    /**
     * Closes the progress bar and then shows the server's text, or the fallback text, in the error
     * toast style.
     */
    public void didSendPasswordReminder( String textToShow) {

        //closePB
        ((AdminPreview)getActivity()).closePB();
        appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                textToShow, "error");
    }

    public void forgotPassword(String email) {
        if( appHelpers.isOnline(getContext())) {
            apiClass api = new apiClass(SERVER_FORGOT_GOOD_RESPONSE, this, getContext());
            // Uses its own request code so getJSON can send the reply to the reminder branch
            // rather than the login branch.
            String apiURL = String.format("%s/api/forgot_password.php?username=%s&", appHelpers.getSession("talnonorUrl", getContext()) , Uri.encode(email));
            api.execute(new String[]{apiURL, null});
        }else
        {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.no_internet), "error");
        }

    }

    public void loginWithFacebook()
    {
        // The handler is set before loginToFacebook starts the flow, so it is in place when the
        // flow reports back; it runs in place of any handler set earlier on FacebookManager.
        FacebookManager.setCompletionHandler(new OnResultListener() {
            @Override
            public void handle(boolean result) {
                if (result)
                {
                    if (FacebookManager.appObject.getSource().equals("login"))
                    {
                        // The Facebook id is sent as the password with type "0". The progress bar
                        // stays open until getJSON closes it.
                        sendLogin(FacebookManager.appObject.getFacebookEmail(), FacebookManager.appObject.getFacebookId(), "0");
                    }else
                    {
                        ((AdminPreview)getActivity()).closePB();
                        // Any source other than "login" is treated as a refusal: the progress bar
                        // closes and an alert is shown.
                        showAlert(String.format("%s", getResources().getString(R.string.menu_label_441)));
                    }
                }else
                {
                    ((AdminPreview)getActivity()).closePB();
                }
            }
        });
        FacebookManager.loginToFacebook(getActivity());
    }

    @Override
    public void onClick(View v)
    {
        // The keyboard is hidden for every click, before the branch on the view id.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

        if (v.getId() == R.id.adminLoginButton)
        {
            // Both fields are trimmed first, so input made only of spaces counts as empty; the
            // trimmed password is also what gets sent.
            if(emailText.getText().toString().trim().isEmpty() || passwordText.getText().toString().trim().isEmpty() )
            {
                //all fields Reqwired
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.all_fields_reqwired), "error");

            }else {

                // The progress bar is shown only after both checks pass, so a toast about a bad or
                // empty field never leaves it open.
                if(appHelpers.checkEmail(emailText.getText().toString().trim())) {
                //show pb
                ((AdminPreview)getActivity()).showPB("");
                sendLogin(emailText.getText().toString().trim(), passwordText.getText().toString().trim(),"1");
                }else
                {
                    // wrong mail format
                    appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                            getResources().getString(R.string.wrong_mail_format), "error");
                }

            }
        } else if (v.getId() == R.id.adminForgotButton)
        {
            //show pb
            ((AdminPreview)getActivity()).showPB("");
            // No check is made here; an empty email is sent to the server as it is.
            forgotPassword(emailText.getText().toString().trim());

        } else if (v.getId() == R.id.adminRegisterButton)
        {
            //open registration form
            ((AdminPreview)getActivity()).openFragment("TourFragment", true);
        }
        else if (v.getId() == R.id.loginWithFB)
        {
            //open loging with facebook
            ((AdminPreview)getActivity()).showPB("");
            loginWithFacebook();
        }
    }

    @Override
    public void getJSON(int requestCode, String json) {
        //closePb
        ((AdminPreview)getActivity()).closePB();
        // Each request code is tested with its own if statement; the progress bar has already been
        // closed for all of them, including SERVER_ERROR.
        if (requestCode == SERVER_ERROR)
        {
            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                    getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == SERVER_GOOD_RESPONSE)
        {
            // If the reply cannot be parsed, the toast is shown and the method returns early, so
            // no credentials are saved and didLogin is not called.
            JSONObject jsMain = null;
            try
            {
                jsMain = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.comunication_error), "error");
                return;
            }
            ((AdminPreview)getActivity()).responseData = jsMain;
            // These are the values the latest sendLogin call stored, so a Facebook login saves the
            // Facebook email and id with type "0".
            appHelpers.setSession("AdminEmail",registerUser,getContext());
            appHelpers.setSession("AdminPassword",registerPass,getContext());
            appHelpers.setSession("AdminLoginType",loginType,getContext());
        ((AdminPreview)getActivity()).didLogin();
    }

    // Unlike the login branch, a parse failure here does not return early; jsMain stays null and
    // the fallback text is shown.
    if (requestCode == SERVER_FORGOT_GOOD_RESPONSE)
    {
        JSONObject jsMain = null;
        try
        {
           jsMain = new JSONObject(json);
        } catch (JSONException e) {
        e.printStackTrace();
    }
        ((AdminPreview)getActivity()).responseData = jsMain;

        // Starts with the communication-error text. For example, {"responseMessage":"Sent"}
        // replaces it with "Sent", while a reply with no responseMessage keeps the fallback.
        String result = getResources().getString(R.string.comunication_error);
        try
        {
            // Reads the object just stored in responseData, which is the same object as jsMain.
            if (jsMain != null) result = ((AdminPreview)getActivity()).responseData.getString("responseMessage");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        didSendPasswordReminder(result);
    }
}


}
