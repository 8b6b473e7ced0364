/*
 * Drives the market front's bottom-bar tabs, the near-me map, the coupon list and the feed against
 * a local HTTPS server that each test starts and stops. Where needed, the device's permissions,
 * location and manufacturer are set through Robolectric shadows. Each test opens a tab through
 * tab(), acts with clicks, dialog buttons and AppStart.tap, and waits for queued work with
 * AppStart.settle. It then checks visible texts, the server's call log, the app's local coupon
 * table through dbUtils, or intents the app started. The server reloads its seed at each start, so
 * claims and likes made in one test don't carry into the next.
 */
package com.market;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

import devTools.appApi;
import devTools.dbUtils;
import devTools.myGridView;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NearMeFeedCouponsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
        AppStart.useFront(AppStart.MARKET);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps the bottom bar's item whose icon is given; returns the screen it opens. */
    private static Activity tab(Activity shown, int icon) {
        ((View) shown.findViewById(icon).getParent()).performClick();
        return AppStart.follow(shown);
    }

    /** The device stands by Bongo, in Springfield, with the location permission. */
    private static void standInSpringfield() {
        // Both location permissions are granted before the tab opens, unlike the permission test
        // below, which grants none and sees a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.7990);
        here.setLongitude(-89.6440);
        // The GPS provider is enabled before the fix is simulated. The fixed coordinates decide
        // which seeded businesses fall within the default distance.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void nearMeMarksTheBusinessesWithinTheDistanceAndAMarkerOpensItsCard() {
        // Set before launch, as in the other near-me test.
        ShadowBuild.setManufacturer("Amazon");
        standInSpringfield();
        Activity nearMe = tab(AppStart.launch(), R.id.btnnear_me);

        ViewGroup map = nearMe.findViewById(R.id.mapview);
        List<String> markers = AppStart.visibleTexts(map);
        // within the default 5 km: Bubbles, in Chicago, is not
        assertTrue(markers.contains("Bongo\nCafés\n12 Harbour Street, Springfield"));
        assertTrue(markers.contains("Maple Yoga\nYoga studios\n4 Maple Avenue, Springfield"));
        // Exactly five markers fall inside the distance. Each label joins name, category and
        // address with newlines.
        assertEquals(5, markers.size());

        // Tapping a marker by its full label fills the business card in its scroll view.
        assertTrue(AppStart.tap(map, "Maple Yoga\nYoga studios\n4 Maple Avenue, Springfield"));
        List<String> card = AppStart.visibleTexts(nearMe.findViewById(R.id.bizinfoScroll));
        assertTrue(card.containsAll(List.of("Maple Yoga", "Yoga studios")));

        // a category tab keeps its businesses only
        assertTrue(AppStart.tap(nearMe, "Shop & Lifestyle"));
        markers = AppStart.visibleTexts(map);
        // Only two markers remain under that category tab; the first one's label starts with the
        // bookshop's name.
        assertEquals(2, markers.size());
        assertTrue(markers.get(0).startsWith("Harbor Books"));
    }

    @Test
    public void nearMeAsksForTheLocationAndLoadsNothingWithoutIt() {
        ShadowBuild.setManufacturer("Amazon");
        // No permission is granted here, so opening the tab must request the fine location
        // permission.
        Activity nearMe = tab(AppStart.launch(), R.id.btnnear_me);

        String[] asked = shadowOf(nearMe).getLastRequestedPermission().requestedPermissions;
        assertTrue(List.of(asked).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // The denial is passed straight to the activity with request code 1, with both results
        // denied. After settling, no near-me call reached the server and the loading overlay is
        // gone.
        nearMe.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppStart.settle();
        assertFalse(server.calls.contains("get_near_me"));
        assertEquals(View.GONE, nearMe.findViewById(R.id.loadingOverLayout).getVisibility());
    }

    @Test
    public void couponsOfEveryBusinessAreClaimedAndKeptInMyCoupons() {
        Activity coupons = tab(AppStart.launch(), R.id.btncoupons);
        assertTrue(AppStart.visibleTexts(coupons).containsAll(List.of("Ten coffees", "Cake for two")));
        // scrolled to its end, the list asks for the next page; the empty answer ends it
        myGridView list = coupons.findViewById(R.id.listNews);
        list.setSelection(list.getCount() - 1);
        AppStart.settle();
        // Collections.frequency counts exact entries, and the server logs a call that has an
        // action a second time as name:action. So a counted value of two means two get_coupons
        // requests, whatever actions they carried.
        assertEquals(2, java.util.Collections.frequency(server.calls, "get_coupons"));

        assertTrue(AppStart.tap(coupons, "Free espresso"));
        // The coupon opens as the latest alert dialog; its positive button claims it and the app
        // reports success as its last message.
        AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppStart.visibleTexts(coupon.getWindow().getDecorView()).contains("One espresso on the house"));
        coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("The coupon is yours", AppStart.lastMessage());

        // My coupons reuses the same list view, now showing only claimed coupons.
        assertTrue(AppStart.tap(coupons, "My coupons"));
        List<String> mine = AppStart.visibleTexts(coupons.findViewById(R.id.listNews));
        assertTrue(mine.contains("Free espresso"));
        assertFalse(mine.contains("Ten coffees"));
    }

    @Test
    public void aClaimedCouponOpenedAgainShowsItsCodeAndIsUnclaimed() {
        Activity coupons = tab(AppStart.launch(), R.id.btncoupons);
        myGridView list = coupons.findViewById(R.id.listNews);
        // Scrolls to the end before claiming, as the previous test does.
        list.setSelection(list.getCount() - 1);
        AppStart.settle();
        assertTrue(AppStart.tap(coupons, "Free espresso"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // The code the claim stored locally is read back, so the reopened dialog can be checked
        // for it. With one claimed coupon the table has one row.
        String code = new dbUtils(coupons).dbGetString("SELECT redeem_code FROM tbl_coupons");

        assertTrue(AppStart.tap(coupons, "Free espresso"));
        AlertDialog coupon = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppStart.visibleTexts(coupon.getWindow().getDecorView()).contains(code));
        // Once claimed, the positive button reads Unclaim; pressing it deletes the local row, so
        // the count falls to zero.
        assertEquals("Unclaim", coupon.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        coupon.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        assertEquals("The coupon was removed", AppStart.lastMessage());
        assertEquals("0", new dbUtils(coupons).dbGetString("SELECT count(*) FROM tbl_coupons"));
    }

    @Test
    public void aPricedCouponIsNotClaimedFromTheMarket() throws Exception {
        Activity coupons = tab(AppStart.launch(), R.id.btncoupons);

        assertTrue(AppStart.tap(coupons, "Ten coffees"));
        // The priced coupon's positive button is pressed just as for a free one, but the app
        // refuses the claim.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.settle();
        // it is bought through the business app's cart
        assertEquals("This coupon is sold in the business's app", AppStart.lastMessage());
        // Neither a local row is written nor a claim counted on the server. The second check asks
        // the server directly through appApi.get_coupons for coupon 4003.
        assertEquals("0", new dbUtils(coupons).dbGetString("SELECT count(*) FROM tbl_coupons WHERE cou_id = ?", "4003"));
        assertEquals("0", appApi.get_coupons("178720", "", "", "4003", coupons).get(0).getNumberOfClaims());
    }

    @Test
    public void feedLoadsMoreOpensAPostLikesItTakesItBackAndShares() {
        Activity feed = tab(AppStart.launch(), R.id.btnfeed);
        // the first page (5) and, once its end shows, the rest (4)
        ListAdapter items = ((android.widget.AbsListView) feed.findViewById(R.id.grid_view)).getAdapter();
        assertEquals(9, items.getCount());
        // The check allows more than two get_feed calls, since it bounds the count only from
        // below.
        assertTrue(server.calls.stream().filter("get_feed"::equals).count() >= 2);

        assertTrue(AppStart.tap(feed, "Autumn mini sessions"));
        Activity post = AppStart.follow(feed);
        assertTrue(AppStart.visibleTexts(post).containsAll(List.of("Lumen Studio", "Autumn mini sessions",
                "Twenty-minute outdoor portraits in October")));
        TextView likes = post.findViewById(R.id.feedlikes);
        // The count toggles, each change after settling: the first like click raises it from 0 to
        // 1, and the second takes it back to 0.
        assertEquals("0", likes.getText().toString());
        post.findViewById(R.id.likeIcon).performClick();
        AppStart.settle();
        assertEquals("1", likes.getText().toString());
        post.findViewById(R.id.likeIcon).performClick();
        AppStart.settle();
        assertEquals("0", likes.getText().toString());

        post.findViewById(R.id.shareIcon).performClick();
        // Share starts a chooser; the text of the intent it wraps must carry the post's link path.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/app/178723/n-6301"));

        // the like taken back is given again when the post is opened again
        post.finish();
        // The post screen is finished, so the tap opens a fresh one, whose first like click shows
        // 1 again.
        assertTrue(AppStart.tap(feed, "Autumn mini sessions"));
        Activity again = AppStart.follow(feed);
        again.findViewById(R.id.likeIcon).performClick();
        AppStart.settle();
        assertEquals("1", ((TextView) again.findViewById(R.id.feedlikes)).getText().toString());
    }
}
