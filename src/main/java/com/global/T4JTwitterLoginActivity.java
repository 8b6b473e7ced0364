package com.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Twitter sign-in: the access token and secret that the sign-in stored in the "twitter_oauth"
 * preferences, and logging out by forgetting them.
 */
public class T4JTwitterLoginActivity extends Activity {
    private static final String PREFS = "twitter_oauth";
    private static final String TOKEN = "oauth_token";
    private static final String TOKEN_SECRET = "oauth_token_secret";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * null when no sign-in has stored a token, and after logout.
     */
    public static String getAccessToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    public static String getAccessTokenSecret(Context context) {
        return prefs(context).getString(TOKEN_SECRET, null);
    }

    public static void logOutOfTwitter(Context context) {
        // Both keys are removed in one edit. apply writes to disk later, but the getters return
        // null right away.
        prefs(context).edit().remove(TOKEN).remove(TOKEN_SECRET).apply();
    }
}
