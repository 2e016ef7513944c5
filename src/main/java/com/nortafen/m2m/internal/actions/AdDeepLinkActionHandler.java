/*
 * Opens the configured "url" as an Android intent. The work first goes to the executor and is then
 * posted to the main looper. The URL is parsed as an intent URI where possible, and its explicit
 * component, selector and URI-grant flags are removed. If parsing fails, a plain ACTION_VIEW
 * intent is built instead. The intent is launched with task flags through static SafeDK helpers
 * that record the click and start the activity. canRun keeps the handler from running while the
 * web view is showing.
 */
package com.nortafen.m2m.internal.actions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketCameraBridge;
import com.safedk.android.utils.Logger;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class AdDeepLinkActionHandler extends ActionHandler {
    private static String TAG;

    // SafeDK start-up measurement; TAG stays null while the SDK is disabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/AdDeepLinkActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/AdDeepLinkActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/AdDeepLinkActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + AdDeepLinkActionHandler.class.getCanonicalName();
    }

    public String getUrl() {
        // optString yields an empty string when "url" is missing, and handle then does nothing.
        return config.optString("url");
    }

    public AdDeepLinkActionHandler(JSONObject config) {
        super(config);
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void handle(final ActionHandlerContext context) {
        final String url = getUrl();
        if (url.length() > 0) {
            // The context is read when the background task runs, not when handle is called, and
            // activity start-up then happens on the main thread.
            ExecutorUtil.executeTask(new Runnable() {
                @Override
                public void run() {
                    final Context androidContext = context.androidContext();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Intent intent = null;
                                try {
                                    // A URI in intent syntax becomes a full Intent with its extras
                                    // and target. A URISyntaxException is logged and leaves intent
                                    // null, which selects the ACTION_VIEW fallback below.
                                    intent = Intent.parseUri(url, 0);
                                } catch (URISyntaxException e) {
                                    Log.w(TAG, "Unable to parse url " + url, e);
                                }
                                if (intent != null) {
                                    // With the component and selector cleared, the system resolves
                                    // the intent from action, data and categories only. Removing
                                    // the read/write grant flags stops the launched app from
                                    // receiving URI access through this intent.
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.setFlags(intent.getFlags()
                                            & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                                }
                                if (intent == null) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                }
                                // FLAG_ACTIVITY_NEW_TASK is needed because the held context need
                                // not be an Activity. SINGLE_TOP with CLEAR_TOP brings an existing
                                // instance of the target to the front instead of stacking a new
                                // one.
                                if (M2mConstants.GTE_HONEYCOMB) {
                                    addFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                } else {
                                    addFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK
                                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                }
                                startActivity(androidContext, intent);
                            } catch (ActivityNotFoundException anfe) {
                                Log.w(TAG, "AdDeepLinkActionHandler::handle() - Unable to find activity for deeplink " + url, anfe);
                            }
                        }
                    });
                }
            });
        }
    }

    // Starts the activity through SafeDK, which records the ad click; a null intent is ignored
    public static void startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
        inMarketCameraBridge.activityStartActivity(context, intent);
    }

    // Null-safe addFlags; a null intent yields SafeDK's empty Intent
    public static Intent addFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    @Override
    public boolean canRun(ActionHandlerContext context) {
        // Returns false only while the web view state is SHOWING.
        return M2MWebView.getState() != M2MWebView.State.SHOWING;
    }

}
