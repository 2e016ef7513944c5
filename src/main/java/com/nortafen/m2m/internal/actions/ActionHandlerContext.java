/*
 * Lets action handlers fill "{key}" placeholders in strings, using an optional Android context and
 * the decision data's replacement fields. The fields are read from the State singleton when the
 * object is built. replaceFields substitutes every field value, then "{publisher_user_id}" from
 * the service config for the held context. The context setter returns this, so a context can be
 * attached after construction.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Iterator;

import org.json.JSONObject;

public class ActionHandlerContext {
    private static String TAG;
    private Context androidContext;
    /**
     * Taken once at construction and may be null; while it is null, replaceFields returns its
     * input unchanged and skips the publisher id as well.
     */
    private JSONObject fields;

    // SafeDK start-up measurement; TAG stays null while the SDK is disabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/ActionHandlerContext;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/ActionHandlerContext;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/ActionHandlerContext;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + ActionHandlerContext.class.getSimpleName();
    }

    /**
     * Leaves androidContext null; replaceFields passes the held context to M2MSvcConfig.instance,
     * so attach one with androidContext(Context) before calling it.
     */
    public ActionHandlerContext() {
        fields = State.singleton().getDecisionData().getActionHandlerReplacementFields();
    }

    public ActionHandlerContext(Context context) {
        super();
        androidContext = context;
        fields = State.singleton().getDecisionData().getActionHandlerReplacementFields();
    }

    public Context androidContext() {
        return androidContext;
    }

    public ActionHandlerContext androidContext(Context context) {
        androidContext = context;
        return this;
    }

    public String replaceFields(String s) {
        if (s == null || fields == null) {
            return s;
        }

        // Locks the shared JSONObject so that code synchronizing on the same object cannot change
        // it while its keys are iterated.
        synchronized (fields) {
            for (Iterator<?> iter = fields.keys(); iter.hasNext();) {
                try {
                    // A value that is not a String fails the cast; the exception is logged and the
                    // loop moves on to the next key. For example, fields {"zip":"10001"} turn
                    // "a={zip}" into "a=10001".
                    String key = (String) iter.next();
                    Object value = fields.get(key);
                    if (value != null) {
                        s = s.replace("{" + key + "}", (String) value);
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Exception", e);
                }
            }
        }
        // Runs after the loop, so a field named publisher_user_id has already replaced that
        // placeholder and takes precedence over the config value.
        M2MSvcConfig config = M2MSvcConfig.instance(androidContext);
        String publisherId = config.getPublisherUserId();
        if (publisherId != null) {
            s = s.replace("{publisher_user_id}", publisherId);
        }

        return s;
    }

}
