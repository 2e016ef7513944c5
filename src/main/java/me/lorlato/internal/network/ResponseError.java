/*
 * Defines an exception, derived from KiipRuntimeException, whose two constructors take either no
 * argument or a NetworkRequest. Each one logs its signature and times its own construction through
 * SafeDK. Each public constructor passes beginInit's result into a private twin, so logging and
 * measurement start before super(...). It then stops the measurement under the same signature.
 */
package me.lorlato.internal.network;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ResponseError extends KiipRuntimeException {
    public ResponseError() {
        this(beginInit("Lme/lorlato/internal/a/d;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/d;-><init>()V");
    }

    /**
     * The request is forwarded to super(req). Start and stop both use the
     * NetworkRequest-constructor signature.
     */
    public ResponseError(NetworkRequest req) {
        this(req, beginInit("Lme/lorlato/internal/a/d;-><init>(Lme/lorlato/internal/a/k;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/d;-><init>(Lme/lorlato/internal/a/k;)V");
    }

    private ResponseError(StartTimeStats stats) {
        super();
    }

    /**
     * The extra StartTimeStats parameter only separates this overload from the public one.
     */
    private ResponseError(NetworkRequest req, StartTimeStats stats) {
        super(req);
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
