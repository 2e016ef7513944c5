// Stand-in for the SafeDK monitor: files access is open to every SDK.
package com.safedk.android.internal.partials;

public class FilesBridge {
    public static boolean isFilesEnabled(String sdk) {
        return true;
    }
}
