// Stand-in for the SafeDK monitor: its logger writes to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        d("SafeDK", message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
