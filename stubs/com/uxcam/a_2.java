/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the session clock.
 */
package com.uxcam;

import java.util.Calendar;

/** When the running session started. */
public final class a_2 {
    private static Calendar sessionStart;

    /** Starts the session clock, unless a session is already running. */
    public static synchronized void a() {
        if (sessionStart == null) {
            sessionStart = Calendar.getInstance();
        }
    }

    /** The start of the running session, or null when none runs. */
    public static synchronized Calendar b() {
        return sessionStart;
    }

    /** Stops the clock; the next a() starts a new session. */
    static synchronized void c() {
        sessionStart = null;
    }
}
