package com.global;

import android.app.Activity;
import android.util.Log;

import com.biz.dataManagement.FacebookPageData;
import com.biz.dataManagement.PTCreateAppObject;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;

/**
 * The admin app's Facebook sign-in, shared by the login, registration and app-creation screens:
 * appObject holds what is known of the app to create and of the Facebook user, pagesArray the pages
 * the user manages, and the completion handler is told how a sign-in ended.
 * <p>
 * Facebook sign-in is a service that is not rebuilt here (the Simple Facebook library is a
 * stand-in that signs nobody in), so every sign-in ends in failure: nobody is signed in and no page
 * is found.
 */
public class FacebookManager {
    private static final String TAG = "Facebook";

    /**
     * Shared by every screen and never reset here, so a new sign-in starts from the previous
     * appObject.
     */
    public static PTCreateAppObject appObject = new PTCreateAppObject();
    public static ArrayList<FacebookPageData> pagesArray = new ArrayList<FacebookPageData>();

    private static OnResultListener completionHandler;

    /** Sets who is told how the next sign-in ends; must be set before loginToFacebook. */
    public static void setCompletionHandler(OnResultListener handler) {
        completionHandler = handler;
    }

    /** Signs the user in to Facebook. */
    public static void loginToFacebook(Activity activity) {
        loginToFacebook(activity, false);
    }

    /**
     * Signs the user in to Facebook; withPages also asks for the pages the user manages, to build
     * an app from one of them. The pages of an earlier sign-in are dropped first.
     */
    public static void loginToFacebook(Activity activity, boolean withPages) {
        // Cleared first, so a handler never sees pages left over from an earlier sign-in.
        pagesArray.clear();
        SimpleFacebook.getInstance(activity);
        Log.w(TAG, withPages ? "Facebook sign-in with pages is not available" : "Facebook sign-in is not available");
        // Reported synchronously, before this method returns, so the handler runs inside
        // loginToFacebook.
        report(false);
    }

    private static void report(boolean result) {
        // Read once into a local, so the handler checked is the one called. With no handler set,
        // the result is dropped.
        OnResultListener handler = completionHandler;
        if (handler != null) {
            handler.handle(result);
        }
    }
}
