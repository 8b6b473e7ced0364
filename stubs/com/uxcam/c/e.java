/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: one screen of a session.
 */
package com.uxcam.c;

/** A screen shown in the session: its name, when it was shown, for how long, and its gestures. */
public class e {
    private final String screen;
    private final long start;
    private long duration;
    private int gestures;

    /** start is in milliseconds from the session's start. */
    public e(String screen, long start) {
        this.screen = screen;
        this.start = start;
    }

    public String a() {
        return screen;
    }

    /** When the screen was shown, in milliseconds from the session's start. */
    public long b() {
        return start;
    }

    /** Sets how long the screen was shown, in milliseconds. */
    public void b(long duration) {
        this.duration = duration;
    }

    public long c() {
        return duration;
    }

    /** Counts one gesture on this screen. */
    public synchronized void d() {
        gestures++;
    }

    public synchronized int e() {
        return gestures;
    }
}
