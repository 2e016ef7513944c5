/*
 * Builds io.privonor exceptions whose message and cause are fixed by the SDK's enabled state at
 * construction time. Each package-private constructor passes logExecution as an extra argument to
 * a private overload. That overload calls startMeasure, whose boolean decides what is kept. The
 * outer constructor then calls stopMeasure once the chain returns. While disabled, the cause is
 * dropped as well as the message.
 */
package io.privonor.sdk;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * The base for the io.privonor exceptions. Each public constructor logs, then measures through its
 * private overloads, and when the SDK is disabled it replaces the message with a fixed text.
 */
public class PrivonorException extends Exception {

    /**
     * Per construction, two debug lines are logged: one in logExecution and one in startMeasure.
     */
    PrivonorException(String message) {
        this(message, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;)V");
    }

    PrivonorException(String message, Throwable cause) {
        this(message, cause, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    /**
     * The message becomes exception.toString(). For example, an IllegalStateException with message
     * "x" gives "java.lang.IllegalStateException: x". A null exception gives a null message and a
     * null cause.
     */
    PrivonorException(Exception exception) {
        this(exception, logExecution("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/Exception;)V"));
        StartTimeStats.getInstance().stopMeasure("Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/Exception;)V");
    }

    /**
     * The message-only path needs no body after super, so the enabled check sits inside the
     * super(...) argument.
     */
    private PrivonorException(String message, StartTimeStats startTimeStats) {
        super(startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;)V")
                ? message : "SafeDK: SDK io.privonor has been disabled");
    }

    /**
     * The boolean overload is needed because initCause can only run in a constructor body after
     * super(...).
     */
    private PrivonorException(Exception exception, StartTimeStats startTimeStats) {
        this(exception, startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/Exception;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/Exception;)V"));
    }

    private PrivonorException(String message, Throwable cause, StartTimeStats startTimeStats) {
        this(message, cause, startMeasure("PrivoNor|SafeDK: Execution> Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V",
                "io.privonor|Lio/privonor/sdk/PrivonorException;-><init>(Ljava/lang/String;Ljava/lang/Throwable;)V"));
    }

    // Wraps the exception, taking its description as the message, only while the SDK is enabled
    private PrivonorException(Exception exception, boolean sdkEnabled) {
        super(sdkEnabled ? (exception == null ? null : exception.toString()) : "SafeDK: SDK io.privonor has been disabled");
        // Throwable allows initCause once, and super(String) leaves the cause unset, so this first
        // call succeeds. When skipped, getCause returns null.
        if (sdkEnabled) {
            initCause(exception);
        }
    }

    // The cause is only attached while the SDK is enabled
    private PrivonorException(String message, Throwable cause, boolean sdkEnabled) {
        super(sdkEnabled ? message : "SafeDK: SDK io.privonor has been disabled");
        if (sdkEnabled) {
            initCause(cause);
        }
    }

    // Runs ahead of the delegating constructor call
    private static StartTimeStats logExecution(String logMessage) {
        Logger.d(logMessage);
        return StartTimeStats.getInstance();
    }

    /**
     * The boolean from startMeasureIfSDKEnabled is what every constructor treats as the enabled
     * state.
     */
    private static boolean startMeasure(String logMessage, String measureKey) {
        Logger.d(logMessage);
        return DexBridge.startMeasureIfSDKEnabled(measureKey);
    }
}
