/*
 * Robolectric tests that drive the business front through the AppStart helpers and check coupons
 * and loyalty cards. They cover claiming and giving back a free coupon, buying a priced one with
 * cash, reading a card's stamps, listing cards offline and opening either one from a push. Each
 * test gets its own StandInServer, started before it and stopped after it, and the names in its
 * calls list show which requests the app made. Screens are identified by the fragment in
 * mainLayout, and claimed coupons by the redeem codes in this device's tbl_coupons table.
 */
package com.jaltaTix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import devTools.appApi;
import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons and loyalty cards of the business app. */
@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Every test in this class launches this same business front.
        AppStart.useFront(AppStart.BUSINESS);
    }

    @After
    public void tearDown() {
        // Because this runs in @After, the server is stopped even when an assertion in the test
        // fails.
        server.stop();
    }

    private static Fragment screen(Activity activity) {
        // Returns null when nothing sits in mainLayout, so the instanceof checks fail instead of
        // throwing; the cast throws if the activity is not a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private static String claimedCodes() {
        // group_concat joins every non-null redeem_code with commas, so with one claimed coupon
        // the result is that code alone, which the startsWith check relies on; once the coupon is
        // given back the test expects an empty string.
        return new dbUtils(RuntimeEnvironment.getApplication()).dbGetString("SELECT group_concat(redeem_code) FROM tbl_coupons");
    }

    @Test
    public void claimAFreeCouponSeeItsCodeAndGiveItBack() {
        Activity app = AppStart.launch();
        // Each tap's result is asserted, so a missing label stops the test at that tap rather than
        // at a later screen check.
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Coupons"));
        assertTrue(screen(app) instanceof Coupons_Fragment);
        List<String> coupons = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        assertTrue(coupons.containsAll(List.of("Ten coffees", "Cake for two", "Free espresso")));

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Free espresso"));
        assertTrue(screen(app) instanceof Coupons_Info_Fragment);
        // The floating button on a free coupon's screen claims it; settle follows each action
        // before its effects are checked.
        app.findViewById(R.id.floatingButtonIcon).performClick();
        AppStart.settle();
        assertEquals("The coupon is yours", AppStart.lastMessage());
        String code = claimedCodes();
        // The code must begin with 4001, the same id the push test passes as external_id to open
        // this coupon.
        assertTrue(code.startsWith("4001"));
        // Moves the main looper's clock two seconds ahead so that posts delayed up to then run;
        // the return to the list is checked only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppStart.settle();
        assertTrue(screen(app) instanceof Coupons_Fragment);

        // the claimed coupon, as the personal zone opens it from this device's coupons
        PTCouponObject claimed = ((extendLayouts) app).get_coupons_db("178720").get(0);
        // These are the keys the app uses to open a screen: ms_view_type names the screen and
        // coupon_data carries the coupon read back from the local table.
        Bundle bundle = new Bundle();
        bundle.putString("ms_view_type", "Coupons_Info");
        bundle.putSerializable("coupon_data", claimed);
        ((extendLayouts) app).changeFragment(bundle);
        AppStart.settle();
        // Opening a claimed coupon checks its redeemed state with the server, then shows the
        // locally stored code with a visible QR image.
        assertTrue(server.calls.contains("get_is_redeemed"));
        assertEquals(code, ((TextView) app.findViewById(R.id.cuponCodeNumber)).getText().toString());
        assertEquals(View.VISIBLE, app.findViewById(R.id.qrCode).getVisibility());

        // Giving the coupon back must leave no redeem code in tbl_coupons.
        app.findViewById(R.id.unclaimBtn).performClick();
        AppStart.settle();
        assertEquals("The coupon was removed", AppStart.lastMessage());
        assertEquals("", claimedCodes());
    }

    @Test
    public void aPricedCouponBoughtWithCashShowsInMyCoupons() throws Exception {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Coupons"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Ten coffees"));
        app.findViewById(R.id.floatingButtonIcon).performClick();
        // A priced coupon's floating button starts the cart as a separate activity;
        // getNextStartedActivity takes that intent off the application's queue and open launches
        // it.
        Activity cart = AppStart.open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Checkout shows the buyer form; every field and the terms box are filled before cash is
        // chosen, then the order is confirmed.
        cart.findViewById(R.id.checkoutBtn).performClick();
        ((EditText) cart.findViewById(R.id.nameEdit)).setText("Dana Reader");
        ((EditText) cart.findViewById(R.id.emailEdit)).setText("dana@reader.test");
        ((EditText) cart.findViewById(R.id.phoneEdit)).setText("5550123");
        ((CheckBox) cart.findViewById(R.id.termsCheckBox)).setChecked(true);
        cart.findViewById(R.id.cashButton).performClick();
        cart.findViewById(R.id.btn_ok_buy).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("set_customer_order"));
        // bought, it counts as claimed at the server (the admin may no longer delete it)
        assertEquals("1", appApi.get_coupons("178720", "", "", "4003", app).get(0).getNumberOfClaims());
        // The congratulation view is closed in the cart before the main activity is used again.
        cart.findViewById(R.id.close_congratulation).performClick();
        AppStart.settle();

        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        // Not now is looked for across the whole activity rather than inside one container.
        assertTrue(AppStart.tap(app, "Not now"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "My coupons"));
        // The bought coupon is listed under My coupons without ever being claimed on its own
        // screen.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Ten coffees"));
    }

    @Test
    public void loyaltyCardShowsItsStamps() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Loyalty"));
        assertTrue(screen(app) instanceof LoyaltyCards_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(
                List.of("Coffee card", "Lunch card", "Beans card")));

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Coffee card"));
        assertTrue(screen(app) instanceof Loyalty_Info_Fragment);
        // The labels are compared as a list, so their order is checked as well as their text.
        List<String> card = AppStart.visibleTexts(app.findViewById(R.id.stampsWrapper));
        // 8 + 1: three stamps, the next one, four to go and the free one
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7", "8", "Free"), card);
        assertEquals("8 + 1", ((TextView) app.findViewById(R.id.cardType)).getText().toString());
    }

    @Test
    public void cardsShowFromThisDeviceWhenOffline() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Loyalty"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app has to show cards from this device.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The calls list is cleared so the next check only counts requests made after going
        // offline.
        server.calls.clear();
        // Leaving and re-entering Loyalty makes the list load again under the new connectivity
        // state.
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Loyalty"));
        assertFalse(server.calls.contains("get_loyalty"));
        // the cards with stamps were kept
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of("Coffee card", "Beans card")));
        assertFalse(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Lunch card"));
    }

    /** What a tap on a push's notification hands ShortCut. */
    private static Activity openPush(String pushId, String type, String screen, String modId, String externalId) {
        // Business id, name, layout, menu type and level are fixed; the push id, push type, target
        // screen, mod_id and external_id vary per call.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), com.global.ShortCut.class);
        push.putExtra("biz_id", "178720");
        push.putExtra("biz_name", "Bongo");
        push.putExtra("LayoutID", "1");
        push.putExtra("MenuType", "Menu");
        push.putExtra("push_id", pushId);
        push.putExtra("push_type", type);
        push.putExtra("fragment_to_open", screen);
        push.putExtra("mod_id", modId);
        push.putExtra("level", "1");
        push.putExtra("external_id", externalId);
        return AppStart.follow(AppStart.open(push));
    }

    @Test
    public void pushedCouponAndFullCardOpenByTheirIds() {
        // Push type 3 on Coupons_Info with external id 4001 opens the Free espresso coupon.
        Activity app = openPush("9004", "3", "Coupons_Info", "26", "4001");
        assertTrue(screen(app) instanceof Coupons_Info_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Free espresso"));

        app = openPush("9005", "4", "Loyalty_Info", "27", "5003");
        assertTrue(screen(app) instanceof Loyalty_Info_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Beans card"));
        TextView reward = app.findViewById(R.id.loyaltyCodeNumber);
        // The reward code is the card's external id followed by exactly four digits, so 50031234
        // passes and 5003123 does not.
        assertTrue(reward.getText().toString().matches("5003\\d{4}"));
        assertNotNull(((ImageView) app.findViewById(R.id.qrCode)).getDrawable());
    }

    @Test
    public void pushesForACouponOrCardTheServerNoLongerHasEndTheirWaiting() {
        // the coupon's screen closes
        Activity app = openPush("9004", "3", "Coupons_Info", "26", "4999");
        // getLatestDialog is dereferenced, so a dialog must have been shown while the push loaded;
        // the check is that it is no longer showing.
        assertFalse(screen(app) instanceof Coupons_Info_Fragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the card's screen stays, empty
        app = openPush("9005", "4", "Loyalty_Info", "27", "5999");
        assertTrue(screen(app) instanceof Loyalty_Info_Fragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
