/*
 * Renders one of many market screens in a single activity, picked by the "layout" extra that
 * onCreate reads. onCreate inflates that layout into the inclusion container, tints the shared
 * chrome with the market accent color and calls the matching fill method. Most fill methods run an
 * appApi or dbUtils call on a background thread, store the result in a shared field and post a
 * numbered message to mainHandler. The handler then runs the matching ...DO method on the main
 * thread, so each DO method relies on its field being filled before that message arrives. The
 * featured screen instead goes through apiClass, whose replies arrive in getJSON under request
 * codes 7 and 8. Moving between screens starts a new Main whose Bundle carries the layout name,
 * the MarketObject and any screen-specific keys.
 */
package com.market;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.amazon.geo.mapsv2.AmazonMap;
import com.amazon.geo.mapsv2.MapFragment;
import com.amazon.geo.mapsv2.model.LatLng;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.MarketObject;
import com.biz.dataManagement.PTCouponObject;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.news.ButtonFeedAdapter;
import com.news.FeedInfoAdapter;
import com.news.ParallaxScollListView;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.talnonor.R;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Account;

import devTools.CustomMapInfo;
import devTools.CustomMapInfoAmazon;
import devTools.CustomSpinnerAdapter;
import devTools.apiClass;
import devTools.appApi;
import devTools.appHelpers;
import devTools.appShortcuts;
import devTools.dbUtils;
import devTools.myGridView;
import devTools.myImageLoader;
import devTools.sGridView.StaggeredGridView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.objects.RoundedImageView;
import ui.objects.myHorizontalScrollView;
import ui.objects.myScrollView;

import user.userData;

/**
 * Fields such as marketData, imageLoader, workingOnScreen, apiError, pd, biz_id, bi, pagerpouse
 * and the two fonts are not declared here and come from the MarketActivity hierarchy.
 * OnMapReadyCallback delivers the Google map to onMapReady. apiClass.OnJsonComplete routes
 * apiClass replies to getJSON.
 */
public class Main extends MarketActivity implements OnMapReadyCallback, apiClass.OnJsonComplete {
    String responseCreateApp = "";
    /**
     * Prefix inside the app's assets for category artwork. It is joined with names such as
     * near_me_<cat_id>.png or c<catid>_back.png to build the bundled fallback path passed to
     * DisplayAssetImage or getBitmapFromAsset.
     */
    private static final String ASSET_GRAPHICS_PATH = "graphics/category/";
    /**
     * Asset prefix for the icons of in-app modules on the business info screen. It is joined with
     * each module's mod_pic value to form the fallback path.
     */
    private static final String ASSET_GRAPHICS_MODULES_PATH = "graphics/modules/";
    /**
     * Holds "eng" until the settings screen saves. The save then replaces it with the chosen
     * language's LNG_PREFIX and writes that value to the "lang" session key.
     */
    String LangCode = "eng";
    /**
     * Replaced on settings save by the LNG_DIRECT column of the chosen language. The lowercased
     * value ends up in the "appDir" session key.
     */
    String appDir = "lrt";
    /**
     * Parsed reply of the featured request (code 7). fillCategory and the three fillTalnonor
     * methods read its "cat", "editors_app", "new_app" and "top_app" arrays, and grid item clicks
     * read it again at click time. It therefore has to be assigned before any of them run.
     */
    JSONObject response;
    /**
     * Adapters for the three horizontal featured grids. getJSON notifies any existing ones before
     * the fill methods build replacements.
     */
    FeaturedAdapter favAdapter, newestAdapter, topAdapter;
    PagerAdapter categoryAdapter;
    myScrollView main_scroll;
    /**
     * Value of firstVisible + visibleCount at which the feed's end-of-list check last fired. It
     * stops the same end position from triggering a load on every scroll callback.
     */
    private int preLast;
    /**
     * Extras of a feed_info launch, kept by onCreate so fillFeedInfo can read the story fields.
     */
    private Bundle bParams;
    ViewPager viewPager;
    private ImageView appImage;
    private TextView distanceText;
    private Button btnKM, btnMiles;
    ArrayList<HashMap<String, String>> responseThemes, responseThemesNew;
    JSONObject redirectResponse;
    /**
     * Posts results of worker threads back to the main thread. It holds the activity only weakly,
     * so messages that arrive after the activity is gone are ignored.
     */
    private final mainHandler handler = new mainHandler(this);
    /**
     * Google map handed over in onMapReady. It stays null on devices using the Amazon map, and
     * nearmeGetMarkersDO draws on whichever map object is non-null.
     */
    private GoogleMap mapView;
    /**
     * Amazon map fragment, looked up in fillNearMeDO only when appHelpers.isAmazon() is true. A
     * non-null value sends markers to amMap.
     */
    private MapFragment mMapFragment;
    private AmazonMap amMap;
    /**
     * Request code for location permission. The code passes the literal 1 to requestPermissions
     * and matches case 1 in onRequestPermissionsResult, which equals this value.
     */
    final int MY_PERMISSIONS_ACCESS_LOCATION = 1;
    /**
     * Page the carousel timer moves to next. instantiateItem sets it to the position of each page
     * it creates, and the timer's runnable uses the value and then adds one.
     */
    private int currentPage = 0;
    /**
     * Dialog shared by the redirect prompt and the remove-favorite prompt. Handler message 3
     * dismisses it.
     */
    private AlertDialog alert_d = null;
    /**
     * Rating bar on the business info screen. It is shared with the background rating refresh and
     * handed to the Rating window, so a new rating shows on the same bar.
     */
    private RatingBar rate_bar = null;
    /**
     * Local SQLite helper, created in onCreate before any screen is filled. Coupons, favorites,
     * settings and near-me all read or write through it.
     */
    private dbUtils db = null;
    /**
     * Carousel auto-advance timer. It is cancelled when a category page is tapped and in
     * onDestroy.
     */
    private Timer swipeTimer = null;
    private String lastThemeID = "0", lastLoadedThemeID = "0";
    /**
     * Index of the module whose name label is expanded on the business info screen, or -1 when
     * none is. The accordion click handler keeps at most one label expanded with it.
     */
    private int lastOpenedModName = -1;
    private Spinner tbCountry, tbState, tbLanguage, tbCategory;
    private EditText tbPassword, tbEmail, tbAppName;
    private TextView tbAbout;
    List<Account> accountsResponse;
    private SimpleFacebook mSimpleFacebook;
    private String app_name = "", app_email = "";
    private String responseAbout = "";
    /**
     * Shared result list reused by several screens: near-me categories, category, subcategory,
     * business list, search and favorites. Each screen overwrites it before its DO method reads
     * it.
     */
    ArrayList<HashMap<String, String>> responseCategory = new ArrayList<>(), responseNearMe = new ArrayList<>();
    /**
     * Progress bar shown while the coupon grid or the feed loads another page. It is hidden by
     * fillCuponsItems, addNewFeeds or handler message 22.
     */
    private ProgressBar load_more_progressBar;
    /**
     * dbStateID stays "0" unless the stored country is "1" and a state is stored. distance_type is
     * "0" for kilometres and "1" for miles; setKM and setMILES set it and the settings save writes
     * it to USR_DISTANCE_TYPE.
     */
    private String dbStateID = "0", distance_type = "";
    /**
     * Keys read from the launching Bundle: Cat_id for subcategory, SUB_CAT_ID for bizlist and
     * search_string for searchlist.
     */
    private String catid = "", subcatid = "", searchStringParam = "";
    private String catName = "", subcatName = "";
    private ButtonFeedAdapter mAdapter;
    private ParallaxScollListView mListView;
    private couponsAdapter adapterCoupons;
    /**
     * Coupon grid. Its item clicks open the coupon dialog and its end-of-scroll callback loads the
     * next page.
     */
    private myGridView list;
    /**
     * Currently open coupon dialog. Handler message 15 dismisses it after a claim or unclaim
     * completes.
     */
    private AlertDialog alert;
    /**
     * Redeem code of the coupon being claimed. The claim click sets it and handler message 15
     * stores it with the coupon.
     */
    String redeemCode;
    /**
     * Favorites list adapter. It wraps the same responseCategory list that filFavoritesData
     * refills in place, so notifyDataSetChanged after a removal shows the new rows.
     */
    private FavoGridAdapter bizlistAdapter;
    /**
     * Coupon source switch: 0 loads coupons from the server, 1 reads the locally saved tbl_coupons
     * rows. It also changes what the end-of-list loader and message 15 do.
     */
    private int workingOnLocal = 0;
    /**
     * Maps each map marker id to that business's index in responseNearMe, stored as a string.
     * Marker click listeners and both info window adapters look up businesses through it.
     */
    private HashMap<String, String> markersAndObjects;
    /**
     * Spinner contents on the settings screen. Each starts with a placeholder entry whose id is
     * "0", and that entry is removed once a real choice is made.
     */
    JSONArray countryResult, stateResult, languageResult, responseSubcat;
    private ViewGroup inclusionViewGroup;
    /**
     * List index of the coupon whose dialog is open. Handler message 15 reads it to find the
     * coupon it inserts or deletes.
     */
    private int position;
    /**
     * responseCoupons is the grid's backing list. responseCouponsNew holds the latest extra page
     * before fillCuponsItems appends it.
     */
    ArrayList<PTCouponObject> responseCoupons = new ArrayList<>(), responseCouponsNew = new ArrayList<>();
    /**
     * Cursor value already used for a load-more request. While it equals oldestID, reaching the
     * end of the grid sends no new request.
     */
    private String lastLoadedCouponID = "0";
    WebView webView;
    /**
     * responseFeed backs the feed grid. responseFeedNew holds the latest extra page until
     * addNewFeeds appends it.
     */
    LinkedList<HashMap<String, String>> responseFeed = new LinkedList<>(), responseFeedNew = new LinkedList<>();
    /**
     * oldestID is the record id of the last loaded item and is passed to appApi as the paging
     * cursor. lastLoadedFeedID records the cursor already requested, so each page is asked for
     * once.
     */
    private String lastID = "", oldestID = "", lastLoadedFeedID = "0";
    /**
     * Radius from USR_DISTANCE, read by nearmeGetMarkers. It must parse as an integer because the
     * circle radius calls Integer.parseInt on it.
     */
    private String distance = "0";
    private String unit = "km";
    /**
     * Multiplier turning the stored radius into kilometres for the map circle. It becomes 1.6 when
     * the distance type is "1" (miles); for example, 10 miles gives 10 * 1000 * 1.6 = 16000
     * metres.
     */
    private double distanceFactor = 1.0;

    /**
     * Builds the screen named by the "layout" extra. A launch carrying EXIT=true finishes at once
     * without inflating anything.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getIntent().getBooleanExtra("EXIT", false)) {
            this.finish();
        } else {
            // The database helper is opened before any branch that reads coupons, favorites or
            // settings.
            db = new dbUtils(this);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // The extras must contain "layout" and "market_data"; every screen reads marketData
            // for its accent color.
            Bundle b = this.getIntent().getExtras();
            String layout = b.getString("layout");
            marketData = (MarketObject)b.getSerializable("market_data");
            setContentView(R.layout.market_template);
            imageLoader = new myImageLoader(this);
            workingOnScreen = layout;
            // On Amazon devices the near-me screen inflates the nearme_amazon layout instead.
            // workingOnScreen keeps "nearme", so the later checks and onActivityResult still match
            // it.
            if (layout.equals("nearme")) {
                if (appHelpers.isAmazon()) {
                    layout = "nearme_amazon";
                }
            }
            // getIdentifier turns the layout name into a resource id at runtime, and returns 0
            // when no layout has that name.
            int layoutId = this.getResources().getIdentifier(layout, "layout", this.getPackageName());
            View child1;
            inclusionViewGroup = (ViewGroup) findViewById(R.id.inclusionlayout);
            // Without a network connection an offline view replaces the screen. Favorites are
            // exempt because they are read from the local database.
            if ((!appHelpers.isOnline(this)) && (!workingOnScreen.equals("favorites"))) {
                child1 = offlineScreen();
            } else {
                child1 = this.getLayoutInflater().inflate(layoutId, null);
            }
            inclusionViewGroup.addView(child1);
            // The inflated screen is stretched to fill the inclusion container.
            child1.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            child1.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            RelativeLayout.LayoutParams paramsMain = (RelativeLayout.LayoutParams) ((LinearLayout) findViewById(R.id.menuLayout)).getLayoutParams();
            // The featured spacer is the bottom menu's height plus 30 pixels; for example, a 120
            // px menu gives a 150 px spacer.
            int menuHeight = paramsMain.height + 30;
            LinearLayout featuredSpace = (LinearLayout) findViewById(R.id.featuredSpace);
            if (featuredSpace != null) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) featuredSpace.getLayoutParams();
                layoutParams.height = menuHeight;
                featuredSpace.setLayoutParams(layoutParams);
            }
            TextView cancelButton = (TextView) findViewById(R.id.cancelButton);
            cancelButton.setText(getResources().getString(R.string.menu_label_60));
            cancelButton.setTypeface(talnonorFont);
            EditText searchString = (EditText) findViewById(R.id.searchString);
            searchString.setTypeface(talnonorFont);
            // When the offline view is shown, no fill method runs and the header tinting below is
            // skipped.
            if ((!appHelpers.isOnline(this)) && (!workingOnScreen.equals("favorites"))) {
                hideLoading();
            } else {
                // The featured screen sends request 7 for all categories ("0") and lights its menu
                // icon with the accent color.
                if (workingOnScreen.equals("featured")) {
                    fillData("0");
                    ImageView mainHeader = (ImageView) findViewById(R.id.btnfeatured);
                    mainHeader.setImageResource(R.drawable.featured_on);
                    appHelpers.changePngColor(mainHeader, Color.parseColor(marketData.getAccentColor()));
                    myScrollView main_scroll = (myScrollView) findViewById(R.id.main_scroll);
                    // The listener returns false, so the scroll view still handles every touch; it
                    // only pauses the carousel.
                    main_scroll.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // pause the category pager while the page is being scrolled
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    pagerpouse = true;
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                case MotionEvent.ACTION_SCROLL:
                                    pagerpouse = true;
                                    break;
                                case MotionEvent.ACTION_UP:
                                    break;
                            }

                            return false;
                        }
                    });

                    // Scrolling has stopped, so the carousel timer may advance pages again.
                    main_scroll.setOnEndScrollListener(new myScrollView.OnEndScrollListener() {
                        @Override
                        public void onEndScroll() {
                            pagerpouse = false;
                        }
                    });
                }
                // Coupons start in whatever mode workingOnLocal holds, which is 0 (server) for a
                // new activity.
                if (workingOnScreen.equals("cupons")) {
                    fillCupons();
                    ImageView mainHeader = (ImageView) findViewById(R.id.btncoupons);
                    mainHeader.setImageResource(R.drawable.coupons_on);
                    appHelpers.changePngColor(mainHeader, Color.parseColor(marketData.getAccentColor()));
                }
                if (workingOnScreen.equals("nearme")) {
                    fillNearMe();
                    ImageView mainHeader = (ImageView) findViewById(R.id.btnnear_me);
                    mainHeader.setImageResource(R.drawable.near_me_on);
                    appHelpers.changePngColor(mainHeader, Color.parseColor(marketData.getAccentColor()));
                }
                if (workingOnScreen.equals("feed")) {
                    fillFeed();
                    ImageView btnfeed = (ImageView) findViewById(R.id.btnfeed);
                    btnfeed.setImageResource(R.drawable.feed_on);
                    appHelpers.changePngColor(btnfeed, Color.parseColor(marketData.getAccentColor()));
                }
                // Business info slides in with its own transition. Its data comes directly from
                // the Bundle, so the loading view is hidden right away.
                if (workingOnScreen.equals("bizinfo")) {
                    overridePendingTransition(R.anim.activity_open_translate, R.anim.activity_close_scale);
                    hideLoading();
                    showBackButton();
                    filBizInfo(b);
                }
                // The app-creation category screen hides both menus and the search bar.
                if (workingOnScreen.equals("create_app_categories")) {
                    hideTopButtomMenues();
                    hideSearch();
                    hideLoading();
                }
                // Settings hides only the bottom menu; fillSettings fills the page synchronously
                // from the database.
                if (workingOnScreen.equals("settings")) {
                    hideButtomMenu();
                    fillSettings();
                }
                if (workingOnScreen.equals("category")) {
                    fillCategoryScreen();
                }
                // Subcategory launches must carry Cat_id and TEXT, which name the parent category.
                if (workingOnScreen.equals("subcategory")) {
                    catid = b.getString("Cat_id");
                    catName = b.getString("TEXT");
                    fillSubCategoryScreen();
                }
                // Business list launches carry SUB_CAT_ID and TEXT; the name becomes the header.
                if (workingOnScreen.equals("bizlist")) {
                    subcatid = b.getString("SUB_CAT_ID");
                    subcatName = b.getString("TEXT");
                    fillBizListScreen();
                }
                if (workingOnScreen.equals("favorites")) {
                    fillFavoritesScreen();
                }
                // Search launches carry the query in search_string; it is also used as the header.
                if (workingOnScreen.equals("searchlist")) {
                    searchStringParam = b.getString("search_string");
                    fillSearchScreen();
                }
                // The feed story launch keeps its whole Bundle in bParams for fillFeedInfo.
                if (workingOnScreen.equals("feed_info")) {
                    bParams = b;
                    showBackButton();
                    fillFeedInfo();
                }

                ((TextView) findViewById(R.id.textAboutUsHeader)).setText(marketData.getTitle());
                ((TextView) findViewById(R.id.textAboutUsHeader)).setTextColor(Color.parseColor(marketData.getAccentColor()));
                ((TextView) findViewById(R.id.backLabel)).setTextColor(Color.parseColor(marketData.getAccentColor()));
                ((TextView) findViewById(R.id.cancelTypingButton)).setTextColor(Color.parseColor(marketData.getAccentColor()));
                ((TextView) findViewById(R.id.cancelButton)).setTextColor(Color.parseColor(marketData.getAccentColor()));
                // The shared chrome is tinted on every online screen, after the screen's own setup
                // has already swapped in its "on" icon.
                appHelpers.changePngColor((ImageView) findViewById(R.id.searchButton), Color.parseColor(marketData.getAccentColor()));
                appHelpers.changePngColor((ImageView) findViewById(R.id.innerSearchIcon), Color.parseColor(marketData.getAccentColor()));
                // The search box background must be a GradientDrawable; it gets a 3 px
                // accent-colored stroke.
                GradientDrawable okButton_back = (GradientDrawable) findViewById(R.id.searchBoxLayout).getBackground();
                okButton_back.setStroke(3, Color.parseColor(marketData.getAccentColor()));
                // All five bottom menu icons get the accent tint, including the one already
                // swapped to its "on" image.
                appHelpers.changePngColor((ImageView) findViewById(R.id.btnfeatured), Color.parseColor(marketData.getAccentColor()));
                appHelpers.changePngColor((ImageView) findViewById(R.id.btnfeed), Color.parseColor(marketData.getAccentColor()));
                appHelpers.changePngColor((ImageView) findViewById(R.id.btnnear_me), Color.parseColor(marketData.getAccentColor()));
                appHelpers.changePngColor((ImageView) findViewById(R.id.btncoupons), Color.parseColor(marketData.getAccentColor()));
                appHelpers.changePngColor((ImageView) findViewById(R.id.btnmenu), Color.parseColor(marketData.getAccentColor()));
            }
        }
    }

    /**
     * Sends request 7 through apiClass, and getJSON handles the reply. pCatId "0" asks for all
     * categories and also rebuilds the carousel.
     */
    private void fillData(String pCatId) {
        apiClass api = new apiClass(7, Main.this, Main.this);
        // The server base URL comes from the "talnonorUrl" session value; getFeatured is passed as
        // the action parameter.
        String apiURL = String.format("%s/api/app_market.php?action=%s&category=%s", appHelpers.getSession("talnonorUrl", (Activity) Main.this), "getFeatured", pCatId);
        api.execute(apiURL, null);
    }

    /**
     * Builds the auto-scrolling category carousel from response.cat with one extra page at each
     * end. For example, categories A, B, C become pages C, A, B, C, A (five pages).
     */
    private void fillCategory() {
        JSONArray responseCategory = new JSONArray();
        viewPager = (ViewPager) findViewById(R.id.pager);
        // last item first and first item last, so the pager can wrap around
        JSONArray circularPagerData = new JSONArray();
        try {
            // If "cat" is missing or empty, the exception is logged and the carousel gets whatever
            // pages were already added.
            responseCategory = response.getJSONArray("cat");
            circularPagerData.put(responseCategory.getJSONObject(responseCategory.length() - 1));
            for (int i = 0; i < responseCategory.length(); i++) {
                try {
                    circularPagerData.put(responseCategory.getJSONObject(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            circularPagerData.put(responseCategory.getJSONObject(0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        categoryAdapter = new ViewPagerAdapter(this, circularPagerData, viewPager);
        viewPager.setAdapter(categoryAdapter);
        // The carousel starts at page 3 with a smooth scroll.
        viewPager.setCurrentItem(3, true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        // Pager height is 60% of the screen width; for example, a 1080 px wide screen gives 648
        // px.
        layoutParams.height = new Double(screenWidth * 0.6).intValue();
        viewPager.setLayoutParams(layoutParams);
        try {
            // Reflection swaps the pager's private mScroller for a FixedSpeedScroller to control
            // page animation speed. If the field is not found, the stack trace is logged and the
            // default scroller stays.
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext());
            mScroller.set(viewPager, scroller);
        } catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // The handler is created on the main thread, so Update runs there even though the Timer
        // fires on its own thread.
        final Handler handlerCategory = new Handler();
        final Runnable Update = new Runnable() {
            public void run() {
                // Uses currentPage and then adds one, so consecutive ticks walk forward one page
                // at a time from the last instantiated page.
                viewPager.setCurrentItem(currentPage++, true);
            }
        };

        swipeTimer = new Timer();
        // The first auto-advance comes after 5 s, then one every 5 s. A tick is skipped while
        // pagerpouse is set, which happens when the page scroll or the pager is being touched. The
        // timer is cancelled when a category page is tapped or the activity is destroyed.
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!pagerpouse) {
                    handlerCategory.post(Update);
                }
            }
        }, 5000, 5000);
    }

    /**
     * Fills the editors' choice grid from response.editors_app. A tap opens that business's info
     * screen.
     */
    private void fillTalnonorFav() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredFavText = (TextView) findViewById(R.id.featuredFavText);
        TwoWayGridView gridviewFav = (TwoWayGridView) findViewById(R.id.gridviewFav);
        try {
            JSONArray favoritesItems = response.getJSONArray("editors_app");
            // An empty or missing editors list hides the header and the grid, and skips creating
            // the grid adapter.
            if (favoritesItems.length() == 0) {
                featuredFavText.setVisibility(View.GONE);
                gridviewFav.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            featuredFavText.setVisibility(View.GONE);
            gridviewFav.setVisibility(View.GONE);
            return;
        }
        // Reached only when editors_app exists and has at least one item.
        featuredFavText.setText(getResources().getString(R.string.menu_label_130));
        featuredFavText.setTypeface(talnonorFont);
        featuredFavText.setVisibility(View.VISIBLE);
        gridviewFav.setVisibility(View.VISIBLE);
        JSONArray favJArray = new JSONArray();
        try {
            favJArray = response.getJSONArray("editors_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        favAdapter = new FeaturedAdapter(this, favJArray, "paptapfavitem");
        gridviewFav.setAdapter(favAdapter);
        // The click handler reads editors_app again from the current response, so it indexes the
        // list shown at the time of the tap.
        gridviewFav.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                JSONArray editorJArray = new JSONArray();
                try {
                    editorJArray = response.getJSONArray("editors_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(editorJArray, position);
            }
        });
    }

    /**
     * Fills the newest-apps grid from response.new_app. A missing array is logged, and an empty
     * adapter is built.
     */
    private void fillTalnonorNewest() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredNewestText = (TextView) findViewById(R.id.featuredNewestText);
        try {
            // The header is hidden and no adapter is built when the array's JSON text equals "0".
            if (response.getJSONArray("new_app").toString().equals("0")) {
                featuredNewestText.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        featuredNewestText.setTypeface(talnonorFont);
        featuredNewestText.setText(getResources().getString(R.string.menu_label_131));
        featuredNewestText.setVisibility(View.VISIBLE);
        JSONArray newestJArray = new JSONArray();
        try {
            newestJArray = response.getJSONArray("new_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Items use the paptapnewestitem row layout; a tap opens the business info screen through
        // showBizInfo.
        newestAdapter = new FeaturedAdapter(this, newestJArray, "paptapnewestitem");
        TwoWayGridView gridviewNewst = (TwoWayGridView) findViewById(R.id.gridviewNewst);
        gridviewNewst.setAdapter(newestAdapter);
        gridviewNewst.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                JSONArray newestJArray = new JSONArray();
                try {
                    newestJArray = response.getJSONArray("new_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(newestJArray, position);
            }
        });
    }

    /**
     * Fills the top-apps grid from response.top_app in the same way as the newest grid. It reuses
     * the paptapnewestitem row layout.
     */
    private void fillTalnonorTop() {
        main_scroll = (myScrollView) findViewById(R.id.main_scroll);
        TextView featuredTopText = (TextView) findViewById(R.id.featuredTopText);
        try {
            // The header is hidden and nothing else is set up when the array's JSON text equals
            // "0".
            if (response.getJSONArray("top_app").toString().equals("0")) {
                featuredTopText.setVisibility(View.GONE);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        featuredTopText.setTypeface(talnonorFont);
        featuredTopText.setText(getResources().getString(R.string.menu_label_132));
        featuredTopText.setVisibility(View.VISIBLE);
        JSONArray topJArray = new JSONArray();
        try {
            topJArray = response.getJSONArray("top_app");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        topAdapter = new FeaturedAdapter(this, topJArray, "paptapnewestitem");
        TwoWayGridView gridviewTop = (TwoWayGridView) findViewById(R.id.gridviewTop);
        gridviewTop.setAdapter(topAdapter);
        gridviewTop.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
            public void onItemClick(TwoWayAdapterView parent, View v, int position, long id) {
                JSONArray topJArray = new JSONArray();
                try {
                    topJArray = response.getJSONArray("top_app");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showBizInfo(topJArray, position);
            }
        });
    }

    /**
     * Handles the checkIp reply kept in redirectResponse. Only a reply with a biz_id shows a
     * dialog offering to open that business, and biz_id is stored in the inherited field first.
     */
    private void checkRedirect() {
        try {
            if (redirectResponse.has("biz_id")) {
                biz_id = redirectResponse.getString("biz_id");
                final View formView = this.getLayoutInflater().inflate(R.layout.redirect_alert, null);
                // The buttons get null listeners here and real ones after show(), since getButton
                // returns the dialog's buttons only once it is shown.
                alert_d = new AlertDialog.Builder(Main.this).setPositiveButton(this.getResources().getString(R.string.menu_label_205), null).setNegativeButton(this.getResources().getString(R.string.menu_label_206), null).create();
                alert_d.setView(formView, 0, 0, 0, 0);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                alert_d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert_d.show();
                //noinspection deprecation
                alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
                // Message text is the label string followed by the business's short name.
                tbAboutBig.setText(String.format("%s %s", this.getResources().getString(R.string.menu_label_204), redirectResponse.getString("biz_short_name")));
                RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.RedirectIcon);
                String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), redirectResponse.getString("biz_icon")), redirectResponse.getString("biz_icon"));
                bizIcon.setTag(iconURL);
                // The icon URL is built from the server's icon folder; returnImageURL receives the
                // file name as its second argument.
                imageLoader.DisplayLiveImage(iconURL, this, bizIcon, 80, 80);
                // Confirming opens a preview of the business with an empty module name, using the
                // first module id, module count, view type and layout from the reply.
                alert_d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_d.dismiss();
                        String biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout;
                        biz_mod_mod_name = "";
                        {
                            try {
                                biz_first_id = redirectResponse.getString("biz_first_id");
                                biz_num_mod = redirectResponse.getString("biz_num_mod");
                                ms_view_type = redirectResponse.getString("ms_view_type");
                                biz_layout = redirectResponse.getString("biz_layout");
                                // With no layout value, the preview falls back to layout "1" in
                                // Menu view and marks the business data as needing an update.
                                if (biz_layout == null) {
                                    biz_layout = "1";
                                    ms_view_type = "Menu";
                                    BizInfo.BizProperty.set_must_update(true);
                                }
                                btn_preview_Click(biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });

                // Declining only closes the dialog; the redirect is not offered again in this
                // activity.
                alert_d.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert_d.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new Main on the bizinfo screen for item position of pData. Every field the info
     * screen reads is copied into the Bundle as a trimmed string.
     */
    private void showBizInfo(JSONArray pData, int position) {
        Intent x = new Intent(Main.this, Main.class);
        Bundle b = new Bundle();
        b.putString("layout", "bizinfo");
        try {
            b.putString("icon", pData.getJSONObject(position).getString("biz_icon").trim());
            // In the regex "\\\\'" matches a backslash followed by an apostrophe, so a name stored
            // as Joe\'s becomes Joe's; the same is done for an escaped double quote.
            b.putString("bizname", pData.getJSONObject(position).getString("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
            b.putString("catname", pData.getJSONObject(position).getString("cat_name").trim());
            b.putString("description", pData.getJSONObject(position).getString("description").trim());
            b.putString("biz_modules", pData.getJSONObject(position).getString("biz_modules").trim());
            b.putString("biz_id", pData.getJSONObject(position).getString("biz_id").trim());
            b.putString("biz_first_id", pData.getJSONObject(position).getString("biz_first_id").trim());
            b.putString("biz_num_mod", pData.getJSONObject(position).getString("biz_num_mod").trim());
            b.putString("ms_view_type", pData.getJSONObject(position).getString("ms_view_type").trim());
            b.putString("biz_icon", pData.getJSONObject(position).getString("biz_icon").trim());
            b.putString("rating", pData.getJSONObject(position).getString("rating").trim());
            b.putString("biz_layout", pData.getJSONObject(position).getString("biz_layout").trim());
            // marketData travels with every screen launch, because onCreate of the new Main reads
            // it for colors and titles.
            b.putSerializable("market_data", marketData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        x.putExtras(b);
        x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        x.setAction(Intent.ACTION_MAIN);
        startActivity(x);
    }

    /**
     * Builds the business info page from the Bundle written by showBizInfo or the near-me info
     * button. It holds labels, rating, description, module icons and the install and preview
     * buttons.
     */
    private void filBizInfo(Bundle b) {
        setHeader(getResources().getString(R.string.menu_label_133));
        TextView bizinfoAppName = (TextView) findViewById(R.id.bizinfoAppName);
        bizinfoAppName.setText(b.getString("bizname"));
        bizinfoAppName.setTypeface(talnonorFont);
        TextView bizinfoCategory = (TextView) findViewById(R.id.bizinfoCategory);
        bizinfoCategory.setText(b.getString("catname"));
        bizinfoCategory.setTypeface(talnonorFont);
        TextView bizinfoRatingLabel = (TextView) findViewById(R.id.bizinfoRatingLabel);
        bizinfoRatingLabel.setText(getResources().getString(R.string.menu_label_138));
        bizinfoRatingLabel.setTypeface(talnonorFont);
        final TextView bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
        bizinfoPreview.setText(getResources().getString(R.string.menu_label_134));
        bizinfoPreview.setTypeface(talnonorFont);
        final TextView bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
        bizinfoInstall.setText(getResources().getString(R.string.menu_label_135));
        bizinfoInstall.setTypeface(talnonorFont);
        // Loading BizInfo for this id fills BizInfo.BizProperty. get_in_favorites "1" means the
        // business is already installed, so install is hidden and preview gets the open label.
        bi = new BizInfo(b.getString("biz_id"), this);
        if (BizInfo.BizProperty.get_in_favorites().equals("1")) {
            bizinfoInstall.setVisibility(View.GONE);
            bizinfoPreview.setText(getResources().getString(R.string.menu_label_137));
        }
        TextView bizinfoDescriptionLabel = (TextView) findViewById(R.id.bizinfoDescriptionLabel);
        bizinfoDescriptionLabel.setText(getResources().getString(R.string.menu_label_120));
        bizinfoDescriptionLabel.setTypeface(talnonorFont);
        TextView bizinfoInappLabel = (TextView) findViewById(R.id.bizinfoInappLabel);
        bizinfoInappLabel.setText(getResources().getString(R.string.menu_label_136));
        bizinfoInappLabel.setTypeface(talnonorFont);
        rate_bar = (RatingBar) findViewById(R.id.bizinfoRating);
        // The Bundle's rating is shown first; it must parse as a float.
        rate_bar.setRating(Float.parseFloat(b.getString("rating")));
        if (appHelpers.isOnline(this)) {
            // A background thread asks appApi for the live rating and applies it to the same bar.
            // Any failure is logged, and the Bundle's rating stays.
            new Thread(new Runnable() {
                @SuppressLint("FloatMath")
                public void run() {
                    String frating;
                    try {
                        frating = appApi.get_rate(b.getString("biz_id"), Main.this);
                        rate_bar.setRating(Float.parseFloat(frating));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
        TextView bizinfoRatItbutton = (TextView) findViewById(R.id.bizinfoRatItbutton);
        bizinfoRatItbutton.setText(getResources().getString(R.string.menu_label_139));
        bizinfoRatItbutton.setTypeface(talnonorFont);
        bizinfoRatItbutton.setTextColor(Color.parseColor(marketData.getAccentColor()));
        bizinfoRatItbutton.setTag(b.getString("biz_id"));
        // The button's tag holds biz_id; the Rating window receives the icon and the bar so it can
        // show the new rating.
        bizinfoRatItbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String rate_biz_id = v.getTag().toString();
                String icon = b.getString("icon");
                Rating rateWindow = new Rating(Main.this);
                rateWindow.openRatingWindow(rate_biz_id, icon, rate_bar);
            }
        });
        webView = (WebView) findViewById(R.id.bizinfoDescription);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // The description view does not cache and does not zoom; its content comes only from the
        // Bundle.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        // The description is loaded as HTML with no base URL, after escaped quotes are turned back
        // into plain quotes.
        webView.loadDataWithBaseURL(null, b.getString("description").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), "text/html", "UTF-8", null);
        RoundedImageView bizIcon = (RoundedImageView) findViewById(R.id.bizinfoIcon);
        String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), b.getString("icon")), b.getString("icon"));
        bizIcon.setTag(iconURL);
        imageLoader.DisplayLiveImage(iconURL, this, bizIcon, 80, 80);
        final ViewGroup bizinfoInappLayout = (ViewGroup) findViewById(R.id.bizinfoInappLayout);
        JSONArray moduleData = null;
        int countModules = 0;
        try {
            // biz_modules is a JSON array string; if it does not parse, no module rows are added.
            moduleData = new JSONArray(b.getString("biz_modules"));
            countModules = moduleData.length();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        for (int i = 0; i < countModules; i++) {
            try {
                // Each module row gets a name label tagged "mname<i>" and a row tag holding
                // Integer i, so the click handler can find the label with findViewWithTag.
                View itemView = this.getLayoutInflater().inflate(R.layout.paptapbizinappitem, null);
                RoundedImageView favBackImage = (RoundedImageView) itemView.findViewById(R.id.bizInfoModulesIcon);
                TextView bizInfoModulesName = (TextView) itemView.findViewById(R.id.bizInfoModulesName);
                bizInfoModulesName.setTypeface(talnonorFont);
                bizInfoModulesName.setText(moduleData.getJSONObject(i).getString("mod_name"));
                bizInfoModulesName.setTag(String.format("mname%s", i));
                String bgImageName = appHelpers.returnImageURL(String.format("%s/modimg/%s", appHelpers.getSession("talnonorUrl", this), moduleData.getJSONObject(i).getString("mod_pic")), moduleData.getJSONObject(i).getString("mod_pic"));
                favBackImage.setTag(bgImageName);
                // The module icon is loaded from the server's modimg folder, with the bundled
                // asset under graphics/modules as fallback, at 40x40.
                imageLoader.DisplayAssetImage(bgImageName, String.format("%s%s", ASSET_GRAPHICS_MODULES_PATH, moduleData.getJSONObject(i).getString("mod_pic")), Main.this, favBackImage, 40, 40);
                itemView.setTag(Integer.valueOf(i));
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Works as an accordion over the name labels. Tapping an open label
                        // collapses it. Tapping another first collapses the open one, found
                        // through the container because it sits in a different row. For example,
                        // with 2 open, tapping 5 collapses mname2, expands mname5 and stores 5.
                        int index = (Integer) v.getTag();
                        TextView pModeVText = (TextView) v.findViewWithTag(String.format("mname%s", index));
                        if (pModeVText.getVisibility() == View.VISIBLE) {
                            collapseWidth(pModeVText);
                            lastOpenedModName = -1;
                        } else {
                            if (lastOpenedModName != index) {
                                if (lastOpenedModName != -1) {
                                    TextView pModeVText1 = (TextView) bizinfoInappLayout.findViewWithTag(String.format("mname%s", lastOpenedModName));
                                    collapseWidth(pModeVText1);
                                }
                            }
                            expandWidth(pModeVText);
                            lastOpenedModName = index;
                        }
                    }
                });
                bizinfoInappLayout.addView(itemView);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Install sets the inherited biz_id before btn_TapMe_Click, which receives the icon name.
        bizinfoInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biz_id = b.getString("biz_id");
                String biz_icon = b.getString("biz_icon");
                btn_TapMe_Click(biz_icon);
            }

        });

        // Preview passes an empty module name. A missing biz_layout falls back to layout "1" in
        // Menu view and forces a data update, as in the redirect dialog.
        bizinfoPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                    String biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout;
                    biz_id = b.getString("biz_id");
                    biz_first_id = b.getString("biz_first_id");
                    biz_num_mod = b.getString("biz_num_mod");
                    biz_mod_mod_name = "";
                    ms_view_type = b.getString("ms_view_type");
                    biz_layout = b.getString("biz_layout");
                    if (biz_layout == null) {
                        biz_layout = "1";
                        ms_view_type = "Menu";
                        BizInfo.BizProperty.set_must_update(true);
                    }
                    btn_preview_Click(biz_first_id, biz_num_mod, biz_mod_mod_name, ms_view_type, biz_layout);

            }
        });
    }

    /**
     * Resets the coupon grid and loads the first page from the server (business "0") or from
     * tbl_coupons, depending on workingOnLocal. The result arrives as handler message 14.
     */
    private void fillCupons() {
        setHeader(getResources().getString(R.string.menu_label_127));
        list = (myGridView) findViewById(R.id.listNews);
        // Clearing the list and notifying the existing adapter empties the grid at once, before
        // the new page arrives.
        responseCoupons.clear();
        if (adapterCoupons != null) {
            adapterCoupons.notifyDataSetChanged();
        }
        // Both paging cursors go back to "0", so the first end-of-grid event after the reload
        // requests the next page.
        lastLoadedCouponID = "0";
        oldestID = "0";
        new Thread(new Runnable() {
            public void run() {
                try {
                    if (workingOnLocal == 0) {
                        responseCoupons = appApi.get_coupons("0", "", "", "", (Activity) Main.this);
                    } else {
                        responseCoupons = get_coupons_db();
                    }
                    // The last coupon's record id becomes the cursor. An empty list throws here,
                    // which falls into the catch and posts the communication error as message 0.
                    oldestID = responseCoupons.get(responseCoupons.size() - 1).getRecordId();
                    handler.sendEmptyMessage(14);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Binds the loaded coupons to the grid, wires the detail dialog and the load-more handler.
     * Runs from message 14 when the first coupon is not the "error" marker.
     */
    private void fillCuponsDO() {
        imageLoader = new myImageLoader(Main.this);
        adapterCoupons = new couponsAdapter(this, responseCoupons);
        // The adapter is told whether it shows server or local coupons.
        adapterCoupons.workingOn = workingOnLocal;
        list.setAdapter(adapterCoupons);
        // A tap builds the full coupon dialog for that index and remembers the index in position
        // for message 15.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                position = index;
                LayoutInflater inflater = (LayoutInflater) Main.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View formView = inflater.inflate(R.layout.cupon_full_market, null);
                TextView cuponType = (TextView) formView.findViewById(R.id.cuponType);
                TextView cuponClaimed = (TextView) formView.findViewById(R.id.cuponClaimed);
                TextView cuponHeader = (TextView) formView.findViewById(R.id.cuponHeader);
                TextView cuponShortDescription = (TextView) formView.findViewById(R.id.cuponShortDescription);
                ImageView cuponImage = (ImageView) formView.findViewById(R.id.cuponImage);
                formView.findViewById(R.id.container_main);
                RelativeLayout main_transparent = (RelativeLayout) formView.findViewById(R.id.main_transparent);
                TextView timeLeft = (TextView) formView.findViewById(R.id.timeLeft);
                TextView timeLabel = (TextView) formView.findViewById(R.id.timeLabel);
                TextView hours = (TextView) formView.findViewById(R.id.hours);
                TextView hoursLabel = (TextView) formView.findViewById(R.id.hoursLabel);
                TextView disclaimer = (TextView) formView.findViewById(R.id.disclaimer);
                TextView disclaimerLabel = (TextView) formView.findViewById(R.id.disclaimerLabel);
                TextView full_description = (TextView) formView.findViewById(R.id.full_description);
                TextView full_descriptionLabel = (TextView) formView.findViewById(R.id.full_descriptionLabel);
                TextView terms = (TextView) formView.findViewById(R.id.terms);
                TextView termsLabel = (TextView) formView.findViewById(R.id.termsLabel);
                TextView cuponCodeNumber = (TextView) formView.findViewById(R.id.cuponCodeNumber);
                TextView cuponCodeLabel = (TextView) formView.findViewById(R.id.cuponCodeLabel);
                ImageView cuponCut = (ImageView) formView.findViewById(R.id.cuponCut);
                View seperetLine = formView.findViewById(R.id.seperetLine);
                cuponType.setText(String.format("%s", responseCoupons.get(position).getType()
                        .trim()));
                cuponType.setTypeface(talnonorFont);
                cuponType.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponClaimed.setText(String.format("%s  %s ", responseCoupons.get(position).getNumberOfClaims()
                        .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""), getResources().getString(R.string.menu_label_116)));
                cuponClaimed.setTypeface(talnonorFont);
                cuponClaimed.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponHeader.setText(String.format("%s", responseCoupons.get(position).getHeader()
                        .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponHeader.setTypeface(talnonorFont);
                cuponHeader.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponShortDescription.setText(String.format("%s", responseCoupons.get(position).getShortDescription()
                        .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                cuponShortDescription.setTypeface(talnonorFont);
                cuponShortDescription.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponCodeLabel.setText(getResources().getString(R.string.menu_label_123));
                cuponCodeLabel.setTypeface(talnonorFont);
                timeLabel.setText(getResources().getString(R.string.menu_label_117));
                timeLabel.setTypeface(talnonorFont);
                hoursLabel.setText(getResources().getString(R.string.menu_label_118));
                hoursLabel.setTypeface(talnonorFont);
                disclaimerLabel.setText(getResources().getString(R.string.menu_label_119));
                disclaimerLabel.setTypeface(talnonorFont);
                full_descriptionLabel.setText(getResources().getString(R.string.menu_label_120));
                full_descriptionLabel.setTypeface(talnonorFont);
                termsLabel.setText(getResources().getString(R.string.menu_label_121));
                termsLabel.setTypeface(talnonorFont);

                String multiTime;

                String elementDescription = responseCoupons.get(position).getDate().trim();
                // Counts saved rows with this coupon's redeem code; a null code is looked up as
                // "-1". sqlLiteral quotes the value. A count of "1" means the coupon is already
                // claimed.
                String exist = db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = %s", sqlLiteral(responseCoupons.get(position).getRedeem_code() != null ? responseCoupons.get(position).getRedeem_code() : "-1")));
                Date mDate = null;
                // End dates come as yyyy-MM-dd and are read as midnight of that day in the device
                // time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    mDate = sdf.parse(elementDescription);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar today = Calendar.getInstance();
                Calendar thatDay = Calendar.getInstance();
                thatDay.setTime(mDate);
                String dtData = getResources().getString(R.string.menu_label_122);
                timeLeft.setTextColor(ContextCompat.getColor(Main.this, R.color.red));
                // Minutes until the end date; a value of 0 or less keeps the expired label in red.
                // Units are integer divisions. For example, 3060 minutes becomes 51 hours, and
                // since that is at least 24 it shows "2 days"; 119 minutes shows "1 hour".
                long mins = Math.round((thatDay.getTimeInMillis() - today.getTimeInMillis()) / (1000 * 60));
                if (mins > 0) {
                    timeLeft.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    multiTime = "";
                    if (mins > 1) {
                        multiTime = "s";
                    }
                    dtData = String.format("%s minute%s", mins, multiTime);
                    if (mins >= 60) {
                        mins = Math.round(mins / 60);
                        multiTime = "";
                        if (mins > 1) {
                            multiTime = "s";
                        }
                        dtData = String.format("%s hour%s", mins, multiTime);
                        if (mins >= 24) {
                            mins = Math.round(mins / 24);
                            multiTime = "";
                            if (mins > 1) {
                                multiTime = "s";
                            }
                            dtData = String.format("%s day%s", mins, multiTime);
                        }
                    }
                }
                timeLeft.setText(String.format("%s", dtData));
                timeLeft.setTypeface(talnonorFont);
                redeemCode = "";
                RelativeLayout cuponCodeLayout = (RelativeLayout) formView.findViewById(R.id.cuponCodeLayout);
                // Only a claimed coupon shows its code box, filled with the stored redeem code.
                if (exist.equals("1")) {
                    cuponCodeLayout.setVisibility(View.VISIBLE);
                    redeemCode = responseCoupons.get(position).getRedeem_code();
                } else {
                    cuponCodeLayout.setVisibility(View.GONE);
                }
                timeLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponCodeNumber.setText(redeemCode);
                cuponCodeNumber.setTypeface(talnonorFont);
                cuponCodeNumber.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                cuponCodeLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                main_transparent.setBackgroundResource(R.color.transparent70white);
                cuponCut.setImageDrawable(ContextCompat.getDrawable(Main.this, R.drawable.couponcut));
                seperetLine.setBackgroundColor(ContextCompat.getColor(Main.this, R.color.black));
                // Hours, disclaimer, full description and terms are each hidden together with
                // their label when the value is an empty string.
                if (responseCoupons.get(position).getHours().equals("")) {
                    hours.setVisibility(View.GONE);
                    hoursLabel.setVisibility(View.GONE);
                } else {
                    hours.setText(String.format("%s", responseCoupons.get(position).getHours()
                            .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    hours.setTypeface(talnonorFont);
                    hours.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    hoursLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }
                if (responseCoupons.get(position).getDisclaimer().equals("")) {
                    disclaimer.setVisibility(View.GONE);
                    disclaimerLabel.setVisibility(View.GONE);
                } else {
                    disclaimer.setText(String.format("%s", responseCoupons.get(position).getDisclaimer()
                            .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    disclaimer.setTypeface(talnonorFont);
                    disclaimer.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    disclaimerLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }
                if (responseCoupons.get(position).getFulldescription().equals("")) {
                    full_description.setVisibility(View.GONE);
                    full_descriptionLabel.setVisibility(View.GONE);
                } else {
                    full_description.setText(String.format("%s", responseCoupons.get(position).getFulldescription()
                            .trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"")));
                    full_description.setTypeface(talnonorFont);
                    full_description.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    full_descriptionLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }
                if (responseCoupons.get(position).getTermsLink().equals("")) {
                    terms.setVisibility(View.GONE);
                    termsLabel.setVisibility(View.GONE);
                } else {
                    // Terms are shown as a tappable link whose text and target are both the
                    // unescaped terms URL; LinkMovementMethod makes the link respond to taps.
                    terms.setClickable(true);
                    terms.setMovementMethod(LinkMovementMethod.getInstance());
                    String apiURL = responseCoupons.get(position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                    terms.setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", apiURL, apiURL)));
                    terms.setTypeface(talnonorFont);
                    terms.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                    termsLabel.setTextColor(ContextCompat.getColor(Main.this, R.color.talnonorGray));
                }
                try {
                    // The coupon image is loaded into the bizImages cache folder at 320x200; a
                    // failure is logged and the dialog still opens.
                    imageLoader.DisplayImage(appHelpers.returnImageURL(String.format("%s/bizImages/%s", appHelpers.getSession("talnonorUrl", (Activity) Main.this), responseCoupons.get(position).getCouponImageName().trim()), responseCoupons.get(position).getCouponImageName().trim()), Main.this, cuponImage, "bizImages", 320, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                LinearLayout featuredFavMainLayout = (LinearLayout) formView.findViewById(R.id.featuredFavMainLayout);
                featuredFavMainLayout.setVisibility(View.VISIBLE);
                TextView featuredFavAppName = (TextView) formView.findViewById(R.id.featuredFavAppName);
                featuredFavAppName.setTypeface(talnonorFont);
                featuredFavAppName.setText(responseCoupons.get(position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);
                TextView featuredFavAppCategory = (TextView) formView.findViewById(R.id.featuredFavAppCategory);
                featuredFavAppCategory.setTypeface(talnonorFont);
                featuredFavAppCategory.setText(responseCoupons.get(position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                featuredFavAppName.setTypeface(talnonorFont);
                RoundedImageView bizIcon = (RoundedImageView) formView.findViewById(R.id.featuredFavIcon);
                String iconURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", (Activity) Main.this), responseCoupons.get(position).getIconImageName().trim()), responseCoupons.get(position).getIconImageName().trim());
                bizIcon.setTag(iconURL);
                try {
                    imageLoader.DisplayLiveImage(iconURL, Main.this, bizIcon, 50, 50);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Positive is the claim button and negative closes the dialog. The claim listener
                // is set after show(), because the button exists only then.
                alert = new AlertDialog.Builder(Main.this).setPositiveButton(Main.this.getResources().getString(R.string.menu_label_112), null).setNegativeButton(Main.this.getResources().getString(R.string.menu_label_9), null).create();
                alert.setView(formView);
                alert.show();
                Button claimButton = alert.getButton(Dialog.BUTTON_POSITIVE);
                claimButton.setTag(position);
                // For a claimed coupon the positive button gets the alternate label, and pressing
                // it removes the claim through message 15.
                if (exist.equals("1")) {
                    claimButton.setText(getResources().getString(R.string.menu_label_113));
                }
                alert.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The positive button's tag holds the list position as an Integer; the
                        // coupon at that position is the one claimed.
                        int pos = Integer.parseInt((v.getTag().toString()));
                        // When offline, the dialog stays open and a no-internet toast is shown.
                        if (!appHelpers.isOnline(Main.this)) {
                            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
                        } else {
                            final String couponID = responseCoupons.get(pos).getRecordId();
                            pd = ProgressDialog.show(Main.this, "", getResources().getString(R.string.menu_label_26), true, false);
                            // Current time in whole seconds, used to build a new redeem code.
                            Long tsLong = System.currentTimeMillis() / 1000;
                            if (responseCoupons.get(pos).getRedeem_code() == null || responseCoupons.get(pos).getRedeem_code().equals("")) {
                                // A coupon without a code gets its record id followed by the last
                                // 8 digits of the seconds value; for example, record 57 at a
                                // seconds value ending in 12345678 gives "5712345678".
                                redeemCode = String.format("%s%s", responseCoupons.get(pos).getRecordId(), tsLong.toString().substring(tsLong.toString().length() - 8));
                            } else {
                                redeemCode = responseCoupons.get(pos).getRedeem_code();
                            }
                            String itemName = responseCoupons.get(pos).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"");
                            // One line item (name, quantity 1, price 0, item id, redeem code) is
                            // wrapped in a JSON array and sent as the "items" field.
                            org.json.simple.JSONObject item = new org.json.simple.JSONObject();
                            item.put("name", itemName);
                            item.put("quantity", "1");
                            item.put("price", "0");
                            item.put("item_id", responseCoupons.get(pos).getItem_id());
                            item.put("redeemCode", redeemCode);
                            JSONArray items = new JSONArray();
                            items.put(item);
                            final HashMap<String, String> spiFields = new HashMap<>();
                            spiFields.put("items", items.toString());
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        // The server call runs off the main thread. "ok" leads to
                                        // message 15, which saves or deletes the local row. Any
                                        // other reply becomes the error text for message 0.
                                        apiError = appApi.claim_coupon(responseCoupons.get(pos).getBizId().trim(), couponID, spiFields, "0", BizInfo.BizProperty.get_ess_currency(), redeemCode, Main.this);
                                    } catch (IOException e) {
                                        apiError = getResources().getString(R.string.comunication_error);
                                    }
                                    if (apiError.equals("ok")) {
                                        handler.sendEmptyMessage(15);
                                    } else {
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                            // The claim dialog is closed right away while the request runs under
                            // the progress dialog.
                            alert.dismiss();
                        }
                    }
                });
            }
        });

        // Reaching the grid's end requests the page after oldestID once, and lastLoadedCouponID
        // blocks a second request with the same cursor.
        list.setOnReachEndScrollListener(new myGridView.OnReachEndScrollListener() {
            public void onReachEndScroll() {
                if (!lastLoadedCouponID.equals(oldestID)) {
                    lastLoadedCouponID = oldestID;
                    load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                    load_more_progressBar.setVisibility(View.VISIBLE);
                    new Thread(new Runnable() {
                        @SuppressLint("FloatMath")
                        public void run() {
                            try {
                                if (workingOnLocal == 0) {
                                    // Server mode asks for coupons after oldestID, passing the
                                    // inherited biz_id as the business.
                                    responseCouponsNew = appApi.get_coupons(biz_id, "", oldestID, "", Main.this);
                                } else {
                                    // Local mode has no further pages, so an "error" marker page
                                    // is sent, and fillCuponsItems ends the list.
                                    PTCouponObject oneCoupons = new PTCouponObject();
                                    oneCoupons.setRecordId("error");
                                    responseCouponsNew = new ArrayList<>();
                                    responseCouponsNew.add(oneCoupons);
                                }
                                handler.sendEmptyMessage(21);
                            } catch (Exception e) {
                                apiError = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Makes the My/All coupon tab switch match workingOnLocal. The right-hand image with a white
     * "all" label means server mode; the left-hand image with a white "my" label means local mode.
     */
    private void setDefaultState() {
        final ImageView cupon_menu = (ImageView) findViewById(R.id.cupons_selector);
        final TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
        final TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
        my_cupons_label.setText(getResources().getString(R.string.menu_label_114));
        my_cupons_label.setTypeface(talnonorFont);
        all_cupons_label.setText(getResources().getString(R.string.menu_label_115));
        all_cupons_label.setTypeface(talnonorFont);
        if (workingOnLocal == 0) {
            cupon_menu.setImageResource(R.drawable.pink_rightwork);
            appHelpers.changePngColor(cupon_menu, Color.parseColor(marketData.getAccentColor()));
            my_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.talnonorGray));
            all_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            cupon_menu.setImageResource(R.drawable.pink_leftwork);
            appHelpers.changePngColor(cupon_menu, Color.parseColor(marketData.getAccentColor()));
            my_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.white));
            all_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.talnonorGray));
        }
    }

    private void fillCuponsItems() {
        // An empty page (appApi's answer when there are no more rows) or index 0 being "error"
        // (the local path's marker) ends the list. Otherwise the new page is appended, and its
        // last record id becomes the cursor for the next request.
        if (responseCouponsNew.isEmpty() || responseCouponsNew.get(0).getRecordId().equals("error")) {
            load_more_progressBar.setVisibility(View.GONE);
            adapterCoupons.notifyDataSetChanged();
        } else {
            for (int i = 0; i < responseCouponsNew.size(); i++) {
                responseCoupons.add(responseCouponsNew.get(i));
            }
            // Example: with oldestID 40 and a new page 39 to 30, the rows are appended and the
            // next request uses 30.
            oldestID = responseCouponsNew.get(responseCouponsNew.size() - 1).getRecordId();
            load_more_progressBar.setVisibility(View.GONE);
            adapterCoupons.notifyDataSetChanged();
        }
    }

    /**
     * Layout click handler that switches to locally saved coupons and reloads the grid.
     */
    public void btn_myCupons_Click(View view) {
        showLoading();
        ImageView cupon_menu = (ImageView) findViewById(R.id.cupons_selector);
        final TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
        final TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
        cupon_menu.setImageResource(R.drawable.pink_leftwork);
        appHelpers.changePngColor(cupon_menu, Color.parseColor(marketData.getAccentColor()));
        my_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.white));
        all_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.talnonorGray));
        workingOnLocal = 1;
        fillCupons();
    }

    /**
     * Layout click handler that switches back to server coupons. It needs a connection; offline,
     * only a toast is shown and the mode stays as it was.
     */
    public void btn_allCupons_Click(View view) {
        showLoading();
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        } else {
            ImageView cupon_menu = (ImageView) findViewById(R.id.cupons_selector);
            final TextView my_cupons_label = (TextView) findViewById(R.id.my_cupons_menu);
            final TextView all_cupons_label = (TextView) findViewById(R.id.all_cupons_menu);
            cupon_menu.setImageResource(R.drawable.pink_rightwork);
            appHelpers.changePngColor(cupon_menu, Color.parseColor(marketData.getAccentColor()));
            my_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.talnonorGray));
            all_cupons_label.setTextColor(ContextCompat.getColor(this, R.color.white));
            workingOnLocal = 0;
            fillCupons();
        }
    }

    /**
     * Turns a string into an SQL literal. null becomes an unquoted NULL. Any other value is
     * quoted, with inner apostrophes doubled; for example, O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Reads every saved coupon from tbl_coupons into coupon objects. An empty table returns a
     * single coupon whose record id is "error", and message 14 shows that as "no coupons".
     */
    public ArrayList<PTCouponObject> get_coupons_db() {
        PTCouponObject oneCoupone;
        ArrayList<PTCouponObject> couponsList = new ArrayList<>();
        Cursor dt = db.dbGetRows("SELECT * FROM tbl_coupons");
        if (dt.getCount() == 0) {
            PTCouponObject oneCoupons = new PTCouponObject();
            oneCoupons.setRecordId("error");
            couponsList.add(oneCoupons);
        } else {
            dt.moveToFirst();
            do {
                oneCoupone = new PTCouponObject();
                oneCoupone.setRecordId(dt.getString(dt.getColumnIndex("cou_id")));
                oneCoupone.setBizId(dt.getString(dt.getColumnIndex("cou_biz_id")));
                oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
                // The claim count column is named cou_laimed; message 15 inserts into the same
                // column name.
                oneCoupone.setNumberOfClaims(dt.getString(dt.getColumnIndex("cou_laimed")));
                oneCoupone.setHeader(dt.getString(dt.getColumnIndex("cou_header")));
                oneCoupone.setCouponImageName(dt.getString(dt.getColumnIndex("cou_image")));
                oneCoupone.setShortDescription(dt.getString(dt.getColumnIndex("cou_description")));
                oneCoupone.setTimeLeft(dt.getString(dt.getColumnIndex("cou_timeLeft")));
                oneCoupone.setHours(dt.getString(dt.getColumnIndex("cou_hours")));
                oneCoupone.setDisclaimer(dt.getString(dt.getColumnIndex("cou_disclaimer")));
                oneCoupone.setFulldescription(dt.getString(dt.getColumnIndex("cou_fulldescription")));
                oneCoupone.setTermsLink(dt.getString(dt.getColumnIndex("cou_terms")));
                oneCoupone.setDate(dt.getString(dt.getColumnIndex("cou_enddate")));
                oneCoupone.setIconImageName(dt.getString(dt.getColumnIndex("cou_bizIcon")));
                oneCoupone.setCategoryName(dt.getString(dt.getColumnIndex("cou_cat_name")));
                oneCoupone.setPrice(dt.getString(dt.getColumnIndex("price")));
                oneCoupone.setVat(dt.getString(dt.getColumnIndex("vat")));
                oneCoupone.setItem_id(dt.getString(dt.getColumnIndex("item_id")));
                oneCoupone.setType(dt.getString(dt.getColumnIndex("cou_type")));
                oneCoupone.setRedeem_code(dt.getString(dt.getColumnIndex("redeem_code")));
                couponsList.add(oneCoupone);
            } while (dt.moveToNext());
        }
        return couponsList;
    }


    /**
     * Loads the first feed page with oldestID as cursor, which starts as "". The last item's
     * recordID becomes the next cursor, and message 18 builds the grid.
     */
    private void fillFeed() {
        setHeader(getResources().getString(R.string.menu_label_125));
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseFeed = appApi.get_feed("", oldestID, Main.this);
                    oldestID = responseFeed.get(responseFeed.size() - 1).get("recordID");
                    handler.sendEmptyMessage(18);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();

    }

    /**
     * Binds the feed to the staggered grid. A tap opens the story screen, and reaching the bottom
     * loads the next page.
     */
    private void fillFeedDO() {
        mAdapter = new ButtonFeedAdapter(this, responseFeed);
        mAdapter.accentColor = marketData.getAccentColor();
        StaggeredGridView mGridView = (StaggeredGridView) findViewById(R.id.grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("setOnItemClickListener", responseFeed.get(position).get("headLine"));
                ImageView feedImage = (ImageView) view.findViewById(R.id.feedImage);
                // A story opens only when its image has loaded. The bitmap is saved as
                // temp/feedImage so the new feed_info screen can read it back as its header image.
                if (feedImage.getDrawable() != null) {
                    Bitmap bitmap = ((BitmapDrawable) feedImage.getDrawable()).getBitmap();
                    imageLoader.SaveBitmap(bitmap, "temp", "feedImage");
                    Intent x = new Intent(Main.this, Main.class);
                    Bundle b = new Bundle();
                    b.putString("layout", "feed_info");
                    b.putString("bizIcon", responseFeed.get(position).get("bizIcon"));
                    b.putString("bizShortName", responseFeed.get(position).get("bizShortName"));
                    b.putString("headLine", responseFeed.get(position).get("headLine"));
                    b.putString("story_short", responseFeed.get(position).get("story"));
                    b.putString("recordID", responseFeed.get(position).get("recordID"));
                    b.putString("tap_likes", responseFeed.get(position).get("tap_likes"));
                    b.putString("bizID", responseFeed.get(position).get("bizID"));
                    b.putString("cat_id", responseFeed.get(position).get("cat_id"));
                    b.putSerializable("market_data", marketData);
                    x.putExtras(b);
                    x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    x.setAction(Intent.ACTION_MAIN);
                    startActivity(x);
                }
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                Log.i("onScrollStateChanged", String.valueOf(i));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                Log.i("onScroll", String.valueOf(firstVisibleItem));
                // Fires when the last visible row is the last item. preLast makes it fire once per
                // list length; for example, 14 + 6 = 20 of 20 fires once, and after 20 more rows
                // it fires again only at 40.
                final int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) {
                        Log.i("Last", "Last");
                        preLast = lastItem;
                        // The cursor is recorded before the thread starts, so further scroll
                        // callbacks do not request the same page.
                        if (!lastLoadedFeedID.equals(oldestID)) {
                            load_more_progressBar = (ProgressBar) findViewById(R.id.load_more_progressBar);
                            load_more_progressBar.setVisibility(View.VISIBLE);
                            lastLoadedFeedID = oldestID;
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        responseFeedNew = appApi.get_feed("", oldestID, Main.this);
                                        // A page starting with an "error" record ends the feed
                                        // through message 22; an empty page sends no message.
                                        if (responseFeedNew.size() > 0) {
                                            if (!responseFeedNew.get(0).get("recordID").equals("error")) {
                                                handler.sendEmptyMessage(19);
                                            } else {
                                                handler.sendEmptyMessage(22);
                                            }
                                        }
                                    } catch (Exception e) {
                                        apiError = getResources().getString(R.string.comunication_error);
                                        handler.sendEmptyMessage(0);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        // The adapter receives the first page's record ids, and oldestID is set to the last one.
        addItems(responseFeed);
    }

    /**
     * Appends the page in responseFeedNew to the list and its ids to the adapter, then moves the
     * cursor to its last recordID. It runs only for a non-empty page (message 19).
     */
    private void addNewFeeds() {
        for (int feeds = 0; feeds < responseFeedNew.size(); feeds++) {
            responseFeed.add(responseFeedNew.get(feeds));
            mAdapter.add(responseFeedNew.get(feeds).get("recordID"));
        }
        oldestID = responseFeedNew.get(responseFeedNew.size() - 1).get("recordID");
        load_more_progressBar.setVisibility(View.GONE);
    }

    /**
     * Feeds each record id in pData to the adapter and sets oldestID to the last one. pData must
     * not be empty.
     */
    private void addItems(LinkedList<HashMap<String, String>> pData) {
        for (int feeds = 0; feeds < pData.size(); feeds++) {
            mAdapter.add(pData.get(feeds).get("recordID"));
        }
        oldestID = pData.get(pData.size() - 1).get("recordID");
    }

    /**
     * Builds the story screen. The header shows the bitmap saved by the feed grid tap, the
     * business icon and name, with parallax scrolling. A one-row adapter shows the story itself.
     */
    private void fillFeedInfo() {
        hideLoading();
        mListView = (ParallaxScollListView) findViewById(R.id.layout_listview);
        View header = LayoutInflater.from(this).inflate(R.layout.feed_info_header, null);
        ImageView mImageView = (ImageView) header.findViewById(R.id.layout_header_image);
        try {
            // The saved image is read back at 160x160; if it is missing the error is logged and
            // the header image stays empty.
            Bitmap bitmap = imageLoader.getBitmapFromFolder("feedImage", "temp", 160, 160);
            mImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        appImage = (ImageView) header.findViewById(R.id.bizinfoIcon);
        appImage.setTag(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), bParams.getString("bizIcon")), bParams.getString("bizIcon")));
        try {
            imageLoader.DisplayLiveImage(appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), bParams.getString("bizIcon")), bParams.getString("bizIcon")), this, appImage, 80, 80);
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("error", e.getMessage());
            }
        }
        TextView mAppName = (TextView) header.findViewById(R.id.bizinfoAppName);
        mAppName.setText(bParams.getString("bizShortName").replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        mAppName.setTypeface(talnonorFontBold);
        LinearLayout layoutShade = (LinearLayout) header.findViewById(R.id.layoutShade);
        // The header image and the icon, name and shade views are handed to the list before the
        // header is added, so scrolling can move and scale them.
        mListView.setParallaxImageView(mImageView);
        mListView.setParallaxIconView(appImage, mAppName, layoutShade);
        // Add header to listview
        mListView.addHeaderView(header);
        // The story adapter gets a single record built from the Bundle keys the feed grid wrote.
        LinkedList<HashMap<String, String>> feadInfoRecord = new LinkedList<>();
        HashMap<String, String> oneVal = new HashMap<>();
        oneVal.put("headLine", bParams.getString("headLine"));
        oneVal.put("story_short", bParams.getString("story_short"));
        oneVal.put("recordID", bParams.getString("recordID"));
        oneVal.put("tap_likes", bParams.getString("tap_likes"));
        oneVal.put("bizID", bParams.getString("bizID"));
        feadInfoRecord.add(oneVal);
        FeedInfoAdapter infoAdapter = new FeedInfoAdapter(this, feadInfoRecord);
        infoAdapter.marketData = marketData;
        mListView.setAdapter(infoAdapter);
    }

    /**
     * The near-me screen needs both fine and coarse location. With both granted, categories load
     * on a worker thread and arrive as message 16. Otherwise permission is requested with code 1,
     * and a grant calls this method again.
     */
    private void fillNearMe() {
        setHeader(getResources().getString(R.string.menu_label_126));
        //check permissions first
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        responseCategory = appApi.get_category(Main.this);
                        handler.sendEmptyMessage(16);
                    } catch (Exception e) {
                        apiError = getResources().getString(R.string.comunication_error);
                        handler.sendEmptyMessage(0);
                    }
                }
            }).start();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    1);
        }
    }


    /**
     * Builds the category bar above the map and hooks up the map. It then loads markers for all
     * categories ("0").
     */
    private void fillNearMeDO() {
        ViewGroup featuredFavLayout = (ViewGroup) findViewById(R.id.categoryLayout);
        TextView textAll = (TextView) findViewById(R.id.textAll);
        textAll.setTypeface(talnonorFont);
        textAll.setText(getResources().getString(R.string.menu_label_140));
        appHelpers.changePngColor((ImageView) findViewById(R.id.btnAll), Color.parseColor(marketData.getAccentColor()));
        LinearLayout allLayout = (LinearLayout) findViewById(R.id.LinearLayout03);
        // The "All" row clears all markers, closes the business strip and reloads every category.
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView) findViewById(R.id.btnAll)).setImageResource(R.drawable.nearme_unmark);
                appHelpers.changePngColor((ImageView) findViewById(R.id.btnAll), Color.parseColor(marketData.getAccentColor()));
                if (appHelpers.isAmazon()) {
                    amMap.clear();
                } else {
                    mapView.clear();
                }
                showLoading();
                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                nearmeGetMarkers("0");
            }
        });
        // Each category row gets its name and a tinted icon near_me_tab_<cat_id>.png, loaded from
        // the server with the bundled asset as fallback.
        for (int i = 0; i < responseCategory.size(); i++) {
            try {
                View itemView = this.getLayoutInflater().inflate(R.layout.nearme_category_item, null);
                TextView textCategory = (TextView) itemView.findViewById(R.id.textCategory);
                textCategory.setTypeface(talnonorFont);
                textCategory.setText(responseCategory.get(i).get("cat_name"));
                ImageView btnCategory = (ImageView) itemView.findViewById(R.id.btnCategory);
                String bgImageName = String.format("near_me_tab_%s.png", responseCategory.get(i).get("cat_id"));
                String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", this), bgImageName);
                btnCategory.setTag(bgURL);
                try {
                    imageLoader.DisplayAssetImage(bgURL, String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName), Main.this, btnCategory, 50, 50);
                    appHelpers.changePngColor(btnCategory, Color.parseColor(marketData.getAccentColor()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The map setup sits inside the row loop, so it runs once per category row. On
                // Amazon the fragment's map is taken directly; otherwise getMapAsync later calls
                // onMapReady.
                if (appHelpers.isAmazon()) {
                    this.mMapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);
                    amMap = this.mMapFragment.getMap();
                    amMap.setOnMapClickListener(new AmazonMap.OnMapClickListener() {
                        public void onMapClick(com.amazon.geo.mapsv2.model.LatLng arg0) {
                            findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        }
                    });
                } else {
                    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapview);
                    mapFragment.getMapAsync(this);
                }
                // The row tag holds cat_id. A tap marks the "All" icon, clears the map and loads
                // markers for that category.
                itemView.setTag(responseCategory.get(i).get("cat_id"));
                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String index = v.getTag().toString();
                        ((ImageView) findViewById(R.id.btnAll)).setImageResource(R.drawable.nearme_mark);
                        appHelpers.changePngColor((ImageView) findViewById(R.id.btnAll), Color.parseColor(marketData.getAccentColor()));
                        findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
                        if (appHelpers.isAmazon()) {
                            amMap.clear();
                        } else {
                            mapView.clear();
                        }
                        showLoading();
                        nearmeGetMarkers(index);
                    }
                });
                featuredFavLayout.addView(itemView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Initial load shows businesses of every category.
        nearmeGetMarkers("0");
    }

    /**
     * On a worker thread, reads the user's radius and unit from tbl_settings and asks appApi for
     * businesses near the user in the given category. The reply arrives as message 17.
     */
    private void nearmeGetMarkers(final String category) {
        new Thread(new Runnable() {
            @SuppressLint("FloatMath")
            public void run() {
                try {
                    Cursor dt = db.dbGetRows("select * from tbl_settings");
                    distance = dt.getString(dt.getColumnIndex("USR_DISTANCE"));
                    // A distance type of "1" switches the request unit to "mile" and the circle
                    // factor to 1.6.
                    if (dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE")).equals("1")) {
                        unit = "mile";
                        distanceFactor = 1.6;
                    }
                    responseNearMe = appApi.get_near_me(category, distance, unit, Main.this);
                    handler.sendEmptyMessage(17);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Adds one marker per business to whichever map exists and records marker id to list index. It
     * then centres the camera on the user and draws the search radius circle. A first record whose
     * biz_id is "error" means nothing was found.
     */
    private void nearmeGetMarkersDO() {
        markersAndObjects = new HashMap<>();
        if (!responseNearMe.get(0).get("biz_id").equals("error")) {
            for (int i = 0; i < responseNearMe.size(); i++) {
                try {
                    responseNearMe.get(i).get("biz_id");
                    if (mapView != null) {
                        double latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
                        com.google.android.gms.maps.model.LatLng bizlocation = new com.google.android.gms.maps.model.LatLng(latitude, longtitude);
                        // Pin artwork is near_me_<cat_id>.png from assets tinted with the accent
                        // color. When no bitmap is available, the map's default pin is used.
                        Bitmap bizIcon = imageLoader.getBitmapFromAsset(this, String.format("%snear_me_%s.png", ASSET_GRAPHICS_PATH, responseNearMe.get(i).get("cat_id")));
                        bizIcon = appHelpers.tintImage(bizIcon, Color.parseColor(marketData.getAccentColor()));
                        MarkerOptions mo;
                        if (bizIcon != null)
                            mo = new MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).icon(BitmapDescriptorFactory.fromBitmap(bizIcon)).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        else {
                            mo = new MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }
                        // The click listener opens the business strip for the tapped marker.
                        // Returning false keeps the map's default marker behaviour, which shows
                        // the info window.
                        mapView.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            public boolean onMarkerClick(Marker myMarker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                return false;
                            }
                        });
                        // The id returned by addMarker is the key that click handling and the info
                        // window use to find the business index.
                        String markerID = mapView.addMarker(mo).getId();
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }
                    if (mMapFragment != null) {
                        double latitude = Double.parseDouble(responseNearMe.get(i).get("lati"));
                        double longtitude = Double.parseDouble(responseNearMe.get(i).get("long"));
                        LatLng bizlocation = new LatLng(latitude, longtitude);
                        Bitmap bizIcon = imageLoader.getBitmapFromAsset(this, String.format("%snear_me_%s.png", ASSET_GRAPHICS_PATH, responseNearMe.get(i).get("cat_id")));
                        bizIcon = appHelpers.tintImage(bizIcon, Color.parseColor(marketData.getAccentColor()));
                        com.amazon.geo.mapsv2.model.MarkerOptions mo;
                        if (bizIcon != null)
                            mo = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).icon(com.amazon.geo.mapsv2.model.BitmapDescriptorFactory.fromBitmap(bizIcon)).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        else {
                            mo = new com.amazon.geo.mapsv2.model.MarkerOptions().position(bizlocation).title(responseNearMe.get(i).get("biz_short_name")).snippet(responseNearMe.get(i).get("cat_name") + "\n" + responseNearMe.get(i).get("biz_address"));
                        }
                        amMap.setOnMarkerClickListener(new AmazonMap.OnMarkerClickListener() {
                            public boolean onMarkerClick(com.amazon.geo.mapsv2.model.Marker myMarker) {
                                ShowBizInfo(Integer.parseInt(markersAndObjects.get(myMarker.getId())));
                                return false;
                            }
                        });

                        String markerID = amMap.addMarker(mo).getId();
                        markersAndObjects.put(markerID, String.valueOf(i));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (mapView != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                mapView.setMyLocationEnabled(true);
            }
            // Centres on the stored user location at zoom 12. The circle radius is the distance
            // times 1000 times distanceFactor, so 5 km gives 5000 metres.
            com.google.android.gms.maps.model.LatLng myLocation = new com.google.android.gms.maps.model.LatLng(userData.latitude, userData.longitude);
            com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(myLocation, 12);
            mapView.animateCamera(cameraUpdate);
            appHelpers.drawCircle(this, mapView, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor, Color.parseColor(marketData.getAccentColor()));
            mapView.setInfoWindowAdapter(new CustomMapInfo(getLayoutInflater(), responseNearMe, markersAndObjects, Main.this));
        }
        if (mMapFragment != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                amMap.setMyLocationEnabled(true);
            }
            com.amazon.geo.mapsv2.model.LatLng myLocation = new com.amazon.geo.mapsv2.model.LatLng(userData.latitude, userData.longitude);
            com.amazon.geo.mapsv2.CameraUpdate update = com.amazon.geo.mapsv2.CameraUpdateFactory.newLatLngZoom(myLocation, 12);
            amMap.animateCamera(update);
            appHelpers.drawCircle(this, amMap, myLocation, Integer.parseInt(distance) * 1000 * distanceFactor, Color.parseColor(marketData.getAccentColor()));
            amMap.setInfoWindowAdapter(new CustomMapInfoAmazon(getLayoutInflater(), responseNearMe, markersAndObjects, Main.this));
        }
        // Shows a toast when the reply's first record is the "error" marker.
        if (responseNearMe.get(0).get("biz_id").equals("error")) {
            appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_192), "error");
        }

    }


    /**
     * Fills the sliding business strip for responseNearMe[position] with icon, name, category,
     * distance and action buttons. It is not showBizInfo, which opens a new screen.
     */
    private void ShowBizInfo(int position) {
        myHorizontalScrollView infoLayout = (myHorizontalScrollView) findViewById(R.id.bizinfoScroll);
        infoLayout.setVisibility(View.VISIBLE);
        infoLayout.scrollTo(0, 0);
        ImageView imgGrid = (ImageView) findViewById(R.id.imgGridInflater);
        String fullURL = appHelpers.returnImageURL(String.format("%s/icon/%s", appHelpers.getSession("talnonorUrl", this), responseNearMe.get(position).get("biz_icon")), responseNearMe.get(position).get("biz_icon"));
        imgGrid.setTag(fullURL);
        try {
            imageLoader.DisplayLiveImage(fullURL, Main.this, imgGrid, 50, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextView txtGrid = (TextView) findViewById(R.id.griditemtext);
        TextView txtCatName = (TextView) findViewById(R.id.griditemsubtext);
        TextView griditemDistance = (TextView) findViewById(R.id.griditemDistance);
        TextView infoBut = (TextView) findViewById(R.id.infoBut);
        TextView goBut = (TextView) findViewById(R.id.goBut);
        TextView emailBut = (TextView) findViewById(R.id.emailBut);
        TextView callBut = (TextView) findViewById(R.id.callBut);
        TextView smsBut = (TextView) findViewById(R.id.smsBut);
        txtGrid.setText(responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtGrid.setTypeface(talnonorFont);
        txtCatName.setText(responseNearMe.get(position).get("cat_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        txtCatName.setTypeface(talnonorFont);
        float[] results = new float[1];
        // Straight-line distance in metres from the stored user location, rounded for display; for
        // example, 1234.6 is shown as "1235m".
        Location.distanceBetween(userData.latitude, userData.longitude, Double.parseDouble(responseNearMe.get(position).get("lati")), Double.parseDouble(responseNearMe.get(position).get("long")), results);
        if (results.length > 0)
            griditemDistance.setText(String.format("%sm", Math.round(results[0])));
        griditemDistance.setTypeface(talnonorFont);
        infoBut.setText(this.getResources().getString(R.string.menu_label_182).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        infoBut.setTypeface(talnonorFont);
        infoBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back = (GradientDrawable) infoBut.getBackground();
        okButton_back.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        goBut.setText(this.getResources().getString(R.string.menu_label_183).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        goBut.setTypeface(talnonorFont);
        goBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back1 = (GradientDrawable) goBut.getBackground();
        okButton_back1.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        emailBut.setText(this.getResources().getString(R.string.menu_label_37).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        emailBut.setTypeface(talnonorFont);
        emailBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back2 = (GradientDrawable) emailBut.getBackground();
        okButton_back2.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        callBut.setText(this.getResources().getString(R.string.menu_label_184).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        callBut.setTypeface(talnonorFont);
        callBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back3 = (GradientDrawable) callBut.getBackground();
        okButton_back3.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        smsBut.setText(this.getResources().getString(R.string.menu_label_185).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        smsBut.setTypeface(talnonorFont);
        smsBut.setTextColor(Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back4 = (GradientDrawable) smsBut.getBackground();
        okButton_back4.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        // Each action button carries the list position as its tag, so its listener reads that
        // business.
        infoBut.setTag(position);
        infoBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                // Opens the full business info screen with the same Bundle keys that showBizInfo
                // writes from JSON.
                Intent x = new Intent(Main.this, Main.class);
                Bundle b = new Bundle();
                b.putString("layout", "bizinfo");
                b.putString("icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("bizname", responseNearMe.get(position).get("biz_short_name").trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
                b.putString("catname", responseNearMe.get(position).get("cat_name").trim());
                b.putString("description", responseNearMe.get(position).get("description").trim());
                b.putString("biz_modules", responseNearMe.get(position).get("biz_modules").trim());
                b.putString("biz_id", responseNearMe.get(position).get("biz_id").trim());
                b.putString("biz_first_id", responseNearMe.get(position).get("biz_first_id").trim());
                b.putString("biz_num_mod", responseNearMe.get(position).get("biz_num_mod").trim());
                b.putString("ms_view_type", responseNearMe.get(position).get("ms_view_type").trim());
                b.putString("biz_icon", responseNearMe.get(position).get("biz_icon").trim());
                b.putString("rating", responseNearMe.get(position).get("rating").trim());
                b.putString("biz_layout", responseNearMe.get(position).get("biz_layout").trim());
                b.putSerializable("market_data", marketData);
                x.putExtras(b);
                x.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                x.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                x.setAction(Intent.ACTION_MAIN);
                startActivity(x);
            }
        });
        // The map button is made visible only when both coordinates are present; it opens a geo:
        // URI with latitude and longitude.
        if ((!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("lati"))) && (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("long")))) {
            goBut.setVisibility(View.VISIBLE);
            goBut.setTag(position);
            goBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s", responseNearMe.get(position).get("lati").trim(), responseNearMe.get(position).get("long").trim())));
                    startActivity(intent);
                }
            });
        }
        // The email button is made visible only with an address; it sends an ACTION_SEND intent
        // with the address as recipient. A missing mail app shows a toast.
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("email"))) {
            emailBut.setVisibility(View.VISIBLE);
            emailBut.setTag(position);
            emailBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Intent emailIntent;
                    try {
                        emailIntent = new Intent(Intent.ACTION_SEND);
                        String[] aEmailList = {responseNearMe.get(position).get("email")};
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
                        emailIntent.setType("plain/text");
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_30), "error");
                    }
                }
            });
        }
        // The call and SMS buttons open tel: and sms: URIs. activitySwitchFlag is set after the
        // intent starts.
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("call"))) {
            callBut.setVisibility(View.VISIBLE);
            callBut.setTag(position);
            callBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Intent sendIntent;
                    try {
                        sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(String.format("tel:%s", responseNearMe.get(position).get("call"))));
                        startActivity(sendIntent);
                        activitySwitchFlag = true;
                    } catch (ActivityNotFoundException e) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_39), "error");
                    }
                }
            });
        }
        if (!appHelpers.isNullOrEmpty(responseNearMe.get(position).get("sms"))) {
            smsBut.setVisibility(View.VISIBLE);
            smsBut.setTag(position);
            smsBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    Intent sendIntent;
                    try {
                        sendIntent = new Intent(Intent.ACTION_VIEW);
                        sendIntent.setData(Uri.parse(String.format("sms:%s", responseNearMe.get(position).get("sms"))));
                        startActivity(sendIntent);
                        activitySwitchFlag = true;
                    } catch (ActivityNotFoundException e) {
                        appHelpers.mess(Main.this, (ViewGroup) ((Activity) v.getContext()).findViewById(R.id.custom_toast_layout_id), v.getResources().getString(R.string.menu_label_29), "error");
                    }
                }
            });
        }
    }

    /**
     * Builds the settings form from the tbl_settings row: country, state, language, distance unit
     * and radius. Save validates the form and writes it back. A successful save ends with message
     * 12.
     */
    private void fillSettings() {
        setHeader(getResources().getString(R.string.menu_label_5));
        showBackButton();
        hideLoading();
        Cursor dt;
        dt = db.dbGetRows("SELECT * FROM tbl_settings");
        String dbCountryID = dt.getString(dt.getColumnIndex("USR_COUNTRY_ID"));
        String dbLanguage = dt.getString(dt.getColumnIndex("USR_DEFAULT_LNG"));
        distance_type = dt.getString(dt.getColumnIndex("USR_DISTANCE_TYPE"));
        int distance = dt.getInt(dt.getColumnIndex("USR_DISTANCE"));
        TextView labelCountry;
        // The stored state is used only when the stored country id is "1" and a state is stored.
        if (dbCountryID.equals("1")) {
            if (dt.getString(dt.getColumnIndex("USR_STATE_ID")) != null && !dt.getString(dt.getColumnIndex("USR_STATE_ID")).equals("")) {
                dbStateID = dt.getString(dt.getColumnIndex("USR_STATE_ID"));
            }
        }
        labelCountry = (TextView) findViewById(R.id.labelCountry);
        labelCountry.setText(getResources().getString(R.string.menu_label_12));
        labelCountry.setTypeface(talnonorFontBold);
        tbCountry = (Spinner) findViewById(R.id.tbCountry);
        countryResult = new JSONArray();
        // Each spinner list starts with a placeholder entry whose id is "0".
        JSONObject countryObj = new JSONObject();
        try {
            countryObj.put("country_id", "0");
            countryObj.put("country_name", getResources().getString(R.string.menu_label_107));
            countryResult.put(countryObj);
            dt = db.dbGetRows("SELECT country_id ,country_name FROM Country where country_id<>244 order by country_name");
            dt.moveToFirst();
            do {
                JSONObject countryObj1 = new JSONObject();
                countryObj1.put("country_id", dt.getString(dt.getColumnIndex("country_id")));
                countryObj1.put("country_name", dt.getString(dt.getColumnIndex("country_name")));
                countryResult.put(countryObj1);
            } while (dt.moveToNext());
        } catch (Exception e1) {
            Log.e("error", e1.getMessage());
        }
        CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(this, countryResult, "country_id", "country_name");
        tbCountry.setAdapter(adapterCountry);
        tbCountry.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });
        tbCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.w("selected ID", view.getTag().toString());
                try {
                    // The selected row's tag is the chosen id. Once a real entry is chosen, the
                    // placeholder is removed and the adapter rebuilt, with the selection moved up
                    // one; for example, picking B at index 2 of [placeholder, A, B, C] selects
                    // index 1 of [A, B, C].
                    if (!view.getTag().toString().equals("0")) {
                        if (countryResult.getJSONObject(0).getString("country_id").equals("0")) {
                            countryResult = appHelpers.RemoveJSONArray(countryResult, 0);
                            int pos = tbCountry.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterCountry = new CustomSpinnerAdapter(Main.this, countryResult, "country_id", "country_name");
                            tbCountry.setAdapter(adapterCountry);
                            tbCountry.setSelection(pos);
                        }
                    }
                    LinearLayout layoutState = (LinearLayout) findViewById(R.id.layoutState);
                    // The state row is shown only while country "1" is selected.
                    if (view.getTag().toString().equals("1")) {
                        layoutState.setVisibility(View.VISIBLE);
                    } else {
                        layoutState.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // cbPosition finds the stored id in the list so the spinner opens on the saved choice.
        int spinnerPosition = appHelpers.cbPosition(countryResult, dbCountryID, "country_id");
        tbCountry.setSelection(spinnerPosition);
        TextView labelState = (TextView) findViewById(R.id.labelState);
        labelState.setText(getResources().getString(R.string.menu_label_13));
        labelState.setTypeface(talnonorFontBold);
        tbState = (Spinner) findViewById(R.id.tbState);
        stateResult = new JSONArray();
        JSONObject StateObj = new JSONObject();
        try {
            StateObj.put("state_id", "0");
            StateObj.put("state_name", getResources().getString(R.string.menu_label_107));
            stateResult.put(StateObj);
            dt = db.dbGetRows("SELECT state_id ,state_name FROM state order by state_name");
            dt.moveToFirst();
            do {
                JSONObject StateObj1 = new JSONObject();
                StateObj1.put("state_id", dt.getString(dt.getColumnIndex("state_id")));
                StateObj1.put("state_name", dt.getString(dt.getColumnIndex("state_name")));
                stateResult.put(StateObj1);
            } while (dt.moveToNext());
        } catch (Exception e1) {
            Log.e("error", e1.getMessage());
        }
        CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(this, stateResult, "state_id", "state_name");
        tbState.setAdapter(adapterState);
        tbState.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });

        tbState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.w("selected ID", view.getTag().toString());
                try {
                    if (!view.getTag().toString().equals("0")) {
                        // The state spinner drops its placeholder the same way the country spinner
                        // does.
                        if (stateResult.getJSONObject(0).getString("state_id").equals("0")) {
                            stateResult = appHelpers.RemoveJSONArray(stateResult, 0);
                            int pos = tbState.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(Main.this, stateResult, "state_id", "state_name");
                            tbState.setAdapter(adapterState);
                            tbState.setSelection(pos);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerPosition = appHelpers.cbPosition(stateResult, dbStateID, "state_id");
        tbState.setSelection(spinnerPosition);
        TextView labelLanguage = (TextView) findViewById(R.id.labelLanguage);
        labelLanguage.setText(getResources().getString(R.string.menu_label_14));
        labelLanguage.setTypeface(talnonorFontBold);
        tbLanguage = (Spinner) findViewById(R.id.tbLanguage);
        languageResult = new JSONArray();
        JSONObject languageObj = new JSONObject();
        try {
            languageObj.put("LNG_ID", "0");
            languageObj.put("LNG_NAME", getResources().getString(R.string.menu_label_107));
            languageResult.put(languageObj);
            dt = db.dbGetRows("SELECT LNG_ID ,LNG_NAME FROM tbl_languges order by LNG_NAME");
            dt.moveToFirst();
            do {
                JSONObject languageObj1 = new JSONObject();
                languageObj1.put("LNG_ID", dt.getString(dt.getColumnIndex("LNG_ID")));
                languageObj1.put("LNG_NAME", dt.getString(dt.getColumnIndex("LNG_NAME")));
                languageResult.put(languageObj1);
            } while (dt.moveToNext());
        } catch (Exception e1) {
            Log.e("error", e1.getMessage());
        }
        CustomSpinnerAdapter adapterLanguage = new CustomSpinnerAdapter(this, languageResult, "LNG_ID", "LNG_NAME");
        tbLanguage.setAdapter(adapterLanguage);
        tbLanguage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                appHelpers.closeKeyboard(getSystemService(INPUT_METHOD_SERVICE), v.getWindowToken());
                return false;
            }
        });

        tbLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (!view.getTag().toString().equals("0")) {
                        // The language spinner drops its placeholder the same way too.
                        if (languageResult.getJSONObject(0).getString("LNG_ID").equals("0")) {
                            languageResult = appHelpers.RemoveJSONArray(languageResult, 0);
                            int pos = tbLanguage.getSelectedItemPosition() - 1;
                            CustomSpinnerAdapter adapterState = new CustomSpinnerAdapter(Main.this, languageResult, "LNG_ID", "LNG_NAME");
                            tbLanguage.setAdapter(adapterState);
                            tbLanguage.setSelection(pos);
                        }
                    }
                } catch (JSONException e) {
                    Log.e("error", e.getMessage());
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerPosition = appHelpers.cbPosition(languageResult, dbLanguage, "LNG_ID");
        tbLanguage.setSelection(spinnerPosition);
        TextView labelDistanceType = (TextView) findViewById(R.id.labelDistanceType);
        labelDistanceType.setText(getResources().getString(R.string.menu_label_178));
        labelDistanceType.setTypeface(talnonorFontBold);
        btnKM = (Button) findViewById(R.id.btnKM);
        btnKM.setText(getResources().getString(R.string.menu_label_179));
        btnKM.setTypeface(talnonorFontBold);
        btnMiles = (Button) findViewById(R.id.btnMiles);
        btnMiles.setText(getResources().getString(R.string.menu_label_180));
        btnMiles.setTypeface(talnonorFontBold);
        btnKM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setKM();
            }
        });
        btnMiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMILES();
            }
        });
        // The saved unit decides which button is highlighted; both buttons also set distance_type.
        if (distance_type.equals("0")) {
            setKM();
        } else {
            setMILES();
        }
        distanceText = (TextView) findViewById(R.id.distanceText);
        distanceText.setText(Integer.toString(distance));
        distanceText.setTypeface(talnonorFont);
        distanceText.setTextColor(Color.parseColor(marketData.getAccentColor()));
        final SeekBar bar = (SeekBar) findViewById(R.id.distanceBar);
        // The radius bar runs from 0 to 100 starting at the saved value. Moving it to 0 snaps it
        // back to 1, so the lowest value saved is 1.
        bar.setMax(100);
        bar.setProgress(distance);
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                           @Override
                                           public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                               int myProgres = progress;
                                               if (progress < 1) {
                                                   myProgres = 1;
                                                   bar.setProgress(myProgres);
                                               }
                                               distanceText.setText(Integer.toString(myProgres));
                                           }

                                           @Override
                                           public void onStartTrackingTouch(SeekBar arg0) {
                                           }

                                           @Override
                                           public void onStopTrackingTouch(SeekBar seekBar) {
                                           }
                                       }
        );

        TextView btn_endStep = (TextView) findViewById(R.id.btn_endStep);
        btn_endStep.setText(getResources().getString(R.string.menu_label_177).replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\""));
        btn_endStep.setTypeface(talnonorFont);
        GradientDrawable okButton_back = (GradientDrawable) btn_endStep.getBackground();
        okButton_back.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        GradientDrawable okButton_back1 = (GradientDrawable) findViewById(R.id.layoutDistanceSwitcherLayout).getBackground();
        okButton_back1.setStroke(2, Color.parseColor(marketData.getAccentColor()));
        btn_endStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Checks run in order: country chosen, then state when the country is "1",
                    // then language. The first failure shows its toast and nothing is saved.
                    if (((JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_101), "error");
                    } else if (((JSONObject) tbCountry.getSelectedItem()).getString("country_id").equals("1") && ((JSONObject) tbState.getSelectedItem()).getString("state_id").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_18), "error");
                    } else if (((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID").equals("0")) {
                        appHelpers.mess(Main.this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.menu_label_176), "error");
                    } else {
                        showLoading();
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // On a worker thread, writes the choices to the single
                                    // settings row and reloads userData. It then stores the
                                    // language prefix and direction in the session with country
                                    // and state. The final appDir value is lowercased.
                                    String updateSQL = String.format("update tbl_settings set USR_COUNTRY_ID='%s',USR_STATE_ID='%s',USR_DEFAULT_LNG='%s'" + ",USR_DISTANCE_TYPE='%s',USR_DISTANCE='%s'", ((JSONObject) tbCountry.getSelectedItem()).getString("country_id"), ((JSONObject) tbState.getSelectedItem()).getString("state_id"), ((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID"), distance_type, bar.getProgress());
                                    db.dbExecuteSQL(updateSQL);
                                    userData.fillUserData(Main.this);

                                    Cursor dt1 = db.dbGetRows(String.format("select LNG_PREFIX,LNG_DIRECT from tbl_languges where LNG_ID='%s'", ((JSONObject) tbLanguage.getSelectedItem()).getString("LNG_ID")));
                                    LangCode = dt1.getString(dt1.getColumnIndex("LNG_PREFIX"));
                                    appDir = dt1.getString(dt1.getColumnIndex("LNG_DIRECT"));
                                    appHelpers.setSession("appDir", appDir, Main.this);
                                    appHelpers.setSession("country", ((JSONObject) tbCountry.getSelectedItem()).getString("country_id"), Main.this);
                                    appHelpers.setSession("state", ((JSONObject) tbState.getSelectedItem()).getString("state_id"), Main.this);
                                    appHelpers.setSession("lang", LangCode, Main.this);
                                    appHelpers.setSession("appDir", appDir.toLowerCase(), Main.this);
                                    // Message 12 returns result 6 and finishes; a near-me screen
                                    // that receives 6 restarts itself with the new settings.
                                    handler.sendEmptyMessage(12);
                                } catch (Exception e) {
                                    apiError = getResources().getString(R.string.comunication_error);
                                    handler.sendEmptyMessage(0);
                                }
                            }
                        }).start();

                    }
                } catch (JSONException e) {
                    hideLoading();
                    Log.e("error", e.getMessage());
                }
            }
        });
    }

    /**
     * Highlights the kilometre button with the accent background and sets distance_type to "0";
     * the value is saved only by the save button.
     */
    private void setKM() {
        btnKM.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        btnKM.setTextColor(ContextCompat.getColor(this, R.color.white));
        btnMiles.setBackgroundResource(R.color.white);
        btnMiles.setTextColor(Color.parseColor(marketData.getAccentColor()));
        distance_type = "0";
    }

    /**
     * Highlights the miles button and sets distance_type to "1".
     */
    private void setMILES() {
        btnKM.setBackgroundResource(R.color.white);
        btnKM.setTextColor(Color.parseColor(marketData.getAccentColor()));
        btnMiles.setBackgroundColor(Color.parseColor(marketData.getAccentColor()));
        btnMiles.setTextColor(ContextCompat.getColor(this, R.color.white));
        distance_type = "1";
    }

    /**
     * Loads all categories on a worker thread; message 8 binds them.
     */
    private void fillCategoryScreen() {
        setHeader(this.getResources().getString(R.string.menu_label_141));
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_category(Main.this);
                    handler.sendEmptyMessage(8);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Shows categories in a list whose rows swing in from the bottom with an 80 ms animation.
     */
    private void fillCategoryScreenDO() {
        final ListView CategorylistView = (ListView) findViewById(R.id.category_list);
        ButtonCategoryAdapter categoryAdapter = new ButtonCategoryAdapter(this, responseCategory);
        categoryAdapter.marketData = marketData;
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(categoryAdapter);
        animationAdapter.setAbsListView(CategorylistView);
        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        CategorylistView.setAdapter(animationAdapter);
    }


    /**
     * At the root of the task, back first asks the user to confirm leaving the app. Elsewhere it
     * simply returns to the previous screen.
     */
    public void onBackPressed() {
        if (isTaskRoot()) {
            new AlertDialog.Builder(Main.this).setTitle(this.getResources().getString(R.string.menu_label_151)).setMessage(String.format("%s %s", this.getResources().getString(R.string.menu_label_387), this.getResources().getString(R.string.app_name))).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    Main.super.onBackPressed();
                }
            }).create().show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Leaving business info plays the reverse of the slide used when it opened.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (workingOnScreen.equals("bizinfo")) {
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
        if (workingOnScreen.equals("create_app_3")) {

        }
    }


    /**
     * Refreshes or hands on results after a child screen returns, based on which screen this
     * instance shows.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (workingOnScreen.equals("bizinfo")) {
            TextView bizinfoInstall, bizinfoPreview;
            // After returning to business info, install and preview are updated from the current
            // favorites state, and both get a 3 px accent stroke.
            if (BizInfo.BizProperty.get_in_favorites().equals("0")) {
                bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
                if (bizinfoInstall != null)
                    bizinfoInstall.setVisibility(View.VISIBLE);
                bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
                if (bizinfoPreview != null)
                    bizinfoPreview.setText(getResources().getString(R.string.menu_label_134));
            } else {
                bizinfoInstall = (TextView) findViewById(R.id.bizinfoInstall);
                if (bizinfoInstall != null)
                    bizinfoInstall.setVisibility(View.GONE);
                bizinfoPreview = (TextView) findViewById(R.id.bizinfoPreview);
                if (bizinfoPreview != null)
                    bizinfoPreview.setText(getResources().getString(R.string.menu_label_137));
            }
            GradientDrawable okButton_back = (GradientDrawable) bizinfoInstall.getBackground();
            okButton_back.setStroke(3, Color.parseColor(marketData.getAccentColor()));
            GradientDrawable okButton_back1 = (GradientDrawable) bizinfoPreview.getBackground();
            okButton_back1.setStroke(3, Color.parseColor(marketData.getAccentColor()));
        }
        if (workingOnScreen.equals("create_app_2")) {
            // For the app-creation screens, result code 5 is passed back up with setResult(5) and
            // this screen finishes.
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
                    break;
                default:
                    break;
            }
        }
        if (workingOnScreen.equals("create_app_3")) {
            // The Facebook helper must see the result before the result code is checked.
            mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
                    break;
                default:
                    break;
            }
        }
        if (workingOnScreen.equals("create_app_4")) {
            // Request codes 3 and 4 carry a chosen app image to setAppImage.
            switch (requestCode) {
                case 3:
                case 4:
                    setAppImage(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
            switch (resultCode) {
                case 5:
                    setResult(5, null);
                    finish();
                    break;
                default:
                    break;
            }
        }
        if (workingOnScreen.equals("nearme")) {
            // Result 6 (settings saved) restarts the near-me screen with its original intent so it
            // reloads with the new radius and unit.
            if (resultCode == 6) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the carousel timer so it does not keep posting page changes after the activity is
        // destroyed.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        if (workingOnScreen.equals("create_app_3")) {
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (workingOnScreen.equals("create_app_3")) {
            // The app-creation Facebook step gets the SimpleFacebook instance again on every
            // resume.
            mSimpleFacebook = SimpleFacebook.getInstance(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (workingOnScreen.equals("create_app_3")) {
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the story screen, the list's view bounds are set once the window has focus.
        if (workingOnScreen.equals("feed_info")) {
            if (hasFocus) {
                mListView.setViewsBounds(2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions, final int[] grantResults) {
        // Code 1 is the location request from fillNearMe. A grant reloads the user location and
        // retries. A denial only hides the loading view.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    userData.fillLocation(this);
                    fillNearMe();
                } else {
                    hideLoading();
                }
            }
        }
    }

    /**
     * Called by getMapAsync. It stores the Google map and closes the business strip on any tap on
     * the map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapView = googleMap;
        mapView.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(com.google.android.gms.maps.model.LatLng arg0) {
                findViewById(R.id.bizinfoScroll).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs worker results on the main thread. Before dispatching, it closes any progress dialog,
     * then picks the screen step from msg.what. Codes: 0 error toast; 3 close dialog; 8, 9, 10, 13
     * bind list screens; 11 favorite removed; 12 settings saved; 14 to 17 coupons and near-me; 18
     * and 19 feed; 21 more coupons; 22 end of feed.
     */
    private static class mainHandler extends Handler {
        private final WeakReference<Main> myClassWeakReference;

        public mainHandler(Main myClassInstance) {
            myClassWeakReference = new WeakReference<>(myClassInstance);
        }

        @Override
        public void handleMessage(Message msg) {

            // The activity may already have been collected; then the message is dropped.
            Main myClass = myClassWeakReference.get();
            if (myClass != null) {
                try {
                    if (myClass.pd != null && myClass.pd.isShowing()) {
                        myClass.pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Message 0 hides loading and shows apiError, which the posting thread set first.
                if (msg.what == 0) {
                    myClass.hideLoading();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                }
                if (msg.what == 3) {
                    myClass.alert_d.dismiss();
                }
                if (msg.what == 5) {
                }

                if (msg.what == 6) {
                }
                if (msg.what == 8) {
                    myClass.fillCategoryScreenDO();
                    myClass.hideLoading();
                }
                if (msg.what == 9) {
                    myClass.fillSubCategoryScreenDO();
                    myClass.hideLoading();
                }
                if (msg.what == 10) {
                    myClass.fillBizListScreenDO();
                    myClass.hideLoading();
                }
                // Message 11 follows removing a favorite. It deletes that business's home-screen
                // shortcut, shows the removed toast, marks the cached business data stale, refills
                // the favorites list in place and refreshes its adapter.
                if (msg.what == 11) {
                    myClass.hideLoading();
                    appShortcuts appsh = new appShortcuts(myClass);
                    appsh.deleteShortcut(BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name(), BizInfo.BizProperty.bizGeneralInfoData.getBiz_id());
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.getResources().getString(R.string.menu_label_45), "ok", 0, true);
                    BizInfo.BizProperty.set_dataFull(false);
                    myClass.filFavoritesData();
                    myClass.bizlistAdapter.notifyDataSetChanged();
                }
                if (msg.what == 12) {
                    // Message 12 returns result 6 to the caller and closes settings.
                    myClass.setResult(6, null);
                    myClass.finish();
                }
                if (msg.what == 13) {
                    myClass.fillSearchScreenDO();
                    myClass.hideLoading();
                }

                // Message 14 syncs the coupon tabs, then either shows the "no coupons" toast for
                // an "error" marker or binds the grid.
                if (msg.what == 14) {
                    myClass.setDefaultState();
                    if (myClass.responseCoupons.get(0).getRecordId().equals("error")) {
                        myClass.apiError = myClass.getResources().getString(R.string.menu_label_111);
                        appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), myClass.apiError, "error");
                    } else {
                        myClass.fillCuponsDO();
                    }
                    myClass.hideLoading();
                }
                // Message 15 toggles the claim in tbl_coupons. Without a saved row for the
                // coupon's redeem code, it inserts the coupon with the claim count plus one and
                // stores the new code on the object. With a row, it deletes it, and in local mode
                // the coupon also leaves the grid.
                if (msg.what == 15) {
                    String SQL, claimMesage;
                    if (myClass.db.dbGetString(String.format("select count(redeem_code) from  tbl_coupons where redeem_code = %s", sqlLiteral(myClass.responseCoupons.get(myClass.position).getRedeem_code() != null ? myClass.responseCoupons.get(myClass.position).getRedeem_code() : "-1"))).equals("0")) {
                        int claimed = Integer.parseInt(myClass.responseCoupons.get(myClass.position).getNumberOfClaims());
                        claimed++;
                        // Text values are unescaped and then have apostrophes doubled to fit
                        // inside the quoted slots. Price, VAT, item id and redeem code go through
                        // sqlLiteral, so null values become NULL.
                        SQL = String.format("INSERT INTO tbl_coupons (cou_id,cou_biz_id,cou_type,cou_laimed,cou_header,cou_image,cou_description,cou_timeLeft,cou_hours,cou_disclaimer,cou_fulldescription,cou_terms,cou_enddate,cou_bizIcon,cou_cat_name,price,vat,item_id,redeem_code) VALUES ( '%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s','%s',%s,%s,%s,%s)", myClass.responseCoupons.get(myClass.position).getRecordId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getBizId().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getType().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , claimed
                                , myClass.responseCoupons.get(myClass.position).getHeader().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getCouponImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getShortDescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getTimeLeft().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getHours().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getDisclaimer().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getFulldescription().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getTermsLink().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getDate().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getIconImageName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , myClass.responseCoupons.get(myClass.position).getCategoryName().trim().replaceAll("\\\\'", "'").replaceAll("\\\\\"", "\"").replaceAll("'", "''")
                                , sqlLiteral(myClass.responseCoupons.get(myClass.position).getPrice())
                                , sqlLiteral(myClass.responseCoupons.get(myClass.position).getVat())
                                , sqlLiteral(myClass.responseCoupons.get(myClass.position).getItem_id()), sqlLiteral(myClass.redeemCode));
                        // Keeping the code on the object means reopening this coupon shows it as
                        // claimed.
                        myClass.responseCoupons.get(myClass.position).setRedeem_code(myClass.redeemCode);
                        claimMesage = myClass.getResources().getString(R.string.menu_label_228);
                    } else {
                        // An already claimed coupon is unclaimed by deleting its row by redeem
                        // code.
                        SQL = String.format("delete from tbl_coupons where redeem_code = %s", sqlLiteral(myClass.responseCoupons.get(myClass.position).getRedeem_code().trim()));
                        if (myClass.workingOnLocal == 1) {
                            myClass.responseCoupons.remove(myClass.position);
                            myClass.adapterCoupons.notifyDataSetChanged();
                        }
                        claimMesage = myClass.getResources().getString(R.string.menu_label_198);
                    }
                    // The insert or delete runs before the dialog closes and the toast shows.
                    myClass.db.dbExecuteSQL(SQL);
                    myClass.alert.dismiss();
                    appHelpers.mess(myClass, (ViewGroup) myClass.findViewById(R.id.custom_toast_layout_id), claimMesage, "error");
                }
                // Message 16 builds the near-me category bar and starts the marker load.
                if (msg.what == 16) {
                    myClass.fillNearMeDO();
                }
                if (msg.what == 17) {
                    myClass.nearmeGetMarkersDO();
                    myClass.hideLoading();
                }
                if (msg.what == 18) {
                    myClass.fillFeedDO();
                    myClass.hideLoading();
                }
                // Messages 19 and 21 append a loaded page to the feed or coupon grid.
                if (msg.what == 19) {
                    myClass.addNewFeeds();
                }
                if (msg.what == 20) {

                }
                if (msg.what == 21) {
                    myClass.fillCuponsItems();
                }
                // Message 22 marks the end of the feed by hiding the progress bar.
                if (msg.what == 22) {
                    myClass.load_more_progressBar.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Shows the category name and its banner c<catid>_back.png, loaded from the server with the
     * asset as fallback. Subcategories load on a worker thread and arrive as message 9.
     */
    private void fillSubCategoryScreen() {
        setHeader(getResources().getString(R.string.menu_label_181));
        showBackButton();
        TextView txtCategory = (TextView) findViewById(R.id.categoryName);
        txtCategory.setText(catName);
        txtCategory.setTypeface(talnonorFont);
        ImageView imgCategory = (ImageView) findViewById(R.id.categoryImage);
        String bgURL = String.format("%s/graphics/category_market/c%s_back.png", appHelpers.getSession("talnonorUrl", this), catid);
        imgCategory.setTag(bgURL);
        try {
            imageLoader.DisplayAssetImage(bgURL, String.format("%sc%s_back.png", ASSET_GRAPHICS_PATH, catid), Main.this, imgCategory, 320, 195);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_sub_category(catid, Main.this);
                    handler.sendEmptyMessage(9);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
    }

    /**
     * Lists subcategories with the same 80 ms swing-in animation as the category list.
     */
    private void fillSubCategoryScreenDO() {
        final ListView CategorylistView = (ListView) findViewById(R.id.category_list);
        ButtonSubCatAdapter subCategoryAdapter = new ButtonSubCatAdapter(this, responseCategory);
        subCategoryAdapter.marketData = marketData;
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(subCategoryAdapter);
        animationAdapter.setAbsListView(CategorylistView);
        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        CategorylistView.setAdapter(animationAdapter);
    }

    /**
     * Loads the businesses of subcatid on a worker thread; message 10 binds them.
     */
    private void fillBizListScreen() {
        setHeader(subcatName);
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.get_biz_list(subcatid, Main.this);
                    handler.sendEmptyMessage(10);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    /**
     * Shows the business list with GridAdapter and the swing-in animation.
     */
    private void fillBizListScreenDO() {
        final ListView bizlistView = (ListView) findViewById(R.id.category_list);
        GridAdapter bizlistAdapter = new GridAdapter(this, responseCategory);
        bizlistAdapter.marketData = marketData;
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
        animationAdapter.setAbsListView(bizlistView);
        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        bizlistView.setAdapter(animationAdapter);
    }

    /**
     * Runs the search on a worker thread; message 13 binds the results.
     */
    private void fillSearchScreen() {
        setHeader(searchStringParam);
        showBackButton();
        new Thread(new Runnable() {
            public void run() {
                try {
                    responseCategory = appApi.search(searchStringParam, Main.this);
                    handler.sendEmptyMessage(13);
                } catch (Exception e) {
                    apiError = getResources().getString(R.string.comunication_error);
                    handler.sendEmptyMessage(0);
                }

            }
        }).start();
    }

    private void fillSearchScreenDO() {
        // A first record whose biz_id is "error" means no matches; the empty-results label is
        // shown and no list is bound.
        if (responseCategory.get(0).get("biz_id").equals("error")) {
            TextView noRecords = (TextView) findViewById(R.id.noRecords);
            noRecords.setText(getResources().getString(R.string.menu_label_49));
            noRecords.setTypeface(talnonorFont);
            noRecords.setVisibility(View.VISIBLE);
        } else {
            final ListView bizlistView = (ListView) findViewById(R.id.category_list);
            GridAdapter bizlistAdapter = new GridAdapter(this, responseCategory);
            bizlistAdapter.marketData = marketData;
            SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
            animationAdapter.setAbsListView(bizlistView);
            if (animationAdapter.getViewAnimator() != null) {
                animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
            }
            bizlistView.setAdapter(animationAdapter);
        }
    }

    /**
     * Builds the favorites list directly from the local database on the main thread, without the
     * worker-and-message pattern. This is why it works offline.
     */
    private void fillFavoritesScreen() {

        setHeader(getResources().getString(R.string.menu_label_142));
        showBackButton();
        // A fresh list is created here and handed to the adapter. filFavoritesData later clears
        // and refills this same list, so the adapter keeps seeing it.
        responseCategory = new ArrayList<>();
        filFavoritesData();
        final ListView bizlistView = (ListView) findViewById(R.id.favorites_list);
        bizlistAdapter = new FavoGridAdapter(this, responseCategory);
        bizlistAdapter.marketData = marketData;
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(bizlistAdapter);
        animationAdapter.setAbsListView(bizlistView);
        if (animationAdapter.getViewAnimator() != null) {
            animationAdapter.getViewAnimator().setAnimationDurationMillis(80);
        }
        bizlistView.setAdapter(animationAdapter);
        hideLoading();
    }

    /**
     * Fills responseCategory from tbl_favorites. Each row takes the category name in the session
     * language, the first module's name and the first module's view type.
     */
    private void filFavoritesData() {
        Cursor dt;
        responseCategory.clear();
        dt = db.dbGetRows("SELECT * FROM tbl_favorites");
        if (dt.getCount() > 0) {
            dt.moveToFirst();
            do {
                HashMap<String, String> oneBiz = new HashMap<>();
                oneBiz.put("biz_id", dt.getString(dt.getColumnIndex("biz_id")));
                oneBiz.put("biz_short_name", dt.getString(dt.getColumnIndex("biz_short_name")));
                oneBiz.put("biz_icon", dt.getString(dt.getColumnIndex("biz_icon")));
                oneBiz.put("biz_first_id", dt.getString(dt.getColumnIndex("biz_first_id")));
                oneBiz.put("biz_num_mod", dt.getString(dt.getColumnIndex("biz_num_mod")));
                oneBiz.put("biz_layout", dt.getString(dt.getColumnIndex("biz_layout")));

                // The category name column depends on the current "lang" session value, for
                // example cat_name_eng.
                String catName = db.dbGetString(String.format("select cat_name_%s from tbl_category where cat_id=%s", appHelpers.getSession("lang", this), dt.getString(dt.getColumnIndex("biz_category_id"))));
                oneBiz.put("biz_category_name", catName);
                Cursor dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_biz_module where bm_biz_id=%s and bm_biz_mod_mod_id=%s", dt.getString(dt.getColumnIndex("biz_id")), dt.getString(dt.getColumnIndex("biz_first_id"))));
                // The first module's name comes from tbl_biz_module, or "" when no row matches.
                if (dtModules.getCount() > 0) {
                    dtModules.moveToFirst();
                    oneBiz.put("biz_mod_mod_name", dtModules.getString(dtModules.getColumnIndex("bm_biz_mod_mod_name")));
                } else {
                    oneBiz.put("biz_mod_mod_name", "");
                }
                // The view type comes from the level-1 module structure. Without one, a first
                // module id of "0" uses the business's main-menu view type; otherwise it is "".
                dtModules = db.dbGetRows(String.format("SELECT * FROM tbl_mod_struct where ms_biz_id=%s and ms_mod_id=%s and ms_level_no=1", dt.getString(dt.getColumnIndex("biz_id")), dt.getString(dt.getColumnIndex("biz_first_id"))));
                if (dtModules.getCount() > 0) {
                    dtModules.moveToFirst();
                    oneBiz.put("ms_view_type", dtModules.getString(dtModules.getColumnIndex("ms_view_type")));
                } else {
                    if (dt.getString(dt.getColumnIndex("biz_first_id")).equals("0")) {
                        oneBiz.put("ms_view_type", dt.getString(dt.getColumnIndex("biz_mainmenu_view_type")));
                    } else {
                        oneBiz.put("ms_view_type", "");
                    }
                }
                responseCategory.add(oneBiz);
            } while (dt.moveToNext());
        }
    }

    /**
     * Layout click handler on a favorite row's remove button; the view's tag is the business id.
     * Online only: it asks for confirmation and then removes the favorite.
     */
    public void btnRemove_click(View view) {
        if (!appHelpers.isOnline(this)) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.no_internet), "error");
        } else {
            final String bizID = view.getTag().toString();
            final View formView = this.getLayoutInflater().inflate(R.layout.custom_alert, null);
            alert_d = new AlertDialog.Builder(Main.this).setPositiveButton(this.getResources().getString(R.string.menu_label_40), null).setNegativeButton(this.getResources().getString(R.string.menu_label_41), null).create();
            alert_d.setView(formView, 0, 0, 0, 0);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            alert_d.show();
            //noinspection deprecation
            alert_d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alert_d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            TextView tbAboutBig = (TextView) formView.findViewById(R.id.text);
            tbAboutBig.setText(this.getResources().getString(R.string.menu_label_42));
            alert_d.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    alert_d.dismiss();
                    // On a worker thread, loads the business, deletes it from local favorites,
                    // then asks the server to unset it. Only an "ok" reply leads to message 11;
                    // anything else is shown as an error.
                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                String resf = "";
                                bi = new BizInfo(bizID, Main.this);
                                bi.fillDataDB(bizID, Main.this);
                                bi.deleteFavorite(Main.this);
                                try {
                                    resf = appApi.unset_favorites(bizID, Main.this);
                                } catch (JSONException e) {
                                    apiError = e.getMessage();
                                }
                                if (resf.equals("ok")) {
                                    handler.sendEmptyMessage(11);
                                } else {
                                    apiError = resf;
                                    handler.sendEmptyMessage(0);
                                }
                            } catch (Exception e) {
                                // On failure the cached business data is marked stale before the
                                // error is shown.
                                BizInfo.BizProperty.set_dataFull(false);
                                apiError = getResources().getString(R.string.comunication_error);
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }).start();
                }
            });

            alert_d.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alert_d.dismiss();
                }
            });
        }
    }


    /**
     * Receives apiClass replies. Code 0 means the request failed, 8 is the checkIp redirect reply,
     * and 7 is the featured data.
     */
    @Override
    public void getJSON(int requestCode, String json) {
        JSONObject jsMain = null;
        if (requestCode == 0) {
            appHelpers.mess(this, (ViewGroup) findViewById(R.id.custom_toast_layout_id), getResources().getString(R.string.comunication_error), "error");
        }
        if (requestCode == 8) {
            try {
                jsMain = new JSONObject(json);
                this.redirectResponse = jsMain;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            checkRedirect();
        }
        if (requestCode == 7) {
            String categoryid = "0";
            try {
                jsMain = new JSONObject(json);
                // A reply without "category" keeps categoryid "0", which rebuilds the carousel.
                categoryid = jsMain.getString("category");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // response is replaced before the fill methods run, since they and their click
            // handlers read it.
            this.response = jsMain;
            if (categoryid.equals("0")) {
                this.fillCategory();
            }
            if (this.favAdapter != null) {
                this.favAdapter.notifyDataSetChanged();
            }

            if (this.newestAdapter != null) {
                this.newestAdapter.notifyDataSetChanged();
            }

            if (this.topAdapter != null) {
                this.topAdapter.notifyDataSetChanged();
            }
            this.fillTalnonorFav();
            this.fillTalnonorNewest();
            this.fillTalnonorTop();
            this.hideLoading();
            final TextView allButton = (TextView) findViewById(R.id.backLabel);
            // For all categories, the back label stays hidden and the checkIp request (code 8) is
            // sent, which may open the redirect dialog.
            if (categoryid.equals("0")) {
                allButton.setVisibility(View.GONE);
                apiClass api = new apiClass(8, this, this);
                String apiURL = String.format("%s/api/app_market.php?action=%s", appHelpers.getSession("talnonorUrl", this), "checkIp");
                api.execute(apiURL, null);
            } else {
                // For a single category, the back label becomes an "All" button that reloads
                // everything with category "0".
                allButton.setText(getResources().getString(R.string.menu_label_140));
                allButton.setTypeface(talnonorFont);
                allButton.setVisibility(View.VISIBLE);
                allButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        allButton.setVisibility(View.GONE);
                        showLoading();
                        fillData("0");
                    }
                });
                this.hideLoading();
            }
        }
    }

    /**
     * Carousel adapter over the padded category array from fillCategory. It also listens to the
     * pager to pause the timer during drags and wrap around at the padding pages.
     */
    public class ViewPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        JSONArray categoryList = new JSONArray();
        Context context;
        ImageView imgCategory;

        public ViewPagerAdapter(Context context, JSONArray pCategoryList, ViewPager pager) {
            this.context = context;
            this.categoryList = pCategoryList;
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                }

                public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {
                }

                public void onPageScrollStateChanged(int state) {
                    // State 1 is a user drag, which pauses auto-advance; state 0 (idle) resumes
                    // it.
                    if (state == 1) {
                        pagerpouse = true;
                    }
                    if (state == 0) {
                        pagerpouse = false;
                        // jump from the padding pages back to the real ones
                        int pageCount = getCount();
                        int currentItem = pager.getCurrentItem();
                        // The padding pages copy the real ones, so settling on page 0 jumps
                        // silently to count-2, and settling on the last page jumps to page 1. With
                        // five pages C, A, B, C, A, page 0 goes to 3 and page 4 goes to 1.
                        if (currentItem == 0) {
                            pager.setCurrentItem(pageCount - 2, false);
                        } else if (currentItem == pageCount - 1) {
                            pager.setCurrentItem(1, false);
                        }
                    }
                }
            });
        }

        @Override
        public int getCount() {
            return this.categoryList.length();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one category page: name, cat_id as tag, and the background loaded from the server
         * with the bundled asset as fallback. A tap stops the timer and loads that category's
         * featured data.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.featuread_category_item, container, false);
            TextView txtCategory = (TextView) itemView.findViewById(R.id.categoryName);
            try {
                itemView.setTag(categoryList.getJSONObject(position).getString("cat_id"));
                // Each page built moves the timer's next target to that page's position.
                currentPage = position;
                txtCategory.setText(categoryList.getJSONObject(position).getString("cat_name"));
                txtCategory.setTypeface(talnonorFont);
                imgCategory = (ImageView) itemView.findViewById(R.id.categoryImage);
                String bgImageName = categoryList.getJSONObject(position).getString("cat_background");
                String bgURL = String.format("%s/graphics/category_market/%s", appHelpers.getSession("talnonorUrl", (Activity) Main.this), bgImageName);
                imgCategory.setTag(bgURL);
                try {
                    imageLoader.DisplayAssetImage(bgURL, String.format("%s%s", ASSET_GRAPHICS_PATH, bgImageName), Main.this, imgCategory, 320, 195);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            container.addView(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeTimer.cancel();
                    showLoading();
                    String catID = v.getTag().toString();
                    fillData(catID);
                }
            });
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are removed as RelativeLayout, so the root of featuread_category_item must be
            // a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, so a rebuilt pager starts over.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

}
