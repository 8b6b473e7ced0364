/*
 * Drives the business app through its calendar, tapping and selecting as a person would. It
 * checks, against the server's recorded calls and the local database, that a booked meeting slot
 * stops being offered, and that a class date takes one sign-up per person and none once it is
 * full. The booking test runs searchDanasLessons twice and compares firstSlot between the runs.
 */
package com.jaltaTix;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Appointments and classes of the business app. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.BUSINESS);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The fragment shown in mainLayout, used to tell which calendar screen is open.
     */
    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /** Dana's private lessons from now on, as the calendar's search lists them. */
    private static Activity searchDanasLessons() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Calendar"));
        assertTrue(screen(app) instanceof Calendar_Fragment);
        ((Spinner) app.findViewById(R.id.spinnerEmployee)).setSelection(1);
        // A spinner reports a selection only after layout, so the main thread is settled before
        // the next step reads its effect. The employee at index 1 and the last meeting type give
        // Dana and the private lesson.
        AppStart.settle();
        Spinner types = app.findViewById(R.id.spinnerMeeting);
        types.setSelection(types.getAdapter().getCount() - 1);
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of("Dana", "Private barista lesson")));
        app.findViewById(R.id.searchButton).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof Class_Set_Meeting_Fragment);
        return app;
    }

    private static List<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void bookAMeetingAndItsTimeIsTaken() {
        Activity app = searchDanasLessons();
        assertTrue(server.calls.contains("get_meetings_list"));
        String firstTime = firstSlot(app);

        // The first Book found in layout order is tapped, then btn_setmeet confirms the booking.
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Book"));
        app.findViewById(R.id.btn_setmeet).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("set_meeting"));
        dbUtils db = new dbUtils(app);
        // Events of type 'Table for two, jazz night' are left out, so the row read must be another
        // of Dana's events.
        assertEquals("Private barista lesson", db.dbGetString("SELECT meet_type_name FROM tbl_events WHERE meet_emp_name = 'Dana' AND meet_type_name <> 'Table for two, jazz night' LIMIT 1"));

        // searched again, the booked time is no longer free
        app.onBackPressed();
        // Back leaves the slot list before the search runs again from a fresh launch.
        AppStart.settle();
        app = searchDanasLessons();
        assertFalse(firstSlot(app).equals(firstTime));
    }

    /** The day and time of the first free slot listed, e.g. "14/12/2026, 09:00-10:00". */
    private static String firstSlot(Activity app) {
        for (String text : AppStart.visibleTexts(app.findViewById(R.id.mainLayout))) {
            // Matches texts that end in a time range such as "09:00-10:00". Returns null when no
            // slot is listed.
            if (text.matches(".*\\d\\d:\\d\\d-\\d\\d:\\d\\d")) return text;
        }
        return null;
    }

    @Test
    public void signUpForAClassDateOnceAndNotOnAFullOne() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Calendar"));
        assertTrue(AppStart.tap(app.findViewById(R.id.tabHost), "Class"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Latte art workshop"));
        assertTrue(screen(app) instanceof Class_Info_Fragment);
        List<String> dates = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        // the second date is full: it offers no sign-up
        assertTrue(dates.containsAll(List.of("5 places left", "Full", "1 places left")));
        // Three dates are listed, but the full one has no Sign up, so two buttons remain.
        assertEquals(2, withText(app.findViewById(R.id.mainLayout), "Sign up").size());

        // Signs up for the first date, which showed 5 places left, and confirms with btn_setmeet.
        withText(app.findViewById(R.id.mainLayout), "Sign up").get(0).performClick();
        app.findViewById(R.id.btn_setmeet).performClick();
        AppStart.settle();
        assertTrue(server.calls.contains("user_class"));
        // One sign-up takes the date from 5 to 4 places left.
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("4 places left"));

        // a second sign-up for the same date is refused
        withText(app.findViewById(R.id.mainLayout), "Sign up").get(0).performClick();
        app.findViewById(R.id.btn_setmeet).performClick();
        AppStart.settle();
        // The refusal is shown as a message, and the count stays at 4.
        assertEquals("You are already signed up for this date", AppStart.lastMessage());
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("4 places left"));
    }
}
