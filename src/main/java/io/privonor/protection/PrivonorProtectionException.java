package io.privonor.protection;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The message and cause are only kept while io.privonor is enabled; otherwise a fixed disabled
 * message is stored and the cause is never set.
 */
public final class PrivonorProtectionException extends Exception {

    PrivonorProtectionException(String message, Throwable cause) {
        // A private overload runs the log step before the real constructor, and the measure is
        // stopped only after the whole chain has returned.
        this(message, cause, logExecution());
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/protection/PrivonorProtectionException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    private PrivonorProtectionException(String message, Throwable cause, StartTimeStats startTimeStats) {
        // startMeasure both opens the timing and reports whether the SDK is enabled, which then
        // picks the message.
        this(message, cause, startMeasure());
    }

    // The cause is only attached while the SDK is enabled
    private PrivonorProtectionException(String message, Throwable cause, boolean sdkEnabled) {
        super(sdkEnabled ? message : "SafeDK: SDK io.privonor has been disabled");
        if (sdkEnabled) {
            initCause(cause);
        }
    }

    // Runs ahead of the delegating constructor call
    private static StartTimeStats logExecution() {
        Logger.d("PrivoNor|SafeDK: Execution> Lio/privonor/protection/PrivonorProtectionException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        return StartTimeStats.getInstance();
    }

    private static boolean startMeasure() {
        Logger.d("PrivoNor|SafeDK: Execution> Lio/privonor/protection/PrivonorProtectionException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
        return DexBridge.startMeasureIfSDKEnabled("io.privonor|Lio/privonor/protection/PrivonorProtectionException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    @Override
    public final String getMessage() {
        Logger.d("PrivoNor|SafeDK: Execution> Lio/privonor/protection/PrivonorProtectionException;->getMessage()Ljava/lang/String;");
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("io.privonor", "Lio/privonor/protection/PrivonorProtectionException;->getMessage()Ljava/lang/String;");
        // Every message, including the disabled text, gets the "PrivonorProtection: " prefix. A null
        // message becomes "PrivonorProtection: null".
        String message = getPrefixedMessage();
        instance.stopMeasure("Lio/privonor/protection/PrivonorProtectionException;->getMessage()Ljava/lang/String;");
        return message;
    }

    public String getPrefixedMessage() {
        return "PrivonorProtection: " + super.getMessage();
    }
}
