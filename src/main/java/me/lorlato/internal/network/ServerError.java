/*
 * Defines an exception, derived from KiipException, whose constructors take either no argument or
 * a Throwable. Each one logs and times its own construction the same way: beginInit runs before
 * super(...) through a private twin, and the matching stopMeasure runs after. TimeoutError extends
 * this class and reaches these public constructors.
 */
package me.lorlato.internal.network;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ServerError extends KiipException {
    public ServerError() {
        this(beginInit("Lme/lorlato/internal/a/j;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/j;-><init>()V");
    }

    /**
     * The throwable is forwarded to super(e). The same signature string opens and closes the
     * measurement.
     */
    public ServerError(Throwable e) {
        this(e, beginInit("Lme/lorlato/internal/a/j;-><init>(Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/j;-><init>(Ljava/lang/Throwable;)V");
    }

    private ServerError(StartTimeStats stats) {
        super();
    }

    private ServerError(Throwable e, StartTimeStats stats) {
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
