/*
 * The callbacks a location manager calls on its listener: a new user location, an entry or exit
 * event at a store's geofence, a change in geofencing state, and a new list of nearby stores.
 */
package com.nortafen.m2m.internal.geofence;

import com.google.android.gms.location.GeofencingEvent;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.List;

/**
 * Observer of the location manager's updates, geofence events and store refreshes.
 */
public interface LocationManagerCallbacksInterface {

    void onUserLocationUpdated(UserLocation newLocation);

    void onGeofenceEvent(UserLocation location, StoreLocation storeLocation, GeofencingEvent event);

    void onGeofencingStateChange(boolean isNetworkRequestInProgress, List<StoreLocation> storeLocations, StoreLocation storeLocation);

    void onStoreLocationsRefreshed(UserLocation mostRecent, List<StoreLocation> newStoreLocations);
}
