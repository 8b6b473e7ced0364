/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: its crash handler. The crash
 * is only logged in the process and ends the session; nothing is uploaded.
 */
package com.uxcam.b;

import com.uxcam.j.l;

/** Ends the session on an uncaught exception, then hands the exception to the handler before it. */
public class a implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public a(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        try {
            l.a("UXCam crash", error);
            com.uxcam.a.c.c();
        } catch (RuntimeException ignored) {
            // the app's own handler below must still run
        }
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
