/*
 * Defines an exception, derived from KiipException, that logs and times its own construction and
 * its getMessage call with SafeDK's StartTimeStats. Each public constructor chains to a private
 * twin through beginInit, so the log line and the measurement start before super(...). Afterwards
 * the constructor stops the measurement under the same signature string. getMessage returns a
 * fixed credentials message when the intent field is set, and otherwise the superclass message.
 */
package me.lorlato.internal.network;

import android.content.Intent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class AuthFailureError extends KiipException {
    /**
     * Only its null-ness is read, by getMessageImpl, to choose which message to return.
     */
    private Intent intent;

    public AuthFailureError() {
        this(beginInit("Lme/lorlato/internal/a/a;-><init>()V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/a;-><init>()V");
    }

    /**
     * The signature passed to beginInit must match the one given to stopMeasure just after, so
     * that start and stop refer to the same entry.
     */
    public AuthFailureError(NetworkRequest req) {
        this(req, beginInit("Lme/lorlato/internal/a/a;-><init>(Lme/lorlato/internal/a/k;)V"));
        StartTimeStats.getInstance().stopMeasure("Lme/lorlato/internal/a/a;-><init>(Lme/lorlato/internal/a/k;)V");
    }

    private AuthFailureError(StartTimeStats stats) {
        super();
    }

    /**
     * The trailing StartTimeStats keeps this signature distinct from the public one-argument
     * constructor. Only req is forwarded to super.
     */
    private AuthFailureError(NetworkRequest req, StartTimeStats stats) {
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

    @Override
    public String getMessage() {
        Logger.d("Kiip|SafeDK: Execution> Lme/lorlato/internal/a/a;->getMessage()Ljava/lang/String;");
        StartTimeStats instance = StartTimeStats.getInstance();
        // Unlike the service callbacks, getMessage does not check whether the SDK is enabled. It
        // always starts and stops the measurement.
        instance.startMeasure("me.lorlato", "Lme/lorlato/internal/a/a;->getMessage()Ljava/lang/String;");
        String message = getMessageImpl();
        instance.stopMeasure("Lme/lorlato/internal/a/a;->getMessage()Ljava/lang/String;");
        return message;
    }

    public String getMessageImpl() {
        // For example, with intent set, the result is the credentials text whatever message the
        // superclass holds. With intent null, the superclass message is returned.
        if (this.intent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
