/*
 * Robolectric tests of start-up: which layout activity and main-menu fragment a chosen front
 * opens, and when a favourite business is fetched again or opened from this device's tables. Each
 * test starts its own StandInServer and picks its front with useFront before launching. The
 * server's calls list shows which requests each launch made.
 */
package com.jaltaTix;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import com.biz.dataManagement.BizInfo;
import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BusinessAppTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment mainScreen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Test
    public void opensOnTheBusinessMainMenu() {
        AppStart.useFront(AppStart.BUSINESS);
        Activity shown = AppStart.launch();

        assertTrue(shown instanceof Layout1);
        assertTrue(mainScreen(shown) instanceof Menu_Fragment);
        List<String> texts = AppStart.visibleTexts(shown);
        assertTrue(texts.contains("Welcome to Bongo"));
        assertTrue(texts.containsAll(List.of("News", "Shop", "Calendar", "Coupons", "Gallery")));
        // After launch, the business's general info is held statically in BizInfo, so it can be
        // read without the activity.
        assertEquals("Bongo", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());

        // back on the main menu leaves the app
        shown.onBackPressed();
        AppStart.settle();
        // Back on the root menu finishes the activity instead of going to another screen.
        assertTrue(shown.isFinishing());
    }

    @Test
    public void gridMainMenuOfAnotherLayout() {
        AppStart.useFront("178721");
        Activity shown = AppStart.launch();

        assertTrue(shown instanceof Layout2);
        assertTrue(mainScreen(shown) instanceof MenuGrid_Fragment);
        GridView grid = shown.findViewById(R.id.appsList);
        // There is one grid cell per filtered module; the next check keeps this from passing with
        // both counts at zero.
        assertEquals(BizInfo.BizProperty.get_filtered_modules_array().size(), grid.getAdapter().getCount());
        assertTrue(grid.getAdapter().getCount() > 0);
    }

    @Test
    public void favouriteOpensFromTheLocalTablesAndIsStoredAgainWhenChanged() throws Exception {
        AppStart.useFront(AppStart.BUSINESS);
        Activity first = AppStart.launch();
        // the install action (Utils.tapme) keeps the business as a favourite
        new BizInfo(AppStart.BUSINESS, first).saveFavorite(first, true);

        // this device never reported the installed version: it is fetched and stored again first
        server.calls.clear();
        // On the second launch, after the favourite is saved, the full free style is fetched and
        // set_is_updated reports it.
        assertTrue(AppStart.launch() instanceof Layout1);
        assertTrue(server.calls.contains("get_biz_full_free_style"));
        assertTrue(server.calls.contains("set_is_updated"));

        server.calls.clear();
        // On the third launch only get_need_update is asked, and the screen is built from what the
        // second launch stored.
        Activity shown = AppStart.launch();
        assertTrue(shown instanceof Layout1);
        assertTrue(mainScreen(shown) instanceof Menu_Fragment);
        assertTrue(server.calls.contains("get_need_update"));
        assertFalse(server.calls.contains("get_biz_free_style"));
        assertFalse(server.calls.contains("get_biz_full_free_style"));
        assertTrue(AppStart.visibleTexts(shown).contains("Welcome to Bongo"));
    }
}
