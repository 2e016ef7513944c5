package com.nortafen.m2m.internal.geofence;

import com.google.android.gms.location.GeofencingEvent;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the callbacks registered at runtime and forwards location events to each of them.
 */
public class LocationManagerCallbacks implements LocationManagerCallbacksInterface
{

    /** Log tag */
    private static final String        LOG_TAG = LocationManagerCallbacks.class.getSimpleName();
    /**
     * Registered callbacks in insertion order. Every access locks on this list, so it must stay
     * the same object after static init; replacing it would split the lock.
     */
    private static List<LocationManagerCallbacksInterface> locationUpdatedInterceptors;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/LocationManagerCallbacks;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/geofence/LocationManagerCallbacks;-><clinit>()V");
            // The list is created whether or not the SDK is enabled, so the synchronized blocks
            // below always have an object to lock on.
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/LocationManagerCallbacks;-><clinit>()V");
        } else {
            initStaticFields();
        }
    }

    static void initStaticFields() {
        locationUpdatedInterceptors = new ArrayList<>();
    }

    /**
     * Adds a callback when location is updated
     * @param callback
     */
    public static void addCallback(final LocationManagerCallbacksInterface callback ) {
        synchronized (locationUpdatedInterceptors) {
            // Duplicates are ignored, so one callback hears each event once however often it is
            // added.
            if ( !locationUpdatedInterceptors.contains( callback ) ) {
                locationUpdatedInterceptors.add( callback );
            }
        }
    }

    public static void removeCallback( LocationManagerCallbacksInterface callback ) {
        synchronized (locationUpdatedInterceptors) {
            // Removes by equals. Removing a callback that was never added does nothing.
            if ( locationUpdatedInterceptors.contains( callback ) ) {
                locationUpdatedInterceptors.remove( callback );
            }
        }
    }

    /**
     * The instance methods do nothing, so an object of this class can be registered as a no-op
     * callback.
     */
    @Override
    public void onUserLocationUpdated(UserLocation newLocation) {

    }

    @Override
    public void onGeofenceEvent(UserLocation theLocation, StoreLocation storeLocation, GeofencingEvent arg ) {

    }

    @Override
    public void onGeofencingStateChange( boolean isNetworkRequestInProgress, List<StoreLocation> st, StoreLocation sl ) {

    }

    @Override
    public void onStoreLocationsRefreshed(UserLocation mostRecenMt, List<StoreLocation> newStoreLocations) {

    }

    public static void userLocationUpdated( UserLocation user_location ) {
        synchronized (locationUpdatedInterceptors) {
            // Callbacks run while the lock is held, in registration order. The loop walks a
            // snapshot, so a callback that adds or removes one from the same thread takes effect
            // from the next event. Another thread trying the same waits until every
            // callback has returned.
            for ( LocationManagerCallbacksInterface cb : new ArrayList<>( locationUpdatedInterceptors ) ) {
                try {
                    cb.onUserLocationUpdated( user_location );
                } catch ( Exception e ) {
                    Log.GEO.e( LOG_TAG, "Exception", e );
                }
            }
        }
    }

    public static void geofenceEvent( UserLocation theLoc, StoreLocation storeLocation, GeofencingEvent event ) {
        // Every callback gets this one copy, not the caller's object. A null location fails here
        // before any callback runs.
        final UserLocation aLoc = new UserLocation( theLoc );
        synchronized (locationUpdatedInterceptors) {
            for ( LocationManagerCallbacksInterface cb : new ArrayList<>( locationUpdatedInterceptors ) ) {
                try {
                    cb.onGeofenceEvent( aLoc, storeLocation, event );
                } catch ( Exception e ) {
                    Log.GEO.e( LOG_TAG, "Exception", e );
                }
            }
        }
    }

    /**
     * Notifies every callback of a change in the geofencing state.
     *
     * @param isNetworkRequestInProgress Whether in process of fetching new geofences
     * @param nearbyLoacations Current set of nearby geofences
     */
    public static void geofencingStateChange( boolean isNetworkRequestInProgress, List<StoreLocation> nearbyLoacations, StoreLocation boundaryRegion ) {
        synchronized ( locationUpdatedInterceptors ) {
            for ( LocationManagerCallbacksInterface cb : new ArrayList<>( locationUpdatedInterceptors ) ) {
                try {
                    // The list is passed through uncopied, unlike in storeLocationsRefreshed.
                    cb.onGeofencingStateChange( isNetworkRequestInProgress, nearbyLoacations, boundaryRegion );
                } catch ( Exception e ) {
                    Log.GEO.e( LOG_TAG, "Exception", e );
                }
            }
        }

    }

    /**
     * Notifies every callback with copies of the location and the refreshed store locations.
     */
    public static void storeLocationsRefreshed( UserLocation mostRecentLocation, List<StoreLocation> newStoreLocations ) {
        // Copies the location and the list once, before locking. Callbacks share these copies, so
        // a change one of them makes is seen by those after it, but never by the caller. A null
        // list throws here.
        final UserLocation mt = new UserLocation( mostRecentLocation );
        final ArrayList<StoreLocation> arrayCopy = new  ArrayList<StoreLocation>( newStoreLocations );
        synchronized ( locationUpdatedInterceptors ) {
            for ( LocationManagerCallbacksInterface cb : new ArrayList<>( locationUpdatedInterceptors ) ) {
                try {
                    cb.onStoreLocationsRefreshed( mt, arrayCopy);
                } catch ( Exception e ) {
                    Log.GEO.e( LOG_TAG, "Exception", e );
                }
            }
        }

    }

}
