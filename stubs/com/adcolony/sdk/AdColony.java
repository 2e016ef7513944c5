// Stand-in for the AdColony SDK's entry point: configure with the app id and zones, then requests
// for the configured zones fill while the device is online.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import stubads.AdScreen;

public class AdColony {

    static Activity sActivity;
    private static List<String> sZoneIds;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        if (appId == null || appId.isEmpty()) {
            return false;
        }
        sActivity = activity;
        sZoneIds = Arrays.asList(zoneIds);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        return request(zoneId, () -> listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener)),
                () -> listener.onRequestNotFilled(new AdColonyZone()));
    }

    public static boolean requestNativeAdView(String zoneId, AdColonyNativeAdViewListener listener, AdColonyAdSize size) {
        return request(zoneId, () -> listener.onRequestFilled(new AdColonyNativeAdView(sActivity, zoneId, listener, size)),
                () -> listener.onRequestNotFilled(new AdColonyZone()));
    }

    private static boolean request(String zoneId, Runnable filled, Runnable notFilled) {
        if (sActivity == null) {
            return false;
        }
        // Fill is decided here from the configured zones and connectivity alone, unlike the
        // AdColony SDK, which asks its ad server.
        new Handler(Looper.getMainLooper()).post(
                sZoneIds.contains(zoneId) && AdScreen.isOnline(sActivity) ? filled : notFilled);
        return true;
    }
}
