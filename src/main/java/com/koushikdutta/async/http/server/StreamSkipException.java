/*
 * Defines a checked exception that takes a message, and times and logs each construction through
 * the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.server;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class StreamSkipException extends Exception {
    /**
     * Both helpers run as arguments to this(), before the superclass constructor. Left-to-right
     * evaluation makes the stats lookup precede the enabled check.
     */
    public StreamSkipException(String message) {
        this(message, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice.
    private StreamSkipException(String message, StartTimeStats stats, boolean enabled) {
        super(enabled ? message : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Stops the timing after super in both the enabled and disabled cases.
        stats.stopMeasure("Lcom/koushikdutta/async/http/server/StreamSkipException;-><init>(Ljava/lang/String;)V");
    }

    /**
     * Static so it can be called in the this() argument list, where no instance yet exists.
     */
    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/StreamSkipException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/StreamSkipException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/server/StreamSkipException;-><init>(Ljava/lang/String;)V");
    }
}
