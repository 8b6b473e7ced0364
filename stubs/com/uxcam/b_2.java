/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the session's services. Nothing
 * is recorded or uploaded: the screens of a session go to the device log when it ends.
 */
package com.uxcam;

import android.app.Activity;
import android.content.Context;

import com.uxcam.c.e;
import com.uxcam.j.l;
import com.uxcam.j.m;
import com.uxcam.j.n;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Iterator;

/**
 * Starts and stops a session (clock, recorder, gesture listener) and follows the activity on
 * screen, as the lifecycle callbacks (com.uxcam.a.a) and the per-activity tracking
 * (com.uxcam.a.c) report them.
 */
public class b_2 {
    private static final String TAG = "UXCamSession";
    private static b_2 instance;
    /** The tracking of the activity on screen, or null while none is. */
    private static com.uxcam.a.c shown;
    private n recorder;

    public static synchronized b_2 a() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /**
     * An activity started. Once UXCam has a key it becomes the screen that is tracked, which
     * starts a session when none runs.
     */
    public static void a(Activity activity) {
        m.a(activity);
        if (!com.uxcam.video.screen.d.k.contains(activity)) {
            com.uxcam.video.screen.d.k.add(activity);
        }
        if (!UXCam.a()) {
            return;
        }
        // password fields of screens that are gone need no hiding any more
        for (Iterator<WeakReference<android.view.View>> it = com.uxcam.video.screen.d.j.iterator(); it.hasNext(); ) {
            if (it.next().get() == null) {
                it.remove();
            }
        }
        shown = new com.uxcam.a.c(activity);
        shown.a();
    }

    /** An activity paused: the time spent on its screen is closed. */
    public static void b() {
        if (shown != null) {
            try {
                shown.b();
            } catch (RuntimeException ex) {
                l.a(TAG, ex);
            }
            shown = null;
        }
    }

    /** The app went to the background: the session ends. */
    public static void c() {
        com.uxcam.a.c.c();
    }

    /** A new screen of the running session is shown. */
    public static void c(Activity activity) {
        a_2.a();
        long start = m.b(a_2.b(), Calendar.getInstance());
        com.uxcam.i.a.a().f().a(new e(activity.getClass().getSimpleName(), start));
    }

    /** Stops every service of the session; its screens go to the log and are dropped. */
    public static void d(Context context) {
        b_2 self = a();
        if (self.recorder != null) {
            self.recorder.b();
            self.recorder = null;
        }
        for (e screen : com.uxcam.i.a.a().f().b()) {
            l.a(TAG, String.format("screen %s at %d ms for %d ms, %d gestures", screen.a(), screen.b(), screen.c(), screen.e()));
        }
        com.uxcam.i.a.a().c();
        a_2.c();
        com.uxcam.video.screen.d.j.clear();
        com.uxcam.c.d.C = false;
    }

    /** Starts the session's services (clock, recorder, gestures) unless they run already. */
    public void b(Context context) {
        m.a(context);
        if (com.uxcam.c.d.C && recorder != null) {
            return;
        }
        com.uxcam.c.d.C = true;
        a_2.a();
        recorder = new n();
        com.uxcam.i.a.a().b();
        l.a(TAG, "session started");
    }

    /** The recorder of the running session, or null when none runs. */
    public n q() {
        return recorder;
    }
}
