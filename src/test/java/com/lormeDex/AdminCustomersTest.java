/*
 * Runs the owner's customer screens against a fresh StandInServer for each test. It covers a
 * customer's card and its tabs, redeeming coupons and rewards by code, punching stamps, groups,
 * the quick actions behind a long press, and chat. Customer-side data comes from noaClaimsACoupon,
 * which sets userData.deviceID to the customer's device, calls the app API as that customer, then
 * restores the owner's device; the later customer-side checks use the same swap. CustomersFragment
 * opens as either the members list or the chat list, depending on the "module" string in its
 * Bundle.
 */
package com.lormeDex;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.global.AppStart;
import com.jaltaTix.PersonalZoneTest;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's customers: their cards, redeeming and punching, groups and chat. */
@RunWith(RobolectricTestRunner.class)
public class AdminCustomersTest {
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

    /** Noa's phone, a customer of Bongo: her details and her claim of "Cake for two" (4002); returns its redeem code. */
    static String noaClaimsACoupon() throws Exception {
        // The device id is global state. It is saved first and put back in finally, so the test's
        // later calls act as the owner's device even if a call here throws.
        String ownDevice = userData.deviceID;
        userData.deviceID = "noa-phone";
        try {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("cust_first_name", "Noa");
            fields.put("cust_email", "noa@levi.test");
            fields.put("cust_phone1", "+15550111");
            // set_customer registers the first name, e-mail and phone on business 178720 for
            // device "noa-phone". This phone number is the one the Call action dials later.
            appApi.set_customer(null, "178720", "noa-phone", fields, RuntimeEnvironment.getApplication());
            HashMap<String, String> claim = new HashMap<>();
            // The redeem code begins with the coupon id 4002. The same string goes into the claim
            // map and in as an argument, and it is returned for redeeming.
            claim.put("redeemCode", "400212345678");
            appApi.claim_coupon("178720", "4002", claim, "0", "USD", "400212345678", RuntimeEnvironment.getApplication());
            return "400212345678";
        } finally {
            userData.deviceID = ownDevice;
        }
    }

    /** Noa's card in the owner's list of members. */
    private static MyApp openNoasCard() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        // The customer must exist before the list opens, or there is no row to tap.
        noaClaimsACoupon();
        android.os.Bundle members = new android.os.Bundle();
        // "customers" makes CustomersFragment list members, while openChats passes "chat" to the
        // same fragment.
        members.putString("module", "customers");
        app.openFragment("CustomersFragment", true, members);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Noa", "noa@levi.test")));
        assertTrue(AppStart.tap(app, "Noa"));
        return app;
    }

    /** Types the code into the open redeem window and confirms it. */
    private static void enterCode(MyApp app, String code) {
        ((android.widget.EditText) app.findViewById(R.id.popupData).findViewById(R.id.textBox)).setText(code);
        // The code is typed into textBox inside the popup, and btnOkPopUp submits it. After a
        // wrong code the popup is still there, so another code can be entered.
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
    }

    @Test
    public void aCustomersCardShowsHerDetailsSavesThemAndRedeemsHerCouponByItsCode() throws Exception {
        MyApp app = openNoasCard();
        // All eight tabs of the card must be present.
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Details", "Benefits", "Orders", "Coupons",
                "Recent activity", "Groups", "Meetings", "Reward cards")));
        ((android.widget.EditText) app.getWindow().getDecorView().findViewWithTag("cust_phone1")).setText("+15550777");
        // The phone field is found by tag across the whole window, not only inside the fragment.
        assertTrue(AppStart.tap(app, "Save"));

        assertTrue(AppStart.tap(app, "Coupons"));
        assertTrue(AppStart.visibleTexts(app).contains("Cake for two"));
        assertTrue(AppStart.tap(app, "Redeem"));
        enterCode(app, "999");
        // "999" fails with "Wrong code", and the full claimed code then redeems.
        assertEquals("Wrong code", AppStart.lastMessage());
        enterCode(app, "400212345678");
        // the customer's app learns that the coupon was used
        assertTrue(!appApi.get_is_redeemed("400212345678", app).isEmpty());
    }

    @Test
    public void aStampIsPunchedUntilTheCardIsFullAndAFullCardsRewardIsRedeemed() throws Exception {
        MyApp app = openNoasCard();
        assertTrue(AppStart.tap(app, "Reward cards"));
        // The seed gives the card 3 of 8 stamps. The loop punches 4 through 8, five punches in
        // all, and each prompt names the count the punch will reach.
        assertTrue(AppStart.visibleTexts(app).contains("3/8 stamps"));
        for (int stamps = 4; stamps <= 8; stamps++) {
            assertTrue(AppStart.tap(app, "Punch card"));
            assertTrue(AppStart.visibleTexts(app.findViewById(R.id.popupData)).contains("Punch the card to " + stamps + "/8?"));
            app.findViewById(R.id.btnOkPopUp).performClick();
            AppStart.settle();
            // At 8 the card is full and leaves the list, so the count check is skipped on the last
            // round.
            if (stamps < 8) assertTrue(AppStart.visibleTexts(app).contains(stamps + "/8 stamps"));
        }
        // the eighth stamp fills it: the reward is the customer's, and the card leaves the list
        assertTrue(!AppStart.visibleTexts(app).contains("Coffee card"));
        assertTrue(AppStart.tap(app, "Benefits"));
        assertTrue(AppStart.visibleTexts(app).contains("The card is full: the customer gets the reward"));
        // a full card's reward (the seed's Beans card) is redeemed by its code
        assertTrue(AppStart.visibleTexts(app).contains("Beans card"));
        assertTrue(AppStart.tap(app, "Redeem"));
        // "1234" is refused, and "50030003" redeems the seeded full Beans card.
        enterCode(app, "1234");
        assertEquals("Wrong code", AppStart.lastMessage());
        enterCode(app, "50030003");
        assertTrue(AppStart.visibleTexts(app).contains("Redeemed"));

        // opened again, the full coffee card waits for its reward off the reward cards
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app, "Noa"));
        assertTrue(AppStart.tap(app, "Reward cards"));
        assertTrue(!AppStart.visibleTexts(app).contains("Coffee card"));
        assertTrue(AppStart.tap(app, "Benefits"));
        assertTrue(AppStart.tap(app, "Redeem"));
        // "50010001" redeems the reward of the full coffee card.
        enterCode(app, "50010001");
        // redeemed, it starts again at 0, and the next punch starts a new card
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app, "Noa"));
        assertTrue(AppStart.tap(app, "Reward cards"));
        assertTrue(AppStart.visibleTexts(app).contains("0/8 stamps"));
        assertTrue(AppStart.tap(app, "Punch card"));
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).contains("1/8 stamps"));
        // get_loyalty is asked as the customer's device. Its first card must report stamps "1",
        // from the punch just made.
        String ownDevice = userData.deviceID;
        userData.deviceID = "noa-phone";
        try {
            assertEquals("1", appApi.get_loyalty("178720", app).get(0).getStamps());
        } finally {
            userData.deviceID = ownDevice;
        }
    }

    @Test
    public void aLongPressOnAMemberOpensHerQuickActionsAndEachActsOnHer() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        String code = noaClaimsACoupon();
        android.os.Bundle members = new android.os.Bundle();
        members.putString("module", "customers");
        app.openFragment("CustomersFragment", true, members);
        AppStart.settle();
        android.support.v7.widget.RecyclerView list = app.findViewById(R.id.listBtnList);
        // Long-presses the first row; the name check right after shows that this row is the
        // customer who claimed.
        list.getChildAt(0).performLongClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof CustomerActionsFragment);
        assertTrue(AppStart.visibleTexts(app).contains("Noa"));

        // Each action works on that customer: the coupon is redeemed with the code
        // noaClaimsACoupon returned, and the reward with the Beans card's code.
        assertTrue(AppStart.tap(app, "Redeem coupon"));
        enterCode(app, code);
        assertTrue(!appApi.get_is_redeemed(code, app).isEmpty());
        assertTrue(AppStart.tap(app, "Redeem reward"));
        enterCode(app, "50030003");
        assertTrue(AppStart.visibleTexts(app).contains("Redeemed"));
        assertTrue(AppStart.tap(app, "E-mail"));
        // E-mail starts an activity whose EXTRA_EMAIL array holds the customer's address first.
        // getNextStartedActivity takes that activity off Robolectric's queue.
        assertEquals("noa@levi.test", shadowOf(app.getApplication()).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // CALL_PHONE is granted before Call. The intent then carries the phone set by
        // set_customer, since this test's fresh server never saw another test's edit.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(AppStart.tap(app, "Call"));
        assertEquals("tel:+15550111", shadowOf(app.getApplication()).getNextStartedActivity().getDataString());

        assertTrue(AppStart.tap(app, "Chat"));
        assertTrue(AppStart.visibleTexts(app).contains("Noa"));
        assertTrue(screen(app) instanceof ChatFragment);
        // Each action replaces the fragment in fragmentContainer, so back returns to the quick
        // actions before the next action is tapped.
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app, "Punch card"));
        assertTrue(screen(app) instanceof CustomerLoyaltyFragment);
        assertTrue(AppStart.visibleTexts(app).contains("Coffee card"));
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app, "More details"));
        assertTrue(screen(app) instanceof CustomerFragment);
        assertTrue(AppStart.visibleTexts(app).contains("noa@levi.test"));
    }

    /**
     * Returns the fragment now in fragmentContainer, which tells the tests which screen an action
     * opened.
     */
    private static android.support.v4.app.Fragment screen(MyApp app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Adds a group from the group list's + button; returns the list's texts after. */
    private static void addGroup(MyApp app, String name) {
        ((android.support.v7.widget.Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
        ((android.widget.EditText) app.findViewById(R.id.dataLayout).findViewWithTag("cg_name")).setText(name);
        // Saves the group form; the caller reads the outcome from the list or from lastMessage.
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
    }

    @Test
    public void groupsAreAddedANameInUseIsRefusedAndACustomerJoinsOne() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        noaClaimsACoupon();
        app.openFragment("GroupsFragment", true);
        AppStart.settle();
        addGroup(app, "VIP");
        assertTrue(AppStart.visibleTexts(app).contains("VIP"));
        // "vip" is refused with group_exist, so group names are compared without regard to case.
        addGroup(app, "vip");
        assertEquals(app.getString(R.string.group_exist), AppStart.lastMessage());
        // Two backs leave first the refused form and then the group list, before the members list
        // opens.
        app.onBackPressed();
        AppStart.settle();
        app.onBackPressed();
        AppStart.settle();

        android.os.Bundle members = new android.os.Bundle();
        members.putString("module", "customers");
        app.openFragment("CustomersFragment", true, members);
        AppStart.settle();
        assertTrue(AppStart.tap(app, "Noa"));
        assertTrue(AppStart.tap(app, "Groups"));
        assertTrue(AppStart.tap(app, "VIP"));
        // Ticking VIP and saving sends the membership; opening the card again shows the server
        // kept it.
        assertTrue(AppStart.tap(app, "Save"));
        // the server keeps it: her card, opened again, has the group ticked
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app, "Noa"));
        assertTrue(AppStart.tap(app, "Groups"));
        // anyTicked walks the whole fragment tree, so any shown, ticked box counts.
        assertTrue(anyTicked(app.findViewById(R.id.fragmentContainer)));
    }

    @Test
    public void savingTheGroupsTabWhenTheBusinessHasNoGroupsSendsNothing() throws Exception {
        MyApp app = openNoasCard();
        assertTrue(AppStart.tap(app, "Groups"));
        // Calls are cleared just before Save, so only what this save sends is checked.
        server.calls.clear();
        assertTrue(AppStart.tap(app, "Save"));
        // The business has no groups, so setCustomerGroups must not be sent, and the save button
        // must stay clickable afterwards.
        assertTrue(!server.calls.contains("app_admin:setCustomerGroups"));
        assertTrue(app.findViewById(R.id.btn_save_form).isClickable());
    }

    /** Bongo's chat list, once Noa has claimed a coupon. */
    private static MyApp openChats() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        noaClaimsACoupon();
        android.os.Bundle chats = new android.os.Bundle();
        chats.putString("module", "chat");
        app.openFragment("CustomersFragment", true, chats);
        AppStart.settle();
        return app;
    }

    @Test
    public void theOwnersAnswerReachesTheCustomersChat() throws Exception {
        MyApp app = openChats();
        assertTrue(AppStart.tap(app, "Noa"));
        assertTrue(app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof ChatFragment);
        ((android.widget.EditText) app.findViewById(R.id.textBox)).setText("Your table is ready");
        app.findViewById(R.id.bt_send).performClick();
        AppStart.settle();

        // Noa's app asks for the chat
        String ownDevice = userData.deviceID;
        userData.deviceID = "noa-phone";
        try {
            // The last argument is empty here, while AdminDashboardTest passes text in it to write
            // as the customer.
            String chat = appApi.get_chat("178720", "noa-phone", "0", app, "").toString();
            // from the business (direction 1)
            assertTrue(chat.contains("\"ch_message\":\"Your table is ready\",\"ch_dir\":\"1\""));
        } finally {
            userData.deviceID = ownDevice;
        }
    }

    @Test
    public void aChatOpenedOfflineShowsTheAnswerWrittenAndSaysItIsNotSent() throws Exception {
        MyApp app = openChats();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the typed message must still show in the chat, and no_internet
        // must be the last message.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(AppStart.tap(app, "Noa"));
        ((android.widget.EditText) app.findViewById(R.id.textBox)).setText("Your table is ready");
        app.findViewById(R.id.bt_send).performClick();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.fragmentContainer)).contains("Your table is ready"));
        assertEquals(app.getString(R.string.no_internet), AppStart.lastMessage());
    }

    /**
     * Searches the view tree depth-first and returns on the first match. Only a CompoundButton
     * that is both checked and isShown counts, so ticks inside hidden views are ignored.
     */
    private static boolean anyTicked(View view) {
        if (view instanceof android.widget.CompoundButton && view.isShown() && ((android.widget.CompoundButton) view).isChecked()) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (anyTicked(((android.view.ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
