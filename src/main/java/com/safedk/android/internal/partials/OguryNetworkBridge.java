/*
 * One static wrapper that logs its own method descriptor, then reports a finished page load to
 * NetworkBridge under a fixed package name.
 */
package com.safedk.android.internal.partials;

import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Static wrappers that stand in for network calls made from the "io.presage" package.
 */
public class OguryNetworkBridge {

    public static void webViewOnPageFinished(WebView webViewObj, String url){
        Logger.d("OguryNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/OguryNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // The page load is reported without any enable check.
        NetworkBridge.logWebviewPageFinished(webViewObj, url, "io.presage");
    }
}
