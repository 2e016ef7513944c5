/*
 * Applies settings sent by the server to the stored service config: server time offset, debug
 * logging and the interstitial URL. The config is committed, and when the URL changed, the shared
 * web view is prepared again on the main thread. A one-shot listener preloads the view once
 * loading finishes, or resets it on error.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.webview.GenericM2MWebViewClientListener;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

public class ConfigActionHandler extends ActionHandler {
    static String TAG;
    private M2MWebView myWebView = null;
    /**
     * Holds the context for the main-thread lambda that runs after handle returns; each handle
     * call overwrites it.
     */
    private Context configContext = null;

    // SafeDK start-up measurement; TAG stays null while the SDK is disabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/ConfigActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/ConfigActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/ConfigActionHandler;-><clinit>()V");
        }
    }

    /**
     * Constructs a new handler
     */
    public ConfigActionHandler(JSONObject config) {
        super(config);
    }

    static void initTag() {
        TAG = "inmarket." + ConfigActionHandler.class.getSimpleName();
    }

    @Override
    protected void handle(ActionHandlerContext context) {
        configContext = context.androidContext();
        M2MSvcConfig svcConfig = M2MSvcConfig.instance(context.androidContext());

        // A missing "server_offset" sets the offset to 0 instead of keeping the stored value.
        svcConfig.setServer_time_offset(config.optInt("server_offset", 0));
        // -1 marks the key as absent, leaving the stored setting alone; 0 turns debug logging off
        // and any positive value turns it on.
        int debugLog = config.optInt("debug_log", -1);
        if (-1 != debugLog) {
            svcConfig.setEnableDebugLog(debugLog > 0);
        }

        boolean fetchWebview = false;

        // Without "interstitial_url" the stored ad URL is kept as it is.
        String engagementUrl = config.optString("interstitial_url", svcConfig.getAdUrl());

        // add query parameters

        if (config.has("interstitial_url")) {
            // "ad" becomes "ad?os_type=android&relsno=339", while "ad?a=1" becomes
            // "ad?a=1&os_type=android&relsno=339".
            engagementUrl = (engagementUrl.contains("?")?
                    engagementUrl +"&os_type=android&relsno=339":
                            engagementUrl + "?os_type=android&relsno=339");
        }

        // The stored URL already carries the suffix, so resending the same interstitial_url
        // compares equal, ignoring case, and no reload is triggered.
        if (!engagementUrl.equalsIgnoreCase(svcConfig.getAdUrl())) {
            Log.d(TAG, "engagement :  " + engagementUrl + " != ad url " +
                        svcConfig.getAdUrl());
            svcConfig.setAdUrl(engagementUrl);
            fetchWebview = true;
        } else {
            Log.d(TAG, "engagement :  " + engagementUrl + " = ad url " +
                        svcConfig.getAdUrl());
        }

        // Persists the settings whether or not the web view is reloaded.
        svcConfig.commit(context.androidContext());
        if (fetchWebview) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // A web view that is currently showing keeps its state; any other state is reset
                // to UNDEFINED before prepare.
                if(M2MWebView.getState() != M2MWebView.State.SHOWING) {
                    M2MWebView.setState(M2MWebView.State.UNDEFINED);
                }
                M2MWebView.instance(configContext).prepare(new GenericM2MWebViewClientListener() {
                    // Removes itself so it fires only once, then resets the view if needed and
                    // preloads it. onError also removes itself and resets the view, but does not
                    // preload.
                    @Override public void loadFinished(M2MWebView view) {
                        Log.v(TAG, "handle() - client.loadFinished() - so reseting if needed, and then preloading");
                        if (view.getWebViewClient_2() != null) {
                            view.getWebViewClient_2().removeListener(this);
                            view.resetIfNeeded(null);
                            view.preload();
                        }
                    }

                    @Override public void onError(M2MError error, M2MWebView view) {
                        Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
                        if (view.getWebViewClient_2() != null) {
                            view.getWebViewClient_2().removeListener(this);
                            view.resetIfNeeded(null);
                        }
                    }
                });
            });
        }
    }

}
