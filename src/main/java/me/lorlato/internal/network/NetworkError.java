/*
 * Defines an exception, derived from KiipException, whose three public constructors take no
 * argument, a Throwable cause or a NetworkRequest. Each one logs and times its own construction.
 * Each routes beginInit's result into a private twin with the same argument, so logging and
 * measurement begin before super(...). Each then stops the measurement under the identical
 * signature string.
 */
package me.lorlato.internal.network;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class NetworkError extends KiipException {
    public NetworkError() {
        this(beginInit("Lme/lorlato/internal/a/m;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/m;-><init>()V");
    }

    /**
     * The cause is forwarded to super(cause). The start and stop calls here use the same
     * Throwable-constructor signature.
     */
    public NetworkError(Throwable cause) {
        this(cause, beginInit("Lme/lorlato/internal/a/m;-><init>(Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/m;-><init>(Ljava/lang/Throwable;)V");
    }

    public NetworkError(NetworkRequest req) {
        this(req, beginInit("Lme/lorlato/internal/a/m;-><init>(Lme/lorlato/internal/a/k;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/m;-><init>(Lme/lorlato/internal/a/k;)V");
    }

    private NetworkError(StartTimeStats stats) {
        super();
    }

    private NetworkError(NetworkRequest req, StartTimeStats stats) {
        super(req);
    }

    /**
     * The private twins differ from the public constructors only by the trailing StartTimeStats,
     * which keeps the overloads from clashing.
     */
    private NetworkError(Throwable cause, StartTimeStats stats) {
        super(cause);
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
