/*
 * A FileProvider subclass whose public no-argument constructor wraps the FileProvider setup in
 * SafeDK logging and start-time measurement. The helper calls run while the private constructor's
 * argument is evaluated, so the log lines and the measure start come before super(), and
 * stopMeasure runs after the chained constructor returns.
 */
package com.draratix.android.sdk.utility;

import androidx.core.content.FileProvider;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class DraraTixFileProvider extends FileProvider {

    private DraraTixFileProvider(StartTimeStats stats) {
        super();
    }

    public DraraTixFileProvider() {
        // logExecution runs before beginMeasure, and both finish before super() is reached.
        this(beginMeasure(logExecution()));
        StartTimeStats.getInstance().stopMeasure("Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
    }

    // Logging and measuring run from the argument list because they have to happen before the superclass constructor.
    private static StartTimeStats logExecution() {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
        return StartTimeStats.getInstance();
    }

    private static StartTimeStats beginMeasure(StartTimeStats stats) {
        Logger.d("DraraTix|SafeDK: Execution> Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.draratix|Lcom/draratix/android/sdk/utility/DraraTixFileProvider;-><init>()V");
        return stats;
    }
}
