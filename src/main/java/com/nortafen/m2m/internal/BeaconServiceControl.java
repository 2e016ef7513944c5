package com.nortafen.m2m.internal;

import android.content.Context;

import com.nortafen.m2m.internal.beaconservice.BeaconService;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Entry point into the beacon service providing controls for the
 * monitoring/ranging mechanism.
 */
public class BeaconServiceControl {
	
	/**
	 * TAG is set only when the SDK was enabled at class load.
	 */
	private static String TAG;

	static {
		Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/BeaconServiceControl;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/BeaconServiceControl;-><clinit>()V");
			initTag();
			instance.stopMeasure("Lcom/nortafen/m2m/internal/BeaconServiceControl;-><clinit>()V");
		}
	}

	static void initTag() {
		TAG = "inmarket." + BeaconServiceControl.class.getSimpleName();
	}

	/**
	 * Returns true if iBeacon's service is started.
	 * 
	 * @return true if started
	 */
	public static boolean isStarted() {
		return BeaconService.isStarted();
	}
	
	/**
	 * Starts iBeacon's service.
	 * 
	 * @param context context passed to the service
	 */
	public static void start(Context context) {
		BeaconService.start(context);
	}
	
	/**
	 * Stops iBeacon's service.
	 * 
	 * @param context not used
	 */
	public static void stop(Context context) {
		// The context is ignored; stopping needs no context.
		BeaconService.stop();
	}
	
	/**
	 * Requests naked ranging from iBeacon's service if it is started.
	 * 
	 * @param context context passed to the service
	 */
	public static void doNakedRanging(Context context) {
		// Ranging requests are dropped silently when the service is not running, unlike
		// resetSleepTime, which is forwarded with no check.
		if (isStarted())
			BeaconService.doNakedRanging(context);
	}

	/**
	 * Forwards nTicks and skipPeriods unchanged; it does nothing unless the service is started.
	 */
	public static void doSpecialRanging(Context context, int nTicks, int skipPeriods) {
		if (isStarted())
			BeaconService.doSpecialRanging(context, nTicks, skipPeriods);
	}

	/**
	 * Resets the sleep time of iBeacon's service.
	 * 
	 * @param context context passed to the service
	 */
	public static void resetSleepTime(Context context) {
		BeaconService.resetSleepTime(context);
	}
}
