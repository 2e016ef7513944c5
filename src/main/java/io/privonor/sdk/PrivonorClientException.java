package io.privonor.sdk;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The message is only kept while io.privonor is enabled; the enabled check happens inside the
 * super(...) argument because that is the only code allowed before the superclass constructor.
 */
public final class PrivonorClientException extends PrivonorException {

    PrivonorClientException(String message) {
        this(message, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;)V"));
        // This stops the measure begun in the private constructor once the chain has returned.
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;)V");
    }

    PrivonorClientException(String message, Throwable cause) {
        this(message, cause, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    private PrivonorClientException(String message, StartTimeStats startTimeStats) {
        // A false result from startMeasure swaps in the fixed disabled message.
        super(startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;)V")
                ? message : "SafeDK: SDK io.privonor has been disabled");
    }

    // While the SDK is disabled the superclass drops the cause as well
    private PrivonorClientException(String message, Throwable cause, StartTimeStats startTimeStats) {
        super(startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorClientException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V")
                ? message : "SafeDK: SDK io.privonor has been disabled", cause);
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
