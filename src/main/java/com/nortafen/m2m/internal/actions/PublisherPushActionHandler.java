/*
 * Sends the publisher's own push notification. Its title and body come from State with the action
 * context's fields substituted. A "tapped" config entry is turned into a handler through
 * ActionHandler.Type.factory and saved as deferred, so it can run later. The notification uses
 * NOTIFICATION_ID and is sent only when the app is in the background and a title exists. Errors
 * while building or saving the tapped handler are logged and do not stop the notification.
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
 * Use this handler to notify publisher app using Push.
 */
public class PublisherPushActionHandler extends ActionHandler {

    private static final int NOTIFICATION_ID = 323000001;
    private static String TAG;

    // static fields are only set when the SDK is enabled, measured by SafeDK
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/PublisherPushActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/PublisherPushActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/PublisherPushActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + PublisherPushActionHandler.class.getCanonicalName();
    }

    public PublisherPushActionHandler(final JSONObject config) {
        super(config);
    }

    @Override
    protected void handle(final ActionHandlerContext context) {
        // The title is required for a notification to be sent; a null body is tolerated further
        // down.
        final String msg_title = context.replaceFields(State.singleton().getPublisherNotifyTitle());
        final String msg_body = context.replaceFields(State.singleton().getPublisherNotify());

        final Object tapped = config.opt("tapped");
        // save pending action handler, for tapped
        if (tapped != null) {
            try {
                State.singleton().getDecisionData().addDeferredActionHandler(ActionHandler.Type.factory(tapped));
            } catch (JSONException e) {
                Log.w(TAG, "JSONException", e);
            } catch (ActionHandlerFactoryException e) {
                Log.e(TAG, "ClassNotFoundException", e);
            }
        }

        try {
            // send push
            if ((!State.singleton().isForeground(context.androidContext()))) {
                // A null body is replaced by an empty string, and the final argument false means
                // this notification is never sent silently.
                if (msg_title != null) {
                    UiUtil.sendNotification(context.androidContext(),
                            NOTIFICATION_ID, msg_title, (msg_body != null ? msg_body : ""), false);
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ActionHandlerFactoryException", e);
        }
    }
}
