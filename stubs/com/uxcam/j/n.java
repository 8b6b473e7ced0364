/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the screen recorder. No
 * screen is captured: it only keeps whether it runs and for how long it ran.
 */
package com.uxcam.j;

/** The recorder of one session, running from its creation until b(). */
public class n {
    private final long startedAt = System.currentTimeMillis();
    private boolean running = true;

    /** Stops the recorder; a second call does nothing. */
    public synchronized void b() {
        if (running) {
            running = false;
            l.a("n", String.format("recorder stopped after %d ms", System.currentTimeMillis() - startedAt));
        }
    }
}
