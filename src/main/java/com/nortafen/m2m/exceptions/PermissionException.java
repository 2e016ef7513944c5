package com.nortafen.m2m.exceptions;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Exception class thrown when a permission is required
 */
public class PermissionException extends Exception {
	/**
	 * Constructor that passes a message to Exception class for display
	 * 
	 * @param name Message to pass to Exception class
	 */
	public PermissionException(String name) {
		// The stats helper runs before the private constructor, so the execution is logged and the
		// measuring instance is fetched before super() is reached.
		this(name, executionStats("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>(Ljava/lang/String;)V"));
		StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>(Ljava/lang/String;)V");
	}
	
	/**
	 * Constructor that passes the message to the Exception class for display
	 */
	public PermissionException() {
		// Same order as the named constructor; the default message is supplied by the private
		// constructor.
		this(executionStats("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>()V"));
		StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>()V");
	}

	private PermissionException(String name, StartTimeStats stats) {
		// The caller's message is kept only while the SDK is enabled; otherwise it is replaced by
		// the disabled notice.
		super(messageIfEnabled("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>(Ljava/lang/String;)V", name));
	}

	private PermissionException(StartTimeStats stats) {
		super(messageIfEnabled("Lcom/nortafen/m2m/exceptions/PermissionException;-><init>()V", "The SDK is missing a required permission to operate. Check to make sure you have them all listed in the manifest"));
	}

	// Logs the constructor execution and returns the measuring instance
	private static StartTimeStats executionStats(String signature) {
		Logger.d("inMarket|SafeDK: Execution> " + signature);
		return StartTimeStats.getInstance();
	}

	// Logs the constructor execution; the message is replaced when the SDK is disabled
	private static String messageIfEnabled(String signature, String message) {
		Logger.d("inMarket|SafeDK: Execution> " + signature);
		// Starting the measure happens inside this check, so a measure is opened only when the SDK
		// is enabled, while stopMeasure in the public constructors runs in either case.
		return DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|" + signature) ? message : "SafeDK: SDK com.nortafen.m2m has been disabled";
	}
}
