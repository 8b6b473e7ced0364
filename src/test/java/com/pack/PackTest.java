/*
 * Runs the pack front end under Robolectric against a fresh StandInServer, showing one themed pack
 * chosen by id before each launch. The tests check the pack's label and its apps in the pack's
 * order, their icons, opening an app's own layout with its business id, and the slide-up menu's
 * share, rate and email intents. An unknown pack id gives an error message and an empty grid. The
 * menu helper returns the intent the app started, since these actions leave the app, rather than
 * following a screen.
 */
package com.pack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.AppStart;
import com.jaltaTix.Layout1;
import com.jaltaTix.Layout3;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pack front end: one themed list of business apps (pack "7" of the stand-in's seed). */
@RunWith(RobolectricTestRunner.class)
public class PackTest {
    /**
     * The pack id that setUp selects; the class comment ties it to the StandInServer's seed.
     */
    private static final String HARBOUR_WEEKEND = "7";

    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // usePack chooses which pack the next launch shows; a test may call it again to override
        // this choice, as the last test does.
        AppStart.usePack(HARBOUR_WEEKEND);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the pack's slide-up menu and picks the item; returns the intent it started. */
    private static Intent menu(Activity shown, String item) {
        shown.findViewById(R.id.btnmenu).performClick();
        AppStart.settle();
        assertTrue(item, AppStart.tap(shown, item));
        // The next intent Robolectric recorded, or null when the item started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The colour of the name under the grid's first app. */
    private static int appNameColor(Activity shown) {
        GridView grid = shown.findViewById(R.id.appsList);
        // Child 0 is the first app cell; the grid must already be laid out, or getChildAt returns
        // null.
        return ((TextView) grid.getChildAt(0).findViewById(R.id.griditemtext)).getCurrentTextColor();
    }

    @Test
    public void thePacksLabelAndItsAppsShow() {
        Activity shown = AppStart.launch();

        assertTrue(shown instanceof PackList);
        // the label over the pack's apps, in the pack's order; no other app of the seed
        assertEquals(List.of("Harbour Weekend", "Bongo", "Harbor Books", "Lumen Studio"), AppStart.visibleTexts(shown));
        TextView label = shown.findViewById(R.id.textAboutUsHeader);
        // The label and the app names share the pack's colour.
        assertEquals(Color.parseColor("#FF1F4E79"), label.getCurrentTextColor());
        assertEquals(Color.parseColor("#FF1F4E79"), appNameColor(shown));
    }

    @Test
    public void thePacksAppsShowTheirIcons() {
        GridView grid = AppStart.launch().findViewById(R.id.appsList);

        // One child for each of the three apps in the pack.
        assertEquals(3, grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            // fetched from the stand-in and kept, as no icon is kept at first
            assertTrue(((ImageView) grid.getChildAt(i).findViewById(R.id.imgGridInflater)).getDrawable() instanceof BitmapDrawable);
        }
    }

    @Test
    public void tappingAnAppOpensIt() {
        Activity shown = AppStart.launch();

        assertTrue(AppStart.tap(shown, "Harbor Books"));
        Activity app = AppStart.follow(shown);
        // Harbor Books' own layout, opened on the business's first screen
        assertTrue(app instanceof Layout3);
        // Both the business id and the first level are passed as string extras to the opened
        // layout.
        assertEquals("178722", app.getIntent().getStringExtra("biz_id"));
        assertEquals("1", app.getIntent().getStringExtra("ms_level_no"));

        assertTrue(AppStart.tap(shown, "Bongo"));
        // Each app opens its own layout class, so a different app gives a different screen type.
        assertTrue(AppStart.follow(shown) instanceof Layout1);
    }

    @Test
    public void theMenuSharesRatesAndEmails() {
        Activity shown = AppStart.launch();

        shown.findViewById(R.id.btnmenu).performClick();
        AppStart.settle();
        List<String> texts = AppStart.visibleTexts(shown);
        assertTrue(texts.containsAll(List.of("Share this pack", "Rate us", "Email us")));
        // The menu holds only the share, rate and email items checked here.
        assertFalse(texts.contains("About this pack"));
        assertTrue(AppStart.tap(shown, "Share this pack"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing goes through a chooser whose wrapped intent is the actual send.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Harbour Weekend apps", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        // the pack's text, then the app's store page
        assertEquals("Coffee, books and a portrait by the water: the Harbour Weekend pack has the apps of the harbour's"
                        + " favourite places.\nhttps://play.google.com/store/apps/details?id=com.talnonor",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        Intent rate = menu(shown, "Rate us");
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the app's store page by its package name.
        assertEquals("market://details?id=com.talnonor", rate.getDataString());

        Intent mail = menu(shown, "Email us");
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("packs@harbourweekend.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("About the Harbour Weekend pack", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anUnknownPackSaysSo() {
        // Overrides the pack chosen in setUp. This id is unknown, so the launch shows the pack
        // screen with a communication error and an empty grid.
        AppStart.usePack("99");
        Activity shown = AppStart.launch();

        assertTrue(shown instanceof PackList);
        assertEquals("Communication error, please try again", AppStart.lastMessage());
        assertEquals(0, ((GridView) shown.findViewById(R.id.appsList)).getChildCount());
    }
}
