package io.privonor.sdk;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class PrivonorNotInitializedException extends PrivonorException {

    PrivonorNotInitializedException(String message) {
        // The private overload lets the log line run before the superclass constructor, and the
        // measure is stopped afterwards.
        this(message, logExecution());
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorNotInitializedException;-><init>(Ljava/lang/String;)V");
    }

    private PrivonorNotInitializedException(String message, StartTimeStats startTimeStats) {
        // The enabled check opens the measure and chooses the message inside the super(...)
        // argument, ahead of PrivonorException's own logging and measurement.
        super(startMeasure() ? message : "SafeDK: SDK io.privonor has been disabled");
    }

    // Runs ahead of the delegating constructor call
    private static StartTimeStats logExecution() {
        Logger.d("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorNotInitializedException;-><init>(Ljava/lang/String;)V");
        return StartTimeStats.getInstance();
    }

    private static boolean startMeasure() {
        Logger.d("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorNotInitializedException;-><init>(Ljava/lang/String;)V");
        return DexBridge.startMeasureIfSDKEnabled("io.privonor|Lio/privonor/sdk/PrivonorNotInitializedException;-><init>(Ljava/lang/String;)V");
    }
}
