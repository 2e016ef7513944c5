package com.nortafen.m2m.exceptions;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Exception class thrown when user's location permission is required.
 */
public class UserLocationPermissionException extends PermissionException {
    /**
     * Constructor that passes a message to PermissionException class for display
     */
    public UserLocationPermissionException() {
        // Chains through a private constructor so logging and measuring happen before the
        // superclass constructor runs.
        this(executionStats());
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/exceptions/UserLocationPermissionException;-><init>()V");
    }

    private UserLocationPermissionException(StartTimeStats stats) {
        // Calls PermissionException(String), which also passes the text through its own enabled
        // check.
        super(messageIfEnabled());
    }

    // Logs the constructor execution and returns the measuring instance
    private static StartTimeStats executionStats() {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/exceptions/UserLocationPermissionException;-><init>()V");
        return StartTimeStats.getInstance();
    }

    // Logs the constructor execution; the message is replaced when the SDK is disabled
    private static String messageIfEnabled() {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/exceptions/UserLocationPermissionException;-><init>()V");
        // With the SDK disabled, the disabled notice reaches the parent, and the parent swaps it
        // again for the same notice.
        return DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/exceptions/UserLocationPermissionException;-><init>()V") ? "User has not granted location permissions. Request user's permission for location first." :"SafeDK: SDK com.nortafen.m2m has been disabled";
    }
}
