/*
 * Creates an Exception whose message is decided by DexBridge at construction. When io.presage is
 * enabled, each constructor behaves like the matching Exception constructor; otherwise the message
 * becomes a fixed disabled notice. Each public constructor logs and fetches StartTimeStats inside
 * an argument expression, because Java allows no statement before this() or super(). It then hands
 * off to a private constructor that logs again, starts timing inside the super argument and stops
 * timing after super returns.
 */
package io.presage.core;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class SdkDisabledException extends Exception {

    public SdkDisabledException() {
        this(logAndGetStats("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>()V"));
    }

    private SdkDisabledException(StartTimeStats stats) {
        // When enabled the message is null, as with Exception(). The next line stops timing
        // whichever way the check went.
        super(logAndStartMeasure("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>()V",
                "io.presage|Lio/presage/core/IlllIIIl;-><init>()V")
                ? null : "SafeDK: SDK io.presage has been disabled");
        stats.stopMeasure("Lio/presage/core/IlllIIIl;-><init>()V");
    }

    public SdkDisabledException(String message) {
        this(message, logAndGetStats("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/String;)V"));
    }

    private SdkDisabledException(String message, StartTimeStats stats) {
        super(logAndStartMeasure("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/String;)V",
                "io.presage|Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/String;)V")
                ? message : "SafeDK: SDK io.presage has been disabled");
        stats.stopMeasure("Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/String;)V");
    }

    public SdkDisabledException(Throwable cause) {
        this(cause, logAndGetStats("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/Throwable;)V"));
    }

    private SdkDisabledException(Throwable cause, StartTimeStats stats) {
        // The extra private constructor keeps the enabled flag past the super call, so it can
        // decide whether initCause runs.
        this(cause, stats, logAndStartMeasure("Ogury|SafeDK: Execution> Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/Throwable;)V",
                "io.presage|Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/Throwable;)V"));
    }

    // When enabled, behaves like Exception(Throwable); otherwise carries only the disabled message.
    private SdkDisabledException(Throwable cause, StartTimeStats stats, boolean enabled) {
        super(enabled ? (cause == null ? null : cause.toString()) : "SafeDK: SDK io.presage has been disabled");
        // When disabled, initCause is not called, so the cause stays unset, as with
        // Exception(String), and a caller may still set it once later.
        if (enabled) {
            initCause(cause);
        }
        stats.stopMeasure("Lio/presage/core/IlllIIIl;-><init>(Ljava/lang/Throwable;)V");
    }

    // Logs the constructor call and returns the SafeDK timing stats.
    private static StartTimeStats logAndGetStats(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor call and starts timing if the SDK is enabled.
    private static boolean logAndStartMeasure(String message, String measureKey) {
        Logger.d(message);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
