/*
 * Adapts the geofence LocationManager's callback interface to BeaconService. One shared instance
 * receives each location update and passes it straight to BeaconService.onLocationReceived.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.location.Location;

import com.nortafen.m2m.internal.geofence.LocationManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public final class BeaconServiceLocationCallback implements LocationManager.LocationCallback {
    /**
     * Shared instance. Only initInstance sets it, so it stays null if the static block skips that
     * call.
     */
    public static BeaconServiceLocationCallback INSTANCE;

    private BeaconServiceLocationCallback(){}

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$H7-WYI-4MK6-IyLcpuQa48xpU18;-><clinit>()V");
        // The instance is created, and its setup timed, only when the isSDKEnabled check passes
        // for this package; otherwise INSTANCE is left null.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$H7-WYI-4MK6-IyLcpuQa48xpU18;-><clinit>()V");
            initInstance();
            stats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$H7-WYI-4MK6-IyLcpuQa48xpU18;-><clinit>()V");
        }
    }

    /**
     * Each call replaces INSTANCE with a new object, so code still holding the old reference keeps
     * a separate instance.
     */
    static void initInstance() {
        INSTANCE = new BeaconServiceLocationCallback();
    }

    // forwards the location to BeaconService
    @Override
    public final void onLocation(Location location) {
        BeaconService.onLocationReceived(location);
    }
}
