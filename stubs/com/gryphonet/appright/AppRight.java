/*
 * Stand-in for Gryphonet AppRight (app monitoring service), which no registry serves. The service
 * is not rebuilt here: starting it only records the account, nothing is reported anywhere.
 */
package com.gryphonet.appright;

import android.app.Activity;

public class AppRight {
    private static String startedAccount;

    public static void start(Activity activity, String accountId, LifeCyclePhase phase, boolean debug) {
        startedAccount = accountId;
    }
}
