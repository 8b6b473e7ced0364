/*
 * Stand-in for the UXCam SDK (com.uxcam), which no registry serves: its log.
 */
package com.uxcam.j;

import android.util.Log;

/** Writes UXCam's messages to the device log under the tag "UXCam". */
public final class l {
    private static final String TAG = "UXCam";

    public static void a(String where, String message) {
        Log.d(TAG, where + ": " + message);
    }

    public static void a(String where, Throwable error) {
        Log.w(TAG, where, error);
    }
}
