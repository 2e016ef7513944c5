/*
 * Hands analytics work to CoreService by packing it into an Intent and starting that service. The
 * public methods use the extras "event", "events" and "flush_events". Each platform call goes
 * through a safedk_ wrapper, which logs the call with Logger.d. When the Intent is null, the
 * wrapper returns DexBridge.generateEmptyObject's result for the named type instead of calling the
 * platform.
 */
package com.dorvofen.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.Event;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;

/**
 * Utilities for tracking analytics using the Dorvofen {@link CoreService}
 */
public final class AnalyticsUtils {

    /**
     * Sends a single analytic event to be delivered.
     */
    public static void addEvent(Context context, Event event) {
        Intent intent = new Intent(context, CoreService.class);
        // This overload takes a Parcelable, so Event must be Parcelable for the call to compile.
        // The service reads it back under the key "event".
        safedk_Intent_putExtra(intent, "event", event);
        // Each call starts the service with a new Intent; queuing and delivery are up to
        // CoreService. The returned ComponentName is ignored.
        safedk_Context_startService(context, intent);
    }

    /**
     * Sends a list of analytic events to be delivered.
     */
    public static void addEvents(Context context, ArrayList<? extends Event> events) {
        Intent intent = new Intent(context, CoreService.class);
        // The whole list travels as one parcelable array list under "events".
        safedk_Intent_putParcelableArrayListExtra(intent, "events", events);
        safedk_Context_startService(context, intent);
    }

    /**
     * Forces delivery of queued analytics events.
     */
    public static void flushEvents(Context context) {
        Intent intent = new Intent(context, CoreService.class);
        // Only a boolean flag is sent, with no event payload.
        safedk_Intent_putExtra(intent, "flush_events", true);
        safedk_Context_startService(context, intent);
    }

    public static ComponentName safedk_Context_startService(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startService(Landroid/content/Intent;)Landroid/content/ComponentName;");
        // The Intents built in this class are never null, so this branch matters only for other
        // callers.
        if (intent == null) {
            return (ComponentName) DexBridge.generateEmptyObject("Landroid/content/ComponentName;");
        }
        // Returns whatever the platform's startService returns for this Intent.
        return context.startService(intent);
    }

    public static Intent safedk_Intent_putExtra(Intent intent, String key, Parcelable value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Landroid/os/Parcelable;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(key, value);
    }

    public static Intent safedk_Intent_putExtra(Intent intent, String key, boolean value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;Z)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putExtra(key, value);
    }

    public static Intent safedk_Intent_putParcelableArrayListExtra(Intent intent,
            String key, ArrayList value) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putParcelableArrayListExtra(Ljava/lang/String;Ljava/util/ArrayList;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.putParcelableArrayListExtra(key, value);
    }

}
