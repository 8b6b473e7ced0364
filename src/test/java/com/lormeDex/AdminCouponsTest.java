package com.lormeDex;

import android.content.DialogInterface;

import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner's coupons and loyalty programs: the lists, hidden from the business app and shown again, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AdminCouponsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The coupons' headers the business app lists. */
    private static List<String> offered(MyApp app) throws Exception {
        List<String> headers = new ArrayList<>();
        for (PTCouponObject coupon : appApi.get_coupons("178720", "-1", "0", "", app)) {
            headers.add(coupon.getHeader());
        }
        return headers;
    }

    @Test
    public void couponsAreListedHiddenShownAndDeleted() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("CouponsFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Free espresso", "Cake for two")));

        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.set_invisible));
        assertTrue(!offered(app).contains("Free espresso"));
        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.set_visible));
        assertTrue(offered(app).contains("Free espresso"));

        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.delete_coupon));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(!AppStart.visibleTexts(app).contains("Free espresso"));
        assertEquals(-1, offered(app).indexOf("Free espresso"));
    }

    /** The loyalty programs' headers the business app lists (its first call also gives this device its cards). */
    private static List<String> cards(MyApp app) throws Exception {
        List<String> headers = new ArrayList<>();
        for (PTLoyaltyObject card : appApi.get_loyalty("178720", app)) {
            headers.add(card.getHeader());
        }
        return headers;
    }

    @Test
    public void loyaltyProgramsAreListedHiddenAndDeletedButNotWhileCustomersHoldStamps() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        assertTrue(cards(app).contains("Coffee card"));
        app.openFragment("RewardsFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Coffee card", "Lunch card", "Beans card")));

        AdminShopTest.rowMenu(app, "Lunch card", app.getString(R.string.set_invisible));
        assertTrue(!cards(app).contains("Lunch card"));

        // this device holds three stamps of the coffee card
        AdminShopTest.rowMenu(app, "Coffee card", app.getString(R.string.delete_reward_card));
        assertEquals(app.getString(R.string.cant_delete_reward), AppStart.lastMessage());
        AdminShopTest.rowMenu(app, "Lunch card", app.getString(R.string.delete_reward_card));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(!AppStart.visibleTexts(app).contains("Lunch card"));
        assertTrue(AppStart.visibleTexts(app).contains("Coffee card"));
    }
}
