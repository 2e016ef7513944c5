/*
 * Receives location updates through one shared listener and passes each new Location to
 * LocationConnector.stopLocationListener.
 */
package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

public class LocationServicesListener implements LocationListener {

    private static LocationServicesListener mInstance;

    /**
     * Private, so getInstance is the only way to obtain the listener.
     */
    private LocationServicesListener() {
    }

    public static LocationServicesListener getInstance() {
        // Created on the first call; later calls return the same object.
        if (mInstance == null) {
            mInstance = new LocationServicesListener();
        }
        return mInstance;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationConnector.stopLocationListener(location);
    }
}
