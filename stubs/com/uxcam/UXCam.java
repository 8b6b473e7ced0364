/*
 * Stand-in for the UXCam SDK (com.uxcam), the session-recording service, which no registry serves.
 * The service is not rebuilt here: a session is tracked inside the process only (its screens, their
 * times and gestures go to the device log), nothing is recorded or uploaded anywhere.
 */
package com.uxcam;

import android.app.Application;
import android.content.Context;

import com.uxcam.j.l;
import com.uxcam.j.m;

/** The app's entry point to UXCam. */
public class UXCam {
    private static String appKey;

    /**
     * Starts UXCam for the app: from now on every started activity is tracked as a screen of the
     * session. Later calls only replace the key.
     */
    public static void startWithKey(String key) {
        if (key == null || key.isEmpty()) {
            l.a("UXCam", "startWithKey needs an app key");
            return;
        }
        appKey = key;
        m.f();
        Context context = m.a();
        if (context instanceof Application) {
            com.uxcam.a.a.a((Application) context);
        } else {
            l.a("UXCam", "no application known, activities are not tracked");
        }
    }

    /** Ends the running session now; its data only goes to the device log. */
    public static void stopApplicationAndUploadData() {
        com.uxcam.a.c.c();
    }

    /** Whether startWithKey was given a key, so that started activities are tracked. */
    static boolean a() {
        return appKey != null;
    }
}
