/*
 * Drives the admin front end under Robolectric against a StandInServer started fresh for each
 * test, covering employees, services and classes of the business opened by
 * AdminAppSettingsTest.openBongo. Each test opens a fragment by name and acts through the
 * toolbar's add item, form fields found by view tag, the save button and the latest dialog. It
 * then checks two things: the texts on screen, and what appApi reports as bookable, which shows
 * that each admin change reached the server. The helpers add and save call AppStart.settle
 * themselves, while field and on only set values, so a form is always filled between an add and a
 * save.
 */
package com.lormeDex;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.global.AppStart;
import com.jaltaTix.PersonalZoneTest;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import devTools.appApi;
import standin.StandInServer;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The owner's staff and classes: employees and services, which the business app books with, and classes. */
@RunWith(RobolectricTestRunner.class)
public class AdminStaffTest {
    /**
     * Assigned in setUp and stopped in tearDown, so no server state carries from one test to the
     * next.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Picks the admin front end before any test opens the app; the market and pack tests pick
        // their own front ends the same way.
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The names the business app's booking lists: who gives the service (all when null). */
    private static List<String> bookable(MyApp app, String serviceId) throws Exception {
        List<String> names = new ArrayList<>();
        // A null serviceId is sent as an empty string, which the helper's own comment treats as
        // all services. Each returned row's "_value" entry is the name, kept in the order
        // returned, so a later exact-list comparison checks order as well as membership.
        for (HashMap<String, String> employee : appApi.get_employees("178720", serviceId == null ? "" : serviceId, app)) {
            names.add(employee.get("_value"));
        }
        return names;
    }

    /**
     * Opens the add form from the toolbar menu item; settling here means the form's tagged fields
     * can be found by the next field or on call.
     */
    private static void add(MyApp app) {
        ((Toolbar) app.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        AppStart.settle();
    }

    /**
     * The EditText is looked up by tag inside fragmentContainer only. An unknown tag makes
     * findViewWithTag return null and throws NullPointerException, and a tag on a view of another
     * type throws ClassCastException.
     */
    private static void field(MyApp app, String name, String value) {
        ((EditText) app.findViewById(R.id.fragmentContainer).findViewWithTag(name)).setText(value);
    }

    /**
     * Only ever checks a switch or box; there is no helper that unchecks one.
     */
    private static void on(MyApp app, String name) {
        ((CompoundButton) app.findViewById(R.id.fragmentContainer).findViewWithTag(name)).setChecked(true);
    }

    private static void save(MyApp app) {
        // Submits the open form and settles, so the messages, lists and server rows the test
        // checks next follow from this save.
        app.findViewById(R.id.btn_save_form).performClick();
        AppStart.settle();
    }

    /**
     * Presses the positive button of the most recent dialog, which must be a support AlertDialog
     * or the cast fails.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
    }

    @Test
    public void anEmployeeIsAddedGivesAServiceIsSwitchedOffAndDeleted() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("EmployeesFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Dana", "Sam")));

        add(app);
        // Saving the empty form is refused with the required-fields message. The form stays open,
        // so the fields below fill the same form.
        save(app);
        assertEquals(app.getString(R.string.fill_required_fields), AppStart.lastMessage());
        field(app, "be_name", "Lior");
        field(app, "be_job", "Weekend barista");
        on(app, "be_active");
        save(app);
        assertTrue(AppStart.visibleTexts(app).contains("Lior"));
        // With a null service the new employee is listed, so saving in the admin app reached the
        // server.
        assertTrue(bookable(app, null).contains("Lior"));

        AdminShopTest.rowMenu(app, "Lior", app.getString(R.string.connect_services));
        // tap returns false when no item carries the text, so a missing service fails here rather
        // than later at save.
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Coffee tasting"));
        save(app);
        assertTrue(bookable(app, "611").contains("Lior"));
        // Back to the employee list, where the rows used below live.
        app.onBackPressed();
        AppStart.settle();

        // Sam switched off: the business app books him no more
        AdminShopTest.row(app, "Sam").findViewById(R.id.ic_active).performClick();
        AppStart.settle();
        assertTrue(!bookable(app, null).contains("Sam"));

        // The delete item only asks; nothing is removed until confirm presses the positive button.
        AdminShopTest.rowMenu(app, "Lior", app.getString(R.string.delete_employee));
        confirm();
        assertTrue(!AppStart.visibleTexts(app).contains("Lior"));
        // An exact list. The deleted employee and the one switched off above must both be gone
        // from bookings, and only the remaining employee is left.
        assertEquals(List.of("Dana"), bookable(app, null));
    }

    @Test
    public void aServiceIsAddedItsNameMustBeFreeItGetsAnEmployeeAndIsDeleted() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        app.openFragment("ServiceFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Coffee tasting", "Private barista lesson")));

        add(app);
        // A lowercase copy of an existing service name is refused, so the name check the test
        // expects ignores case.
        field(app, "bmt_name", "coffee tasting");
        save(app);
        assertEquals(app.getString(R.string.service_name_exist), AppStart.lastMessage());
        field(app, "bmt_name", "Cupping");
        field(app, "bmt_capacity", "4");
        on(app, "bmt_active");
        save(app);
        assertTrue(AppStart.visibleTexts(app).contains("Cupping"));

        AdminShopTest.rowMenu(app, "Cupping", app.getString(R.string.connect_employee));
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Sam"));
        save(app);
        app.onBackPressed();
        AppStart.settle();
        String cupping = null;
        // Finds the new service's id by scanning the meet types for a row holding "Cupping" under
        // any key. If none matched, cupping stays null and bookable would list every employee, so
        // the exact-list assertion below would fail.
        for (HashMap<String, String> type : appApi.get_meet_types("178720", "2", app)) {
            if (type.containsValue("Cupping")) cupping = type.get("_id");
        }
        assertEquals(List.of("Sam"), bookable(app, cupping));

        // switched off, then deleted: Sam gives it no more
        AdminShopTest.row(app, "Cupping").findViewById(R.id.ic_active).performClick();
        AppStart.settle();
        // Switching the service off leaves it with no bookable employee, even though the
        // connection itself was not removed.
        assertEquals(List.of(), bookable(app, cupping));
        AdminShopTest.rowMenu(app, "Cupping", app.getString(R.string.delete_service));
        confirm();
        assertTrue(!AppStart.visibleTexts(app).contains("Cupping"));
    }

    /** A class with places taken can't be deleted; a new class gets a date, Noa is enrolled on it, and it is hidden. */
    @Test
    public void classesRefuseDeletionGetADateACustomerAndAreHidden() throws Exception {
        MyApp app = AdminAppSettingsTest.openBongo();
        // Registers a customer under another device id by swapping userData.deviceID for the
        // set_customer call. The test's own id is restored right after, so the admin calls that
        // follow are made as the test's device again.
        String ownDevice = userData.deviceID;
        userData.deviceID = "noa-phone";
        HashMap<String, String> noa = new HashMap<>();
        noa.put("cust_first_name", "Noa");
        appApi.set_customer(null, "178720", "noa-phone", noa, app);
        userData.deviceID = ownDevice;
        app.openFragment("ClassesFragment", true);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app).containsAll(List.of("Latte art workshop", "Home brewing basics")));
        // An existing class with places taken is refused at the menu: the message comes with no
        // confirm dialog.
        AdminShopTest.rowMenu(app, "Latte art workshop", app.getString(R.string.delete_class));
        assertEquals(app.getString(R.string.cant_delete_class), AppStart.lastMessage());

        add(app);
        field(app, "class_name", "Cold brew");
        field(app, "class_cap", "6");
        save(app);
        // Opens the inner form for adding a date to the class just saved.
        app.findViewById(R.id.addNewInnerLayout).performClick();
        TextView date = app.findViewById(R.id.textBoxDate);
        // The shown text and the tag are both set by hand, and the tag uses an unpadded
        // year-month-day form unlike the shown text.
        date.setText("02/04/2028");
        date.setTag("2028-4-2");
        TextView time = app.findViewById(R.id.textBoxTime);
        time.setText("18:00");
        time.setTag("18:00");
        app.findViewById(R.id.btnOkAdd).performClick();
        AppStart.settle();
        // Only the list of dates is searched, so the time must appear in a row of listDates.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.listDates)).contains("18:00"));

        app.onBackPressed();
        AppStart.settle();
        // "0/6" is no places taken out of the capacity of 6 entered at class_cap.
        assertTrue(AppStart.visibleTexts(AdminShopTest.row(app, "Cold brew")).contains("0/6"));
        AdminShopTest.rowMenu(app, "Cold brew", app.getString(R.string.set_invisible));
        // The set_invisible item shows the row's invisibleLayout rather than removing the row, so
        // the class can still be opened below.
        assertEquals(View.VISIBLE, AdminShopTest.row(app, "Cold brew").findViewById(R.id.invisibleLayout).getVisibility());

        // Noa enrolled on the date: the server keeps her there
        assertTrue(AppStart.tap(AdminShopTest.row(app, "Cold brew"), "Cold brew"));
        ((android.widget.TabHost) app.findViewById(R.id.tabHost)).setCurrentTab(1);
        AppStart.settle();
        // findViewById returns the first btnCustomers in listDates, which is the row of the only
        // date added above.
        app.findViewById(R.id.listDates).findViewById(R.id.btnCustomers).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.listBtnList), "Noa"));
        save(app);
        app.onBackPressed();
        AppStart.settle();
        // Reopening the customer list after going back reads the enrolment again, so the checked
        // switcher shows the saved state rather than the one just tapped.
        app.findViewById(R.id.listDates).findViewById(R.id.btnCustomers).performClick();
        AppStart.settle();
        assertTrue(((CompoundButton) AdminShopTest.row(app, "Noa").findViewById(R.id.switcher)).isChecked());
    }
}
