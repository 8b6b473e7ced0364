/*
 * Checks with Robolectric that the business's location reaches Map_Fragment by two routes: the Map
 * item of a side menu, and a map element on a content page. Each test gets its own StandInServer,
 * started in setUp and stopped in tearDown. setUp also grants both location permissions before any
 * screen opens. The first test finds the Map item leading to the map only once a package named
 * com.google.android.gms is installed. The second sets the device maker to Amazon and reaches the
 * map with no such package.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.biz.dataManagement.BizInfo;
import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The business on the map: from the mapme action and from a content page's map element. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the fragment now held by the mainLayout container, which the tests treat as the
     * current screen. The cast expects the launched activity to be a FragmentActivity.
     */
    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private static boolean tapMapInTheSideMenu(Activity app) {
        app.findViewById(R.id.imgButtonList).performClick();
        AppStart.settle();
        // Passes back AppStart.tap's result so the caller can assert that a Map item was found
        // inside menuLayout3.
        return AppStart.tap(app.findViewById(R.id.menuLayout3), "Map");
    }

    @Test
    public void mapActionNeedsGooglePlayServicesOnAGoogleDevice() {
        AppStart.useFront("178722");
        Activity app = AppStart.launch();
        assertTrue(tapMapInTheSideMenu(app));
        // Without the Play services package, the same tap must leave some screen other than the
        // map in place.
        assertFalse(screen(app) instanceof Map_Fragment);

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        assertTrue(tapMapInTheSideMenu(app));
        assertTrue(screen(app) instanceof Map_Fragment);
        // The map screen receives the business's full address in its arguments under the key
        // address.
        assertEquals(BizInfo.BizProperty.get_biz_full_address(), screen(app).getArguments().getString("address"));
    }

    @Test
    public void contentPageMapMarksTheBusinessAtTheElementsAddressOnAnAmazonDevice() {
        ShadowBuild.setManufacturer("Amazon");
        AppStart.useFront(AppStart.BUSINESS);
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "About us"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Our café"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Visit us"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Show on map"));

        assertTrue(screen(app) instanceof Map_Fragment);
        assertTrue(AppStart.visibleTexts(app).contains("Bongo\n12 Harbour Street, Springfield, IL"));
    }
}
