/*
 * Wraps the beacon library's Bluetooth availability check, always using the application context.
 */
package com.nortafen.m2m.internal.util;

import android.content.Context;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;

/**
 * Device checks of the M2M service.
 */
public class M2MUtil {

	private final Context context;

	public M2MUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Whether the device can scan for beacons: true or false as the beacon library finds Bluetooth
	 * LE, null when it cannot tell.
	 */
	public Boolean verifyBluetooth() {
		try {
			return BeaconManager.getInstanceForApplication(context).checkAvailability();
		} catch (RuntimeException e) {
			// A RuntimeException from the check is logged as a warning and turned into null, so
			// callers must treat null as unknown rather than false.
			Log.w("inmarket.M2MUtil", "Bluetooth LE not available", e);
			return null;
		}
	}
}
