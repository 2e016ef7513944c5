/*
 * Keeps the device's registered geofences in step with nearby store locations fetched from the
 * network, using the fused location and geofencing clients of Google Play services. Start, stop
 * and restart requests go out as package-scoped broadcasts to LocationManagerBroadcastReceiver,
 * which passes them through handleIntent to a registration handler picked from GeofenceConfig
 * (alarm based or fused location updates). evaluateLocationRefreshRequirement decides from
 * distance, elapsed time, user speed and the running-fetch flag whether a refresh is due.
 * initiateLocationsFetch may first wait for a more accurate fix, then runs GetLocationsNetTask and
 * on success stores the batch and replaces the geofences. Lasting values sit in
 * LocationManagerState; the singleton holds the application context, the current geofence list and
 * the in-process fetch flag.
 */
package com.nortafen.m2m.internal.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.GetLocationsNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.FailedLocLogger;
import com.nortafen.m2m.internal.util.LocationLogger;
import com.nortafen.m2m.internal.util.LocationUtil;
import com.nortafen.m2m.internal.util.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationManager {

    /**
     * Single shared instance; created lazily by singleton(Context), whose callers all get it back.
     */
    private static LocationManager instance;
    /**
     * The three action strings are built from the canonical class name, so they are unique to this
     * class and are what handleIntent compares incoming actions against.
     */
    public static String LOCATION_REQUEST_ACTION;
    public static String LOCATION_STOP_SERVICE;
    public static String LOCATION_RESTART_SERVICE;
    public static String LOG_TAG;

    static {
        LOG_TAG = "inmarket." + LocationManager.class.getSimpleName();
        LOCATION_REQUEST_ACTION = LocationManager.class.getCanonicalName() + ".LOCATION_REQUEST_ACTION";
        LOCATION_STOP_SERVICE = LocationManager.class.getCanonicalName() + ".LOCATION_STOP_SERVICE";
        LOCATION_RESTART_SERVICE = LocationManager.class.getCanonicalName() + ".LOCATION_RESTART_SERVICE";
    }

    /**
     * Static guard set when startService sends its start broadcast and cleared only by
     * stopService, so repeated startService calls in one process send at most one start broadcast
     * until a stop.
     */
    private static boolean startingUpInThisProcess = false;

    /**
     * Stored state (last batch, last successful request location and time, retry and failure
     * counters, boundary region), written back with commit().
     */
    LocationManagerState persistentState;
    LocationUpdatedHandler locationUpdatedHandler;
    /**
     * Either an AlarmLocationUpdateRegHandler or a FusedApiLocationUpdateRegHandler, kept matching
     * GeofenceConfig.alarmsOverLocationUpdate by updateLocationUpdateRegistrationHandler.
     */
    LocationUpdateRegistrationHandler locUpRegHandler;
    private LocationLogger logger;
    private Context context;

    /**
     * True from the start of initiateLocationsFetch until the net task succeeds, fails, no
     * location is found, or the delayed safety reset clears it; while true, further fetches and
     * refresh evaluations stop early.
     */
    private boolean locationFetchRunning = false;

    /**
     * Geofences of the most recent batch; getGeofencingRequest reads it directly when building the
     * add request.
     */
    private ArrayList<Geofence> geofenceList = new ArrayList<Geofence>();
    private ArrayList<Geofence> enteredGeofenceList = new ArrayList<Geofence>();

    private LocationManager() {

    }

    /**
     * Synchronized so two threads can't both create the instance. Every call, not only the first,
     * rebinds the state, application context, update handler, registration handler and logger to
     * the given context, so the newest caller's context wins.
     */
    public static synchronized LocationManager singleton(Context appContext) {
        if (instance == null) {
            instance = new LocationManager();
        }
        instance.persistentState = LocationManagerState.singleton(appContext);
        // keep the application context rather than a possibly short-lived caller context
        instance.context = appContext.getApplicationContext();
        instance.locationUpdatedHandler = new LocationUpdatedHandler(appContext, instance);
        // Runs before logger is assigned below; it relies on this.context, which was set on the
        // line above.
        instance.updateLocationUpdateRegistrationHandler();
        instance.logger = LocationLogger.logger(appContext);
        return instance;
    }

    List<Geofence> getGeofenceList() {
        // Returns a copy, so callers can't change the list that later add requests are built from.
        return new ArrayList<Geofence>(geofenceList);
    }

    List<Geofence> getEnteredGeofenceList() {
        // Returns the list itself, not a copy; changes made by the caller affect this manager.
        return enteredGeofenceList;
    }

    public UserLocation lastUserLocation() {
        return persistentState.getLastUserLocation();
    }

    public List<StoreLocation> getLastNetworkRequestedBatch() {
        return persistentState.getLastNetworkRequestedBatch();
    }

    private void setLastNetworkRequestedBatch(Context context, List<StoreLocation> lastNetworkRequestedBatch) {
        // Copies the incoming list into a new ArrayList before storing it; the context parameter
        // is not used here.
        ArrayList<StoreLocation> newNetworkRequestedBatch = new ArrayList<StoreLocation>();
        newNetworkRequestedBatch.addAll(lastNetworkRequestedBatch);
        persistentState.setLastNetworkRequestedBatch(newNetworkRequestedBatch).commit();
    }

    public UserLocation getLastSuccessfulLocationsRequestedAt() {
        return persistentState.getLastSuccessfulLocationsRequestedAt();
    }

    public long getLastSuccessfulLocationsRequestTime() {
        return persistentState.getLastSuccessfulLocationsRequestTime();
    }

    public StoreLocation getLastBoundaryRegion() {
        return persistentState.getLastBoundaryRegion();
    }

    public int getCurrentInterval(Context ctx) {
        // Returns 0 when no interval was ever stored under "currentInterval".
        return M2MServiceUtil.getSharedPrefs(ctx).getInt("currentInterval", 0);
    }

    void setCurrentInterval(Context ctx, int interval) {
        // apply() writes the preference asynchronously; a read right after sees the new value from
        // the in-memory preferences.
        M2MServiceUtil.getSharedPrefs(ctx).edit().putInt("currentInterval", interval).apply();
    }

    /**
     * Sends the restart action, which handleIntent answers by removing all geofences,
     * unregistering and then registering again; nothing is sent without location permission.
     */
    public static void restartService(Context appContext) {
        if (State.singleton().getContext() == null) {
            State.singleton().setContext(appContext);
        }
        if (!M2MBeaconMonitor.checkLocationPermission()) {
            return;
        }
        Intent intent = new Intent(appContext, LocationManager.LocationManagerBroadcastReceiver.class);
        intent.setPackage(appContext.getPackageName());
        intent.setAction(LocationManager.LOCATION_RESTART_SERVICE);
        appContext.sendBroadcast(intent);
    }

    /**
     * Sequence of early returns: no context, not opted in (which also stops the service), already
     * registered, no permission, or a start already in progress in this process. Only when all
     * pass is the start broadcast sent and startingUpInThisProcess set.
     */
    public static void startService(Context appContext) {
        if (appContext == null) {
            return;
        }
        if (State.singleton().getContext() == null) {
            State.singleton().setContext(appContext);
        }
        if (!M2MSvcConfig.instance(appContext).isOptedInForGeofencing()) {
            Log.GEO.w(LOG_TAG, "startService() - isOptedInForGeofencing==false, so not actually starting service");
            stopService(appContext);
            return;
        }
        // Refreshes the registration handler first, so the isRegisteredForLocationUpdates check
        // below asks the handler type that the current config selects.
        LocationManager.singleton(appContext).updateLocationUpdateRegistrationHandler();
        if (LocationManager.singleton(appContext).locUpRegHandler.isRegisteredForLocationUpdates()) {
            Log.GEO.v(LOG_TAG, "startService() - location fix service already kicked off... returning");
            return;
        }
        if (!M2MBeaconMonitor.checkLocationPermission()) {
            Log.GEO.w(LOG_TAG, "startService() - location permissions are not yet granted");
            return;
        }
        if (startingUpInThisProcess) {
            Log.GEO.w(LOG_TAG, "startService() - already doing this for this process");
            return;
        }
        startingUpInThisProcess = true;
        Log.GEO.v(LOG_TAG, "startService() - kicking off the location fix service");
        Intent intent = new Intent(appContext, LocationManager.LocationManagerBroadcastReceiver.class);
        intent.setPackage(appContext.getPackageName());
        intent.setAction(LocationManager.LOCATION_REQUEST_ACTION);
        // Marks the broadcast as coming from startService; handleIntent does not read this extra.
        intent.putExtra("fromStartService", true);
        appContext.sendBroadcast(intent);
    }

    /**
     * Clears the startup guard before anything else, so a later startService can send a new start
     * broadcast even if this call returns early.
     */
    public static void stopService(Context appContext) {
        if (State.singleton().getContext() == null) {
            State.singleton().setContext(appContext);
        }
        startingUpInThisProcess = false;
        LocationManager.singleton(appContext).updateLocationUpdateRegistrationHandler();
        if (!LocationManager.singleton(appContext).locUpRegHandler.isRegisteredForLocationUpdates()) {
            Log.GEO.v(LOG_TAG, "stopService() - location fix service already stopped... returning");
            return;
        }
        if (!M2MBeaconMonitor.checkLocationPermission()) {
            return;
        }
        Intent intent = new Intent(appContext, LocationManager.LocationManagerBroadcastReceiver.class);
        intent.setPackage(appContext.getPackageName());
        intent.setAction(LocationManager.LOCATION_STOP_SERVICE);
        appContext.sendBroadcast(intent);
    }

    /**
     * Get fresh location with timeout or if timeout is 0 then get last location
     * Location update can be checked by checking permissions before getting location
     * @param appContext context
     * @param timeOutSecond timeOut in Second
     * @param callback using the callback we will update location in upper methods
     * @return true if permission is approved, else false
     */
    public boolean getLocationUpdate(Context appContext, int timeOutSecond, LocationCallback callback) {
        // The permission check decides the return value; the location itself is delivered later
        // through the callback, not by the return.
        if (M2MBeaconMonitor.checkLocationPermission()) {
            if(timeOutSecond == 0) {
                getLastLocation(appContext, callback);
            } else {
                // Fixed accuracy bound of 50 here: a fix reporting accuracy 35 is accepted at
                // once, while one reporting 80 is ignored until a better one arrives or the
                // timeout fallback fires.
                getFreshLocation(appContext, timeOutSecond, 50, callback);
            }
            return true;
        }
        return false;
    }

    /**
     * Delivers the fused provider's last known location, which may be null when none is cached, so
     * callbacks must handle null. The failure listener is empty, so on failure the callback is not
     * called at all.
     */
    @SuppressLint("MissingPermission")
    public void getLastLocation(Context appContext, final LocationCallback callback) {
        LocationServices.getFusedLocationProviderClient(appContext)
                .getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                Log.GEO.v(LOG_TAG, "location update :Using Last Location");
                callback.onLocation(location);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Asks for high-accuracy updates until one meets desiredAccuracy; if none does within the
     * timeout, a delayed task falls back to the last known location. The provider client is built
     * from the stored context field, not from appContext.
     */
    @SuppressLint("MissingPermission")
    public void getFreshLocation(Context appContext, final int timeOutSecond, long desiredAccuracy, LocationCallback callback) {
        Log.GEO.v(LOG_TAG, "location update for side service");
        final String LOG_PREFIX = "getLocationUpdate(appContext," + timeOutSecond+ "," + desiredAccuracy + "," + callback + ") - ";
        final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        Log.GEO.v(LOG_TAG, LOG_PREFIX + "timeout in Secs: " + timeOutSecond);
        // The request expires after the timeout; for example timeOutSecond 20 gives 20 * 1000 =
        // 20000 ms, parsed back to the same long value.
        LocationRequest locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setFastestInterval(100)
                .setExpirationDuration(Long.parseLong(String.valueOf(timeOutSecond * 1000)));
        // Shared between the location callback and the fallback task; set once an accurate fix is
        // delivered so the fallback does nothing.
        final AtomicBoolean done = new AtomicBoolean(false);
        // fall back to the last known location if no accurate fix arrived in time
        ExecutorUtil.executeNetworkTask(() -> {
            if (!done.get()) {
                Log.GEO.v(LOG_TAG, "Using Last Location after " + timeOutSecond + " secs");
                getLastLocation(appContext, callback);
            }
        }, timeOutSecond + 1);
        final long whenInitialized = System.currentTimeMillis();
        client.requestLocationUpdates(locationRequest,
                new com.google.android.gms.location.LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Location location = locationResult.getLastLocation();
                        // Accuracy is in meters; a fix is used only if its radius is at or under
                        // the bound, smaller being better.
                        if (location.getAccuracy() <= desiredAccuracy) {
                            done.set(true);
                            callback.onLocation(location);
                            Log.GEO.v(LOG_TAG, (LOG_PREFIX + "location acquired after " + (System.currentTimeMillis() - whenInitialized) + " ms:" + location));
                            // Removes this callback after the first accepted fix, so the caller
                            // gets one accurate location rather than a stream.
                            client.removeLocationUpdates(this);
                        }
                    }
                }, Looper.getMainLooper());
    }

    /**
     * Returns the store the code treats as nearest: element 0 of the stored batch after
     * LocationUtil.sortRelativeTo, or null when the batch is empty.
     */
    StoreLocation getClosestTo(Context context, UserLocation newUserLocation) {
        final String LOG_PREFIX = "getClosestTo(context, newUserLocation:" + newUserLocation + ") - ";

        List<StoreLocation> lastNetworkRequestedBatch;
        // read the batch while holding its lock
        synchronized (persistentState.getLastNetworkRequestedBatch()) {
            lastNetworkRequestedBatch = persistentState.getLastNetworkRequestedBatch();
        }
        Log.GEO.d(LOG_TAG, LOG_PREFIX + "we have " + lastNetworkRequestedBatch.size() + " StoreLocations to eval");

        if (lastNetworkRequestedBatch.size() > 0) {

            LocationUtil.sortRelativeTo(lastNetworkRequestedBatch, newUserLocation);

            StoreLocation nearestStoreLocation = lastNetworkRequestedBatch.get(0);
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "returning StoreLocation:" + nearestStoreLocation);
            return nearestStoreLocation;
        } else {
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "no locations available to evaluate");
        }
        return null;
    }

    /**
     * Starts one locations fetch for the given user location. Flow: guard on the running flag,
     * schedule a safety reset, optionally wait for a more accurate fix, then run
     * GetLocationsNetTask, whose listeners store the batch, rebuild geofences and make sure
     * location updates are running.
     */
    void initiateLocationsFetch(Context context, UserLocation _imLocation) {
        final String LOG_PREFIX = "initiateLocationsFetch() - ";

        if (locationFetchRunning) {
            Log.GEO.w(LOG_TAG, LOG_PREFIX + "already running");
            return;
        }
        Log.GEO.v(LOG_TAG, LOG_PREFIX + "kicking off a new location refresh");
        if (context == null) {
            Log.GEO.v(LOG_TAG, LOG_PREFIX + "context is null, so returning");
            return;
        }
        Log.GEO.v(LOG_TAG, LOG_PREFIX + "context is " + context);
        // Replaces the stored context with the one passed in; later listeners and
        // getGeofencePendingIntent use this field.
        this.context = context;

        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);
        locationFetchRunning = true;

        // safety flag reset
        ExecutorUtil.executeNetworkTask(() -> {
            if (locationFetchRunning) {
                Log.GEO.v(LOG_TAG, "locationFetchRunning safety flag reset enacted");
                locationFetchRunning = false;
            }
        }, geofenceConfig.desiredAccuracyTimeout + 30);

        // Called with the chosen fix, or with null when none was found; null falls back to
        // _imLocation, and only when both are null does the fetch give up.
        LocationCallback whenWeHaveLocation = location -> {
            final String LOG_PREFIX1 = LOG_PREFIX + " - whenWeHaveLocation - ";
            Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "entering");
            if (location == null && _imLocation == null) {
                Log.w(LOG_TAG, LOG_PREFIX1 + "location and _imLocation was null.  Location fetch has failed, finally.  Returning.");
                locationFetchRunning = false;
                return;
            }
            UserLocation nonNullUserLocation1;
            if (location == null) {
                Log.w(LOG_TAG, LOG_PREFIX1 + "location was null.  Falling back to passed in location");
                nonNullUserLocation1 = new UserLocation(_imLocation);
            } else {
                nonNullUserLocation1 = new UserLocation(location);
            }
            GetLocationsNetTask getLocationsNetTask = new GetLocationsNetTask(nonNullUserLocation1);
            // Final copy so the lambdas below can capture the chosen location.
            final UserLocation nonNullUserLocation2 = nonNullUserLocation1;
            getLocationsNetTask.setSuccessListener(() -> {
                locationFetchRunning = false;
                Context context1 = this.context;
                // Success resets the retry count to -1 and the no-fetch counter to 0 and records
                // where and when this request succeeded; these two values are what
                // evaluateLocationRefreshRequirement measures distance and expiry from.
                persistentState.setLocationRefreshRetryCount(-1).setLocationUpdatesFailingToTriggerFetch(0).setLastSuccessfulLocationsRequestedAt(nonNullUserLocation2).setLastSuccessfulLocationsRequestTime(System.currentTimeMillis()).commit();
                if (getLocationsNetTask.locations != null && getLocationsNetTask.locations.size() > 0) {
                    Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "locations have size " + getLocationsNetTask.locations.size());
                    LocationManagerCallbacks.storeLocationsRefreshed(nonNullUserLocation2, getLocationsNetTask.locations);
                    // The batch is saved before updateGeofences so that getClosestTo and
                    // getLastNetworkRequestedBatch see the same stores that are being geofenced.
                    setLastNetworkRequestedBatch(this.context, getLocationsNetTask.locations);
                    updateGeofences(nonNullUserLocation2, getLocationsNetTask.locations);
                } else {
                    Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "locations apparently unavailable");
                }
                // Once a fetch succeeds, location updates are started if they are not already, so
                // later refreshes can be triggered.
                if (!locUpRegHandler.isRegisteredForLocationUpdates()) {
                    Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "we are not registered for location updates, so STARTING LOCATION SERVICE FROM RECEIVER");
                    LocationManager.startService(context1.getApplicationContext());
                } else {
                    Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "already registered for location updates");
                }
            });
            getLocationsNetTask.setErrorListener(e -> {
                Log.GEO.v(LOG_TAG, LOG_PREFIX1 + "there was an error in the locations fetch request " + e.toString());
                // The flag is cleared before any retry is scheduled;
                // evaluateLocationRefreshRequirement also checks for an active
                // GetLocationsNetTask.
                locationFetchRunning = false;
                State state = State.singleton();
                state.incrementRetryCount();
                // While the retry counter from State is above zero the same task is run again with
                // a delay of 30; otherwise the location is recorded with FailedLocLogger and no
                // retry follows.
                if (state.getRetryLocationLoc() > 0) {
                    ExecutorUtil.executeNetworkTask(getLocationsNetTask, 30);
                } else {
                    FailedLocLogger.logger(this.context).addLocation(nonNullUserLocation2);
                }
            });
            ExecutorUtil.executeNetworkTask(getLocationsNetTask, 0);
        };
        // A fresh fix is fetched only if the check is enabled, both thresholds are positive and
        // the given fix is worse than desired. Example: desiredAccuracy 50, given accuracy 120
        // gives a fresh fix request; accuracy 30 uses the given fix directly.
        if (geofenceConfig.locationRefreshAccuracyCheckEnabled && geofenceConfig.desiredAccuracy > 0 && geofenceConfig.desiredAccuracyTimeout > 0 && _imLocation.getAccuracy() > geofenceConfig.desiredAccuracy) {
            Log.GEO.v(LOG_TAG, LOG_PREFIX + _imLocation.getAccuracy() + " accuracy was less than desired " + geofenceConfig.desiredAccuracy + ", so fetching high accuracy fix ");
            getFreshLocation(this.context, geofenceConfig.desiredAccuracyTimeout, geofenceConfig.desiredAccuracy, location -> {
                whenWeHaveLocation.onLocation(location);
            });
        } else {
            Log.GEO.v(LOG_TAG, LOG_PREFIX + "accuracy was fine, so moving forward");
            whenWeHaveLocation.onLocation(_imLocation.getLocation());
        }
    }

    /**
     * Returns false, after removing all geofences, when the stored speed falls in a partition that
     * speedBoundsFlags disables; returns true when there is no stored speed, when the flags are 0,
     * or when the partition is enabled.
     */
    private boolean evaluateUserSpeed() {
        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);

        Double lastUserSpeed = persistentState.getLastUserSpeed();

        final String LOG_PREFIX = "evaluateUserSpeed() - ";
        Log.v(LOG_TAG, LOG_PREFIX + "lastUserSpeed (m/s) = " + lastUserSpeed);

        if (lastUserSpeed != null && geofenceConfig.speedBoundsFlags != 0) {

            Log.v(LOG_TAG, LOG_PREFIX + "lastUserSpeed (mph) = " + LocationUtil.metersPerSecondToMilesPerHour(lastUserSpeed));

            // bit of speedBoundsFlags matching the user's speed partition
            int category = 0;
            final String CHECK;
            // Checks the upper bound first, so a speed equal to both bounds counts as upper.
            if (lastUserSpeed >= geofenceConfig.speedBoundsUpper) {
                CHECK = "in the upper partition";
                category = 4;
            } else if (lastUserSpeed <= geofenceConfig.speedBoundsLower) {
                CHECK = "in the lower partition";
                category = 1;
            } else if (lastUserSpeed > geofenceConfig.speedBoundsLower && lastUserSpeed < geofenceConfig.speedBoundsUpper) {
                CHECK = "in the middle partition";
                category = 2;
            } else {
                // A speed that matches none of the comparisons, such as NaN, leaves category 0, so
                // the AND below is 0 and geofencing is disabled.
                CHECK = "not in a partition";
            }
            final String BOUNDS = " lower = " + LocationUtil.metersPerSecondToMilesPerHour(geofenceConfig.speedBoundsLower) + " and upper = " + LocationUtil.metersPerSecondToMilesPerHour(geofenceConfig.speedBoundsUpper);
            Log.v(LOG_TAG, LOG_PREFIX + "the speed " + LocationUtil.metersPerSecondToMilesPerHour(lastUserSpeed) + " mph was " + CHECK + " of the boundaries " + BOUNDS);
            if ((geofenceConfig.speedBoundsFlags & category) == 0) {
                Log.v(LOG_TAG, LOG_PREFIX + "geofencing is disabled when user speed is " + CHECK);
                removeAllGeofences(null);
                return false;
            }
            // An enabled speed partition resets the counter of location updates that did not
            // trigger a fetch.
            persistentState.setLocationUpdatesFailingToTriggerFetch(0).commit();
            Log.v(LOG_TAG, LOG_PREFIX + "geofencing is enabled when user speed is " + CHECK);
        }
        return true;
    }

    /**
     * Evaluates if a locations refresh is required, based on the distance from and the time since the last
     * successful locations request. An internal call to {@link LocationManager#evaluateUserSpeed() evaluateUserSpeed}
     * also checks whether geofencing is enabled for the user's current speed.
     * No refresh is required while another locations fetch is still running.
     * Optionally the location is added to the {@link LocationLogger}.
     *
     * @param location      The current location of the user.
     * @param logThisPlease Whether the current location of the user is added to the location logs.
     * @return true if refresh is required, false if not required.
     */
    public boolean evaluateLocationRefreshRequirement(UserLocation location, boolean logThisPlease) {
        // The order of checks matters: missing last request, then distance, then expiry decide
        // refreshRequired; logging runs next; a running fetch then returns false; only after that
        // is speed evaluated.
        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);
        boolean refreshRequired = false;
        long now = System.currentTimeMillis();
        final String LOG_PREFIX = "evaluateLocationRefreshRequirement(" + location + ") - ";

        UserLocation lastLocationLastRefreshedAt = persistentState.getLastSuccessfulLocationsRequestedAt();

        if (lastLocationLastRefreshedAt == null) {
            refreshRequired = true;
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "there is no last successful locations request location, so returning true");
        } else {
            double userDistance = LocationUtil.userDistance(location, persistentState.getLastSuccessfulLocationsRequestedAt());
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "distance from previous location " + userDistance);

            // Distance wins when minDistanceForLocationUpdate is positive and exceeded; for
            // example a minimum of 500 and a distance of 800 gives a refresh without checking
            // time.
            if (geofenceConfig.minDistanceForLocationUpdate > 0 && (geofenceConfig.minDistanceForLocationUpdate < userDistance)) {
                refreshRequired = true;
                Log.GEO.d(LOG_TAG, LOG_PREFIX + "distance from last location " + userDistance + " is greater than minDistanceForLocationUpdate " + geofenceConfig.minDistanceForLocationUpdate);
            } else {
                // Expiry interval is in seconds; a last request at time T with an interval of 3600
                // is due at T + 3600000 ms, and a refresh is required only once now is past that.
                long geofenceRefreshDueAt = persistentState.getLastSuccessfulLocationsRequestTime() + geofenceConfig.geofenceExpiryInterval * 1000;
                if (geofenceRefreshDueAt < now) {
                    refreshRequired = true;
                    Log.GEO.d(LOG_TAG, LOG_PREFIX + "locations refresh last at " + geofenceRefreshDueAt + " is greater than now, at " + now);
                }
            }
        }

        if (logThisPlease) {
            if (logger != null && location != null) {
                logger.addLocation(location);
            }
        } else {
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "GOGOGO.  Not Logging as this location already exists.");
        }

        // Returns false without touching the no-fetch counter when a fetch flag is set or a
        // GetLocationsNetTask is active, so a concurrent fetch is not started.
        if (locationFetchRunning || ExecutorUtil.isNetworkTaskActive(GetLocationsNetTask.class)) {
            // stopped due to previous locations fetch already processing
            UiUtil.toast(this.context, LOG_PREFIX + "STOPPED.  Last location refresh is still running.");
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "STOPPED.  Last location refresh is still running.");
            return false;
        } else {
            Log.GEO.d(LOG_TAG, LOG_PREFIX + "GOGOGO.  Last location refresh is NOT running.");
        }

        // evaluateUserSpeed is on the left of &&, so it always runs here and can remove geofences
        // even when no refresh was needed.
        refreshRequired = evaluateUserSpeed() && refreshRequired;
        if (!refreshRequired) {
            // count location updates that did not lead to a locations fetch
            persistentState.setLocationUpdatesFailingToTriggerFetch(persistentState.getLocationUpdatesFailingToTriggerFetch() + 1);
        }
        return refreshRequired;
    }

    /**
     * Keeps locUpRegHandler matching alarmsOverLocationUpdate. A handler of the right class is
     * reused; one of the wrong class is unregistered if registered and replaced. The new handler
     * is not registered here; that happens when handleIntent receives a start or restart.
     */
    private void updateLocationUpdateRegistrationHandler() {
        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);
        // true if using Alarms over location updates, false if using location updates
        Class regHandlerClass = geofenceConfig.alarmsOverLocationUpdate ? AlarmLocationUpdateRegHandler.class : FusedApiLocationUpdateRegHandler.class;
        Log.v(LOG_TAG, "updateLocationUpdateRegistrationHandler() -  using " + regHandlerClass.getSimpleName());
        boolean createNewHandlerNeeded = true;
        if (locUpRegHandler != null) {
            if (regHandlerClass.isAssignableFrom(locUpRegHandler.getClass())) {
                createNewHandlerNeeded = false;
            } else if (locUpRegHandler.isRegisteredForLocationUpdates()) {
                locUpRegHandler.unregisterForLocationUpdates();
            }
        }
        if (createNewHandlerNeeded) {
            // Uses the static instance rather than this; both are the same object once singleton
            // has run.
            locUpRegHandler = geofenceConfig.alarmsOverLocationUpdate ? new AlarmLocationUpdateRegHandler(this.context, instance) : new FusedApiLocationUpdateRegHandler(this.context, instance);
        }
    }

    /**
     * Dispatches the three package-scoped actions; any other or null intent is only logged and
     * sent as a device log entry.
     */
    private void handleIntent(Intent intent) {

        // Keeps the application context so later broadcasts and PendingIntents don't hold a
        // receiver's context.
        context = context.getApplicationContext();

        final String LOG_SUFFIX = " - " + intent;

        if (intent == null) {
            Log.GEO.d(LOG_TAG, "handleIntent() - Received null intent" + LOG_SUFFIX);
            sendDeviceLogEntry("Received null intent" + LOG_SUFFIX);
        } else if (intent.getAction() != null && (intent.getAction().equals(LOCATION_REQUEST_ACTION) || intent.getAction().equals(LOCATION_STOP_SERVICE) || intent.getAction().equals(LOCATION_RESTART_SERVICE))) {
            // Re-checks the handler kind before acting, so a config change between the broadcast
            // and now uses the currently configured mechanism.
            LocationManager.singleton(context).updateLocationUpdateRegistrationHandler();
            if (intent.getAction() != null && intent.getAction().equals(LOCATION_REQUEST_ACTION)) {
                Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a start intent; registered for loc: " + locUpRegHandler.isRegisteredForLocationUpdates() + LOG_SUFFIX);
                sendDeviceLogEntry("Interpreting as a start intent; registered for loc: " + locUpRegHandler.isRegisteredForLocationUpdates() + LOG_SUFFIX);
                locUpRegHandler.registerForLocationUpdates();
            } else if (intent.getAction() != null && intent.getAction().equals(LOCATION_STOP_SERVICE)) {
                Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a stop intent; registered for loc: " + locUpRegHandler.isRegisteredForLocationUpdates() + LOG_SUFFIX);
                sendDeviceLogEntry("Interpreting as a stop intent; registered for loc: " + locUpRegHandler.isRegisteredForLocationUpdates() + LOG_SUFFIX);
                // Geofences are removed before unregistering so no store geofences remain once
                // updates stop.
                removeAllGeofences(null);
                locUpRegHandler.unregisterForLocationUpdates();
            } else if (intent.getAction() != null && intent.getAction().equals(LOCATION_RESTART_SERVICE)) {
                Log.GEO.d(LOG_TAG, "handleIntent() - Interpreting as a restart intent" + LOG_SUFFIX);
                sendDeviceLogEntry("Interpreting as a restart intent" + LOG_SUFFIX);
                removeAllGeofences(null);
                // Registration runs inside the unregister callback, so it happens only after
                // unregistration has finished.
                locUpRegHandler.unregisterForLocationUpdates(() -> {
                    locUpRegHandler.registerForLocationUpdates();
                });
            }
        } else {
            Log.GEO.d(LOG_TAG, "handleIntent() - Bad intent" + LOG_SUFFIX);
            sendDeviceLogEntry("Bad intent" + LOG_SUFFIX);
        }
    }

    /**
     * When no geofence PendingIntent exists there is nothing registered, and the callback runs
     * right away; on the removal path below the callback is not run.
     */
    void removeAllGeofences(Runnable callback) {
        final String LOCAL_LOG_PREFIX = "removeAllGeofences(" + callback + ") - ";

        Log.GEO.d(LOG_TAG, LOCAL_LOG_PREFIX + " entered");

        // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent, so
        // this only tests whether one already exists.
        if (getGeofencePendingIntent(context, PendingIntent.FLAG_NO_CREATE) == null) {
            Log.GEO.d(LOG_TAG, LOCAL_LOG_PREFIX + "no geofence pending intent exists");
            if (callback != null) {
                callback.run();
            }
            return;
        }
        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);
        if (M2MBeaconMonitor.checkLocationPermission(context)) {
            geofencingClient.removeGeofences(getGeofencePendingIntent(context)).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Reports geofencing as off to LocationManagerCallbacks only after Play
                    // services confirms the removal.
                    LocationManagerCallbacks.geofencingStateChange(false, null, null);
                    UiUtil.toast(context, "geofences removed");
                    Log.GEO.d(LOG_TAG, "Success on ResultCallback, " + "geofences removed");
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.GEO.d(LOG_TAG, LOCAL_LOG_PREFIX + "Failure to remove GeoFences, message=" + e.getLocalizedMessage());
                }
            });

        } else {
            Log.GEO.d(LOG_TAG, LOCAL_LOG_PREFIX + " NO Fine Access location.");
        }
    }

    /**
     * Rebuilds the geofence list from the new batch and replaces the registered set with it;
     * nothing is sent without location permission, though the in-memory list is still replaced.
     */
    private void updateGeofences(UserLocation lastUserLocation, List<StoreLocation> locations) {
        Log.GEO.v(LOG_TAG, "updateGeofences() -  - entering with last location at " + lastUserLocation + " and " + locations.size() + " locations");
        // The list is replaced with the new batch, so the request below includes only current
        // entries.
        geofenceList.clear();
        geofenceList.addAll(this.buildGeofenceList(lastUserLocation, locations));

        GeofencingClient geofencingClient = LocationServices.getGeofencingClient(context);

        if (M2MBeaconMonitor.checkLocationPermission(context)) {
            // The earlier batch is removed first, so stores that left the list stop being watched.
            geofencingClient.removeGeofences(getGeofencePendingIntent(context));
            geofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent(context))
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.GEO.d(LOG_TAG, "updateGeofences() - geofence request for " + geofenceList.size() + " geofences created");
                            UiUtil.toast(context, "Geofence Updated." + geofenceList.size() + " geofence created");
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.GEO.d(LOG_TAG, "updateGeofences() - " + "Failure to create GeoFences, message=" + e.getLocalizedMessage());
                }
            });
        } else {
            Log.GEO.d(LOG_TAG, "updateGeofences() -  NO Fine Access location.");
        }
    }

    void sendDeviceLogEntry(String message) {
        M2MServiceUtil.sendDeviceLogEntry(this.context, "location-manager", message);
    }

    private void logSecurityException(SecurityException exception) {
        Log.GEO.e(LOG_TAG, "Invalid location permission. You need to use ACCESS_FINE_LOCATION with geofences", exception);
    }

    /**
     * Gets a PendingIntent to send with the request to add or remove Geofences.
     * Location Services issues the Intent inside this PendingIntent whenever a Geofence
     * transition occurs for the current list of Geofences.
     *
     * @return A PendingIntent for the broadcast receiver that handles Geofence transitions.
     */
    private PendingIntent getGeofencePendingIntent(Context appContext) {
        return this.getGeofencePendingIntent(appContext, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Same target class, package and request code on every call, so add and remove requests refer
     * to one PendingIntent. FLAG_MUTABLE is needed because the geofencing service fills in the
     * transition data when it fires the intent.
     */
    private PendingIntent getGeofencePendingIntent(Context appContext, int flag) {
        Log.GEO.d(LOG_TAG, "getGeofencePendingIntent() - context is " + this);
        Intent intent = new Intent(this.context, GeofencingBroadcastReceiver.class);
        intent.setPackage(appContext.getPackageName());
        return PendingIntent.getBroadcast(this.context, GeofencingBroadcastReceiver.class.hashCode(), intent, flag | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds and returns a GeofencingRequest. Specifies the list of geofences to be monitored.
     * Also specifies how the geofence notifications are initially triggered.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // ENTER as the initial trigger makes a device already inside a new geofence get an entry
        // event at once; DWELL is added when a minimum dwell time is configured.
        int initialTrigger = GeofencingRequest.INITIAL_TRIGGER_ENTER;

        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);

        if (geofenceConfig.minDwellTimeForValidEntry > 0) {
            initialTrigger |= GeofencingRequest.INITIAL_TRIGGER_DWELL;
        }

        builder.setInitialTrigger(initialTrigger);
        builder.addGeofences(geofenceList);

        return builder.build();
    }

    /**
     * Builds one geofence per store plus an optional exit-only boundary around the user. Side
     * effects: stores with radius 0 are given topOppRange converted to meters, and the boundary
     * region is committed to persistent state.
     */
    private List<Geofence> buildGeofenceList(UserLocation lastUserLocation, List<StoreLocation> currentLocations) {
        List<Geofence> geofenceList = new ArrayList<Geofence>();
        StoreLocation furthestFromUserStoreLocation = null;
        if (context == null) {
            // Falls back to the application context held by State when this manager has no context
            // yet.
            context = State.singleton().getContext().getApplicationContext();
        }
        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);

        Log.GEO.v(LOG_TAG, "buildGeofenceList() - geofenceConfig.locationExitsEnabled = " + geofenceConfig.locationExitsEnabled);
        Log.GEO.v(LOG_TAG, "buildGeofenceList() - geofenceConfig.minDwellTimeForValidEntry = " + geofenceConfig.minDwellTimeForValidEntry);

        // candidate store locations for geofences
        for (StoreLocation currentLocation : currentLocations) {

            if (currentLocation.getRadius() == 0) {
                int radiusMeters = (int) LocationUtil.convertFeetToMeters(geofenceConfig.topOppRange);
                currentLocation.setRadius(radiusMeters);
            }
            // Tracks the store furthest from the user; the boundary radius below is derived from
            // it.
            furthestFromUserStoreLocation = updateFurthestLocation(lastUserLocation, currentLocation, furthestFromUserStoreLocation);

            Log.GEO.d(LOG_TAG, "buildGeofenceList() - geofence for " + currentLocation.getChainName() + " lat/lon " + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + " radius " + currentLocation.getRadius() + " location id " + currentLocation.getLocationId());

            try {
                // Request id is the store's location id, which the transition receiver can match;
                // -1 means never expire. With a dwell time set, the fence reports DWELL instead of
                // ENTER; EXIT is added when exits are enabled.
                Geofence.Builder geofenceBuilder = (new Geofence.Builder()).setRequestId(Long.toString(currentLocation.getLocationId())).setExpirationDuration(-1).setCircularRegion(currentLocation.getLatitude(), currentLocation.getLongitude(), (float) currentLocation.getRadius()).setTransitionTypes((geofenceConfig.minDwellTimeForValidEntry > 0 ? 0 : Geofence.GEOFENCE_TRANSITION_ENTER) | (geofenceConfig.locationExitsEnabled ? Geofence.GEOFENCE_TRANSITION_EXIT : 0) | (geofenceConfig.minDwellTimeForValidEntry > 0 ? Geofence.GEOFENCE_TRANSITION_DWELL : 0));
                if (geofenceConfig.minDwellTimeForValidEntry > 0) {
                    // Dwell time is configured in seconds and the loitering delay is in ms; for
                    // example 120 becomes 120000.
                    geofenceBuilder.setLoiteringDelay(geofenceConfig.minDwellTimeForValidEntry * (1000));
                }
                geofenceList.add(geofenceBuilder.build());
            } catch (Exception e) {
                Log.e(LOG_TAG, "buildGeofenceList() - exception", e);
            }
        }

        // exit-only geofence around the user's location marking the boundary of this batch
        if (geofenceConfig.boundaryRegionRadius > 0) {
            int radius = getBoundaryRadiusFor(lastUserLocation, furthestFromUserStoreLocation);
            StoreLocation GEOFENCE_EXIT_BOUNDARY = new StoreLocation().setChainName("m2m-locations-batch-boundary").setLatitude(lastUserLocation.getLatitude()).setLongitude(lastUserLocation.getLongitude()).setRadius(radius);
            Log.GEO.v(LOG_TAG, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is " + GEOFENCE_EXIT_BOUNDARY);
            // Fixed request id keeps this boundary apart from store geofences, whose ids are
            // numeric location ids; leaving it signals that the user has moved beyond the current
            // batch.
            geofenceList.add((new Geofence.Builder()).setRequestId("m2m-locations-batch-boundary").setExpirationDuration(-1).setCircularRegion(lastUserLocation.getLatitude(), lastUserLocation.getLongitude(), radius).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT).build());
            persistentState.setLastBoundaryRegion(GEOFENCE_EXIT_BOUNDARY).commit();
        } else {
            Log.GEO.v(LOG_TAG, "buildGeofenceList() - GEOFENCE_EXIT_BOUNDARY is disabled");
        }

        return geofenceList;
    }

    /**
     * Returns whichever of the two stores is further from the user, or currentLocation when there
     * is no earlier candidate; equal distances keep the earlier one.
     */
    private StoreLocation updateFurthestLocation(UserLocation lastUserLocation, StoreLocation currentLocation, StoreLocation furthestLocation) {
        if (furthestLocation != null && LocationUtil.distanceToUserLocation(lastUserLocation, currentLocation) > LocationUtil.distanceToUserLocation(lastUserLocation, furthestLocation)) {
            return currentLocation;
        } else if (furthestLocation != null) {
            return furthestLocation;
        } else {
            return currentLocation;
        }
    }

    /**
     * Uses 75% of the distance to the furthest store only when that distance lies strictly between
     * the configured radius and five times it. Example with radius 1000: furthest 3000 gives 2250;
     * furthest 800 or 6000 gives 1000.
     */
    private int getBoundaryRadiusFor(UserLocation lastUserLocation, StoreLocation furthestFromUserStoreLocation) {
        GeofenceConfig geofenceConfig = GeofenceConfig.load(this.context);

        if (furthestFromUserStoreLocation != null) {
            double distanceToFurthest = LocationUtil.distanceToUserLocation(lastUserLocation, furthestFromUserStoreLocation);
            if (distanceToFurthest > geofenceConfig.boundaryRegionRadius && distanceToFurthest < geofenceConfig.boundaryRegionRadius * 5) {
                return (int) (0.75 * distanceToFurthest);
            }
        }
        return geofenceConfig.boundaryRegionRadius;
    }

    /**
     * Receives one location, which may be null when only the last known location was available and
     * none was cached.
     */
    public interface LocationCallback {
        void onLocation(Location location);
    }

    /**
     * Entry point for the start, stop and restart broadcasts; it only forwards to the singleton's
     * handleIntent.
     */
    public static class LocationManagerBroadcastReceiver extends BroadcastReceiver {
        private static String TAG;

        static {
            TAG = "inmarket." + LocationManagerBroadcastReceiver.class.getSimpleName();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // When the service is not initialized, handleServiceNotInitialized decides; a true
            // result means the broadcast is dropped.
            if (M2MBeaconMonitor.isServiceInitialized() == false) {
                if (M2MServiceUtil.handleServiceNotInitialized(context, this.getClass(), "onReceive")) {
                    return;
                }
            }
            LocationManager.singleton(context).handleIntent(intent);
        }

    }

    /**
     * Adapter for the older ResultCallback style of geofencing results: toasts msg on success,
     * otherwise logs an error string built from the status code.
     */
    private static class GeofenceApiResultCallback implements ResultCallback<Status> {

        private String msg;
        private LocationManager mgr;

        /**
         * @param mgr LocationManager singleton
         * @param msg message to toast
         */
        public GeofenceApiResultCallback(LocationManager mgr, String msg) {
            this.msg = msg;
            this.mgr = mgr;
        }

        @Override
        public void onResult(Status status) {
            if (status.isSuccess()) {
                UiUtil.toast(this.mgr.context, msg);
                Log.GEO.d(LOG_TAG, "Success on ResultCallback, " + msg);
            } else {
                String errorString = LocationUtil.getErrorString(this.mgr.context, status.getStatusCode());
                Log.GEO.e(LOG_TAG, errorString);
            }
        }
    }
}
