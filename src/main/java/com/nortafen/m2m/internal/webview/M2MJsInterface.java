/*
 * Exposes methods that page JavaScript can call on an M2MWebView, passing a requested URL to the
 * view's own client as though the page had navigated there.
 */
package com.nortafen.m2m.internal.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.nortafen.m2m.internal.log.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class M2MJsInterface {
    private static final String TAG = "inmarket..M2MJsInterface";
    private M2MWebView webView = null;

    M2MJsInterface(M2MWebView webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void callUri(final String uri) {
        Looper looper = Looper.getMainLooper();
        Handler handler = new Handler(looper);
        // JavaScript bridge calls arrive off the main thread, so the client call is posted to the
        // main looper, where WebView work must run; its return value is ignored.
        handler.post(() -> webView.getWebViewClient_2().shouldOverrideUrlLoading(webView, uri));
    }

    @JavascriptInterface
    public void postMessage(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);

            // optString returns an empty string when url is missing, so such messages are ignored.
            if (jsonObject.optString("url").length() > 0) {
                callUri(jsonObject.optString("url"));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to parse " + message, e);
        }
    }
}
