/*
 * Defines a checked exception that takes a message, and times and logs each construction through
 * the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.filter;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class PrematureDataEndException extends Exception {
    /**
     * Arguments to this() are evaluated left to right before the object exists, so startStats runs
     * first, then sdkEnabled, and only then the superclass constructor.
     */
    public PrematureDataEndException(String message) {
        this(message, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice.
    private PrematureDataEndException(String message, StartTimeStats stats, boolean enabled) {
        super(enabled ? message : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Called after the superclass constructor on both the enabled and disabled paths.
        stats.stopMeasure("Lcom/koushikdutta/async/http/filter/PrematureDataEndException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Static because it runs as an argument to this(), before any instance field could be used.
     */
    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/PrematureDataEndException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/PrematureDataEndException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/filter/PrematureDataEndException;-><init>(Ljava/lang/String;)V");
    }
}
