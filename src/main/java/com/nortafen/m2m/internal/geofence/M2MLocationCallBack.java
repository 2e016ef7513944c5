/*
 * Receives Google Play location updates and passes each usable fix on to the location handler. The
 * constructor copies the handler and manager from the LocationManager singleton. Each result is
 * reduced to its last location. That location is written to the debug log and to the device log,
 * wrapped in a UserLocation, and handed to the handler on a new thread.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;

public class M2MLocationCallBack extends LocationCallback {
    private final static String LOG_TAG = "inmarket." + M2MLocationCallBack.class.getSimpleName();

    LocationUpdatedHandler locationUpdatedHandler;
    LocationManager locationManager;
    private Context context;

    public M2MLocationCallBack(Context context) {
        this.context = context;
        this.locationManager = LocationManager.singleton(this.context);
        // The handler reference is copied once here, so if the manager's field is later
        // reassigned, this callback keeps calling the handler it saw at construction.
        this.locationUpdatedHandler = locationManager.locationUpdatedHandler;
    }

    public void useLocation(Location location) {
        // A null fix is recorded in both logs and then dropped, so the handler is not called for
        // it.
        if ( location == null) {
            Log.GEO.d(LOG_TAG, "Google lied.  We don't actually have a location result.");
            locationManager.sendDeviceLogEntry("Location Update - Google lied.  We don't actually have a location result.");
            return;
        }
        final String locationLogString = location.getLatitude() + "," + location.getLongitude() + "; acc:" + location.getAccuracy();
        locationManager.sendDeviceLogEntry("Location Update had LocationResult " + locationLogString);
        Log.GEO.d(LOG_TAG, "Location Update had LocationResult " + locationLogString);
        final UserLocation userLocation = new UserLocation(location);
        Log.GEO.v(LOG_TAG, "about to call locationUpdateHandler at location lat/lon " + location.getLatitude() + "," + location.getLongitude());
        (new Thread(() -> {
            Log.GEO.v(LOG_TAG, ("calling locationUpdatedHandler onLocationChange " + locationUpdatedHandler));
            locationUpdatedHandler.onLocationChange(userLocation);
        })).start();
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        // Only the newest fix in a batched result is used; any earlier locations in the same
        // result are ignored.
        useLocation(locationResult.getLastLocation());
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // Availability changes go only to the superclass and do not reach the handler.
        super.onLocationAvailability(locationAvailability);
    }

}
