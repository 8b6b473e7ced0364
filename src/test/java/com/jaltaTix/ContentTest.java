package com.jaltaTix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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
        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Our story"));

        assertTrue(screen(app) instanceof Info_Fragment);
        List<String> page = AppStart.visibleTexts(app.findViewById(R.id.mainLayout));
        assertTrue(page.containsAll(List.of("Coffee by the water since 2009", "How it began", "Dana Bongo")));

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

        grid.getChildAt(1).performClick();
        Intent full = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Slider.class.getName(), full.getComponent().getClassName());
        assertEquals(5, full.getStringArrayExtra("galleryImages").length);
        assertEquals(1, full.getIntExtra("galleryPosition", -1));
        Activity slider = AppStart.open(full);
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

        assertTrue(AppStart.tap(app.findViewById(R.id.mainLayout), "Harbour festival"));
        assertTrue(screen(app) instanceof Info_Fragment);
    }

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
