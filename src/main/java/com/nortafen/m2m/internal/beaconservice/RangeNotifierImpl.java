/*
 * Forwards every beacon from a ranging callback to the shared ServiceState, wrapping each one in
 * an IBeacon. Each beacon is always reported through beaconSeenDuringRanging. When naked ranging
 * is active it is first reported through beaconSeenDuringNakedRanging as well, and that mode is
 * checked again for each beacon, so ServiceState alone decides the routing.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.notouch.altbeacon.beacon.Beacon;
import com.nortafen.notouch.altbeacon.beacon.RangeNotifier;
import com.nortafen.notouch.altbeacon.beacon.Region;

import java.util.Collection;

public class RangeNotifierImpl implements RangeNotifier {
    private static final String TAG = "beaconsdk." + RangeNotifierImpl.class.getSimpleName();

    private ServiceState serviceState;
    private Context context;

    public RangeNotifierImpl(Context context, ServiceState serviceState) {
        this.serviceState = serviceState;
        // Holding the application context rather than the one passed in avoids keeping a
        // shorter-lived context alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        for (Beacon beacon : collection) {
            IBeacon ibeacon = new IBeacon(beacon);
            // The key is used only in the log line below.
            String key = ibeacon.keyFor();

            Log.v(TAG, "beacon seen " + key);

            if (serviceState.isNakedRanging()) {
                serviceState.beaconSeenDuringNakedRanging(ibeacon);
            }
            serviceState.beaconSeenDuringRanging(ibeacon);
        }
    }

}
