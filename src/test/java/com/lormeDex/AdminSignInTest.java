/*
 * Drives the admin front of the app through sign-in, sign-out, a password reminder, a failed
 * social sign-in and registration, against a local HTTPS server that each test starts and stops.
 * Each test launches the app, fills fields, clicks, and lets queued work finish with
 * AppStart.settle before it checks screens, messages, dialogs or the server's logs. The server
 * logs only each request's path and query, not its body, so a password missing from that log never
 * travelled in a URL.
 */
package com.lormeDex;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import devTools.appHelpers;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminSignInTest {
    /**
     * Started anew before each test, so its call and address logs begin empty. Stopped after each
     * test, so the next start can bind the same fixed port.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        // Set before any launch; every test here then expects the launch to open AdminPreview.
        AppStart.useFront(AppStart.ADMIN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills both fields, clicks login, and returns what AppStart.follow gives back. That is the
     * opened screen, or the admin activity itself when nothing opened, as the wrong-password check
     * with assertSame relies on.
     */
    private static Activity signIn(Activity admin, String email, String password) {
        ((EditText) admin.findViewById(R.id.emailText)).setText(email);
        ((EditText) admin.findViewById(R.id.passwordText)).setText(password);
        admin.findViewById(R.id.adminLoginButton).performClick();
        return AppStart.follow(admin);
    }

    @Test
    public void ownerSignsInSeesTheAppsStaysSignedInAndLogsOut() {
        Activity admin = AppStart.launch();
        assertTrue(admin instanceof AdminPreview);

        // A wrong password keeps the sign-in screen and leaves the menu_label_322 string as the
        // last message.
        assertSame(admin, signIn(admin, "owner@bongo.test", "wrong"));
        assertEquals(admin.getString(R.string.menu_label_322), AppStart.lastMessage());

        Activity apps = signIn(admin, "owner@bongo.test", "bongo123");
        assertTrue(apps instanceof MyAppsList);
        RecyclerView grid = apps.findViewById(R.id.appsGrid);
        // The seeded owner has one app, so the grid's adapter holds exactly one item.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertTrue(AppStart.visibleTexts(apps).contains("Bongo"));

        // the next start signs in by itself
        assertTrue(AppStart.launch() instanceof MyAppsList);

        // The logout item is passed straight to the menu listener instead of being clicked;
        // handling it finishes the apps screen.
        Toolbar toolbar = apps.findViewById(R.id.toolbar);
        ((MyAppsList) apps).onMenuItemClick(toolbar.getMenu().findItem(R.id.action_logout));
        assertTrue(apps.isFinishing());
        // Robolectric doesn't deliver the finished screen's result by itself, so its result code
        // is handed to the admin activity by hand before settling.
        shadowOf(admin).receiveResult(apps.getIntent(), shadowOf(apps).getResultCode(), null);
        AppStart.settle();
        assertTrue(admin.findViewById(R.id.adminLoginButton).isShown());
        // Logout leaves the stored admin password empty, so the next launch stops at the sign-in
        // screen again.
        assertEquals("", appHelpers.getSession("AdminPassword", admin));
        assertTrue(AppStart.launch() instanceof AdminPreview);
        // the password goes in the request's body, never in its address
        assertTrue(server.addresses.stream().noneMatch(address -> address.contains("bongo123")));
    }

    @Test
    public void forgottenPasswordIsSentToTheOwner() {
        Activity admin = AppStart.launch();
        ((EditText) admin.findViewById(R.id.emailText)).setText("owner@bongo.test");
        // Only the email is filled; once the request settles, the message must name that same
        // email.
        admin.findViewById(R.id.adminForgotButton).performClick();
        AppStart.settle();
        assertTrue(AppStart.lastMessage().contains("owner@bongo.test"));
    }

    @Test
    public void aFailedFacebookSignInStopsWaiting() {
        Activity admin = AppStart.launch();
        // After the social sign-in fails and the work settles, the latest dialog, which is the
        // wait shown meanwhile, must be closed.
        admin.findViewById(R.id.loginWithFB).performClick();
        AppStart.settle();
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void registeringAfterTheTourRefusesAnEmailInUse() {
        Activity admin = AppStart.launch();
        // Register opens a tour first; clicking its start text opens the form.
        admin.findViewById(R.id.adminRegisterButton).performClick();
        AppStart.settle();
        TextView start = admin.findViewById(R.id.startRegiste);
        start.performClick();
        AppStart.settle();

        ((EditText) admin.findViewById(R.id.fullNameText)).setText("Noa Levi");
        ((EditText) admin.findViewById(R.id.emailText)).setText("owner@bongo.test");
        ((EditText) admin.findViewById(R.id.passwordText)).setText("secret1");
        ((EditText) admin.findViewById(R.id.retypePasswordText)).setText("secret1");
        // Registration submits through the login button id. An email the seeded owner already
        // holds brings the user_exist alert, which is dismissed so the next dialog is the latest.
        admin.findViewById(R.id.adminLoginButton).performClick();
        AppStart.settle();
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(admin.getString(R.string.user_exist), alert.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // a new owner: a category, a name for the first app, and the app is built
        ((EditText) admin.findViewById(R.id.emailText)).setText("noa@levi.test");
        // The other fields keep their text, so changing only the email lets the same click
        // register and reach the category choice.
        admin.findViewById(R.id.adminLoginButton).performClick();
        AppStart.settle();
        // Each tap sits inside assertTrue, so a label that can't be found fails the test at that
        // step.
        assertTrue(AppStart.tap(admin.findViewById(R.id.containerView), "Cafés"));
        assertTrue(AppStart.tap(admin, admin.getString(R.string.selector_by_name)));
        ((EditText) admin.findViewById(R.id.appName)).setText("Noa's Bakery");
        assertTrue(AppStart.tap(admin, admin.getString(R.string.selector_create)));
        assertTrue(AppStart.tap(admin, admin.getString(R.string.reg_finish_button)));
        Activity apps = AppStart.follow(admin);
        assertTrue(apps instanceof MyAppsList);
        assertTrue(AppStart.visibleTexts(apps).contains("Noa's Bakery"));
        // The new account's password must likewise appear in no requested URL.
        assertTrue(server.addresses.stream().noneMatch(address -> address.contains("secret1")));
    }
}
