/*
 * Robolectric tests of the business front's content screens. They cover drilling down through
 * lists to a page and back, the gallery and its full-screen slider, news with loading of older
 * items, and a page of contact, media and file elements including a PDF download. The web and
 * social screens are opened straight from a bundle. Each test starts its own StandInServer and
 * launches the front chosen in setUp; screens are identified by the fragment in mainLayout, and
 * findGrid locates the first RecyclerView under a view for the list checks.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.global.AppStart;
import com.talnonor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;

import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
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

    private static Fragment screen(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    @Test
    public void listDrillsDownToAContentPageAndBack() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "About us"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Our café"));
        // This goes down three levels: the About us list, then the Our café list, then the content
        // page.
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Our story"));

        assertTrue(screen(app) instanceof Info_Fragment);
        List<String> page = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        assertTrue(page.containsAll(List.of("Coffee by the water since 2009", "How it began", "Dana Bongo")));

        // Each back goes up one level, first to the café list that holds Visit us, then to the
        // About us list that holds Music and menu.
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Visit us"));
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).contains("Music and menu"));
    }

    @Test
    public void galleryOpensItsImagesFullScreen() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "Gallery"));
        assertTrue(screen(app) instanceof Gallery_Fragment);
        RecyclerView grid = findGrid(app.findViewById(R.id.mainLayout));
        assertEquals(5, grid.getAdapter().getItemCount());

        // Clicks the second laid-out cell, so the slider gets position 1 and all five images.
        grid.getChildAt(1).performClick();
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Slider.class.getName(), full.getComponent().getClassName());
        assertEquals(5, full.getStringArrayExtra("galleryImages").length);
        assertEquals(1, full.getIntExtra("galleryPosition", -1));
        Activity slider = AppStart.open(full);
        // The slider counts from one, so position 1 of 5 shows as 2 / 5.
        assertTrue(AppStart.visibleTexts(slider).contains("2 / 5"));
    }

    @Test
    public void newsShowsTheNewestItemsAndOpensOne() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "News"));
        assertTrue(screen(app) instanceof News_Fragment);
        List<String> news = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        assertTrue(news.contains("Harbour festival"));
        assertTrue(server.calls.contains("get_news"));

        // An item of the news list opens in the same Info_Fragment used for content pages.
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Harbour festival"));
        assertTrue(screen(app) instanceof Info_Fragment);
    }

    @Test
    public void eachElementTypeShowsAndThePdfDownloadsAndOpens() {
        // this device's shared storage: the Downloads folder and the root FileProvider serves
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The storage root is set and write access granted before launch, so the download later in
        // the test can be written.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(downloads.getParent()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "About us"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Our café"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Visit us"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of(
                "12 Harbour Street, Springfield, IL", "Show on map", "+15550100", "www.bongo.test")));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "www.bongo.test"));
        assertEquals("http://www.bongo.test", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Two backs and then one settle: from the Visit us page up to the café list and on to the
        // About us list.
        app.onBackPressed();
        app.onBackPressed();
        AppStart.settle();
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Music and menu"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Friday sessions"));
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of(
                "Friday jazz trio (live)", "A Friday night at Bongo")));
        app.onBackPressed();
        AppStart.settle();
        // Menu card holds a file element; Open downloads the file before handing it to a viewer.
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Menu card"));
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Open"));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The viewer gets a PDF content URI from the app's provider, and the file itself must be
        // non-empty in Downloads.
        assertEquals("application/pdf", viewer.getType());
        assertEquals("content://com.talnonor.provider/downloads/bongo_menu.pdf", viewer.getDataString());
        assertTrue(new File(downloads, "bongo_menu.pdf").length() > 0);
    }

    @Test
    public void newsLoadsOlderItemsAtTheEndOfTheList() {
        Activity app = AppStart.launch();
        assertTrue(AppStart.tap(app.findViewById(R.id.menuLayout), "News"));
        RecyclerView list = findGrid(app.findViewById(R.id.mainLayout));
        // The first page of news has five items.
        assertEquals(5, list.getAdapter().getItemCount());

        // scrolled to the end; the window's draw pass, which Robolectric does not run, reports it
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        ((NestedScrollView) app.findViewById(R.id.mainLayout)).scrollTo(0, list.getHeight());
        // This second dispatch, after scrollTo, is what reports the scroll to the list's end.
        ReflectionHelpers.callInstanceMethod(list.getViewTreeObserver(), "dispatchOnScrollChanged");
        AppStart.settle();
        // Reaching the end loads three older items: 5 + 3 = 8.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    // Nothing in the app hands a web address or a social post to these screens yet: they are
    // opened the way the app opens a screen, with the arguments they read.
    @Test
    public void webPageOpensInsideTheApp() {
        Activity app = AppStart.launch();
        Bundle page = new Bundle();
        page.putString("ms_view_type", "WebBrowser");
        page.putString("url", "https://localhost:18443/about.html");
        ((extendLayouts) app).changeFragment(page);
        AppStart.settle();
        assertTrue(screen(app) instanceof WebBrowser_Fragment);
        // The WebView is looked up in the fragment's own view, not in the activity.
        WebView web = (WebView) screen(app).getView().findViewById(R.id.webview);
        // The address is loaded exactly as given in the url argument.
        assertEquals("https://localhost:18443/about.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void socialPostShowsItsFields() {
        Activity app = AppStart.launch();
        HashMap<String, String> post = new HashMap<String, String>();
        post.put("network", "twitter");
        post.put("type", "status");
        post.put("name", "Bongo");
        post.put("story", "");
        post.put("caption", "");
        post.put("description", "");
        post.put("message", "Jazz on the pier tonight");
        post.put("link", "bongo.test/jazz");
        // Unix time in seconds, two hours back, so the post is about two hours old.
        post.put("created_time", String.valueOf(System.currentTimeMillis() / 1000 - 7200));
        post.put("fromid", "");
        post.put("mediaUrlString", "");
        post.put("videoSource", "");
        post.put("likesCount", "3");
        post.put("tweetCount", "1");
        post.put("selfLike", "0");
        post.put("selfTweet", "0");
        post.put("status_type", "");
        post.put("rateimg", "");
        Bundle bundle = new Bundle();
        bundle.putString("ms_view_type", "Social_Info");
        // HashMap is Serializable, so it can travel in the bundle under post_data.
        bundle.putSerializable("post_data", post);
        ((extendLayouts) app).changeFragment(bundle);
        AppStart.settle();
        assertTrue(screen(app) instanceof Social_Info_Fragment);
        assertTrue(AppStart.visibleTexts(app.findViewById(R.id.mainLayout)).containsAll(List.of(
                "Bongo", "Jazz on the pier tonight", "bongo.test/jazz")));
    }

    /**
     * Searches depth-first in child order: the view itself first, then each child's subtree. It
     * returns null when there is no RecyclerView, which makes callers fail on getAdapter.
     */
    private static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
