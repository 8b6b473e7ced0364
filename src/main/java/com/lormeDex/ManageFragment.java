/*
 * Runs an admin screen that has two pages in a ViewFlipper: a main page with the app's name, its
 * icon and buttons to edit, engage and promote, and a stats page with store-status, chart and
 * total cards. Users change page by swiping horizontally at least 400 pixels, either on the
 * flipper or on the stats scroll view, or by tapping the two pager dots. Each of these paths calls
 * setPagerDots, which recolors the dots and builds every stats card the first time page 1 appears,
 * and again after each pause. Scrolling the stats page fades a header shade in or out. If a chat
 * request is pending at creation, a customer fetch starts, and its result arrives in getResponse,
 * which opens the chat screen.
 */
package com.lormeDex;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.biz.dataManagement.PTCustomer;
import com.biz.dataManagement.PTCustomerData;
import com.global.ScrollViewListener;
import com.models.adminManager;
import com.models.appManager;
import com.models.customerManager;
import com.talnonor.R;

import devTools.appHelpers;

import ui.objects.ScrollViewExt;

@SuppressWarnings("ConstantConditions")
public class ManageFragment extends extendAdminFragment implements View.OnClickListener, ScrollViewListener, customerManager.OnTaskComplete {

    /**
     * Holds the two pages, main at index 0 and stats at index 1. The swipe and dot handlers treat
     * 0 and 1 as the ends and never move past either one.
     */
    private ViewFlipper viewFlipper;
    /**
     * Header shade image. displayShade and hideShade leave its alpha at 1 or 0 and test that alpha
     * before starting an animation.
     */
    private ImageView shade;
    /**
     * X position of the most recent ACTION_DOWN. Both touch listeners in setFlipper share it, and
     * each ACTION_UP measures the swipe distance from it.
     */
    private float lastX;
    private ImageView dot0;
    private ImageView dot1;

    /**
     * Whether the stats cards are built. setPagerDots sets it on the first visit to page 1, and
     * onPause clears it so the next visit rebuilds the cards from current app data.
     */
    private boolean statsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The floating action button stays visible only when the plan group is "4" or the
        // session's ResellerID is not "0". The button belongs to the host activity, so it is
        // hidden there and not in this fragment's layout.
        if (!((MyApp) getActivity()).appData.getCurrent_plan_group().equals("4") && appHelpers.getSession("ResellerID", getActivity()).equals("0")) {
            getActivity().findViewById(R.id.fab).setVisibility(View.GONE);
        }

        //---- Open chat with customer: ----
        if (((MyApp) getActivity()).appData.isOpenChat()) {
            ((MyApp) getActivity()).appData.setOpenChat(false);
            ((MyApp) getActivity()).showPB("");

            // Clearing the flag first means the fetch runs once. customerManager receives this
            // fragment as its OnTaskComplete, so the result and the closing of the progress bar
            // shown above both happen in getResponse.
            customerManager cm = new customerManager(this);
            cm.getCustomerFromServer(((MyApp) getActivity()).appData.getAppId(), ((MyApp) getActivity()).appData.getChat_cust_id());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.admin_preview_manage_fragment, container, false);

        if (((MyApp) getActivity()).appData.isOpenPush()) {
            ((MyApp) getActivity()).appData.setOpenPush(false);
            // A pending push message is shown once as an error-style toast, and its flag is
            // cleared just before so the toast does not come back when the view is rebuilt.
            appHelpers.mess(getActivity(), (ViewGroup) view.findViewById(R.id.custom_toast_layout_id), ((MyApp) getActivity()).appData.getPushMessage(), "error", false);
        }

        super.onCreateView(inflater, container, savedInstanceState);

        ((MyApp) getActivity()).setOuterFragmetUI();

        // These lookups need the view field that was assigned at the top of this method.
        viewFlipper = (ViewFlipper) view.findViewById(R.id.manageFlipper);
        shade = (ImageView) view.findViewById(R.id.header_shade);

        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot0.setOnClickListener(this);
        dot1 = (ImageView) view.findViewById(R.id.dot1);
        dot1.setOnClickListener(this);

        view.findViewById(R.id.editApp).setOnClickListener(this);
        view.findViewById(R.id.engageApp).setOnClickListener(this);
        view.findViewById(R.id.promoteApp).setOnClickListener(this);

        // The scroll view reports its offsets to onScrollChanged, which fades the header shade.
        ScrollViewExt statsScroll = (ScrollViewExt) view.findViewById(R.id.statsScroll);
        statsScroll.setScrollViewListener(this);

        // Page 0 is filled now. Page 1 is filled only when setPagerDots first shows it.
        setMainPage();
        setFlipper();

        return view;
    }

    /**
     * Puts the same swipe rules on two views, the stats ScrollView and the flipper, so a swipe is
     * caught whether it starts over the scroll view or elsewhere on the flipper. Both listeners
     * write the shared lastX.
     */
    private void setFlipper() {
        ScrollView statsScroll = (ScrollView) view.findViewById(R.id.statsScroll);
        statsScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {

                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // Stops parent views from intercepting this gesture. Returning true
                        // consumes the down event so the rest of the gesture keeps reaching this
                        // listener.
                        statsScroll.requestDisallowInterceptTouchEvent(true);
                        lastX = touchevent.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float currentX = touchevent.getX();
                        // Handling left to right screen swap.
                        if (lastX < currentX) {
                            // Example: a down at x=100 and an up at x=560 on the stats page give
                            // siz=460. That is at least 400 and the page is not 0, so the flipper
                            // goes back to the main page. An up at x=450 gives 350, and nothing
                            // changes.
                            float siz = currentX - lastX;
                            Log.i("SCROLL left to right", String.valueOf(siz));
                            if (viewFlipper.getDisplayedChild() == 0 || siz < 400) {
                                // break only leaves the switch, so the dots below are still
                                // refreshed. A tap with equal x values matches neither branch.
                                break;
                            }

                            // Next screen comes in from left.
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            // Current screen goes out from right.
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);

                            // Display previous screen.
                            viewFlipper.showPrevious();
                        }

                        // Handling right to left screen swap.
                        if (lastX > currentX) {
                            float siz = lastX - currentX;
                            Log.i("SCROLL right to left", String.valueOf(siz));

                            // On the stats page, or with a right-to-left move under 400 pixels,
                            // the page stays as it is.
                            if (viewFlipper.getDisplayedChild() == 1 || siz < 400) {
                                break;
                            }

                            // Next screen comes in from right.
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            // Current screen goes out from left.
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);

                            // Display next screen.
                            viewFlipper.showNext();
                        }

                        break;
                    }
                }

                // Reached for every action except ACTION_DOWN, including each move event, so
                // setPagerDots runs often. Its statsLoaded guard keeps the stats build to a single
                // run.
                int displaidFlipper = viewFlipper.getDisplayedChild();
                setPagerDots(displaidFlipper);

                // Returning false leaves the event to the ScrollView itself, so vertical scrolling
                // still works.
                return false;
            }
        });

        // Same distance and end rules as the scroll view listener, for touches that land on the
        // flipper outside the scroll view. This one does not call
        // requestDisallowInterceptTouchEvent.
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent touchevent) {

                switch (touchevent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        lastX = touchevent.getX();
                        return true;
                    }
                    case MotionEvent.ACTION_UP: {
                        float currentX = touchevent.getX();

                        // Handling left to right screen swap.
                        if (lastX < currentX) {
                            float siz = currentX - lastX;
                            Log.i("left to right", String.valueOf(siz));

                            if (viewFlipper.getDisplayedChild() == 0 || siz < 400) {
                                break;
                            }

                            // Next screen comes in from left.
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                            // Current screen goes out from right.
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);

                            // Display previous screen.
                            viewFlipper.showPrevious();
                        }

                        // Handling right to left screen swap.
                        if (lastX > currentX) {
                            float siz = lastX - currentX;
                            Log.i("right to left", String.valueOf(siz));

                            if (viewFlipper.getDisplayedChild() == 1 || siz < 400) {
                                break;
                            }

                            // Next screen comes in from right.
                            viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                            // Current screen goes out from left.
                            viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);

                            // Display next screen.
                            viewFlipper.showNext();
                        }

                        break;
                    }
                }

                int displaidFlipper = viewFlipper.getDisplayedChild();
                setPagerDots(displaidFlipper);

                // Move and up events are not consumed here, so the flipper's own handling still
                // sees them.
                return false;
            }
        });
    }

    /**
     * Brings the dots and the header in line with the page index given. It looks the dots up again
     * on each call, so it works from whichever view is current. Indices other than 0 or 1 only dim
     * both dots.
     */
    private void setPagerDots(int displaidFlipper) {
        dot0 = (ImageView) view.findViewById(R.id.dot0);
        dot1 = (ImageView) view.findViewById(R.id.dot1);

        // Both dots are first reset to white with the 0.35f argument, so afterwards only the
        // current page's dot is dark blue.
        appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);
        appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.white), 0.35f);

        switch (displaidFlipper) {
            case 0:
                appHelpers.changePngColor(dot0, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                // On the main page the header shade fades out and the activity hides its icon and
                // label. On the stats page they are shown again.
                hideShade();
                ((MyApp) getActivity()).hideIconAndLabel();
                break;
            case 1:
                appHelpers.changePngColor(dot1, ContextCompat.getColor(getActivity(), R.color.adminBlueDark));
                ((MyApp) getActivity()).displayIconAndLabel(false);
                // The stats cards are built lazily on the first show of page 1. The flag is set
                // after the build, so if any card throws, the next page change tries the whole
                // build again.
                if (!statsLoaded) {
                    setStatsPage();
                    statsLoaded = true;
                }
                break;
        }
    }

    private void setMainPage() {
        // Fills page 0 with the app name and icon. It also stores the icon view in the activity's
        // appIcon field, which the activity and other code can reach through that field.
        TextView appName = (TextView) view.findViewById(R.id.appName);
        appName.setText(((MyApp) getActivity()).appData.getName());
        ((MyApp) getActivity()).appIcon = (ImageView) view.findViewById(R.id.appIcon);

        ((MyApp) getActivity()).appIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Once the icon is laid out with a positive width, the listener removes itself. It
                // always returns true so the frame still draws.
                if (((MyApp) getActivity()).appIcon.getWidth() > 0) {
                    ((MyApp) getActivity()).appIcon.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });

        // The icon path is the session's "talnonorUrl" with "/icon/" and the icon image name added.
        // The image name is also passed on its own, and the result is stored as the view's tag.
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", getContext()), ((MyApp) getActivity()).appData.getIconImageName()), ((MyApp) getActivity()).appData.getIconImageName());
        ((MyApp) getActivity()).appIcon.setTag(iconURL);
        // The URL built above is loaded into the shared icon view at 110 by 110.
        imageLoader.DisplayLiveImage(iconURL, getActivity(), ((MyApp) getActivity()).appIcon, 110, 110);
    }

    private void setStatsPage() {
        // Each card looks up its own views and reads the app data held by the activity. Running
        // them in this order has no effect on the result.
        fillAppStoreCard();
        fillInstallCard();
        fillLocationCard();
        fillRevenueTotalCard();
        fillEnriesCard();
        fillPushCouponCard();
        fillTopScreenCard();
    }

    /**
     * Makes publishLayout clickable, colors and labels the status of each of the three stores,
     * then sets the publish row's text and visibility from the plan and the reseller session.
     */
    private void fillAppStoreCard() {
        view.findViewById(R.id.publishLayout).setOnClickListener(this);

        ImageView androidIcon = (ImageView) view.findViewById(R.id.androidIcon);
        // The same codes apply to all three stores: "2" means approved (green), "3" or "4"
        // rejected (red), "1" submitted (orange), and any other value not published (gray). equals
        // is called on the status, so a null status would throw here.
        if (((MyApp) getActivity()).appData.getGoogle_status().equals("2")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(androidIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getGoogle_status().equals("3") || ((MyApp) getActivity()).appData.getGoogle_status().equals("4")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(androidIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getGoogle_status().equals("1")) {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(androidIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.androidIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(androidIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        ImageView iosIcon = (ImageView) view.findViewById(R.id.iosIcon);
        if (((MyApp) getActivity()).appData.getAppl_status().equals("2")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(iosIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAppl_status().equals("3") || ((MyApp) getActivity()).appData.getAppl_status().equals("4")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(iosIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAppl_status().equals("1")) {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(iosIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.iosIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(iosIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        ImageView amazonIcon = (ImageView) view.findViewById(R.id.amazonIcon);
        if (((MyApp) getActivity()).appData.getAmazon_status().equals("2")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_approved));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_green));
        } else if (((MyApp) getActivity()).appData.getAmazon_status().equals("3") || ((MyApp) getActivity()).appData.getAmazon_status().equals("4")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_rejected));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.red));
        } else if (((MyApp) getActivity()).appData.getAmazon_status().equals("1")) {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_submited));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.talnonorOrange));
        } else {
            ((TextView) view.findViewById(R.id.amazonIconLabel)).setText(getResources().getString(R.string.stats_not_published));
            appHelpers.changePngColor(amazonIcon, ContextCompat.getColor(getActivity(), R.color.stats_gray));
        }

        TextView publishLabel = (TextView) view.findViewById(R.id.publishLabel);
        // With plan id "0" and no reseller, the row offers to publish, and the hideByOwner calls
        // decide its visibility. Otherwise the row becomes a store listing link, hidden per the
        // "appstores_submission_form" permission. onClick checks only the plan id when it chooses
        // between the plans and submission screens.
        if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0") && appHelpers.getSession("ResellerID", getActivity()).equals("0")) {
            publishLabel.setText(getResources().getString(R.string.stats_publish));
            adminManager.hideByOwner(view.findViewById(R.id.publishLayout));
            adminManager.hideByOwner(view.findViewById(R.id.publishHolderSeparator));
        } else {
            publishLabel.setText(getResources().getString(R.string.stats_store_listing));
            adminManager.hideByPermission(view.findViewById(R.id.publishLayout), "appstores_submission_form");
            adminManager.hideByPermission(view.findViewById(R.id.publishHolderSeparator), "appstores_submission_form");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillInstallCard() {
        // Loads the installs chart into a WebView from an HTML template asset.
        WebView webview = (WebView) view.findViewById(R.id.webView_installs);
        webview.setPadding(0, 0, 0, 0);

        // Returning true consumes every touch, so the chart does not scroll or react and cannot
        // take part in a page swipe.
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore all touch events on the web view.
                return true;
            }
        });

        String content = appHelpers.readFromAsset("charts/installs.txt", getContext());

        // The template holds a "##data##" placeholder. appManager turns the install stats into the
        // data string that replaces it, and replace swaps every occurrence.
        String getInstallsData = appManager.getInstallsChartData(((MyApp) getActivity()).appData.getStats_install());
        content = content.replace("##data##", getInstallsData);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Loading with the asset folder as base URL lets the template refer to other asset files
        // by relative path. Caching is off, so each build uses fresh content.
        webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

        // Below API 21 the chart is still loaded but then hidden, and the "old version" text is
        // shown in its place.
        if (Build.VERSION.SDK_INT < 21) {
            webview.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_installs)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_installs).setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillLocationCard() {
        // Same steps as fillInstallCard, with the location template and location stats, and its
        // own no-data label on old API levels.
        WebView webview = (WebView) view.findViewById(R.id.webView_installLocation);
        webview.setPadding(0, 0, 0, 0);
        webview.setPadding(0, 0, 0, 0);

        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore all touch events on the web view.
                return true;
            }
        });

        String content = appHelpers.readFromAsset("charts/location.txt", getContext());

        String getInstallsData = appManager.getLocationChartData(((MyApp) getActivity()).appData.getStats_location());
        content = content.replace("##data##", getInstallsData);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);

        if (Build.VERSION.SDK_INT < 21) {
            webview.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_Locations)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_Locations).setVisibility(View.VISIBLE);
        }
    }

    private void fillRevenueTotalCard() {
        ((TextView) view.findViewById(R.id.revenueTotal)).setText(((MyApp) getActivity()).appData.getTotalRevenue());
        ((TextView) view.findViewById(R.id.installTotal)).setText(((MyApp) getActivity()).appData.getInstalls());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillEnriesCard() {
        // Like the installs chart, except that with an empty entry stats list the chart is never
        // loaded: the WebView is hidden and the no-data label shown.
        WebView webview = (WebView) view.findViewById(R.id.webView_entries);
        webview.setPadding(0, 0, 0, 0);
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore all touch events on the web view.
                return true;
            }
        });

        if (((MyApp) getActivity()).appData.getStats_entry().size() > 0) {
            webview.setPadding(0, 0, 0, 0);

            String content = appHelpers.readFromAsset("charts/entries.txt", getContext());

            String getInstallsData = appManager.getEntriesChartData(((MyApp) getActivity()).appData.getStats_entry());
            content = content.replace("##data##", getInstallsData);

            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        } else {
            webview.setVisibility(View.GONE);

            view.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }

        // This check runs last, so below API 21 the "old version" text replaces the no-data text
        // even when no data is present.
        if (Build.VERSION.SDK_INT < 21) {
            webview.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_entries)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_entries).setVisibility(View.VISIBLE);
        }
    }

    private void fillPushCouponCard() {
        ((TextView) view.findViewById(R.id.pushTotal)).setText(((MyApp) getActivity()).appData.getPushLeft());
        ((TextView) view.findViewById(R.id.couponTotal)).setText(((MyApp) getActivity()).appData.getCouponsLeft());
        adminManager.hideByOwner(view.findViewById(R.id.pushCard));
        adminManager.hideByOwner(view.findViewById(R.id.couponCard));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void fillTopScreenCard() {
        // Charts the top pages through the topscreen template. The chart is drawn only when the
        // entry stats list is non-empty; otherwise the top-screen no-data label is shown.
        WebView webview = (WebView) view.findViewById(R.id.webView_topScreen);
        webview.setPadding(0, 0, 0, 0);

        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Ignore all touch events on the web view.
                return true;
            }
        });

        // The check is on the size of getStats_entry, while the chart data below comes from
        // getStats_top_pages.
        if (((MyApp) getActivity()).appData.getStats_entry().size() > 0) {
            webview.setPadding(0, 0, 0, 0);

            String content = appHelpers.readFromAsset("charts/topscreen.txt", getContext());

            String getInstallsData = appManager.getTopScreenChartData(((MyApp) getActivity()).appData.getStats_top_pages());
            content = content.replace("##data##", getInstallsData);

            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
        } else {
            webview.setVisibility(View.GONE);

            view.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }

        // As with the other charts, old API levels replace whatever is showing with the "old
        // version" text.
        if (Build.VERSION.SDK_INT < 21) {
            webview.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.no_data_top_screen)).setText(getResources().getString(R.string.graph_old_version));
            view.findViewById(R.id.no_data_top_screen).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void displayShade() {
        // Runs only when the shade is not fully opaque. Alpha is set to 1 straight after the
        // fade-in starts, so a second call does nothing.
        if (shade.getAlpha() != 1) {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
            shade.startAnimation(fadeInAnimation);
            shade.setAlpha(1f);
        }
    }

    @Override
    public void hideShade() {
        // Alpha reaches 0 only in onAnimationEnd, so the shade stays visible until the fade-out
        // ends.
        if (shade.getAlpha() != 0) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeout);
            shade.startAnimation(fadeOutAnimation);
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    shade.setAlpha(0f);
                }
            });
        }
    }

    @Override
    public void onPause() {
        // Clearing the flag makes the next visit to the stats page after resuming rebuild every
        // card from current data.
        statsLoaded = false;

        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles the dots, the three action buttons and the publish row. super.onClick runs first for
     * whatever the base fragment handles.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.dot0) {
            if (viewFlipper.getDisplayedChild() != 0) {

                // Next screen comes in from left.
                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_left);
                // Current screen goes out from right.
                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_right);

                // Display previous screen.
                viewFlipper.showPrevious();
                // A dot tap does not pass through the touch listeners, so the dots and header are
                // updated here with the new page index.
                setPagerDots(0);
            }
        }
        if (v.getId() == R.id.dot1) {
            if (viewFlipper.getDisplayedChild() != 1) {

                // Next screen comes in from right.
                viewFlipper.setInAnimation(getContext(), R.anim.slide_in_right);
                // Current screen goes out from left.
                viewFlipper.setOutAnimation(getContext(), R.anim.slide_out_left);

                // Display next screen.
                viewFlipper.showNext();
                setPagerDots(1);
            }
        }

        // Edit, promote and engage all open EditFragment as a back-stack entry, telling it which
        // mode to use through the "mType" argument.
        if (v.getId() == R.id.editApp) {
            Bundle bundle = new Bundle();
            bundle.putString("mType", "edit");
            ((MyApp) getActivity()).openFragment("EditFragment", true, bundle);
        }
        if (v.getId() == R.id.promoteApp) {
            Bundle bundle = new Bundle();
            bundle.putString("mType", "promote");
            ((MyApp) getActivity()).openFragment("EditFragment", true, bundle);
        }
        if (v.getId() == R.id.engageApp) {
            Bundle bundle = new Bundle();
            bundle.putString("mType", "engage");
            ((MyApp) getActivity()).openFragment("EditFragment", true, bundle);
        }

        if (v.getId() == R.id.publishLayout) {
            // Plan id "0" leads to the plans screen and any other plan to store submission.
            if (((MyApp) getActivity()).appData.getCurrent_plan_id().equals("0")) {
                ((MyApp) getActivity()).openFragment("PlansFragment", true);
            } else {
                ((MyApp) getActivity()).openFragment("SubmissionFragment", true);
            }
        }
    }

    @Override
    public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
        Log.i("Scroll view: ", String.format("%s, %s, %s, %s", x, y, oldx, oldy));

        if (y == 0) {
            hideShade();
        } else {
            displayShade();
        }
    }

    @Override
    public void getResponse(int requestCode, Object ob) {
        // The request can finish after the fragment is detached. Then getActivity is null and the
        // result is dropped without closing the progress bar.
        if (getActivity() != null) {
            ((MyApp) getActivity()).closePB();

            // Request code 0 carries an error message String, shown as an error toast on the
            // activity's layout.
            if (requestCode == 0) {
                appHelpers.mess(getActivity(), (ViewGroup) getActivity().findViewById(R.id.custom_toast_layout_id), (String) ob, "error", false);
            }

            if (requestCode == GET_CUSTOMER_DATA) {
                PTCustomerData custData = (PTCustomerData) ob;

                // The fetched details become a PTCustomer marked as coming from chat and passed in
                // a Bundle under "customer_data". It must be Serializable for putSerializable to
                // accept it.
                PTCustomer item = customerManager.getCustomer(custData.getDetails());
                item.setFrom_chat(true);

                Bundle b = new Bundle();
                b.putSerializable("customer_data", item);

                ((MyApp) getActivity()).openFragment("ChatFragment", true, b);
            }
        }
    }
}
