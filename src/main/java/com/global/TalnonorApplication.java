package com.global;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application Context for the code that has no Activity at hand.
 */
public class TalnonorApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        // null until onCreate has run. The application context outlives activities, so holding it
        // statically keeps no screen alive.
        return appContext;
    }
}
