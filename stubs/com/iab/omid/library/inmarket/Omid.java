// Stand-in for the OMID measurement SDK (inmarket partner build): activation wires the tree's b/ internals to the app context.
package com.iab.omid.library.inmarket;

import android.content.Context;

import com.iab.omid.library.inmarket.b.b;
import com.iab.omid.library.inmarket.b.c;
import com.iab.omid.library.inmarket.b.e;

public final class Omid {
    private static final String VERSION = "1.2.15-Inmarket";
    private static boolean active;

    public static String getVersion() {
        return VERSION;
    }

    public static boolean activateWithOmidApiVersion(String omidApiVersion, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (omidApiVersion == null || !omidApiVersion.split("\\.")[0].equals(VERSION.split("\\.")[0])) {
            return false;
        }
        if (!active) {
            c.a().a(context);
            b.a().a(context);
            e.a().a(context);
            active = true;
        }
        return true;
    }

    public static boolean isActive() {
        return active;
    }
}
