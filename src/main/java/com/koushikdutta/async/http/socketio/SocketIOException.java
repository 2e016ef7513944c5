/*
 * Defines a checked exception that takes a message, and times and logs each construction through
 * the SafeDK StartTimeStats and DexBridge hooks.
 */
package com.koushikdutta.async.http.socketio;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class SocketIOException extends Exception {
    /**
     * Passing the helper calls into this() runs them before the superclass constructor. Java's
     * left-to-right order makes startStats run ahead of sdkEnabled.
     */
    public SocketIOException(String message) {
        this(message, startStats(), sdkEnabled());
    }

    // When SafeDK has disabled the SDK, the message is replaced by a notice.
    private SocketIOException(String message, StartTimeStats stats, boolean enabled) {
        super(enabled ? message : "SafeDK: SDK com.koushikdutta.async has been disabled");
        // Runs on both paths, so the timing is stopped even when the notice replaced the message.
        stats.stopMeasure("Lcom/koushikdutta/async/http/socketio/SocketIOException;-><init>(Ljava/lang/String;)V");
    }

    private static StartTimeStats startStats() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/socketio/SocketIOException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Its return value alone chooses the message passed to super.
     */
    private static boolean sdkEnabled() {
        Logger.d("AndroidAsync|SafeDK: Execution> Lcom/koushikdutta/async/http/socketio/SocketIOException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("com.koushikdutta.async|Lcom/koushikdutta/async/http/socketio/SocketIOException;-><init>(Ljava/lang/String;)V");
    }
}
