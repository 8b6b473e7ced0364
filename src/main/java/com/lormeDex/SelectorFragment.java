/*
 * Entry screen of an admin registration flow, offering three sources for a new app: a website URL,
 * an app name, or a Facebook page. Each button's branch in onClick checks its input, stores the
 * choice in inherited register fields (registerType "1" for web or name, "0" for Facebook) and
 * asks the AdminPreview activity to open the next fragment. The register button instead expands
 * the by-name section with a height animation. mainHandler holds the fragment through a weak
 * reference and acts only on SERVER_ERROR messages.
 */
package com.lormeDex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTAppData;
import com.global.FacebookManager;
import com.global.OnResultListener;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;

import devTools.SwipeDetector;
import devTools.appHelpers;

import java.lang.ref.WeakReference;

public class SelectorFragment extends extendAdminFragment implements View.OnClickListener {

    EditText appName;
    EditText websiteURL;
    PTAppData appData;
    String adminExist;

    private float lastX;
    SwipeDetector tourSwipper;
    private ViewFlipper viewFlipper;

    static int SINGLE_APP_RESULT = 3;
    BizGridAdapter adapter;
    /**
     * Created together with the fragment; it holds the fragment only weakly, so a queued message
     * does not keep it alive.
     */
    private mainHandler handler = new mainHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_selector_fragment, container, false);

        super.onCreateView(inflater, container, savedInstanceState);

        // Gets the Facebook library's shared instance for this activity; the returned instance is
        // not kept.
        SimpleFacebook.getInstance(getActivity());

        // The background goes on the activity's fragment container, not on this fragment's
        // inflated view.
        RelativeLayout back = (RelativeLayout) getActivity().findViewById(R.id.fragmentContainer);
        appHelpers.setBackgroundDrawableToObject(back, ContextCompat.getDrawable(getActivity(), R.drawable.admin_back_category));

        websiteURL = (EditText) view.findViewById(R.id.websiteURL);
        appName = (EditText) view.findViewById(R.id.appName);
        websiteURL.setTypeface(fontOpenSans);
        appName.setTypeface(fontOpenSans);

        view.findViewById(R.id.adminGrabFBButton).setOnClickListener(this);
        view.findViewById(R.id.adminGrabWebButton).setOnClickListener(this);
        view.findViewById(R.id.adminGrabNameButton).setOnClickListener(this);
        view.findViewById(R.id.adminBackArrow).setOnClickListener(this);
        view.findViewById(R.id.adminRegisterButton).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The soft keyboard is hidden for every click before the id checks. The checks are
        // separate ifs, but since the ids differ, at most one branch runs per click.
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


        if (v.getId() == R.id.adminBackArrow) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        if (v.getId() == R.id.adminGrabWebButton) {
            String URL = websiteURL.getText().toString().trim().toLowerCase();
            if (!URL.equals("")) {
                if (!(URL.startsWith("http://") || URL.startsWith("https://"))) {
                    URL = String.format("http://%s", URL);
                    websiteURL.setText(URL);
                }
            }

            // The empty check runs after normalizing, because an empty field gets no prefix and
            // stays "". checkUrl then judges the prefixed form.
            if (appHelpers.isNullOrEmpty(URL)) {

                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.fill_url), "error");
            } else if (!appHelpers.checkUrl(URL)) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.wrong_url), "error");
            } else {
                // The result is stored in fields inherited from extendAdminFragment before the
                // screen switches.
                registerWebsite = URL;
                registerType = "1";

                ((AdminPreview) getActivity()).openFragment("CreatorFragment", true);
            }
        }

        if (v.getId() == R.id.adminGrabNameButton) {

            if (appHelpers.isNullOrEmpty(appName.getText().toString())) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                        getResources().getString(R.string.fill_app_name), "error");
            } else {
                // The stored name is trimmed, although the emptiness check above ran on the
                // untrimmed text.
                registerAppName = appName.getText().toString().trim();
                registerType = "1";

                ((AdminPreview) getActivity()).openFragment("CreatorFragment", true);
            }
        }

        if (v.getId() == R.id.adminGrabFBButton) {
            // Set before the login starts, so it stays "0" even if the login later fails.
            registerType = "0";

            // The completion handler is registered before loginToFacebook, since the login reports
            // its outcome through it.
            FacebookManager.setCompletionHandler(new OnResultListener() {
                @Override
                public void handle(boolean success) {

                    if (success) {

                        // The page count picks the path: none shows an error; exactly one is
                        // chosen automatically by copying its page id and going straight to
                        // CreatorFragment; two or more open FacebookFragment so the user can
                        // choose.
                        if (FacebookManager.pagesArray.size() == 0) {
                            appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id),
                                    getResources().getString(R.string.no_fb_pages), "error");

                        } else if (FacebookManager.pagesArray.size() == 1) {
                            FacebookPageData selectedPage = FacebookManager.pagesArray.get(0);
                            FacebookManager.appObject.setPageId(selectedPage.getPageId());

                            ((AdminPreview) getActivity()).openFragment("CreatorFragment", true);
                        } else {
                            ((AdminPreview) getActivity()).openFragment("FacebookFragment", true);
                        }

                    } else {
                        ((AdminPreview) getActivity()).logoutFromFB();
                        // After a failed login the Facebook session is logged out before the alert
                        // is shown.
                        showAlert(getResources().getString(R.string.facebook_wrong_user));
                    }
                }
            });

            FacebookManager.loginToFacebook(getActivity(), true);
        }


        if (v.getId() == R.id.adminRegisterButton) {

            view.findViewById(R.id.showByName).setVisibility(View.GONE);

            final LinearLayout byNameWrapper = (LinearLayout) view.findViewById(R.id.byNameWrapper);
            // The target height must be read before the next statements overwrite the layout
            // params with 1.
            final int targetHeight = byNameWrapper.getLayoutParams().height;

            final ScrollView scroll = (ScrollView)view.findViewById(R.id.selectorScroll);

            // Collapsed to 1px and then made visible, so the wrapper grows from almost nothing
            // instead of appearing at full size.
            byNameWrapper.getLayoutParams().height = 1;
            byNameWrapper.setVisibility(View.VISIBLE);
            // Grow the wrapper from 1px to its target height, keeping the scroll at the bottom
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Height follows the animation progress. For example, with targetHeight 300 px
                    // at interpolatedTime 0.5 it is 150 px. At exactly 1 it switches to
                    // WRAP_CONTENT, so the final size follows the content.
                    byNameWrapper.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                    byNameWrapper.requestLayout();
                    scroll.smoothScrollTo(0,scroll.getBottom());
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };
            // Duration in milliseconds equals the target height in dp. For example, 300 px at
            // density 2.0 gives 150 ms.
            a.setDuration((int) (targetHeight / byNameWrapper.getContext().getResources().getDisplayMetrics().density));

            a.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {  }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // One more scroll after the last frame keeps the expanded section in view once
                    // layout has settled.
                    scroll.smoothScrollTo(0,scroll.getBottom());
                }
            });


            byNameWrapper.startAnimation(a);

        }
    }

    /**
     * A static nested class holds no implicit reference to the fragment; the fragment is reached
     * only through the weak reference below.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<SelectorFragment> myClassWeakReference;

        public mainHandler(SelectorFragment myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            SelectorFragment myClass = myClassWeakReference.get();
            if (myClass != null) {

                // On SERVER_ERROR the progress bar is closed and the fragment's apiError text is
                // shown. SERVER_GOOD_RESPONSE does nothing.
                if (msg.what == SERVER_ERROR) {
                    ((AdminPreview) myClass.getActivity()).closePB();
                    appHelpers.mess(myClass.getActivity(), (ViewGroup) myClass.getActivity().findViewById(R.id.custom_toast_layout_id),
                            myClass.apiError, "error");

                } else if (msg.what == SERVER_GOOD_RESPONSE) {
                }

                // Reached only while the fragment is still referenced; otherwise the message is
                // dropped entirely.
                super.handleMessage(msg);
            }
        }
   }
}
