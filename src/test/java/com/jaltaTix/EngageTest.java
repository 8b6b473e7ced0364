/*
 * Robolectric tests of the app's engagement features: opening a module from the modules list, call
 * and e-mail actions from the menu, and adding and removing a favourite. They also cover the
 * one-button and bubbles screens, a push opening the app and its inbox, and the owner's actions
 * list. Each test starts its own StandInServer and picks its front before launching. Requests are
 * checked by name in calls, and outside actions by the intents the application started.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.biz.dataManagement.BizInfo;
import com.global.AppStart;
import com.talnonor.R;

import devTools.appHelpers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngageTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Test
    public void moduleFromTheModulesListAndContactActionsFromTheMenu() {
        AppStart.useFront("178722");
        Activity app = AppStart.launch();
        // This front's menu opens with imgButtonList and lists its items in menuLayout3; settle
        // follows before each tap.
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "All"));
        // All shows every module, and Readings from that list opens a List_Fragment.
        assertTrue(screen(app) instanceof Modules_Fragment);
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Readings"));
        assertTrue(screen(app) instanceof List_Fragment);

        // CALL_PHONE is granted before Call us, so the app starts a call intent with the office
        // number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "Call us"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The number comes from the business info loaded at launch, so the test does not hard-code
        // it.
        assertEquals("tel:" + BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele(), call.getDataString());

        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "E-mail"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
    }

    @Test
    public void addToFavouritesAndTakeOff() {
        AppStart.useFront("178722");
        Activity app = AppStart.launch();
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "Favourites"));
        // The first tap adds the business both on this device and at the server.
        assertTrue(appHelpers.inFavorites("178722", app));
        assertTrue(server.calls.contains("set_favorites"));

        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        // A second tap while it is a favourite asks for confirmation instead of removing it at
        // once.
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "Favourites"));
        // the confirmation: yes takes it off this device and off the server's list
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(appHelpers.inFavorites("178722", app));
        assertTrue(server.calls.contains("unset_favorites"));
    }

    @Test
    public void engagementScreensRunTheirAction() {
        // Granted before launch, because this front opens straight on the one-button screen whose
        // button places the call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppStart.useFront("178724");
        Activity app = AppStart.launch();
        // Front 178724 opens directly on OneButton_Fragment, with no menu step.
        assertTrue(screen(app) instanceof OneButton_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Call us"));
        app.findViewById(R.id.baseButtonInnerFill).performClick();
        AppStart.settle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:" + BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele(), call.getDataString());

        AppStart.useFront("178725");
        // Launching again with another front replaces the app on screen; this one opens
        // Bubbles_Fragment.
        app = AppStart.launch();
        assertTrue(screen(app) instanceof Bubbles_Fragment);
        // the largest bubble opens its module (the gallery)
        app.findViewById(R.id.xlButton).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof Gallery_Fragment);
    }

    @Test
    public void pushOpensTheAppAndTheInboxListsIt() {
        AppStart.useFront(AppStart.BUSINESS);
        // a tap on the push's notification opens ShortCut with the push's data
        Intent push = new Intent(RuntimeEnvironment.getApplication(), com.global.ShortCut.class);
        push.putExtra("biz_id", "178720");
        push.putExtra("biz_name", "Bongo");
        push.putExtra("LayoutID", "1");
        push.putExtra("MenuType", "Menu");
        push.putExtra("push_id", "9001");
        push.putExtra("push_type", "1");
        push.putExtra("mesage", "Jazz night this Friday from 8 pm!");
        // open starts ShortCut with the push's extras, and follow returns the activity shown after
        // it, here Layout1.
        Activity app = AppStart.follow(AppStart.open(push));
        assertTrue(app instanceof Layout1);
        // Opening the push fetches it from the server.
        assertTrue(server.calls.contains("get_push"));

        // The inbox shows both the opened push and the greeting push.
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Messages"));
        assertTrue(screen(app) instanceof Push_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(
                List.of("Jazz night this Friday from 8 pm!", "Happy birthday from Bongo!")));

        // a greeting push opens its greeting card
        server.calls.clear();
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Happy birthday from Bongo!"));
        Intent greeting = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Calls were cleared before the tap, so this get_push comes from opening the greeting.
        assertTrue(server.calls.contains("get_push"));
        // A greeting opens in the PopUp activity rather than in a fragment.
        assertEquals(PopUp.class.getName(), greeting.getComponent().getClassName());
        Activity card = AppStart.open(greeting);
        assertTrue(AppStart.visibleTexts(card).containsAll(List.of("Happy birthday!", "Dana and the Bongo team")));
    }

    @Test
    public void ownerActionsFromTheActionsList() {
        AppStart.useFront(AppStart.BUSINESS);
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "More"));
        assertTrue(screen(app) instanceof Actions_Fragment);
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "E-mail"));
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Share"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser whose EXTRA_INTENT holds the intent with the shared text.
        Intent shared = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // the action's text first, then the link
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Coffee by the water\n\nDownload it from: "));
        // The download link in the text must contain the qr path with its SESS parameter.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("/qr/?SESS="));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Rate us"));
        // Rate us opens the store page of this app's own package.
        Intent rate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // this business's own app rates in the store
        assertEquals("market://details?id=com.talnonor", rate.getDataString());
    }
}
