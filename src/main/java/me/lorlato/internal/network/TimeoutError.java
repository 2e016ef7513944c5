/*
 * Defines a ServerError subclass with no-argument and Throwable constructors. Each one logs and
 * times its own construction the same way as the other exceptions here, by calling beginInit
 * before super(...) and stopMeasure after.
 */
package me.lorlato.internal.network;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class TimeoutError extends ServerError {
    public TimeoutError() {
        this(beginInit("Lme/lorlato/internal/a/l;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/l;-><init>()V");
    }

    public TimeoutError(Throwable e) {
        this(e, beginInit("Lme/lorlato/internal/a/l;-><init>(Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/l;-><init>(Ljava/lang/Throwable;)V");
    }

    private TimeoutError(StartTimeStats stats) {
        // super() here is ServerError's public constructor. Each TimeoutError construction
        // therefore also logs and times ServerError's signature, nested inside its own
        // measurement.
        super();
    }

    private TimeoutError(Throwable e, StartTimeStats stats) {
        // super(e) likewise runs ServerError's Throwable constructor, with its own log line and
        // measurement, before this constructor's stopMeasure.
        super(e);
    }

    // Logs the construction and starts its SafeDK timing before the superclass constructor runs.
    private static StartTimeStats beginInit(String signature) {
        Logger.d("Kiip|SafeDK: Execution> " + signature);
        StartTimeStats instance = StartTimeStats.getInstance();
        Logger.d("Kiip|SafeDK: Execution> " + signature);
        DexBridge.startMeasureIfSDKEnabled("me.lorlato|" + signature);
        return instance;
    }
}
