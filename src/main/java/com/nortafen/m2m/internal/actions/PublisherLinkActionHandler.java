/*
 * Opens the publisher link stored in State after the action context substitutes its fields into
 * it. The work is handed to ExecutorUtil, and from there it is posted to the main looper. On the
 * main thread the URL becomes an Intent, receives new-task flags and is started through
 * startActivityChecked. addFlagsChecked and startActivityChecked are public static wrappers that
 * log each call and guard against a null intent before calling Intent.addFlags and the bridge's
 * start call. An ActivityNotFoundException for the link is logged rather than thrown.
 */
package com.nortafen.m2m.internal.actions;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2mConstants;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketCameraBridge;
import com.safedk.android.utils.Logger;

import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * Open publisher link
 *
 */
public class PublisherLinkActionHandler extends ActionHandler {

    /**
     * Assigned only by initTag from the static initializer; if the enabled check fails it stays
     * null.
     */
    private static String TAG;

    // static fields are only set when the SDK is enabled, measured by SafeDK
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/PublisherLinkActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/PublisherLinkActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/PublisherLinkActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + PublisherLinkActionHandler.class.getCanonicalName();
    }

    public PublisherLinkActionHandler(final JSONObject config) {
        super(config);
    }

    /**
     * Open the publisher link
     *
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void handle(final ActionHandlerContext context) {
        // A null result, whether from the stored link or from field substitution, ends the action
        // with nothing scheduled.
        final String url = context.replaceFields(State.singleton().getPublisherLink());
        if (url == null) {
            return;
        }

        // start the activity on the main thread
        ExecutorUtil.executeTask(new Runnable() {
            @Override
            public void run() {
                // context used to start the activity
                final Context androidContext = context.androidContext();

                // Bound to the main looper, so the activity start below runs on the UI thread
                // whatever thread ExecutorUtil runs this on.
                final Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // try to get intent from url
                            Intent intent = null;
                            try {
                                // Flags 0 with Intent.parseUri accepts both ordinary URIs and
                                // "intent:" URIs; a syntax error is logged and handled by the
                                // fallback below.
                                intent = Intent.parseUri(url, 0);
                            } catch (final URISyntaxException e) {
                                Log.w(TAG, "Unable to parse url " + url, e);
                            }
                            // Fallback for unparseable input: a plain ACTION_VIEW intent on the
                            // raw URL, so the intent is never null when it reaches the flag and
                            // start calls.
                            if (intent == null) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            }

                            // FLAG_ACTIVITY_NEW_TASK is needed because the Android context may not
                            // be an Activity; on Honeycomb and later FLAG_ACTIVITY_CLEAR_TASK is
                            // added so the target starts in a fresh task.
                            if (M2mConstants.GTE_HONEYCOMB) {
                                // The return value is ignored, which works because Intent.addFlags
                                // changes the intent in place and returns that same object.
                                addFlagsChecked(intent, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            } else {
                                addFlagsChecked(intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                            }

                            startActivityChecked(androidContext, intent);
                        } catch (ActivityNotFoundException e) {
                            // Only ActivityNotFoundException is caught here; String.valueOf keeps
                            // the message well formed.
                            Log.w(TAG, "PublisherLinkActionHandler::handle() - Unable to find activity for publisher link " + String.valueOf(url), e);
                        }
                    }
                });
            }
        });
    }

    // logs the call, skips a null intent and reports the click before starting the activity
    public static void startActivityChecked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is dropped silently, with no click report and no start.
        if (intent == null) {
            return;
        }
        // The click is reported before the activity is started, so it is recorded even if the
        // start then fails.
        BrandSafetyUtils.detectAdClick(intent, "com.nortafen.m2m");
        inMarketCameraBridge.activityStartActivity(context, intent);
    }

    // logs the call and returns an empty intent when none is given
    public static Intent addFlagsChecked(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            // For null input the caller receives the object from DexBridge.generateEmptyObject
            // instead of null; handle never reaches this branch because its intent is always set.
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }
}
