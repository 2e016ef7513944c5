/*
 * Mirrors four connectivity queries and a page-finished hook. With the network switch off, the
 * queries answer as if the device were offline.
 */
package com.safedk.android.internal.partials;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;

/**
 * Static wrappers for network calls made from the "com.nortafen.m2m" package; each call is logged
 * and gated by NetworkBridge.isNetworkEnabled for that package.
 */
public class inMarketNetworkBridge {

    public static NetworkInfo connectivityManagerGetActiveNetworkInfo(ConnectivityManager cm) {
        Logger.d("inMarketNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/inMarketNetworkBridge;->connectivityManagerGetActiveNetworkInfo(Landroid/net/ConnectivityManager;)Landroid/net/NetworkInfo;");
        // null is also what getActiveNetworkInfo returns when there is no default network, so
        // callers treat it as offline.
        return NetworkBridge.isNetworkEnabled("com.nortafen.m2m") ? cm.getActiveNetworkInfo() : null;
    }

    public static NetworkInfo[] connectivityManagerGetAllNetworkInfo(ConnectivityManager cm) {
        Logger.d("inMarketNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/inMarketNetworkBridge;->connectivityManagerGetAllNetworkInfo(Landroid/net/ConnectivityManager;)[Landroid/net/NetworkInfo;");
        // Returns null, not an empty array, when disabled, so a loop over the result must check
        // for null first.
        return NetworkBridge.isNetworkEnabled("com.nortafen.m2m") ? cm.getAllNetworkInfo() : null;
    }

    public static boolean networkInfoIsConnected(NetworkInfo info) {
        Logger.d("inMarketNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/inMarketNetworkBridge;->networkInfoIsConnected(Landroid/net/NetworkInfo;)Z");
        // && short-circuits, so info is read only when the switch is on; a null info then throws
        // NullPointerException.
        return NetworkBridge.isNetworkEnabled("com.nortafen.m2m") && info.isConnected();
    }

    public static boolean networkInfoIsConnectedOrConnecting(NetworkInfo info) {
        Logger.d("inMarketNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/inMarketNetworkBridge;->networkInfoIsConnectedOrConnecting(Landroid/net/NetworkInfo;)Z");
        // Same gate as networkInfoIsConnected: false whenever the switch is off, whatever the real
        // state.
        return NetworkBridge.isNetworkEnabled("com.nortafen.m2m") && info.isConnectedOrConnecting();
    }

    public static void webViewOnPageFinished(WebView view, String url) {
        Logger.d("inMarketNetwork|SafeDK: Partial-Network> Lcom/safedk/android/internal/partials/inMarketNetworkBridge;->webViewOnPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
        // Logged whatever the switch's state; this hook has no gate.
        NetworkBridge.logWebviewPageFinished(view, url, "com.nortafen.m2m");
    }
}
