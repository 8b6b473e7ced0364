/*
 * Exercises the market front end under Robolectric against a fresh StandInServer for each test. It
 * covers the featured page and category filter, the launch suggestion dialog, browsing to a
 * business and its contact actions, the details screen with rating, preview, install and offline
 * favourites, search, and settings saved to the local tables. The helpers menu, open and search
 * each return what AppStart.follow gives for the screen they acted on, so calls can be chained to
 * walk from screen to screen. Actions that leave the app are checked through the intents
 * Robolectric records, taken one at a time in the order they were started.
 */
package com.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.database.Cursor;

import com.global.AppStart;
import com.jaltaTix.Layout2;
import com.jaltaTix.Layout3;
import com.jaltaTix.ShopTest;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    /**
     * Started before each test and stopped after it, so each test sees the server's seed
     * unchanged.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.MARKET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the market's menu and picks the item; returns the screen it opens. */
    private static Activity menu(Activity shown, String item) {
        ((View) shown.findViewById(R.id.btnmenu).getParent()).performClick();
        // The click goes to btnmenu's parent view, not the button itself; settling lets the menu
        // show before its item is looked up.
        AppStart.settle();
        // A missing menu item fails here with a plain assertion, before follow is reached.
        assertTrue(AppStart.tap(shown, item));
        return AppStart.follow(shown);
    }

    /** Follows a tap on the text to the screen it opens. */
    private static Activity open(Activity shown, String text) {
        // The text is the assertion message, so a failed tap names the text it could not find.
        assertTrue(text, AppStart.tap(shown, text));
        return AppStart.follow(shown);
    }

    private static Intent nextOutsideIntent() {
        // Robolectric removes each intent from its queue as it is returned, so consecutive calls
        // give consecutive intents. It returns null when none was started, which makes the
        // callers' getData throw.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void featuredListsTheAppsAndACategoryPageFiltersThem() {
        Activity shown = AppStart.launch();

        assertTrue(shown instanceof Main);
        List<String> texts = AppStart.visibleTexts(shown);
        assertTrue(texts.containsAll(List.of("Drink & Dine", "Shop & Lifestyle", "Health & Beauty")));
        // editors' picks, newest first, and the rated one on top
        assertEquals(List.of("Editors' choice", "Bongo", "Cafés", "Maple Yoga", "Yoga studios", "Newest apps", "Bongo Bubbles"),
                texts.subList(texts.indexOf("Editors' choice"), texts.indexOf("Newest apps") + 2));
        // Top apps is the last row on the screen, so its slice runs to the end of the texts.
        assertEquals(List.of("Top apps", "Bongo", "Cafés"), texts.subList(texts.indexOf("Top apps"), texts.size()));

        ViewPager pager = shown.findViewById(R.id.pager);
        // Clicking the pager child tagged "3" shows a filtered page: the "All" entry and the yoga
        // business appear, while businesses of other categories vanish.
        pager.findViewWithTag("3").performClick();
        AppStart.settle();
        texts = AppStart.visibleTexts(shown);
        assertTrue(texts.contains("All"));
        assertTrue(texts.contains("Maple Yoga"));
        assertFalse(texts.contains("Bongo"));
        assertFalse(texts.contains("Harbor Books"));
    }

    @Test
    public void aCategoryWithoutEditorsPicksShowsNoEditorsRow() {
        Activity shown = AppStart.launch();

        ((ViewPager) shown.findViewById(R.id.pager)).findViewWithTag("6").performClick();
        AppStart.settle();
        List<String> texts = AppStart.visibleTexts(shown);
        assertTrue(texts.contains("Harbor Books"));
        // With no editors' picks in this category the whole row is left out, title included, not
        // shown empty.
        assertFalse(texts.contains("Editors' choice"));
        assertFalse(texts.contains("Bongo"));
        assertFalse(texts.contains("Maple Yoga"));
    }

    @Test
    public void theServersSuggestionIsOfferedAndOpens() {
        Activity shown = AppStart.launch();

        // the stand-in suggests the business created from this machine's address
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog appears on launch with no tap, so the latest dialog is the server's
        // suggestion.
        assertNotNull(offer);
        assertTrue(AppStart.visibleTexts(offer.getWindow().getDecorView()).contains("Would you like to open Harbor Books"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer opens the suggested business's own app screen.
        Activity app = AppStart.follow(shown);
        assertTrue(app instanceof Layout3);
    }

    @Test
    public void browseCategoriesToABusinessAndContactIt() {
        Activity categories = menu(AppStart.launch(), "Categories");
        assertTrue(AppStart.visibleTexts(categories).containsAll(List.of("DRINK & DINE", "SHOP & LIFESTYLE", "HEALTH & BEAUTY")));

        Activity subcategories = open(categories, "HEALTH & BEAUTY");
        assertTrue(AppStart.visibleTexts(subcategories).containsAll(List.of("YOGA STUDIOS", "SPAS")));
        // no business in it: it stays closed
        assertTrue(AppStart.tap(subcategories, "SPAS"));
        // A category with no businesses opens nothing: follow gives back the same screen, and a
        // message explains why.
        assertEquals(subcategories, AppStart.follow(subcategories));
        assertEquals("There are no businesses in this category yet", AppStart.lastMessage());

        Activity businesses = open(subcategories, "YOGA STUDIOS");
        assertTrue(AppStart.visibleTexts(businesses).containsAll(List.of("Maple Yoga", "Yoga studios")));
        AppStart.tap(businesses, "Go");
        // Each contact tap starts one outside intent, read back in the same order: a geo location,
        // an email, a call and an SMS.
        assertEquals("geo:39.8012,-89.6502", nextOutsideIntent().getData().toString());
        AppStart.tap(businesses, "Email");
        assertEquals("hello@mapleyoga.test", nextOutsideIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        AppStart.tap(businesses, "Call");
        assertEquals("tel:+15550200", nextOutsideIntent().getData().toString());
        AppStart.tap(businesses, "SMS");
        assertEquals("sms:+15550201", nextOutsideIntent().getData().toString());
    }

    /** The details screen of Maple Yoga, reached from its category. */
    private static Activity mapleYogaDetails() {
        // Walks the same path as the browsing test, Categories to a category to a subcategory,
        // then taps Info on the business row.
        Activity businesses = open(open(menu(AppStart.launch(), "Categories"), "HEALTH & BEAUTY"), "YOGA STUDIOS");
        return open(businesses, "Info");
    }

    @Test
    public void detailsShowTheModulesAndTakeARating() {
        Activity details = mapleYogaDetails();
        List<String> texts = AppStart.visibleTexts(details);
        assertTrue(texts.containsAll(List.of("Maple Yoga", "Yoga studios", "Preview", "Install", "Rate it")));
        LinearLayout modules = details.findViewById(R.id.bizinfoInappLayout);
        assertTrue(modules.getChildCount() > 0);
        RatingBar rating = details.findViewById(R.id.bizinfoRating);
        // Zero before any rating from this device.
        assertEquals(0f, rating.getRating(), 0f);

        assertTrue(AppStart.tap(details, "Rate it"));
        AlertDialog rateWindow = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) rateWindow.findViewById(R.id.rateRating)).setRating(4f);
        // The positive button sends the rating; settling lets the bar pick up the new value.
        rateWindow.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // the stand-in's average of this device's score
        assertEquals(4f, rating.getRating(), 0f);
    }

    @Test
    public void previewInstallOpenOfflineAndRemoveAFavourite() {
        Activity details = mapleYogaDetails();
        assertTrue(AppStart.tap(details, "Preview"));
        // Preview opens the business's app screen directly, without installing it.
        assertTrue(AppStart.follow(details) instanceof Layout2);

        assertTrue(AppStart.tap(details, "Install"));
        AppStart.settle();
        // After install, the Install button is replaced by Open on the same details screen.
        assertEquals("The app was added to your favorites", AppStart.lastMessage());
        List<String> texts = AppStart.visibleTexts(details);
        assertFalse(texts.contains("Install"));
        assertTrue(texts.contains("Open"));
        Intent icon = null;
        // Scans every broadcast and keeps the last launcher shortcut request, so an earlier
        // unrelated broadcast does not matter.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) icon = sent;
        }
        assertNotNull(icon);
        assertEquals("Maple Yoga", icon.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // the business's own icon, kept when it was installed
        assertNotNull(icon.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));

        // offline, the favourites list comes from the local tables and opens the app from them
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored below; setting it to null makes the
        // app see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity favourites = menu(details, "Favorites");
        assertTrue(AppStart.visibleTexts(favourites).contains("Maple Yoga"));
        // The grid image is present while offline, so the icon comes from what was stored at
        // install.
        assertNotNull(((ImageView) favourites.findViewById(R.id.imgGridInflater)).getDrawable());
        assertTrue(AppStart.tap(favourites, "Open"));
        assertTrue(AppStart.follow(favourites) instanceof Layout2);

        // The connection is restored before the removal, so removal runs with the network back.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        assertTrue(AppStart.tap(favourites, "Remove"));
        // Removal asks first; the positive button of the latest dialog confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(AppStart.visibleTexts(favourites).contains("Maple Yoga"));
    }

    @Test
    public void searchFindsBusinessesOrSaysThereAreNone() {
        Activity shown = AppStart.launch();
        // The same launched screen is used for both searches; search opens the box each time.
        Activity found = search(shown, "yoga");
        assertTrue(AppStart.visibleTexts(found).containsAll(List.of("Maple Yoga", "Yoga studios")));
        assertFalse(AppStart.visibleTexts(found).contains("Bongo"));

        Activity none = search(shown, "submarine");
        assertTrue(AppStart.visibleTexts(none).contains("No results found"));
    }

    private static Activity search(Activity shown, String words) {
        // Shows the search box, types the words and fires the keyboard's search action, which is
        // how the query is sent.
        shown.findViewById(R.id.searchButton).performClick();
        EditText box = shown.findViewById(R.id.searchString);
        box.setText(words);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return AppStart.follow(shown);
    }

    /** Selects the spinner's item whose field holds the text. */
    private static void pick(Spinner spinner, String field, String text) throws JSONException {
        // The adapter's items are read as JSONObject, so a spinner backed by anything else throws
        // ClassCastException here.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (((JSONObject) spinner.getAdapter().getItem(i)).getString(field).equals(text)) {
                spinner.setSelection(i);
                AppStart.settle();
                return;
            }
        }
        // No item matched the text; the text becomes the failure message.
        throw new AssertionError(text);
    }

    @Test
    public void settingsAreSavedOnceACountryIsChosen() throws JSONException {
        Activity settings = menu(AppStart.launch(), "Settings");
        assertTrue(AppStart.tap(settings, "Update"));
        // Without a country, Update shows this message and the settings screen stays open.
        assertEquals("Please select a country", AppStart.lastMessage());
        assertFalse(settings.isFinishing());

        pick(settings.findViewById(R.id.tbCountry), "country_name", "United States");
        pick(settings.findViewById(R.id.tbState), "state_name", "Oregon");
        pick(settings.findViewById(R.id.tbLanguage), "LNG_NAME", "Russian");
        assertTrue(AppStart.tap(settings, "Miles"));
        ((SeekBar) settings.findViewById(R.id.distanceBar)).setProgress(20);
        assertTrue(AppStart.tap(settings, "Update"));
        // Once a country is chosen, the same Update saves and closes the screen.
        assertTrue(settings.isFinishing());

        // The saved row is read straight from tbl_settings, so these checks do not depend on the
        // screen.
        Cursor saved = new dbUtils(settings).dbGetRows("SELECT * FROM tbl_settings");
        // Ids are stored, not names; the state is checked by looking its stored id up in the state
        // table.
        assertEquals(1, saved.getInt(saved.getColumnIndex("USR_COUNTRY_ID")));
        assertEquals("Oregon", new dbUtils(settings).dbGetString(
                "select state_name from state where state_id=?", saved.getString(saved.getColumnIndex("USR_STATE_ID"))));
        assertEquals(3, saved.getInt(saved.getColumnIndex("USR_DEFAULT_LNG")));
        assertEquals(1, saved.getInt(saved.getColumnIndex("USR_DISTANCE_TYPE")));
        // The raw SeekBar progress set above is what gets stored.
        assertEquals(20, saved.getInt(saved.getColumnIndex("USR_DISTANCE")));
    }
}
