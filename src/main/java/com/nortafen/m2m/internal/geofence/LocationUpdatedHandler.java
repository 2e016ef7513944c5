/*
 * Processes each new user location for geofencing, using the shared LocationManagerState and the
 * LocationManager passed in. The constructor loads the geofence config and the shared state and
 * sets a default update interval if none is set. onLocationChange reloads the config and the
 * state, stores the location and the computed speed, and notifies the registered callbacks. It
 * then either starts a store-location fetch, when no closest location or no previous location is
 * known, or asks the service whether a refresh is due, counting the updates that do not trigger
 * one and removing all geofences once that count passes the tolerance. The method is synchronized,
 * so one handler processes its updates one at a time.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Handles each new user location: stores it and the user's speed, notifies the registered
 * callbacks and decides whether store locations should be fetched again.
 */
public class LocationUpdatedHandler
{
    /** Log tag */
    private static String LOG_TAG;
    private LocationManager                        mService     = null;
    private Context                                context     = null;
    private GeofenceConfig                         geofenceConfig = null;
    private LocationManagerState                   persistentState = null;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/LocationUpdatedHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/geofence/LocationUpdatedHandler;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/LocationUpdatedHandler;-><clinit>()V");
        }
    }

    static void initStaticFields() {
        LOG_TAG = "inmarket." + LocationUpdatedHandler.class.getSimpleName();
    }


    /**
     * Simple Constructor set to local variables
     * @param context
     * @param mService
     */
    public LocationUpdatedHandler(Context context, LocationManager mService) {
        this.context = context;
        this.mService = mService;
        // Loaded once here, then refreshed at the start of every update before its values are
        // read.
        geofenceConfig = GeofenceConfig.load( context );
        persistentState = LocationManagerState.singleton(context);
        /**
         * set a default interval if none is set yet
         */
        if (mService.getCurrentInterval(context) == 0) {
            // An interval of 0 is taken to mean none is set, and the config's sleepSeconds becomes
            // the default.
            mService.setCurrentInterval(context, geofenceConfig.sleepSeconds);
        }
    }



    /**
     * Handles a new user location
     * @param location
     */
    public synchronized void onLocationChange(final UserLocation location) {
        /**
         * Nothing to do without a location
         */
        if ( location == null ) {
            // Returns before any state is stored or any callback runs.
            Log.GEO.d( LOG_TAG, "onLocationChange() - no inLocation at onLocationChange" );
            return;
        }

        Log.GEO.d( LOG_TAG, "onLocationChange() - onLocationChange lat/lon " + location.getLatitude() +"," + location.getLongitude() );
        Log.PUB_INFO.i( "inmarket.M2M", "onLocationChange() - " + "Actively Monitoring for Location Changes" );

        /**
         * A missing context means the location updates should be closed or given a new context
         */
        if (context == null) {
            // Only logged; processing goes on with the same context.
            Log.PUB_INFO.i( "inmarket.M2M", "onLocationChange() - " + "Need to close the Location Updates or give it a new context" );
        }

        geofenceConfig.refresh();
        persistentState.restore(); // reads state file again, if the last modify time differs
        // newLocation is used for the timing, speed and fetch calls, while location itself is
        // stored and passed to the callbacks.
        final UserLocation newLocation = new UserLocation( location );

        /**
         * set some defaults below in case on should make use of them
         */
        boolean timeChanged = true;
        double distance = 0;
        Double metersPerSec = 0.0;

        // Must be read before the save below, or lastLoc would be the current location and
        // distance and speed would always come out as 0.
        final UserLocation lastLoc = persistentState.getLastUserLocation();
        /**
         * save this location for the next update
         */
        persistentState.setLastUserLocation(location).commit();
        // Callbacks run synchronously while this handler's lock is held, after the new location
        // has been committed.
        LocationManagerCallbacks.userLocationUpdated( location );

        // how far have we moved since last update ??
        if (lastLoc != null ){
            timeChanged = !newLocation.getTimestamp().equals( lastLoc.getTimestamp() );
            distance = Math.abs( LocationUtil.distance( newLocation, lastLoc ));
            // The timestamp gap is divided by 1000.0: for example, 150 m with timestamps 30000
            // apart gives 150 / 30.0 = 5.0.
            metersPerSec = distance / Math.abs( ( (newLocation.getTimestamp() - lastLoc.getTimestamp() ) / 1000.0) );
            // Equal timestamps divide by zero, giving Infinity, or NaN when the distance is also
            // 0; both are stored as 0.0.
            if (metersPerSec.isNaN() || metersPerSec.isInfinite()){
                metersPerSec = 0.0;
            }

            Log.v(LOG_TAG, "onLocationChange() - newLocation = " + newLocation);
            Log.v(LOG_TAG, "onLocationChange() - lastLocation = " + lastLoc);
            Log.v(LOG_TAG, "onLocationChange() - distance = " + distance);
            Log.v(LOG_TAG, "onLocationChange() - metersPerSec = " + metersPerSec);
            Log.v(LOG_TAG, "onLocationChange() - milesPerHour = " + LocationUtil.metersPerSecondToMilesPerHour(metersPerSec));
            // Speed is only saved when a previous location exists, so on a first update the
            // earlier stored speed stays.
            persistentState.setLastUserSpeed( metersPerSec ).commit();

        }

        /**
         * Closest store location, or null if none is known
         */
        StoreLocation soonestBoundary = LocationManager.singleton( context ).getClosestTo( context, location );

        /**
         * Default distance when there is no closest location
         */
        double closestBoundaryDistance = 1000000.0;

        // The distance is only used in the log line below.
        if (soonestBoundary != null) {
            closestBoundaryDistance = LocationUtil.distanceToUserLocation( location, soonestBoundary);

        }

        if (soonestBoundary != null) {
            Log.GEO.d( LOG_TAG, "onLocationChange() - Closest Location is lat/lon " + soonestBoundary.getLatitude() +"," + soonestBoundary.getLongitude() + "; " + "dist=" + closestBoundaryDistance );
        }

        // The branch needs both a known closest location and a previous location.
        if ( soonestBoundary != null && lastLoc != null ) {

            // No action is taken until a point of a successful locations request has been
            // recorded.
            if ( persistentState.getLastSuccessfulLocationsRequestedAt() != null ) {
                Log.GEO.d( LOG_TAG, "onLocationChange() - Evaluating whether we should refresh locations at lat/lon " + newLocation.getLatitude() + "," + newLocation.getLongitude() );
                if ( mService.evaluateLocationRefreshRequirement( newLocation, timeChanged ) ) {
                    Log.GEO.d( LOG_TAG, "onLocationChange() - " + "intending now to refresh locations" );
                    mService.initiateLocationsFetch( context, newLocation );
                }
                else {
                    // Each update that does not lead to a refresh raises the persisted counter by
                    // one.
                    persistentState.setLocationUpdatesFailingToTriggerFetch( persistentState.getLocationUpdatesFailingToTriggerFetch() + 1).commit();
                    Log.GEO.d( LOG_TAG, "onLocationChange() - " + "new location did not meet requirements for refresh" );
                }

                /**
                 * Too many updates without a fetch: remove all geofences
                 */
                if ( geofenceConfig.noMovementTolerance > 0 && persistentState.getLocationUpdatesFailingToTriggerFetch() > geofenceConfig.noMovementTolerance ) {
                    // This check runs whether or not a fetch was just started. With
                    // noMovementTolerance 3, the fourth counted miss makes the count 4, which is
                    // above 3, so geofences are removed; nothing here resets the counter, so each
                    // later check repeats the removal. A tolerance of 0 or less turns the check
                    // off.
                    Log.v( LOG_TAG, "onLocationChange() - " + "removing all geofences, due to noMovementTolerance being reached" );
                    // The removal runs with a callback that only logs when it finishes.
                    LocationManager.singleton(context ).removeAllGeofences(
                            () -> Log.v(LOG_TAG, "onLocationChange() - " + "removed all geofences, due to noMovementTolerance being reached")
                    );
                }
            }
            else {
                Log.GEO.d( LOG_TAG, "onLocationChange() - No action will be taken at lat/lon " + newLocation.getLatitude() +"," + newLocation.getLongitude() );
            }
        }
        else {
            /**
             * No closest location or no previous location: fetch locations now
             */
            resetRetryCount();
            // The retry count is reset to its configured maximum before this fetch starts.
            Log.GEO.d( LOG_TAG, "onLocationChange() - Rest Kicking off first location fetch with lat/lon " + newLocation.getLatitude() +"," + newLocation.getLongitude() );
            mService.initiateLocationsFetch( context, newLocation );
        }

    }

    private void resetRetryCount() {
        // The service config is looked up through the application context.
        final M2MSvcConfig svcConfig = M2MSvcConfig.instance(context.getApplicationContext());
        final int geofenceSvcHoursRetryMax = svcConfig.getGeofenceLocRefreshRetries();
        persistentState.setLocationRefreshRetryCount(geofenceSvcHoursRetryMax).commit();
    }
}
