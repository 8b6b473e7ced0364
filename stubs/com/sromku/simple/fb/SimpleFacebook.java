/*
 * Stand-in for the Simple Facebook library (com.sromku.simple.fb), which no registry serves.
 * Facebook sign-in is a service that is not rebuilt here: this stand-in signs nobody in, so
 * logging out always succeeds and no sign-in result ever comes back.
 */
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.listeners.OnLogoutListener;

/** The app's handle on Facebook, bound to the activity that asked for it last. */
public class SimpleFacebook {
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;
    private Activity activity;

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /** Nobody is signed in, so nobody is left signed in after this. */
    public void logout(OnLogoutListener listener) {
        if (listener != null) {
            listener.onLogout();
        }
    }

    /** No Facebook screen is ever opened, so no result is Facebook's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
