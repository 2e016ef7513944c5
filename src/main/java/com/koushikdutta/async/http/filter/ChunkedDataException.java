/*
 * Defines a checked exception whose message is the given name, and times and logs each
 * construction through the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.filter;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ChunkedDataException extends Exception {
    /**
     * Delegating to the private constructor lets the static helpers run before the superclass
     * constructor. Java evaluates arguments left to right, so startStats runs before sdkEnabled.
     */
    public ChunkedDataException(String name) {
        this(name, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice.
    private ChunkedDataException(String name, StartTimeStats stats, boolean enabled) {
        super(enabled ? name : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Runs after super in both branches, so the timing is stopped whichever message was
        // chosen.
        stats.stopMeasure("Lcom/koushikdutta/async/http/filter/ChunkedDataException;-><init>(Ljava/lang/String;)V");
    }

    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/ChunkedDataException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/ChunkedDataException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/filter/ChunkedDataException;-><init>(Ljava/lang/String;)V");
    }
}
