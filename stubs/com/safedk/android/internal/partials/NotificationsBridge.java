// Stand-in for the SafeDK monitor: notifications access is open to every SDK.
package com.safedk.android.internal.partials;

public class NotificationsBridge {
    public static boolean isNotificationsEnabled(String sdk) {
        return true;
    }
}
