package com.jaltaTix;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TabHost;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The personal zone: the phone check, its tabs, chat and a custom form. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PersonalZoneTest.DeviceTabHost.class, PersonalZoneTest.DeviceTabSpec.class})
public class PersonalZoneTest {
    private StandInServer server;

    /** A device's TabHost: its tabs are real views (Robolectric's keeps them aside). */
    @Implements(TabHost.class)
    public static class DeviceTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }

    @Before
    public void setUp() {
        server = StandInServer.start();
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
        Matcher code = Pattern.compile("code (\\d+)").matcher(texted.toString());
        assertTrue(code.find());
        return code.group(1);
    }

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

        enterCode(app, code.equals("000000") ? "111111" : "000000");
        assertEquals("Wrong code, please try again", ShadowToast.getTextOfLatestToast());
        assertEquals("", new dbUtils(app).dbGetString("SELECT cust_phone1 FROM tbl_Customers"));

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
    public void customFormFromTheActionsListIsFilledAndSent() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "More"));
        // the owner's action with fu_id 32 opens its form
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Book a table"));
        assertTrue(screen(app) instanceof CustomForms_Fragment);
        assertTrue(server.calls.contains("user_forms"));

        // a required field left empty keeps the form here
        app.findViewById(R.id.btnSaveMainLayout).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof CustomForms_Fragment);

        fill(app.findViewById(R.id.main_scroll));
        app.findViewById(R.id.btnSaveMainLayout).performClick();
        AppStart.settle();
        assertEquals("Thank you for filling in the form", AppStart.lastMessage());
    }

    /** Fills every field of the form: texts, the date (as the picker writes it), the first real choice, the box. */
    private static void fill(View view) {
        if (view instanceof EditText) {
            ((EditText) view).setText("Dana Reader");
        } else if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof Spinner) {
            ((Spinner) view).setSelection(1);
        } else if (view.getId() == R.id.dateBox) {
            ((TextView) view).setText("05/07/2030");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fill(((ViewGroup) view).getChildAt(i));
        }
    }
}
