/*
 * Supplies one shared RejectedExecutionHandler that passes each rejected task and its pool to
 * ExecutorUtil.logRejectedTask. The static initializer builds INSTANCE through createInstance.
 * When DexBridge reports the package enabled, that creation is wrapped in a StartTimeStats start
 * and stop measure under the same label; otherwise it runs unmeasured.
 */
package com.nortafen.m2m.internal.util;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Rejection handler for an executor that forwards to ExecutorUtil.logRejectedTask.
 */
public final /* synthetic */ class ExecutorUtilRejectionHandler implements RejectedExecutionHandler {
    /**
     * Set by the static initializer; not final, so any later createInstance call replaces it.
     */
    public static /* synthetic */ ExecutorUtilRejectionHandler INSTANCE = null;

    private /* synthetic */ ExecutorUtilRejectionHandler() {
    }

    @Override // java.util.concurrent.RejectedExecutionHandler
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        ExecutorUtil.logRejectedTask(runnable, threadPoolExecutor);
    }

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/util/-$$Lambda$ExecutorUtil$JWDVD7xecpN-9R2eAekpRA-EXnQ;-><clinit>()V");
        // Both branches call createInstance, so INSTANCE is set whether or not measuring is on.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats.getInstance().startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/util/-$$Lambda$ExecutorUtil$JWDVD7xecpN-9R2eAekpRA-EXnQ;-><clinit>()V");
            createInstance();
            StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/util/-$$Lambda$ExecutorUtil$JWDVD7xecpN-9R2eAekpRA-EXnQ;-><clinit>()V");
        } else {
            createInstance();
        }
    }

    static void createInstance() {
        INSTANCE = new ExecutorUtilRejectionHandler();
    }
}
