package com.global;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import devTools.dbUtils;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void launcherOpensThisBusinessThroughShortCut() {
        AppStart.useFront(AppStart.BUSINESS);
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(errors, true));
        Activity shown;
        try {
            shown = AppStart.launch();
        } finally {
            System.setErr(err);
        }

        assertTrue(shown instanceof ShortCut);
        assertEquals("178720", shown.getIntent().getStringExtra("biz_id"));
        assertEquals("1", shown.getIntent().getStringExtra("fromsplash"));
        assertEquals("170", new dbUtils(shown).dbGetString("SELECT MYVALUE FROM INFO WHERE MYNAME = 'DBVERSION'"));
        // ShortCut loaded the business from the stand-in and asked for the activity of its layout
        // (biz_layout 1); the layouts come with the business app's shell
        assertTrue(errors.toString().contains("ClassNotFoundException: com.jaltaTix.Layout1"));
        assertTrue(shown.isFinishing());
    }
}
