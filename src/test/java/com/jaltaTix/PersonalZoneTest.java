/*
 * Walks the personal zone of the default front through Robolectric: the phone check, its tabs,
 * chat, a custom form and the profile form. Most tests first pass the phone check. askForACode
 * reads the code the verify click prints to System.err, and enterCode types that code back, before
 * Continue opens the zone. Assertions read three things: the names of calls collected in
 * server.calls, the texts AppStart.visibleTexts finds, and rows read from the local database
 * through dbUtils. File and picture picking are answered through Robolectric's shadows, which
 * return a file the test wrote itself. A fresh StandInServer and the AppStart.BUSINESS front are
 * set before each test.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal zone: the phone check, its tabs, chat and a custom form. */
@RunWith(RobolectricTestRunner.class)
public class PersonalZoneTest {
    /**
     * Started in each setUp and stopped in tearDown; tests read the names of the calls the app
     * made from its calls collection.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Every test uses this front unless it picks another before launching, as
        // notifyMeAsksForAModuleTheBusinessLacks does.
        AppStart.useFront(AppStart.BUSINESS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /** Types the phone and taps Verify; returns the code the stand-in "texted" (it prints it). */
    private static String askForACode(Activity app, String phone) {
        // System.err is swapped for a buffer around the Verify click so the printed code can be
        // read back. The finally block restores the old stream even if the click throws; otherwise
        // later output would go into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream texted = new ByteArrayOutputStream();
        System.setErr(new PrintStream(texted, true));
        try {
            ((EditText) app.findViewById(R.id.editPhone)).setText(phone);
            app.findViewById(R.id.verifyButton).performClick();
            AppStart.settle();
        } finally {
            System.setErr(err);
        }
        // Takes the first match of the word code followed by digits. For example, a printed line
        // holding code 482913 yields 482913. With no match, the assertion fails the test.
        Matcher code = Pattern.compile("code (\\d+)").matcher(texted.toString());
        assertTrue(code.find());
        return code.group(1);
    }

    /**
     * The code goes into the same editPhone field that held the phone number, and Verify is
     * clicked a second time.
     */
    private static void enterCode(Activity app, String code) {
        ((EditText) app.findViewById(R.id.editPhone)).setText(code);
        app.findViewById(R.id.verifyButton).performClick();
        AppStart.settle();
    }

    @Test
    public void phoneCheckRefusesAWrongCodeThenKeepsTheCustomer() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        assertTrue(screen(app) instanceof PersonalZone_Fragment);
        String code = askForACode(app, "+15550123");
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainWrapper)).contains("+15550123"));

        // Picks a code that surely differs from the real one: 000000, unless the real code is
        // 000000, in which case 111111.
        enterCode(app, code.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong code, please try again", ShadowToast.getTextOfLatestToast());
        // After the refused code the phone must not yet be stored for the customer.
        assertEquals("", new dbUtils(app).dbGetString("SELECT cust_phone1 FROM tbl_Customers"));

        // The real code must trigger the get_customers call and store the phone in tbl_Customers.
        enterCode(app, code);
        assertTrue(server.calls.contains("get_customers"));
        assertEquals("+15550123", new dbUtils(app).dbGetString("SELECT cust_phone1 FROM tbl_Customers"));
        assertTrue(AppStart.visibleTexts(app).contains(
                "Your phone number is verified. Your personal zone now shows everything you have with us."));
    }

    @Test
    public void tabsAreFilledFromThePersonalZone() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        enterCode(app, askForACode(app, "+15550123"));
        // Continue leaves the verified message; the zone's content is expected to come from a
        // get_personal_zone call.
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(server.calls.contains("get_personal_zone"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Your beans card is full!"));
        // a tab each: the appointment, the benefits, the business's document
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Appointments"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Table for two, jazz night"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Benefits"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of("A slice of cake on us", "Beans card")));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Documents"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("House rules"));
    }

    @Test
    public void uploadADocumentWithATitleAndOpenOne() throws Exception {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        enterCode(app, askForACode(app, "+15550123"));
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Documents"));
        app.findViewById(R.id.floatingButtonIcon).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof Add_Document_Fragment);

        // the file the person picks
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "allergies.pdf");
        // Creates the Downloads folder first, since Files.write does not create missing parent
        // directories.
        picked.getParentFile().mkdirs();
        Files.write(picked.toPath(), "%PDF-1.4 allergy list".getBytes(StandardCharsets.UTF_8));
        // Read permission is granted before attach is clicked. The picker's result is then handed
        // back through Robolectric, so no real chooser runs.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app.findViewById(R.id.imgButtonAttach).performClick();
        // Takes the activity the screen started for a result, so the result can be delivered
        // against that intent.
        ShadowActivity.IntentForResult chooser = shadowOf(app).getNextStartedActivityForResult();
        shadowOf(app).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AppStart.settle();
        // The picked file's name must show on the form before any title is typed.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("allergies.pdf"));

        ((EditText) app.findViewById(R.id.textBox)).setText("My allergies");
        // Saving with a title must send the user_documents call and list the document under that
        // title.
        app.findViewById(R.id.btnSaveMainLayout).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("user_documents"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("My allergies"));

        // the business's document downloads and opens
        ShadowEnvironment.setExternalStorageDirectory(picked.getParentFile().getParentFile().toPath());
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "House rules"));
        // Read from the application's started activities, and the viewer's intent must carry the
        // PDF type.
        Intent viewer = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void myAppointmentsFromTodayOn() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        enterCode(app, askForACode(app, "+15550123"));
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Appointments"));
        // btn_show_all must open My_Calendar_Fragment, which loads through get_cust_meetings.
        app.findViewById(R.id.btn_show_all).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof My_Calendar_Fragment);
        assertTrue(server.calls.contains("get_cust_meetings"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Table for two, jazz night"));
        // The events table must hold exactly one row after the appointments load.
        assertEquals("1", new dbUtils(app).dbGetString("SELECT count(*) FROM tbl_events"));
    }

    @Test
    public void anUnpaidPaymentRequestOpensAndOffersToPay() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        enterCode(app, askForACode(app, "+15550123"));
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Payments"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Office coffee for July"));
        assertTrue(screen(app) instanceof Order_info_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of("Due date", "171.60 USD")));

        app.findViewById(R.id.purchaseBtn).performClick();
        Intent pay = shadowOf(app.getApplication()).getNextStartedActivity();
        // Pay opens ActionPopUp as a separate activity. Its intent is launched with AppStart.open
        // so the popup's own fields can be filled.
        assertEquals(ActionPopUp.class.getName(), pay.getComponent().getClassName());

        // Pay now offers the card (no cash for a request); the card is declined and the request stays unpaid
        Activity popup = AppStart.open(pay);
        assertTrue(AppStart.visibleTexts(popup).contains("Credit card"));
        assertFalse(AppStart.visibleTexts(popup).contains("Cash on delivery"));
        ((EditText) popup.findViewById(R.id.nameEdit)).setText("Dana Reader");
        ((CheckBox) popup.findViewById(R.id.termsCheckBox)).setChecked(true);
        ((EditText) popup.findViewById(R.id.creditEdit)).setText("5555 5555 5555 4444");
        ((EditText) popup.findViewById(R.id.dateEdit)).setText("12/30");
        ((EditText) popup.findViewById(R.id.cvvEdit)).setText("123");
        popup.findViewById(R.id.btn_ok_buy).performClick();
        AppStart.settle();
        // The card goes through the ZooZPaymentAPI call and is declined. Because
        // set_customer_order is never called, the request stays unpaid.
        assertTrue(server.calls.contains("ZooZPaymentAPI"));
        assertEquals("Payment method declined", AppStart.lastMessage());
        assertFalse(server.calls.contains("set_customer_order"));
    }

    @Test
    public void notifyMeAsksForAModuleTheBusinessLacks() {
        // this business has no shop, but its personal zone has an orders tab
        AppStart.useFront("178721");
        Activity app = AppStart.launch();
        // Here My zone is looked for in the whole activity rather than inside menuLayout.
        assertTrue(AppStart.tap(app, "My zone"));
        enterCode(app, askForACode(app, "+15550123"));
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "My orders"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Let them know you want it"));
        AppStart.settle();
        // The tap must reach the server as an ask_for_module call before the thanks text shows.
        assertTrue(server.calls.contains("ask_for_module"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Thank you! We told the business you are interested."));
    }

    @Test
    public void customFormFromTheActionsListIsFilledAndSent() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "More"));
        // the owner's action with fu_id 32 opens its form
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Book a table"));
        assertTrue(screen(app) instanceof CustomForms_Fragment);
        // Opening the form must fetch it with a user_forms call.
        assertTrue(server.calls.contains("user_forms"));

        // a required field left empty keeps the form here
        app.findViewById(R.id.btnSaveMainLayout).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof CustomForms_Fragment);

        // fill walks the scroll view's whole tree, so every field gets a value, including the
        // required one that was empty above.
        fill(app.findViewById(R.id.main_scroll));
        app.findViewById(R.id.btnSaveMainLayout).performClick();
        AppStart.settle();
        assertEquals("Thank you for filling in the form", AppStart.lastMessage());

        // the sent form is among the documents and opens read-only
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "My zone"));
        // The phone check is passed only now, after the form was sent without it.
        enterCode(app, askForACode(app, "+15550123"));
        assertTrue(AppStart.tap(app, "Continue"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Documents"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Table booking request"));
        assertTrue(screen(app) instanceof CustomForms_Fragment);
        // The sent values come back: the date fill wrote and the text of the choice it made.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of("05/07/2030", "1-2 guests")));
        EditText name = app.findViewById(R.id.textBox);
        assertEquals("Dana Reader", name.getText().toString());
        // The name shows what was sent, but the field is disabled because the form opens
        // read-only.
        assertFalse(name.isEnabled());
    }

    @Test
    public void chatSendsAMessageAndShowsTheBusinesssSide() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Chat"));
        assertTrue(screen(app) instanceof Chat_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains(
                "Hi! Ask us anything about tables, beans or gifts. We usually answer within the hour."));

        ((EditText) app.findViewById(R.id.textBox)).setText("A table for two on Friday?");
        app.findViewById(R.id.bt_send).performClick();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("A table for two on Friday?"));
        // The sent text must be both on screen and in the newest row of tbl_Chat, the row with the
        // highest msg_id.
        assertEquals("A table for two on Friday?", new dbUtils(app).dbGetString(
                "SELECT msg_text FROM tbl_Chat ORDER BY msg_id DESC LIMIT 1"));
    }

    @Test
    public void registrationChecksRequiredFieldsAndSavesTheProfile() throws Exception {
        Activity app = AppStart.launch();
        ((extendLayouts) app).btn_settings_click(app.findViewById(R.id.imgButtonSettings));
        AppStart.settle();
        assertTrue(screen(app) instanceof Registration_Fragment);
        List<String> form = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        assertTrue(form.containsAll(List.of("First name", "Email", "Phone", "Gender", "Birthday", "Address", "Country")));

        EditText name = app.findViewById(R.id.textBox);
        // Clearing the first name makes OK stop at a message naming that field, with no
        // set_customer call made.
        name.setText("");
        app.findViewById(R.id.btn_ok).performClick();
        AppStart.settle();
        assertEquals("Please fill in First name", AppStart.lastMessage());
        assertFalse(server.calls.contains("set_customer"));

        name.setText("Dana Reader");
        // the seeded guest's "N/A" is not an e-mail address
        ArrayList<View> email = new ArrayList<View>();
        // Collects the views showing N/A; the first one is taken as the e-mail field and given a
        // real address.
        app.findViewById(R.id.mainLayout).findViewsWithText(email, "N/A", View.FIND_VIEWS_WITH_TEXT);
        ((EditText) email.get(0)).setText("dana@reader.test");
        app.findViewById(R.id.radioSecond).performClick();
        // the picture the person picks
        File picture = new File(app.getCacheDir(), "dana.png");
        // Writes a 40 by 40 bitmap as a PNG into the cache folder as the picked picture. PNG
        // ignores the quality value. try-with-resources closes the file before the picker hands it
        // back.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        app.findViewById(R.id.imgWrapper).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(app).getNextStartedActivityForResult();
        // The picture picker is answered the same way as the document chooser, with the file's URI
        // as data.
        shadowOf(app).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AppStart.settle();

        app.findViewById(R.id.btn_ok).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("set_customer"));
        dbUtils db = new dbUtils(app);
        assertEquals("Dana Reader", db.dbGetString("SELECT cust_first_name FROM tbl_Customers"));
        // the picked picture is kept for this customer and sent with the profile
        assertEquals("user_a1b2c3d4e5f60718.png", db.dbGetString("SELECT cust_pic FROM tbl_Customers"));
    }

    /** Fills every field of the form: texts, the date (as the picker writes it), the first real choice, the box. */
    private static void fill(View view) {
        // The order of the checks matters. EditText is tested before the dateBox id, so the date
        // goes only into a dateBox that is not an EditText. Spinner is tested before ViewGroup; a
        // Spinner is itself a ViewGroup, so its children are never walked, and it gets index 1,
        // the item after the first.
        if (view instanceof EditText) {
            ((EditText) view).setText("Dana Reader");
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(1);
        } else if (view.getId() == R.id.dateBox) {
            ((TextView) view).setText("05/07/2030");
        } else if (view instanceof ViewGroup) {
            // Any other group is walked child by child; views of other kinds are left as they are.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fill(((ViewGroup) view).getChildAt(i));
        }
    }
}
