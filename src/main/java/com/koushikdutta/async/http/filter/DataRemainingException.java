/*
 * Defines a checked exception that carries a message and a causing exception, and times and logs
 * each construction through the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.filter;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DataRemainingException extends Exception {
    /**
     * The helpers are passed as arguments to this(), so they run before any superclass
     * constructor. Left-to-right evaluation means the stats lookup comes before the enabled check.
     */
    public DataRemainingException(String message, Exception e) {
        this(message, e, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice and no cause is kept.
    private DataRemainingException(String message, Exception e, StartTimeStats stats, boolean enabled) {
        super(enabled ? message : "SafeDK: SDK com.koushikdutta.async has been disabled", enabled ? e : null);
        // Reached whether or not the SDK is enabled, so every constructed instance ends its
        // timing.
        stats.stopMeasure("Lcom/koushikdutta/async/http/filter/DataRemainingException;-><init>(Ljava/lang/String;Ljava/lang/Exception;)V");
    }

    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/DataRemainingException;-><init>(Ljava/lang/String;Ljava/lang/Exception;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * This one result decides both the message and whether getCause later returns the given
     * exception or null.
     */
    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/filter/DataRemainingException;-><init>(Ljava/lang/String;Ljava/lang/Exception;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/filter/DataRemainingException;-><init>(Ljava/lang/String;Ljava/lang/Exception;)V");
    }
}
