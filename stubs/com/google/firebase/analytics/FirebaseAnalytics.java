/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry serves here.
 * The service is not rebuilt: events are checked as Firebase checks them and written to the device
 * log, nothing leaves the process.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/** The app's analytics: logs named events with their parameters. */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Logs one event. As in Firebase, a name has 1 to 40 letters, digits or underscores, starts
     * with a letter and does not use a reserved prefix; other names are dropped.
     */
    public void logEvent(String name, Bundle params) {
        if (!isValidName(name)) {
            Log.w(TAG, "event dropped, invalid name: " + name);
            return;
        }
        StringBuilder text = new StringBuilder(name);
        if (params != null) {
            // Parameters pass unchecked here, whereas Firebase limits their count and name length.
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        Log.d(TAG, text.toString());
    }

    private static boolean isValidName(String name) {
        if (name == null || name.isEmpty() || name.length() > 40 || !isAsciiLetter(name.charAt(0))) {
            return false;
        }
        if (name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (!(isAsciiLetter(ch) || (ch >= '0' && ch <= '9') || ch == '_')) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAsciiLetter(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }
}
