// Stand-in for the SafeDK monitor: holds the running app's context.
package com.safedk.android;

import android.content.Context;

public class SafeDK {
    private static final SafeDK instance = new SafeDK();
    private static Context applicationContext;

    /** Called once by the app's start with its Application. */
    public static void start(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static SafeDK getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
