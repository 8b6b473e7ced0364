package com.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The start command (see README): starts the stand-in server, runs the launcher for the front end
 * given as -Dfront=business|admin|market|pack (-Dpack=<id>, 7 when not given), prints the texts of the screen that opens and saves a
 * picture of it. Not part of the test run (its name is not a test's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String front = System.getProperty("front", "business");
        StandInServer server = StandInServer.start();
        try {
            // native graphics set up on the main thread before the app decodes images on its own
            // threads (a first use on another thread fails to find java.nio's classes)
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
            if (front.equals("pack")) {
                AppStart.usePack(System.getProperty("pack", "7"));
            } else {
                // Any value other than admin, market or pack runs the business front end.
                AppStart.useFront(front.equals("admin") ? AppStart.ADMIN : front.equals("market") ? AppStart.MARKET : AppStart.BUSINESS);
            }
            Activity shown = AppStart.launch();
            // " (closed)" marks a screen that had already finished itself by the end of the run.
            System.out.println("Screen: " + shown.getClass().getName() + (shown.isFinishing() ? " (closed)" : ""));
            for (String text : AppStart.visibleTexts(shown)) {
                System.out.println("  " + text);
            }
            View screen = shown.getWindow().getDecorView();
            // Sizes are at least 1, because Bitmap.createBitmap throws on a zero width or height,
            // and a view that was never laid out has both.
            Bitmap picture = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // -Dscreenshot overrides the path; the default name carries the front end.
            File file = new File(System.getProperty("screenshot", "target/screen-" + front + ".png"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
