/*
 * Handles a local-push action by recording its config as the last local push handler and splitting
 * the config's "message" into a title and body with UiUtil. Unless the handler is silent, it also
 * saves the "tapped" entry as a deferred action handler so a later tap can run it. It then posts a
 * notification under NOTIFICATION_ID, but only when a message is present and the app is not in the
 * foreground. The log tag is filled in by the static initializer through initTag.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.UiUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a local push action handler.
 */
public class LocalPushActionHandler extends ActionHandler {

    /**
     * Fixed id handed to UiUtil.sendNotification; it differs from PublisherPushActionHandler's
     * 323000001, so the two handlers never share an id.
     */
    public static final int NOTIFICATION_ID = 323000002;
    private static String TAG;

    // static fields are only set when the SDK is enabled, measured by SafeDK
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/LocalPushActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/LocalPushActionHandler;-><clinit>()V");
            // When the enabled check fails, initTag is not called and TAG keeps its default of
            // null for every log call in this class.
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/LocalPushActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + LocalPushActionHandler.class.getCanonicalName();
    }

    /**
     * Read only inside handle, so setSilent has to be called before handle to change the outcome.
     */
    private boolean silent = false;

    public LocalPushActionHandler(final JSONObject config) {
        super(config);
    }

    /**
     * Sets the silent push flag.
     *
     * @param silent
     *         true sends the notification silently and does not save the tapped action.
     *         default false
     */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    protected void handle(final ActionHandlerContext context) {
        Log.v(TAG, "Executing local push");

        // Recorded before any check, so the config is stored even when no notification is shown.
        State.singleton().getDecisionData().setLastLocalPushHandler(config);

        String message = config.optString("message");
        // The body is derived from both the message and the title just computed, so the title call
        // must come first.
        String title = UiUtil.getTitle(message);
        String body = UiUtil.getMessage(message, title);

        if (!silent) {
            // The raw value, null when "tapped" is absent, is stored unchanged;
            // PublisherPushActionHandler instead skips null and builds a handler through the
            // factory first.
            final Object tapped = config.opt("tapped");
            // save pending action handler, for tapped
            try {
                State.singleton().getDecisionData().addDeferredActionHandler(tapped);
            } catch (JSONException e) {
                // A failure to save the tapped action is only logged, and the notification is
                // still attempted below.
                Log.e(TAG, "JSONException", e);
            }
        }

        try {
            if (message != null) {
                // The notification goes out only while the app is in the background; in the
                // foreground the push is dropped and logged.
                if (!State.singleton().isForeground(context.androidContext())) {
                    // show local push
                    UiUtil.sendNotification(context.androidContext(),
                            NOTIFICATION_ID, title, body, silent);
                } else {
                    Log.e(TAG, "App is in Foreground, no local push");
                }
            } else {
                Log.e(TAG, "Message is null");
            }
        } catch (ClassNotFoundException e) {
            // Raised by the State or UiUtil calls in this block; it is logged and handle returns
            // normally.
            Log.e(TAG, "ClassNotFoundException", e);
        }
    }
}
