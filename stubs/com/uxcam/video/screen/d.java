/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: what the screen recording
 * follows.
 */
package com.uxcam.video.screen;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The activities on screen and the password fields a recording has to hide. */
public final class d {
    /** Password fields of the screens shown, which a recording hides. */
    public static final List<WeakReference<View>> j = new ArrayList<>();
    /** Activities started and not yet stopped. */
    public static final List<Activity> k = new ArrayList<>();
}
