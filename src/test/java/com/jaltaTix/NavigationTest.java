/*
 * Drives the menus of four front layouts from the main menu to one module and back out of the app.
 * Every test calls moveAndBack with five things: a front id, whether the menu sits behind the
 * header's imgButtonList button, the container that holds the menu, the module's label and the
 * fragment class expected for it. The class of the screen shown at launch is remembered. One back
 * press must return to a screen of that class, and a second must leave the activity finishing. A
 * StandInServer runs for each test between setUp and tearDown.
 */
package com.jaltaTix;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /**
     * Opens the app of a business, opens its menu with the header's menu button (when it has one),
     * goes to a module from the menu and back to the main menu, then out of the app.
     */
    private static void moveAndBack(String business, boolean menuButton, int menuId, String module, Class<?> moduleScreen) {
        AppStart.useFront(business);
        Activity app = AppStart.launch();
        // Only this fragment's class is used later, so a new instance of the menu screen after the
        // back press still passes.
        Fragment menu = screen(app);
        if (menuButton) {
            app.findViewById(R.id.imgButtonList).performClick();
            AppStart.settle();
        }
        assertTrue("module " + module, AppStart.tap(app.findViewById(menuId), module));
        // The screen's string form is the failure message, so a wrong module screen is named in
        // the report.
        assertTrue(String.valueOf(screen(app)), moduleScreen.isInstance(screen(app)));

        app.onBackPressed();
        AppStart.settle();
        // Classes are compared rather than instances, because the first back press need only show
        // the same kind of screen.
        assertTrue(screen(app).getClass() == menu.getClass());
        app.onBackPressed();
        AppStart.settle();
        assertTrue(app.isFinishing());
    }

    @Test
    public void bottomBarOfLayout1() {
        moveAndBack(AppStart.BUSINESS, false, R.id.menuLayout, "Gallery", Gallery_Fragment.class);
    }

    @Test
    public void slideInMenuOfLayout2() {
        moveAndBack("178721", true, R.id.menuLayout2, "Classes", List_Fragment.class);
    }

    @Test
    public void sideMenuOfLayout3() {
        moveAndBack("178722", true, R.id.menuLayout3, "Readings", List_Fragment.class);
    }

    @Test
    public void scaledAsideMenuOfLayout4() {
        moveAndBack("178723", false, R.id.menuLayout4, "Services", List_Fragment.class);
    }
}
