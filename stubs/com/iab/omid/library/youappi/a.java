// Stand-in for the Open Measurement SDK (youappi partner build; a measurement service, not served): only the members this tree calls.
package com.iab.omid.library.youappi;

import android.content.Context;

/** The SDK's version and activation. */
public class a {
    private static boolean sActive;

    public static String a() {
        return "1.0-standin";
    }

    public static boolean b() {
        return sActive;
    }

    /** Activates the SDK when the version asked for is this one. */
    public static boolean a(String version, Context context) {
        // A null context gives false here, while OMID throws IllegalArgumentException.
        sActive = a().equals(version) && context != null;
        return sActive;
    }
}
