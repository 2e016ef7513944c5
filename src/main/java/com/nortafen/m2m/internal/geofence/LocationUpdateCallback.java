/*
 * Handles fused-provider results for one fix request and decides when that request is satisfied.
 * If no user location has been stored yet, each result's last location is pushed to the
 * location-updated handler as an early rough fix. Once a fix's accuracy beats desiredAccuracy,
 * updates are removed from the client, and RemoveSuccessListener and RemoveFailureListener log the
 * outcome. The caller's callback runs, and gotLocation becomes true, only if that fix arrives
 * within timeout seconds of startLocationRequestTime.
 */
package com.nortafen.m2m.internal.geofence;

import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class LocationUpdateCallback extends LocationCallback {
    final LocationManager locationManager;
    final String logPrefix;
    final long desiredAccuracy;
    final long startLocationRequestTime;
    final int timeout;
    /**
     * This flag is shared with the code that built this callback, so it can read whether a timely,
     * accurate fix was delivered.
     */
    final AtomicBoolean gotLocation;
    final LocationManager.LocationCallback callback;
    final FusedLocationProviderClient fusedLocationClient;

    LocationUpdateCallback(LocationManager locationManager, String logPrefix, long desiredAccuracy, long startLocationRequestTime, int timeout, AtomicBoolean gotLocation, LocationManager.LocationCallback callback, FusedLocationProviderClient fusedLocationClient) {
        this.locationManager = locationManager;
        this.logPrefix = logPrefix;
        this.desiredAccuracy = desiredAccuracy;
        this.startLocationRequestTime = startLocationRequestTime;
        this.timeout = timeout;
        this.gotLocation = gotLocation;
        this.callback = callback;
        this.fusedLocationClient = fusedLocationClient;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        Log.GEO.v( LocationManager.LOG_TAG, logPrefix + "location update :onLocationChanged:" +locationResult.toString());

        if(locationResult.getLastLocation()!=null) {
            Location location = locationResult.getLastLocation();
            if(locationManager.persistentState.getLastUserLocation()==null) {
                locationManager.locationUpdatedHandler.onLocationChange(new UserLocation(location));
            }
            // Accuracy is a radius in meters, so smaller is better: with a desired value of 50, a
            // fix of 30 passes and a fix of 80 keeps updates running.
            if (location.getAccuracy() < desiredAccuracy) {
                Log.PUB_INFO.i("inmarket.M2M", logPrefix + "onLocationChanged:Accuracy is " + location.getAccuracy());
                // The timeout is in seconds, so a timeout of 30 allows 30000 ms; a fix that is
                // accurate but late is only logged, and the callback is not called.
                if (System.currentTimeMillis() - startLocationRequestTime < timeout * 1000) {
                    Log.PUB_INFO.i("inmarket.M2M", logPrefix + "callback.onLocation - got desired accuracy");
                    gotLocation.set(true);
                    callback.onLocation(location);
                } else {
                    Log.PUB_INFO.i("inmarket.M2M", logPrefix + "Fetch Location is taking longer than," + timeout + " seconds");
                }
                // Removal happens on both the timely and the late branch, so the first accurate
                // fix always ends this request.
                fusedLocationClient.removeLocationUpdates(this).addOnSuccessListener(new RemoveSuccessListener(this)).addOnFailureListener(new RemoveFailureListener(this));
            }
            else{
                // An inaccurate fix clears any earlier success flag while updates continue.
                gotLocation.set(false);
                Log.PUB_INFO.i("inmarket.M2M", logPrefix + "Accuracy is " + location.getAccuracy());
            }
        }
    }
}
