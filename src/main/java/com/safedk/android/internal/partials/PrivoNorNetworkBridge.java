/*
 * Gates network calls for io.privonor on NetworkBridge.isNetworkEnabled, answering null or false,
 * or skipping the load entirely, when the package is disabled. Page-finished events are passed to
 * NetworkBridge.logWebviewPageFinished on every call, with no gate.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Network calls for "io.privonor" run only while NetworkBridge enables network for that package.
 */
public class PrivoNorNetworkBridge {
    private static final String AD_JOE = "io.privonor";

    public static NetworkInfo connectivityManagerGetNetworkInfo(ConnectivityManager cm, int networkType) {
        Logger.d("PrivoNorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PrivoNorNetworkBridge;->connectivityManagerGetNetworkInfo(Landroid/net/ConnectivityManager;I)Landroid/net/NetworkInfo;");
        if (NetworkBridge.isNetworkEnabled(AD_JOE)) {
            return cm.getNetworkInfo(networkType);
        }

        // Callers get null on denial, the same value getNetworkInfo gives for an unsupported
        // network type, so they must null-check.
        return null;
    }

    public static boolean networkInfoIsConnected(NetworkInfo ni) {
        Logger.d("PrivoNorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PrivoNorNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        if (NetworkBridge.isNetworkEnabled(AD_JOE)) {
            return ni.isConnected();
        }

        // A denied call reports not connected without touching ni.
        return false;
    }

    public static void webviewLoadUrl(WebView webView, String url) {

        Logger.d("PrivoNorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PrivoNorNetworkBridge;->webviewLoadUrl(Landroid/webkit/WebView;Ljava/lang/String;)V");
        if (NetworkBridge.isNetworkEnabled(AD_JOE)) {
            Logger.d("SafeDKNetwork", "webviewLoadUrl. url: " + url);
            // The request is logged before loadUrl runs; when denied, neither happens and the
            // WebView keeps its current content.
            NetworkBridge.logWebviewLoadURLRequest(webView,url);
            webView.loadUrl(url);
        }
    }
    public static void webViewOnPageFinished(WebView view, String url){
        Logger.d("PrivoNorNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/PrivoNorNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        NetworkBridge.logWebviewPageFinished(view,url,AD_JOE);
    }
}
