// Stand-in for the SafeDK monitor: location access is open to every SDK; accesses are only logged.
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

public class LocationBridge {
    public static boolean isLocationEnabled(String sdk) {
        return true;
    }

    /** source is the provider name or the intent that carries the location. */
    public static void monitorLocationAccess(String sdk, Object source, String method) {
        Logger.d("SafeDKLocation", sdk + " " + method + ": " + source);
    }
}
