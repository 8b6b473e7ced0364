/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: the screens of a session.
 */
package com.uxcam.c;

import java.util.ArrayList;
import java.util.List;

/** The screens of the running session, in the order they were shown. */
public class f {
    private final ArrayList<e> screens = new ArrayList<>();

    /** The screen shown last, or null before the first. */
    public synchronized e a() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    public synchronized void a(e screen) {
        screens.add(screen);
    }

    /** A copy of the screens so far. */
    public synchronized List<e> b() {
        return new ArrayList<>(screens);
    }

    public synchronized void c() {
        screens.clear();
    }
}
