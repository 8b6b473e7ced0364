/*
 * Drives the owner's coupon and loyalty screens of the seeded business through Robolectric, then
 * checks each change against what the business app's API calls return. Each test starts its own
 * StandInServer and switches AppStart to the admin front in setUp, and stops the server in
 * tearDown, so no data carries from one test to the next. The private helpers build on one
 * another: newCouponForm opens the coupons list and its add form, field fills a form input found
 * by its tag, and save presses the form's save button. offered and cards read back the headers
 * that get_coupons and get_loyalty report for business 178720.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;
import com.global.AppStart;
import com.jaltaTix.PersonalZoneTest;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner's coupons and loyalty programs: the lists, hidden from the business app and shown again, deleted. */
@RunWith(RobolectricTestRunner.class)
public class AdminCouponsTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so each test sees only the server's seed
     * data.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Runs after the server has started; useFront selects the admin front for every activity
        // the test launches.
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The coupons' headers the business app lists. */
    private static List<String> offered(MyApp app) throws Exception {
        // Headers keep the order get_coupons returns them in. A hidden or deleted coupon just
        // drops out of the list, which the tests check with contains and indexOf.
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
        // Both seeded coupons must be on screen before any row menu is used.
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Free espresso", "Cake for two")));

        // Hiding is checked through the business app's list, not the admin screen: the admin row
        // stays, so the next step can still find it and show the coupon again.
        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.set_invisible));
        assertTrue(!offered(app).contains("Free espresso"));
        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.set_visible));
        assertTrue(offered(app).contains("Free espresso"));

        // Deleting asks for confirmation, and the positive button of the latest dialog gives it.
        // The coupon must then be gone from both the admin list and the business app, where
        // indexOf gives -1.
        AdminShopTest.rowMenu(app, "Free espresso", app.getString(R.string.delete_coupon));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(!AppStart.visibleTexts(app).contains("Free espresso"));
        assertEquals(-1, offered(app).indexOf("Free espresso"));
    }

    /**
     * Looks for the input by its tag anywhere under fragmentContainer and sets its text. A missing
     * tag gives null and a NullPointerException, which fails the test.
     */
    private static void field(MyApp app, String name, String value) {
        ((TextView) app.findViewById(R.id.fragmentContainer).findViewWithTag(name)).setText(value);
    }

    /** Bongo's form for a new coupon. */
    private static MyApp newCouponForm() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("CouponsFragment", true);
        AppStart.settle();
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
        // The returned activity shows the empty coupon form, ready for field and save.
        return app;
    }

    /**
     * Saving runs the form's checks. A refusal shows up as AppStart.lastMessage, while a save that
     * passes may still change the form or raise a dialog, so callers check whichever applies.
     */
    private static void save(MyApp app) {
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
    }

    /** A coupon added (the form's checks: terms link, dates, a sold coupon's price, selling on this plan) and edited; the business app shows it. */
    @Test
    public void aCouponIsAddedWithTheFormsChecksAndEditedAndTheBusinessAppShowsIt() throws Exception {
        MyApp app = newCouponForm();
        // Today's date in the form's dd/MM/yyyy pattern. Locale.ENGLISH keeps the digits Latin
        // whatever the device locale is.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        field(app, "md_head", "Iced latte");
        field(app, "coupon_discount", "20");
        field(app, "1_valid_field", today);
        field(app, "2_valid_field", "31/12/2030");
        // Every other field is valid, so the free-text terms field must be what fails first,
        // giving wrong_terms_link.
        field(app, "md_info1", "not a link");
        save(app);
        assertEquals(app.getString(R.string.wrong_terms_link), AppStart.lastMessage());
        // An empty terms field passes the link check, so an end date equal to the start date is
        // what fails next, giving end_date_error.
        field(app, "md_info1", "");
        field(app, "2_valid_field", today);
        save(app);
        assertEquals(app.getString(R.string.end_date_error), AppStart.lastMessage());
        field(app, "2_valid_field", "31/12/2030");

        // sold for 8.00 with 10.00 off: refused; on the free plan selling is closed
        ((CompoundButton) app.findViewById(R.id.fragmentContainer).findViewWithTag("sell_coupon")).setChecked(true);
        // A price of 8 under an amount off of 10 is refused with sell_price_error. Later in the
        // test, a price of 12 passes this check.
        field(app, "coupon_price", "8");
        ((Spinner) app.findViewById(R.id.discountType)).setSelection(1);
        // The discount is typed after discount type 1 is selected, so it is read as an amount; the
        // saved coupon later reads "10.00 USD off".
        field(app, "coupon_discount", "10");
        save(app);
        assertEquals(app.getString(R.string.sell_price_error), AppStart.lastMessage());
        field(app, "coupon_price", "12");
        save(app);
        // A price of 12 clears the price check, and the plan check then unticks sell_coupon
        // instead of showing a message. The coupon is therefore kept unsold, and its price reads
        // "0" further down.
        assertTrue(!((CompoundButton) app.findViewById(R.id.fragmentContainer).findViewWithTag("sell_coupon")).isChecked());

        ((CompoundButton) app.findViewById(R.id.fragmentContainer).findViewWithTag("md_bool2")).setChecked(true);
        // This save raises a confirmation dialog, which is confirmed the same way as in the delete
        // flow.
        save(app);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // The new row shows the amount with two decimals and the currency: 10 becomes "10.00 USD
        // off".
        assertTrue(AppStart.visibleTexts(AdminShopTest.row(app, "Iced latte")).contains("10.00 USD off"));
        PTCouponObject added = null;
        // Scans every coupon and keeps the last one whose header matches. If none matches, added
        // stays null and the asserts below fail with a NullPointerException.
        for (PTCouponObject coupon : appApi.get_coupons("178720", "-1", "0", "", app)) {
            if (coupon.getHeader().equals("Iced latte")) added = coupon;
        }
        assertEquals("10.00 USD off", added.getType());
        assertEquals("0", added.getPrice());

        // edited: its form opens filled, and the new title reaches the business app
        assertTrue(AppStart.tap(AdminShopTest.row(app, "Iced latte"), "Iced latte"));
        // Tapping the row's title opens the filled form. textBuy holds the amount as typed, "10",
        // without the decimals the list shows.
        assertEquals("10", ((TextView) app.findViewById(R.id.textBuy)).getText().toString());
        field(app, "md_head", "Iced latte for two");
        save(app);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // After the edit's confirmation dialog, only the new title is checked in the business app.
        assertTrue(offered(app).contains("Iced latte for two"));
    }

    /** A sold "amount off" coupon with its price or its amount left empty reaches the plan check, which closes selling. */
    @Test
    public void aSoldAmountOffCouponWithAnEmptyPriceOrAmountGoesOnToThePlanCheck() throws Exception {
        MyApp app = newCouponForm();
        field(app, "md_head", "Iced latte");
        field(app, "1_valid_field", new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date()));
        field(app, "2_valid_field", "31/12/2030");
        CompoundButton sell = app.findViewById(R.id.fragmentContainer).findViewWithTag("sell_coupon");
        ((Spinner) app.findViewById(R.id.discountType)).setSelection(1);
        // Each pair is {price, amount}: the first round leaves the price empty, the second the
        // amount. sell is ticked again on each round because the previous save unticked it.
        for (String[] priceAndAmount : new String[][]{{"", "10"}, {"12", ""}}) {
            sell.setChecked(true);
            field(app, "coupon_price", priceAndAmount[0]);
            field(app, "coupon_discount", priceAndAmount[1]);
            save(app);
            // Neither empty value stops the save with a price error; the plan check is reached and
            // unticks selling.
            assertTrue(!sell.isChecked());
        }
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
        // cards is read before the rewards screen opens, so this device already holds its
        // coffee-card stamps when the delete is tried.
        assertTrue(cards(app).contains("Coffee card"));
        app.openFragment("RewardsFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Coffee card", "Lunch card", "Beans card")));

        // A hidden card leaves the business app's list but stays in the admin list, where the
        // delete below still finds its row.
        AdminShopTest.rowMenu(app, "Lunch card", app.getString(R.string.set_invisible));
        assertTrue(!cards(app).contains("Lunch card"));

        // this device holds three stamps of the coffee card
        AdminShopTest.rowMenu(app, "Coffee card", app.getString(R.string.delete_reward_card));
        // While stamps are held, the delete ends at the cant_delete_reward message, and the card
        // stays listed.
        assertEquals(app.getString(R.string.cant_delete_reward), AppStart.lastMessage());
        // The hidden card has no stamps held, so after the dialog is confirmed it is deleted.
        AdminShopTest.rowMenu(app, "Lunch card", app.getString(R.string.delete_reward_card));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertTrue(!AppStart.visibleTexts(app).contains("Lunch card"));
        assertTrue(AppStart.visibleTexts(app).contains("Coffee card"));
    }

    /** A loyalty program added: its details (title required), its stamps and its reward; the business app's cards follow. */
    @Test
    public void aLoyaltyProgramIsAddedWithItsStampsAndRewardAndTheBusinessAppOffersIt() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("RewardsFragment", true);
        AppStart.settle();
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(new Date());
        field(app, "1_valid_field", today);
        field(app, "2_valid_field", "31/12/2030");
        save(app);
        // The dates are valid, so the missing title is what stops the first save, giving
        // fill_required_fields.
        assertEquals(app.getString(R.string.fill_required_fields), AppStart.lastMessage());
        field(app, "md_head", "Tea card");
        ((Spinner) app.findViewById(R.id.fragmentContainer).findViewWithTag("md_program_type")).setSelection(2);
        // setSelection(2) picks the third program type before the save that gets past the details
        // step.
        save(app);

        // a gift card: six coffee tastings earn the gift, a pot of tea
        ((EditText) app.findViewById(R.id.textBoxNumberOfStamps)).setText("6");
        // radioService makes the stamps count a service. textChangeService opens the picker popup,
        // where a service is tapped and then confirmed with btnOkPopUp.
        app.findViewById(R.id.radioService).performClick();
        app.findViewById(R.id.textChangeService).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.popupData), "Coffee tasting"));
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        // Saves the stamps step; the reward step is reached by switching the TabHost directly.
        save(app);
        ((android.widget.TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(2);
        // setCurrentTab(2) selects the third tab, which holds the reward's fields.
        AppStart.settle();
        ((EditText) app.findViewById(R.id.textBoxNumberOfRewards)).setText("1");
        // Choosing radioOtherRewards with free text makes the reward type "other" instead of a
        // picked item.
        app.findViewById(R.id.radioOtherRewards).performClick();
        ((EditText) app.findViewById(R.id.otherEditTextRewards)).setText("A pot of tea");
        save(app);

        // Read back through the business app's API, where every field arrives as a string:
        // stamp_number "6", stamp_type "service", reward_type "other", reward_number "1".
        PTLoyaltyObject tea = null;
        for (PTLoyaltyObject card : appApi.get_loyalty("178720", app)) {
            if (card.getHeader().equals("Tea card")) tea = card;
        }
        assertEquals("6", tea.getStamp_number());
        assertEquals("service", tea.getStamp_type());
        assertEquals("other", tea.getReward_type());
        assertEquals("1", tea.getReward_number());
    }
}
