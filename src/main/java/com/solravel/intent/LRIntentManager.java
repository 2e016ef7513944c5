/*
 * Lets JavaScript open Android system screens by action name. getConstants hands JS the platform
 * Settings action strings, and JS passes one back to openNewIntent. That method builds an Intent,
 * adds this app's package URI for the app-details screen, and starts it as a new task. The Intent
 * setters and startActivity go through static wrappers that log each call and handle a null Intent
 * instead of calling through.
 */
package com.solravel.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class LRIntentManager extends AffinityBaseModule {

    public LRIntentManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private static final String TAG = "LRIntentManager";

    public static final String ACTION_SETTINGS = "ACTION_SETTINGS";
    public static final String ACTION_APPLICATION_DETAILS_SETTINGS = "ACTION_APPLICATION_DETAILS_SETTINGS";

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        // Keys are the names JS uses. Values are the real action strings, which openNewIntent
        // compares against.
        constants.put(ACTION_SETTINGS, Settings.ACTION_SETTINGS);
        constants.put(ACTION_APPLICATION_DETAILS_SETTINGS, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        return constants;
    }

    @ReactMethod
    public void openNewIntent(String intentName) {
        Intent intent = new Intent();
        safedk_Intent_setAction(intent, intentName);

        Log.d(TAG, "intentName: " + intentName);

        Context currentContext = this.getContext();

        // Only the app-details action gets data: a URI of the form package: followed by this app's
        // package name opens this app's own settings page.
        if (intentName.equals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)) {
            Uri uri = Uri.parse("package:" + currentContext.getPackageName());
            safedk_Intent_setData(intent, uri);
        }

        // Android requires this flag when an activity is started from a context that is not an
        // Activity.
        safedk_Intent_addFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        // With no context, nothing is started and no error reaches JS.
        if (currentContext != null) {
            safedk_Context_startActivity(currentContext, intent);
        }
    }

    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    public static Intent safedk_Intent_addFlags(Intent intent, int flags) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->addFlags(I)Landroid/content/Intent;");
        if (intent == null) {
            // A null intent gives back a fresh empty Intent from DexBridge instead of throwing.
            // openNewIntent never passes null, so its calls always reach the real setter.
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.addFlags(flags);
    }

    public static Intent safedk_Intent_setAction(Intent intent, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setAction(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setAction(action);
    }

    public static Intent safedk_Intent_setData(Intent intent, Uri data) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setData(Landroid/net/Uri;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setData(data);
    }

    @Override
    public String getName() {
        // TAG doubles as the JS module name, so renaming it also renames the module as seen by
        // React Native.
        return TAG;
    }

}
