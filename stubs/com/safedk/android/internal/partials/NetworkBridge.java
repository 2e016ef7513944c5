// Stand-in for the SafeDK monitor: network access is open to every SDK; requests are only logged.
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.internal.f;
import com.safedk.android.utils.Logger;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetworkBridge {
    private static final String TAG = "SafeDKNetwork";

    /** The followed streams of open HTTP connections. */
    public static final Map<HttpURLConnection, f> b = new ConcurrentHashMap<>();

    public static boolean isNetworkEnabled(String sdk) {
        return true;
    }

    public static void monitorRequest(String sdk, long startTime, String url) {
        Logger.d(TAG, sdk + " request " + url + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void logWebviewLoadURLRequest(WebView webView, String url) {
        Logger.d(TAG, "web view " + webView + " loads " + url);
    }

    public static void logWebviewPageFinished(WebView webView, String url, String sdk) {
        Logger.d(TAG, sdk + " web view " + webView + " finished " + url);
    }
}
