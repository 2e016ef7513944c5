/*
 * Defines a checked exception that takes a message, and times and logs each construction through
 * the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.server;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class MimeEncodingException extends Exception {
    /**
     * Delegation runs the static helpers ahead of the superclass constructor, startStats first and
     * sdkEnabled second, by Java's left-to-right argument order.
     */
    public MimeEncodingException(String message) {
        this(message, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice.
    private MimeEncodingException(String message, StartTimeStats stats, boolean enabled) {
        super(enabled ? message : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Stops the timing whether or not the message was swapped for the notice.
        stats.stopMeasure("Lcom/koushikdutta/async/http/server/MimeEncodingException;-><init>(Ljava/lang/String;)V");
    }

    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/MimeEncodingException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * The boolean it returns is the only input that selects between the caller's message and the
     * notice.
     */
    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/server/MimeEncodingException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/server/MimeEncodingException;-><init>(Ljava/lang/String;)V");
    }
}
