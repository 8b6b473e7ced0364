/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: its helpers.
 */
package com.uxcam.j;

import android.content.Context;

import java.util.Calendar;

/** The application context UXCam works with, and time arithmetic. */
public final class m {
    private static Context context;

    /** The application context, or null before one is known (see f()). */
    public static Context a() {
        return context;
    }

    /** Remembers the application context of the given context. */
    public static void a(Context given) {
        if (given != null) {
            Context app = given.getApplicationContext();
            context = app != null ? app : given;
        }
    }

    /** Makes sure a() has a context: with none given yet, the running application is asked for. */
    public static void f() {
        if (context != null) {
            return;
        }
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                context = (Context) app;
            }
        } catch (ReflectiveOperationException | RuntimeException ex) {
            l.a("m", ex);
        }
    }

    /** Milliseconds from start to end; 0 when either is unknown. */
    public static long b(Calendar start, Calendar end) {
        if (start == null || end == null) {
            return 0;
        }
        return end.getTimeInMillis() - start.getTimeInMillis();
    }
}
