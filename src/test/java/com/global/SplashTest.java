/*
 * Checks that the launcher of the business front end hands off to ShortCut with the business id,
 * and that following ShortCut lands on the activity for the business's layout.
 */
package com.global;

import android.app.Activity;
import android.content.Intent;

import com.jaltaTix.Layout1;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensThisBusinessThroughShortCut() {
        AppStart.useFront(AppStart.BUSINESS);
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();

        // Setup alone is enough for Splash to have asked for ShortCut; the intent is read before
        // any settling.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShortCut.class.getName(), next.getComponent().getClassName());
        assertEquals("178720", next.getStringExtra("biz_id"));
        assertEquals("1", next.getStringExtra("fromsplash"));
        // Launching also leaves the database version "170" in the INFO table.
        assertEquals("170", new dbUtils(splash).dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));

        // ShortCut loads the business from the stand-in and opens the activity of its layout
        Activity shown = AppStart.follow(AppStart.open(next));
        // The business request reaching the server shows that ShortCut loaded the business before
        // opening Layout1.
        assertTrue(server.calls.contains("get_biz_free_style"));
        assertTrue(shown instanceof Layout1);
    }
}
