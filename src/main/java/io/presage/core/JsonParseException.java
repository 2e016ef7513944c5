/*
 * Checked exception whose constructors first run a static instrumentation hook and then take their
 * message from that hook's result. Each public constructor passes the hook's enabled flag to a
 * private constructor. It stops the timing measure once the superclass constructor has run.
 */
package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class JsonParseException extends Exception {
    public JsonParseException() {
        // The helper sits inside this(...), so it runs before the superclass constructor. With the
        // SDK enabled the message stays null, so new JsonParseException().getMessage() returns
        // null.
        this(enterConstructor("Ogury|SafeDK: Execution> Lio/presage/core/IllllIll;-><init>()V",
                "io.presage|Lio/presage/core/IllllIll;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lio/presage/core/IllllIll;-><init>()V");
    }

    private JsonParseException(boolean enabled) {
        // A false flag from the hook swaps the null message for the fixed disabled message.
        super(enabled ? null : "SafeDK: SDK io.presage has been disabled");
    }

    public JsonParseException(Throwable th) {
        // Same pattern as the no-argument constructor. When enabled, a null cause gives a null
        // message.
        this(th, enterConstructor("Ogury|SafeDK: Execution> Lio/presage/core/IllllIll;-><init>(Ljava/lang/Throwable;)V",
                "io.presage|Lio/presage/core/IllllIll;-><init>(Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/presage/core/IllllIll;-><init>(Ljava/lang/Throwable;)V");
    }

    // When the SDK is disabled the cause is dropped and only the disabled message is kept
    private JsonParseException(Throwable th, boolean enabled) {
        super(enabled ? (th == null ? null : th.toString()) : "SafeDK: SDK io.presage has been disabled");
        if (enabled) {
            initCause(th);
        }
    }

    // SafeDK instrumentation: logs the constructor call and starts measuring if the SDK is enabled
    private static boolean enterConstructor(String logMessage, String measureKey) {
        Logger.d(logMessage);
        Logger.d(logMessage);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
