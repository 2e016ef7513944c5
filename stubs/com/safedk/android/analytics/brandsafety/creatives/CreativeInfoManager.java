// Stand-in for the SafeDK monitor: creatives are only logged; streams and responses are handed back unchanged.
package com.safedk.android.analytics.brandsafety.creatives;

import android.media.MediaPlayer;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class CreativeInfoManager {
    private static final String TAG = "SafeDKCreatives";

    /** A creative seen by an SDK: a URL, a player or a view. */
    public static void a(String sdk, Object creative) {
        Logger.d(TAG, sdk + " creative: " + creative);
    }

    public static void a(String sdk, MediaPlayer player, FileDescriptor fd) {
        Logger.d(TAG, sdk + " player " + player + " plays " + fd);
    }

    public static void a(String sdk, FileInputStream stream, String path) {
        Logger.d(TAG, sdk + " reads " + path);
    }

    public static <T extends OutputStream> T a(String sdk, String target, T stream) {
        Logger.d(TAG, sdk + " writes " + target);
        return stream;
    }

    public static InputStream a(String sdk, String url, InputStream stream, Map<String, List<String>> headers) {
        Logger.d(TAG, sdk + " reads " + url);
        return stream;
    }

    /** Inline HTML loaded into a web view. */
    public static void a(String baseUrl, String data, String webView, String sdk) {
        Logger.d(TAG, sdk + " loads data into " + webView + " at " + baseUrl);
    }

    public static void onResourceLoaded(String sdk, WebView webView, String url) {
        Logger.d(TAG, sdk + " loaded resource " + url);
    }

    public static WebResourceResponse onWebViewResponse(String sdk, String url, WebResourceResponse response) {
        Logger.d(TAG, sdk + " web view response for " + url);
        return response;
    }
}
