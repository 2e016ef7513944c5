/*
 * Checked exception whose every public constructor is wrapped in SafeDK start-time measurement.
 * startMeasure runs as an argument of the private constructor, and its result picks either the
 * caller's message or a fixed disabled message. stopMeasure runs once the object is built.
 */
package com.nortafen.m2m.internal.actions;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class ActionHandlerFactoryException extends Exception {
    private static final long serialVersionUID = 2411167172313460755L;

    private static final String CONSTRUCTOR = "Lcom/nortafen/m2m/internal/actions/ActionHandlerFactoryException;-><init>";
    private static final String DISABLED_MESSAGE = "SafeDK: SDK com.nortafen.m2m has been disabled";

    /**
     * Logs the constructor call and starts SafeDK's measurement.
     * Returns false when the SDK is disabled.
     */
    private static boolean startMeasure(String signature) {
        Logger.d("inMarket|SafeDK: Execution> " + CONSTRUCTOR + signature);
        Logger.d("inMarket|SafeDK: Execution> " + CONSTRUCTOR + signature);
        // The returned flag becomes the enabled argument of the private constructor, so it decides
        // the message and whether the cause is attached.
        return DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|" + CONSTRUCTOR + signature);
    }

    private static void stopMeasure(String signature) {
        StartTimeStats.getInstance().stopMeasure(CONSTRUCTOR + signature);
    }

    // A disabled SDK replaces the message and leaves the cause unset
    private ActionHandlerFactoryException(boolean enabled, String message, Throwable cause, boolean hasCause) {
        super(enabled ? message : DISABLED_MESSAGE);
        if (enabled && hasCause) {
            // One private constructor serves both the cases with a cause and without one, so the
            // cause is attached here instead of through super. super(String) leaves the cause
            // unset, which allows this single initCause call.
            initCause(cause);
        }
    }

    public ActionHandlerFactoryException() {
        // startMeasure must sit inside the this(...) arguments because Java allows no statement
        // before a constructor call.
        this(startMeasure("()V"), null, null, false);
        stopMeasure("()V");
    }

    public ActionHandlerFactoryException(String message) {
        this(startMeasure("(Ljava/lang/String;)V"), message, null, false);
        stopMeasure("(Ljava/lang/String;)V");
    }

    public ActionHandlerFactoryException(String message, Throwable cause) {
        this(startMeasure("(Ljava/lang/String;Ljava/lang/Throwable;)V"), message, cause, true);
        stopMeasure("(Ljava/lang/String;Ljava/lang/Throwable;)V");
    }

    public ActionHandlerFactoryException(Throwable cause) {
        // Matches Exception(Throwable): the message is cause.toString(), or null when the cause is
        // null.
        this(startMeasure("(Ljava/lang/Throwable;)V"), cause == null ? null : cause.toString(), cause, true);
        stopMeasure("(Ljava/lang/Throwable;)V");
    }

}
