package com.nortafen.m2m.internal.webview;

import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.internal.util.ConnectivityMonitor;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

/**
 * Connectivity receiver that prepares the shared web view again for its activity.
 */
class M2MWebView$1 extends ConnectivityMonitor {
    final M2MWebView webView;

    /**
     * Starts the timing measure; the public constructor stops it once the fields are set.
     */
    private M2MWebView$1(M2MWebView webView, StartTimeStats stats) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
        DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
        this.webView = webView;
    }

    M2MWebView$1(M2MWebView webView) {
        this(webView, StartTimeStats.getInstance());
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebView$1;-><init>(Lcom/nortafen/m2m/internal/webview/M2MWebView;)V");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // When the SDK is enabled, the measured handleReceive runs instead of the base behaviour;
        // otherwise it falls through to super.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
            StartTimeStats.getInstance().startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            handleReceive(context, intent);
            StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/webview/M2MWebView$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            return;
        }
        super.onReceive(context, intent);
    }

    public void handleReceive(Context context, Intent intent) {
        // Uses the singleton for the context, not necessarily this.webView, and passes it
        // this.webView's activity.
        M2MWebView.instance(context).prepare(this.webView.getWebViewActivity());
    }
}
