/*
 * Robolectric tests drive the admin front end against a server that is started for each test in
 * setUp and stopped in tearDown. signIn and openBongo bring the seeded owner to MyAppsList and
 * then to the dashboard of the app shown as "Bongo", and AdminShopTest reuses both helpers. Each
 * test changes a form or a setting and checks the change three ways: in MyApp's appData, on the
 * dashboard or the list, and by loading the business's data again through appApi.get_biz and
 * BizInfo.fillData. Form inputs are found by the tag that holds their server field name, and
 * AppStart.settle runs after each action whose effect the next assertion reads.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTComboElement;
import com.global.AppStart;
import com.jaltaTix.ShopTest;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import devTools.appApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The owner's app: a new one, its settings and forms, its look, plans and billing. */
@RunWith(RobolectricTestRunner.class)
public class AdminAppSettingsTest {
    /**
     * Each test gets a new server, so the calls and addresses lists that the tests read only hold
     * the requests made in that test.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Makes AppStart.launch open the admin front, which is the sign-in screen or, once signed
        // in, MyAppsList.
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        // Stopping the server here lets the next test's setUp start a fresh one.
        server.stop();
    }

    /** Signs the seeded owner in; returns the list of the owner's apps. */
    static Activity signIn() {
        Activity admin = AppStart.launch();
        // once signed in, the next start opens the list by itself
        if (admin instanceof MyAppsList) return admin;
        ((EditText) admin.findViewById(R.id.emailText)).setText("owner@bongo.test");
        ((EditText) admin.findViewById(R.id.passwordText)).setText("bongo123");
        // AppStart.follow returns the activity that the login button started; callers use it as
        // MyAppsList, whose grid is filled from the "apps" extra.
        admin.findViewById(R.id.adminLoginButton).performClick();
        return AppStart.follow(admin);
    }

    @Test
    public void anotherAppIsCreatedFromItsWebSiteAndJoinsTheList() {
        Activity apps = signIn();
        Toolbar toolbar = apps.findViewById(R.id.toolbar);
        ((MyAppsList) apps).onMenuItemClick(toolbar.getMenu().findItem(R.id.action_create_app));
        // The create item starts AdminPreview with the extra "create" set to true, under request
        // code CREATE_APP.
        Activity creator = AppStart.follow(apps);
        assertTrue(AppStart.tap(creator.findViewById(R.id.containerView), "Cafés"));

        // an empty name is refused
        assertTrue(AppStart.tap(creator, creator.getString(R.string.selector_by_name)));
        assertTrue(AppStart.tap(creator, creator.getString(R.string.selector_create)));
        // Pressing create with no name only shows fill_app_name; the flow then goes on by grabbing
        // a web site instead.
        assertEquals(creator.getString(R.string.fill_app_name), AppStart.lastMessage());

        ((EditText) creator.findViewById(R.id.websiteURL)).setText("www.harbourbikes.test");
        creator.findViewById(R.id.adminGrabWebButton).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(creator, creator.getString(R.string.reg_finish_button)));
        // isFinishing confirms the creator set its result and closed, so its result code can be
        // handed back.
        assertTrue(creator.isFinishing());
        // Clearing the address log means the check at the end only sees requests made after
        // creation, which is the list refresh.
        server.addresses.clear();
        // Robolectric does not deliver results by itself. receiveResult passes the creator's
        // result code to MyAppsList.onActivityResult, which calls refreshApps when the request was
        // CREATE_APP and the code is APPCREATED.
        shadowOf(apps).receiveResult(creator.getIntent(), shadowOf(creator).getResultCode(), null);
        AppStart.settle();
        RecyclerView grid = apps.findViewById(R.id.appsGrid);
        // The grid count comes from adapter.update in the REFRESH_APPS branch of getJSON, so 2
        // shows that the refreshed list holds the new app.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertTrue(AppStart.visibleTexts(apps).contains("harbourbikes.test"));
        // the list is asked for again with the password in the request's body only
        assertTrue(server.addresses.stream().noneMatch(address -> address.contains("bongo123")));
    }

    /** Opens Bongo from the owner's list: its dashboard. */
    static MyApp openBongo() {
        Activity apps = signIn();
        assertTrue(AppStart.tap(apps, "Bongo"));
        // Tapping the card makes MyAppsList.openApp ask for getAppData; getJSON then fills the app
        // and starts MyApp, which follow returns.
        return (MyApp) AppStart.follow(apps);
    }

    /** The input of the form's field whose server name is given. */
    private static EditText field(MyApp app, String serverName) {
        // findViewWithTag returns null when no input carries that name, so a wrong name fails at
        // its first use in the test.
        return app.findViewById(R.id.dataLayout).findViewWithTag(serverName);
    }

    private static void save(MyApp app) {
        // Each save is followed by settle so that the server's answer is handled before the next
        // assertion.
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
    }

    @Test
    public void contactDetailsAndAddressLoadAreCheckedAndSaveForTheApp() throws Exception {
        MyApp app = openBongo();
        app.openFragment("ContactInfoFragment", true);
        AppStart.settle();
        assertEquals("+15550100", field(app, "biz_phone1").getText().toString());
        field(app, "biz_phone2").setText("+15550999");
        save(app);
        // appData only changes after the server accepts the save.
        assertEquals("+15550999", app.appData.getBiz_phone2());
        // the server keeps it: the business's own app reads it
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_mobile_tele("");
        // The phone entered as biz_phone2 is read by the business app as biz_mobile_tele.
        new BizInfo("178720", app).fillData(appApi.get_biz("178720", app), app);
        assertEquals("+15550999", BizInfo.BizProperty.bizGeneralInfoData.getBiz_mobile_tele());

        app.openFragment("AddressFragment", true);
        AppStart.settle();
        assertEquals("Harbour Street", field(app, "biz_street").getText().toString());
        // A single space counts as empty: the save is refused with the required-fields message,
        // and appData keeps the old city.
        field(app, "biz_city").setText(" ");
        save(app);
        assertEquals("Please fill in the required fields", AppStart.lastMessage());
        assertEquals("Springfield", app.appData.getBiz_city());
    }

    /** The picture shown by the brand form's image field whose server name is given. */
    private static android.graphics.Bitmap picture(MyApp app, String serverName) {
        android.widget.ImageView image = app.findViewById(R.id.dataLayout).findViewWithTag(serverName);
        // The cast expects the image field to hold a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
    }

    @Test
    public void theBrandsNewIconLogoAndSplashShowAgain() throws Exception {
        Activity apps = signIn();
        assertTrue(AppStart.tap(apps, "Bongo"));
        MyApp app = (MyApp) AppStart.follow(apps);
        app.openFragment("BrandFragment", true);
        AppStart.settle();
        // the seeded icon, drawn by the server (32 px)
        assertEquals(32, picture(app, "biz_icon").getWidth());
        // The picked file is 48 px wide against the seeded 32 px icon, so its width shows which
        // picture a field displays.
        java.io.File picked = new java.io.File(app.getCacheDir(), "brand.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(48, 48, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        for (String label : new String[]{"Icon", "Logo", "Splash screen"}) {
            assertTrue(AppStart.tap(app.findViewById(R.id.dataLayout), label));
            // Each label tap starts a picker for a result; the test answers it with RESULT_OK and
            // the file's Uri.
            shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(picked)));
        }
        save(app);
        String icon = app.appData.getIconImageName();
        // The stored name contains the app id, 178720, under an icon folder.
        assertTrue(icon.contains("/icon/178720_icon_"));

        // the dashboard and the owner's list show the new icon
        app.onBackPressed();
        AppStart.settle();
        // The dashboard keeps the icon's name as the tag of appIcon.
        assertEquals(icon, app.appIcon.getTag());
        app.finish();
        // MyApp's result code reaches MyAppsList.onActivityResult, which calls refreshApps for
        // ICON_CHANGED or THEME_CHANGED; the first card then tags its image with the new name.
        shadowOf(apps).receiveResult(app.getIntent(), shadowOf(app).getResultCode(), null);
        AppStart.settle();
        RecyclerView grid = apps.findViewById(R.id.appsGrid);
        assertEquals(icon, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.appImageView).getTag());

        // the form, opened again, shows the three pictures picked
        assertTrue(AppStart.tap(apps, "Bongo"));
        MyApp again = (MyApp) AppStart.follow(apps);
        again.openFragment("BrandFragment", true);
        AppStart.settle();
        for (String serverName : new String[]{"biz_icon", "biz_logo", "biz_splash"}) {
            // A width of 48 means each of the three fields loads the uploaded picture instead of
            // the seeded one.
            assertEquals(48, picture(again, serverName).getWidth());
        }
    }

    @Test
    public void workingHoursAndTheStoreListingSave() {
        MyApp app = openBongo();
        app.openFragment("WorkingHoursFragment", true);
        AppStart.settle();
        ((android.widget.CompoundButton) app.findViewById(R.id.dataLayout).findViewWithTag("day_active_2")).setChecked(true);
        field(app, "day_start_2").setText("07:30");
        save(app);
        // Only checks that some app_admin request was made by the save.
        assertTrue(server.calls.contains("app_admin"));

        app.openFragment("SubmissionFragment", true);
        AppStart.settle();
        field(app, "sl_title").setText("Bongo Café");
        save(app);
        // A title alone is refused, because sl_description is also required.
        assertEquals("Please fill in the required fields", AppStart.lastMessage());
        field(app, "sl_description").setText("Coffee and gifts by the harbour.");
        save(app);

        // both read back from the server by the next opening of the app
        app.finish();
        // openBongo signs in again; signIn returns at once when launch already opens MyAppsList.
        MyApp again = openBongo();
        assertEquals("1", again.appData.getWorking_howrs().get(1).getDay_is_active());
        assertEquals("07:30", again.appData.getWorking_howrs().get(1).getDay_start_hour());
        again.openFragment("SubmissionFragment", true);
        AppStart.settle();
        assertEquals("Coffee and gifts by the harbour.", field(again, "sl_description").getText().toString());
    }

    @Test
    public void settingsLayoutAndThemeChangeTheApp() throws Exception {
        MyApp app = openBongo();
        Toolbar toolbar = app.findViewById(R.id.toolbar);
        app.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_settings));
        AppStart.settle();
        Spinner currency = app.findViewById(R.id.dataLayout).findViewWithTag("currency");
        for (int i = 0; i < currency.getAdapter().getCount(); i++) {
            // The spinner's items are PTComboElement, and the one whose id is EUR is selected.
            if (((PTComboElement) currency.getAdapter().getItem(i)).getId().equals("EUR")) currency.setSelection(i);
        }
        // Settles the selection before saving, so the form reads the new currency.
        AppStart.settle();
        save(app);

        app.openFragment("SwitchLayoutFragment", true);
        AppStart.settle();
        app.findViewById(R.id.layout3).performClick();
        AppStart.settle();
        // Tapping layout3 sets appData's layout to "3" before any save.
        assertEquals("3", app.appData.getAppLayout());

        app.openFragment("SwitchStyleFragment", true);
        AppStart.settle();
        RecyclerView themes = app.findViewById(R.id.gridview);
        // The seeded theme list holds three themes; the colour filter below narrows it to one.
        assertEquals(3, themes.getAdapter().getItemCount());
        // filtered by a colour: the orange theme only
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        AppStart.settle();
        android.view.ViewGroup colors = app.findViewById(R.id.colorsData);
        for (int i = 0; i < colors.getChildCount(); i++) {
            android.widget.TextView name = colors.getChildAt(i).findViewById(R.id.filterText);
            if (name.getText().toString().equals("Orange")) colors.getChildAt(i).findViewById(R.id.radioFilter).performClick();
        }
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        assertEquals(1, themes.getAdapter().getItemCount());
        toolbar.getMenu().performIdentifierAction(R.id.action_filter, 0);
        AppStart.settle();
        app.findViewById(R.id.clearAllButton).performClick();
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();
        // Clearing all filters brings back all three themes.
        assertEquals(3, themes.getAdapter().getItemCount());
        themes.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.settle();
        // Confirms the popup that follows choosing the first theme.
        app.findViewById(R.id.btnOkPopUp).performClick();
        AppStart.settle();

        // the business's own app, in its new layout, theme and currency
        new BizInfo("178720", app).fillData(appApi.get_biz("178720", app), app);
        // The business data read back shows the new layout, theme colour and currency.
        assertEquals("3", BizInfo.BizProperty.get_biz_layout());
        assertEquals("#1565C0", BizInfo.BizProperty.themeObject.getBiz_theme_color1());
        assertEquals("EUR", BizInfo.BizProperty.get_ess_currency());
        app.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_preview));
        // The preview opens the Layout3 activity, which matches layout "3".
        assertTrue(AppStart.follow(app) instanceof com.jaltaTix.Layout3);
    }

    @Test
    public void plansAndTheBillingHistoryShow() {
        MyApp app = openBongo();
        app.openFragment("BillingFragment", true);
        AppStart.settle();
        List<String> texts = AppStart.visibleTexts(app);
        // The billing page lists a seeded invoice number and the current plan's name.
        assertTrue(texts.contains("INV-1001"));
        assertTrue(texts.contains("Free"));

        app.openFragment("PlansFragment", true);
        AppStart.settle();
        texts = AppStart.visibleTexts(app);
        assertTrue(texts.contains("Premium"));
    }

    @Test
    public void buyingAPlanIsDeclinedAndItsInvoiceCancelled() {
        MyApp app = openBongo();
        app.openFragment("PlansFragment", true);
        AppStart.settle();
        // Opens the purchase form for the monthly price.
        app.findViewById(R.id.changePlanMonth).performClick();
        ((EditText) app.findViewById(R.id.nameOnCard)).setText("Dana Bongo");
        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("4111111111111112");
        ((EditText) app.findViewById(R.id.expirationDate)).setText("12/39");
        ((EditText) app.findViewById(R.id.cvv)).setText("123");
        app.findViewById(R.id.btnMakePurchase).performClick();
        assertEquals(app.getString(R.string.wrong_cc), AppStart.lastMessage());
        // The first card number is refused on the device: wrong_cc is shown and no invoice was
        // asked for.
        assertFalse(server.calls.contains("app_admin:createInvoice"));

        // the payment service answers unpaid: the card is declined and the invoice cancelled
        ((EditText) app.findViewById(R.id.creditCardNumber)).setText("4111111111111111");
        app.findViewById(R.id.btnMakePurchase).performClick();
        AppStart.settle();
        // With an accepted number, the purchase makes three calls in turn: an invoice is created,
        // the payment call is made, and the invoice is cancelled when the payment comes back
        // unpaid.
        assertTrue(server.calls.contains("app_admin:createInvoice"));
        assertTrue(server.calls.contains("ZooZPaymentAPI"));
        assertTrue(server.calls.contains("app_admin:cancelInvoice"));
        assertEquals("Payment method declined", AppStart.lastMessage());
        // The plan id stays "0" after the declined payment.
        assertEquals("0", app.appData.getCurrent_plan_id());
    }
}
