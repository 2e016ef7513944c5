// Stand-in for the Open Measurement SDK partner build (com.iab.omid.library.displayio): activation.
package com.iab.omid.library.displayio;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static String getVersion() {
        return "1.2.22-Displayio";
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Activates when the API version has this build's major version.
     */
    public static boolean activateWithOmidApiVersion(String apiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (apiVersion == null || !apiVersion.split("\\.")[0].equals(getVersion().split("\\.")[0])) {
            return false;
        }
        com.iab.omid.library.displayio.b.c.a().a(context);
        com.iab.omid.library.displayio.b.b.a().a(context);
        active = true;
        return true;
    }
}
