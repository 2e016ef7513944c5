/*
 * Defines a checked exception that takes no arguments, and times and logs each construction
 * through the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.server;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MalformedRangeException extends Exception {
    public MalformedRangeException() {
        // Java evaluates these two calls in order, so startStats logs and fetches the stats object
        // before sdkEnabled is asked.
        this(startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, a notice is used as the message.
    private MalformedRangeException(StartTimeStats stats, boolean enabled) {
        // In the enabled case the message is null, so getMessage returns null, and only the
        // disabled case gives a text.
        super(enabled ? null : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Stops the timing on both paths once super has returned.
        stats.stopMeasure("Lcom/koushikdutta/async/http/server/MalformedRangeException;-><init>()V");
    }

    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/MalformedRangeException;-><init>()V");
        return StartTimeStats.getInstance();
    }

    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/MalformedRangeException;-><init>()V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/server/MalformedRangeException;-><init>()V");
    }
}
