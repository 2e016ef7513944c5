package io.privonor.sdk;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * When io.privonor is disabled, the message becomes a fixed disabled text; the behaviour otherwise
 * matches PrivonorClientException.
 */
public final class PrivonorServerException extends PrivonorException {

    PrivonorServerException(String message) {
        this(message, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;)V");
    }

    PrivonorServerException(String message, Throwable cause) {
        // The StartTimeStats argument only picks the private overload, letting this log line run
        // before the superclass constructor.
        this(message, cause, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    // While the SDK is disabled the superclass drops the cause as well
    private PrivonorServerException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // Even when disabled, the cause is still forwarded, and PrivonorException drops it at that
        // point.
        super(startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")
                ? message : "SafeDK: SDK io.privonor has been disabled", cause);
    }

    private PrivonorServerException(String message, StartTimeStats startTimeStats) {
        super(startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorServerException;-><init>(Ljava/lang/String;)V")
                ? message : "SafeDK: SDK io.privonor has been disabled");
    }

    // Runs ahead of the delegating constructor call
    private static StartTimeStats logExecution(String logMessage) {
        Logger.d(logMessage);
        return StartTimeStats.getInstance();
    }

    private static boolean startMeasure(String logMessage, String measureKey) {
        Logger.d(logMessage);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
