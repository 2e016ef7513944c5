// Stand-in for the SafeDK monitor: personal data access is open to every SDK; accesses are only logged.
package com.safedk.android.internal.partials;

import android.net.Uri;

import com.safedk.android.utils.Logger;

public class PimBridge {
    public enum Categroy { Accounts }

    public static boolean isPIMEnabled(String sdk, String uri) {
        return true;
    }

    public static boolean isPIMEnabled(String sdk, Categroy category) {
        return true;
    }

    /** Logs the access and hands back the URI as a string for isPIMEnabled. */
    public static String reportUserDataAccess(String sdk, Uri uri, String method) {
        Logger.d("SafeDKPim", sdk + " " + method + ": " + uri);
        return String.valueOf(uri);
    }

    public static void reportUserDataAccess(String sdk, String method) {
        Logger.d("SafeDKPim", sdk + " " + method);
    }
}
