/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the data of the running
 * session, kept in the process only.
 */
package com.uxcam.i;

import com.uxcam.c.f;

/** The running session's gesture listener and screens. */
public class a {
    private static a instance;
    private b gestures;
    private final f screens = new f();

    public static synchronized a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** The gesture listener of the running session, or null while no session runs. */
    public synchronized b e() {
        return gestures;
    }

    public f f() {
        return screens;
    }

    /** Starts listening to gestures for the session that starts. */
    public synchronized void b() {
        if (gestures == null) {
            gestures = new b();
        }
    }

    /** Stops listening; the screens of the ended session are dropped. */
    public synchronized void c() {
        gestures = null;
        screens.c();
    }
}
