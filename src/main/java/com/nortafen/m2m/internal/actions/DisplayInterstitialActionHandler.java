/*
 * Checks whether a pending engagement is still valid before launching the interstitial activity. A
 * true "sniffandtell" launches at once with no checks. Otherwise expiry is tested against an
 * absolute "expire_dtime" and against "timestamp" plus "expiration". An expired engagement reports
 * errors to the listeners, writes a device log entry and runs the "dismissed" handlers
 * synchronously. A valid one stores those handlers as deferred in the decision data and launches
 * the activity.
 */
package com.nortafen.m2m.internal.actions;

import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DisplayInterstitialActionHandler extends ActionHandler {
    private static String TAG;

    // SafeDK start-up measurement; TAG stays null while the SDK is disabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/DisplayInterstitialActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/DisplayInterstitialActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/DisplayInterstitialActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + DisplayInterstitialActionHandler.class.getSimpleName();
    }

    public DisplayInterstitialActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    protected void handle(ActionHandlerContext context) {
        Log.v(TAG, "Display action handler with " + config.toString());
        if (config.optBoolean("sniffandtell")) {
            M2MWebViewActivity.launch(context.androidContext());
            return;
        }

        Object dismissed = config.opt("dismissed");
        long timestamp = config.optLong("timestamp");
        long expiryDeltaSeconds = config.optLong("expiration");
        // In seconds, the same unit as timestamp, expiration and expire_dtime.
        long nowSeconds = System.currentTimeMillis() / 1000;

        // -1 means no absolute expiry time was given.
        long expiryTimeStamp = config.optLong("expire_dtime", -1);
        boolean isExpired = false;

        if (expiryTimeStamp != -1) {
            if (expiryTimeStamp <= nowSeconds) {
                isExpired = true;
            }
        }

        // For example, timestamp 1000 with expiration 300 expires once now reaches 1300. When both
        // keys are missing, their sum is 0, so the engagement counts as expired.
        if (isExpired || ((timestamp + expiryDeltaSeconds) <= nowSeconds)) {
            String errorMsg = "The pending engagement has expired";
            M2MError error = new M2MError(-400,
                                                errorMsg);
            Log.PUB_INFO.e("inmarket.M2M", "Error:" + error.toJson().toString());
            // Listeners get this error on the calling thread and, through the post below, a second
            // one with a different message on the main thread.
            State.singleton().getListenerManager().onError(error.toJson());

            // If engagement expired logDeviceEvent
            if (config.has("impression_id")) {
                String impId = null;
                try {
                    impId = config.getString("impression_id");
                    // The impression id is added only to the device log message, not to the errors
                    // sent to the listeners.
                    errorMsg = errorMsg.concat(", Impression id:").concat(impId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            M2MServiceUtil.sendDeviceLogEntry(context.androidContext(), "log", errorMsg);

            new Handler(Looper.getMainLooper()).post(() -> {
                M2MError error1 = new M2MError(-400, "The available engagement has expired.");
                State.singleton().getListenerManager().onError(error1.toJson());
            });

            // and then run the onDismissed handlers

            if (dismissed != null) {
                try {
                    // Builds the "dismissed" handlers and waits for them to finish, since this
                    // engagement will not be shown and dismissed later.
                    ExecutorUtil.executeActionHandlersSynchronous(context,
                                                                  ActionHandler.Type.factory(dismissed));
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException waiting \"dismissed\" ActionHandler objects to finish", e);
                } catch (ActionHandlerFactoryException e) {
                    Log.e(TAG, "ActionHandlerFactoryException", e);
                }
            }

            return;
        }

        if (dismissed != null) {
            try {
                // The handlers are stored in the decision data instead of being run now.
                State.singleton().getDecisionData().addDeferredActionHandler(dismissed);
            } catch (JSONException e) {
                Log.w(TAG, "JSONException", e);
            }
        }

        M2MWebViewActivity.launch(context.androidContext());
    }

}
