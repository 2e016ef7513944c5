/*
 * Wraps an android.net.Uri parsed from a page URL. The host decides the command type, and path
 * segments and query values are read straight from the Uri.
 */
package com.nortafen.m2m.internal.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * An m2m:// command URL of the engagement page: its host is the type, then the path and query.
 */
public class M2mURI {

    public enum Type { INTERSTITIAL, BEACONS, UNKNOWN }

    private final Uri uri;

    private M2mURI(Uri uri) {
        this.uri = uri;
    }

    public static M2mURI parse(String url) {
        return new M2mURI(Uri.parse(url));
    }

    public Type getType() {
        String host = uri.getHost() == null ? "" : uri.getHost().toUpperCase();
        return host.equals("INTERSTITIAL") ? Type.INTERSTITIAL : host.equals("BEACONS") ? Type.BEACONS : Type.UNKNOWN;
    }

    public List getPath() {
        return uri.getPathSegments();
    }

    public boolean hasQueryParms() {
        return uri.getQuery() != null;
    }

    public String getQueryValue(String name) {
        return uri.getQueryParameter(name);
    }

    public static boolean willIntentResolve(Context context, Intent intent) {
        // resolveActivity returns null when no activity matches the intent.
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
