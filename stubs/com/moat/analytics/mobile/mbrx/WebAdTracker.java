// Stand-in for the Moat viewability SDK (partner build mbrx): tracks a web ad's view; logs its start and stop.
package com.moat.analytics.mobile.mbrx;

import android.util.Log;
import android.webkit.WebView;

public class WebAdTracker {
    private final WebView webView;

    WebAdTracker(WebView webView) {
        this.webView = webView;
    }

    public void startTracking() {
        Log.d("Moat", "web tracking " + webView);
    }

    public void stopTracking() {
        Log.d("Moat", "web tracking stopped " + webView);
    }
}
