/*
 * Signs the seeded owner in and checks the dashboard reached from the owner's list of apps: store
 * states and charts, the publish row on the free plan, the edit and engage hubs, a chat
 * notification, the app preview, and log-out. signIn and openBongo move from one screen to the
 * next by taking each new activity from AppStart.follow on the one before. As in the other admin
 * tests, setUp gives every test its own StandInServer.
 */
package com.lormeDex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;

import com.global.AppStart;
import com.jaltaTix.Layout1;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import devTools.appApi;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdminDashboardTest {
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

    /** Signs the seeded owner in; returns the list of the owner's apps. */
    private static Activity signIn() {
        Activity admin = AppStart.launch();
        ((EditText) admin.findViewById(R.id.emailText)).setText("owner@bongo.test");
        ((EditText) admin.findViewById(R.id.passwordText)).setText("bongo123");
        admin.findViewById(R.id.adminLoginButton).performClick();
        // After the login click, follow returns the activity that the login started, which is the
        // owner's list of apps.
        return AppStart.follow(admin);
    }

    /** Opens Bongo from the owner's list: its dashboard. */
    private static MyApp openBongo() {
        Activity apps = signIn();
        assertTrue(AppStart.tap(apps, "Bongo"));
        // The cast holds only if tapping the app's name opened MyApp.
        return (MyApp) AppStart.follow(apps);
    }

    private static Fragment screen(MyApp app) {
        return app.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static String chart(MyApp app, int webView) {
        // Reads, through Robolectric's shadow, the data last loaded into the WebView with
        // loadDataWithBaseURL; the chart checks search it for the JSON they expect.
        return shadowOf((WebView) app.findViewById(webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void dashboardShowsTheStoresAndTheChartsFromTheServersFigures() {
        MyApp app = openBongo();
        assertTrue(screen(app) instanceof ManageFragment);

        // the second page: the stores and the charts
        app.findViewById(R.id.dot1).performClick();
        AppStart.settle();
        assertEquals("Approved", ((android.widget.TextView) app.findViewById(R.id.androidIconLabel)).getText().toString());
        assertEquals("Submitted", ((android.widget.TextView) app.findViewById(R.id.iosIconLabel)).getText().toString());
        assertEquals("Not published", ((android.widget.TextView) app.findViewById(R.id.amazonIconLabel)).getText().toString());
        // a free plan: the row offers to publish
        assertEquals("Publish your app", ((android.widget.TextView) app.findViewById(R.id.publishLabel)).getText().toString());

        // The install chart's JSON must hold the day labels and one series per platform, with
        // values in label order.
        assertTrue(chart(app, R.id.webView_installs).contains("{\"labels\":[\"2024-06-01\",\"2024-06-02\",\"2024-06-03\"],"
                + "\"series\":[{\"name\":\"Android\",\"values\":[12,9,15]},{\"name\":\"iOS\",\"values\":[7,4,8]}]}"));
        assertTrue(chart(app, R.id.webView_installLocation).contains("\"labels\":[\"Springfield\",\"Chicago\"]"));
        assertTrue(chart(app, R.id.webView_entries).contains("\"labels\":[\"Mon\",\"Tue\"]"));
        assertTrue(chart(app, R.id.webView_topScreen).contains("\"labels\":[\"News\",\"Shop\",\"Coupons\"]"));
    }

    @Test
    public void onTheFreePlanTheOwnerSeesThePublishRowAndItOpensThePlans() {
        MyApp app = openBongo();
        app.findViewById(R.id.dot1).performClick();
        AppStart.settle();
        // On the free plan pushCard must be shown, and its publish link must open PlansFragment.
        assertTrue(app.findViewById(R.id.pushCard).isShown());
        assertTrue(AppStart.tap(app, "Publish your app"));
        assertTrue(screen(app) instanceof PlansFragment);
    }

    @Test
    public void theHubsShowTheirScreens() {
        MyApp app = openBongo();
        app.findViewById(R.id.editApp).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof EditFragment);
        List<String> texts = AppStart.visibleTexts(app);
        assertTrue(texts.containsAll(List.of("Contact details", "Logo and brand", "Opening hours", "Products")));
        // The edit hub lists the setup screens but not Members.
        assertTrue(!texts.contains("Members"));

        app.findViewById(R.id.ic_engage).performClick();
        AppStart.settle();
        texts = AppStart.visibleTexts(app);
        // on the free plan, engaging the customers asks for an upgrade
        assertTrue(texts.containsAll(List.of("Engage your customers", "Upgrade your plan to engage your customers.", "Upgrade")));
        // The engage hub's texts take the place of the edit hub's.
        assertTrue(!texts.contains("Contact details"));

        // back on the dashboard
        app.onBackPressed();
        AppStart.settle();
        assertTrue(screen(app) instanceof ManageFragment);
    }

    @Test
    public void aChatNotificationOpensTheCustomersChat() throws Exception {
        signIn();
        // The customer must exist before the customer writes in the chat.
        AdminCustomersTest.noaClaimsACoupon();
        // Noa writes from her app
        appApi.get_chat("178720", "noa-phone", "0", RuntimeEnvironment.getApplication(), "A table for two at eight?");

        // The notification's extras name the business, chat 77 and the customer's device.
        // AdminPreview receives them and leads on to MyApp.
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), AdminPreview.class);
        notification.putExtra("biz_id", "178720");
        notification.putExtra("chat_id", "77");
        notification.putExtra("CustDeviceId", "noa-phone");
        MyApp app = (MyApp) AppStart.follow(AppStart.open(notification));
        // Even when opened from a notification, the app still calls app_admin on the server.
        assertTrue(server.calls.contains("app_admin"));
        assertTrue(screen(app) instanceof ChatFragment);
        assertTrue(AppStart.visibleTexts(app).contains("A table for two at eight?"));
        // the room left for the toolbar (setSpaceHeight)
        assertTrue(screen(app).getView().findViewById(R.id.space) != null);
    }

    @Test
    public void previewOpensTheAppAndBackReturnsToTheDashboard() {
        MyApp app = openBongo();
        Toolbar toolbar = app.findViewById(R.id.toolbar);
        // onMenuItemClick is called directly with the toolbar's preview item.
        app.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_preview));
        Activity preview = AppStart.follow(app);
        assertTrue(preview instanceof Layout1);
        assertEquals("178720", preview.getIntent().getStringExtra("biz_id"));

        // After the preview finishes, MyApp still shows the dashboard and must not be finishing.
        preview.finish();
        AppStart.settle();
        assertTrue(screen(app) instanceof ManageFragment);
        assertTrue(!app.isFinishing());
    }

    @Test
    public void logOutFromTheAppsMenuReturnsToTheSignIn() {
        Activity admin = AppStart.launch();
        ((EditText) admin.findViewById(R.id.emailText)).setText("owner@bongo.test");
        ((EditText) admin.findViewById(R.id.passwordText)).setText("bongo123");
        admin.findViewById(R.id.adminLoginButton).performClick();
        Activity apps = AppStart.follow(admin);
        assertTrue(AppStart.tap(apps, "Bongo"));
        MyApp app = (MyApp) AppStart.follow(apps);

        Toolbar toolbar = app.findViewById(R.id.toolbar);
        app.onMenuItemClick(toolbar.getMenu().findItem(R.id.action_logout));
        assertTrue(app.isFinishing());
        // Robolectric does not pass results back by itself. receiveResult hands each finished
        // activity's result code to the activity that started it: first to the app list, then to
        // the sign-in screen.
        shadowOf(apps).receiveResult(app.getIntent(), shadowOf(app).getResultCode(), null);
        assertTrue(apps.isFinishing());
        shadowOf(admin).receiveResult(apps.getIntent(), shadowOf(apps).getResultCode(), null);
        AppStart.settle();
        // The sign-in form is shown again only after both results have been delivered.
        assertTrue(admin.findViewById(R.id.adminLoginButton).isShown());
    }
}
