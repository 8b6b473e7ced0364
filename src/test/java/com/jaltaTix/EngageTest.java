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
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "All"));
        assertTrue(screen(app) instanceof Modules_Fragment);
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Readings"));
        assertTrue(screen(app) instanceof List_Fragment);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "Call us"));
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
        assertTrue(appHelpers.inFavorites("178722", app));
        assertTrue(server.calls.contains("set_favorites"));

        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout3), "Favourites"));
        // the confirmation: yes takes it off this device and off the server's list
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertFalse(appHelpers.inFavorites("178722", app));
        assertTrue(server.calls.contains("unset_favorites"));
    }

    @Test
    public void engagementScreensRunTheirAction() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        AppStart.useFront("178724");
        Activity app = AppStart.launch();
        assertTrue(screen(app) instanceof OneButton_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Call us"));
        app.findViewById(R.id.baseButtonInnerFill).performClick();
        AppStart.settle();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:" + BizInfo.BizProperty.bizGeneralInfoData.getBiz_office_tele(), call.getDataString());

        AppStart.useFront("178725");
        app = AppStart.launch();
        assertTrue(screen(app) instanceof Bubbles_Fragment);
        // the largest bubble opens its module (the gallery)
        app.findViewById(R.id.xlButton).performClick();
        AppStart.settle();
        assertTrue(screen(app) instanceof Gallery_Fragment);
    }
}
