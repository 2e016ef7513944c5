/*
 * Implements the beacon library's RangeNotifier through one shared instance. Each batch of ranged
 * beacons, with the region it was ranged in, is handed to BeaconService.onRangeNotified.
 */
package com.nortafen.m2m.internal.beaconservice;

import com.nortafen.notouch.altbeacon.beacon.RangeNotifier;
import com.nortafen.notouch.altbeacon.beacon.Region;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Collection;

public final class BeaconServiceRangeNotifier implements RangeNotifier {
    /**
     * Shared instance. Only initInstance assigns it, so it remains null when the static block does
     * not run initInstance.
     */
    public static BeaconServiceRangeNotifier INSTANCE;
    private BeaconServiceRangeNotifier() {}
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$SfV4CrCMAAkSgbVfRaA2azkpzuU;-><clinit>()V");
        // The instance is created only when the isSDKEnabled check passes for this package.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$SfV4CrCMAAkSgbVfRaA2azkpzuU;-><clinit>()V");
            initInstance();
            stats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/-$$Lambda$BeaconService$SfV4CrCMAAkSgbVfRaA2azkpzuU;-><clinit>()V");
        }
    }

    static void initInstance() {
        INSTANCE = new BeaconServiceRangeNotifier();
    }

    @Override
    public final void didRangeBeaconsInRegion(Collection beacons, Region region) {

        // The collection arrives as a raw type and is forwarded as is, with no copying, filtering
        // or null check here.
        BeaconService.onRangeNotified(beacons, region);

    }
}
