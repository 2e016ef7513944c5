/*
 * Registers the app for fused location updates delivered as a broadcast PendingIntent, reports or
 * cancels that registration, and handles the resulting broadcasts in the nested receiver.
 * Registration state is never stored in a field: it is whether the system still holds a
 * PendingIntent matching the one built by getLocationRequestPendingIntent, so registering,
 * checking and unregistering must all build the same intent. registerForLocationUpdates turns
 * GeofenceConfig and the LocationManager interval into a LocationRequest. The receiver checks the
 * action, reloads the config and either forwards results to M2MLocationCallBack or unregisters
 * itself. Every Google location call goes through static wrappers that log, skip work when
 * DexBridge reports the matching SDK disabled, and time the call with StartTimeStats.
 */
package com.nortafen.m2m.internal.geofence;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.internal.partials.inMarketLocationBridge;
import com.safedk.android.utils.Logger;

/**
 * An implementation of a {@link LocationUpdateRegistrationHandler} that uses an intent pending for location updates.
 */
public class FusedApiLocationUpdateRegHandler implements LocationUpdateRegistrationHandler {
    /**
     * Package-private so the nested receiver can log with it; it is assigned only by
     * initStaticFields, so it stays null when the static initializer skips that call.
     */
    static String LOG_TAG;
    /**
     * Used for permission checks and for the PendingIntent lookups in
     * isRegisteredForLocationUpdates and unregisterForLocationUpdates.
     */
    private Context context;
    /**
     * Holds the current update interval in seconds; registration writes it from the config and
     * reads it back to build the request.
     */
    private LocationManager locationManager;
    /**
     * Action shared by the outgoing PendingIntent and the receiver's action check, so both sides
     * must read the same value.
     */
    private static String IM_LFP_ACTION;

    // Static fields are only set when the SDK is enabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler;-><clinit>()V");
        // The enable check runs once, at class load, and the timing measurement only brackets the
        // field setup.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler;-><clinit>()V");
        }
    }

    /**
     * Builds the tag from a fixed prefix plus the simple class name, and the action from the
     * canonical name, giving
     * "com.nortafen.m2m.internal.geofence.FusedApiLocationUpdateRegHandler.IM_LFP_ACTION".
     */
    static void initStaticFields() {
        LOG_TAG = "inmarket." + FusedApiLocationUpdateRegHandler.class.getSimpleName();
        IM_LFP_ACTION = FusedApiLocationUpdateRegHandler.class.getCanonicalName() + ".IM_LFP_ACTION";
    }

    /**
     * Only stores its two references; the receiver creates a short-lived instance of this class
     * just to unregister.
     */
    public FusedApiLocationUpdateRegHandler(Context context, LocationManager locationManager) {
        this.context = context;
        this.locationManager = locationManager;
    }

    @Override
    public boolean isRegisteredForLocationUpdates() {
        // FLAG_NO_CREATE returns an existing matching PendingIntent or null and never creates one,
        // so this call only looks and has no side effect.
        PendingIntent pendingIntent = getLocationRequestPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        Log.GEO.v(LOG_TAG, "isRegisteredForLocationUpdates() - pendingIntent = " + pendingIntent);
        return pendingIntent != null;
    }

    /**
     * The lint warning is suppressed because the permission is checked first, before any location
     * call is made.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void registerForLocationUpdates() {
        if (!M2MBeaconMonitor.checkLocationPermission(context)) {
            Log.GEO.d(LOG_TAG, "registerForLocationUpdates() - No Location Permissions, Hence No Intents registered for Location Updates");
            return;
        }

        // Makes registration idempotent: while a PendingIntent exists, a changed config is not
        // applied until unregisterForLocationUpdates has cancelled it.
        if (isRegisteredForLocationUpdates()) {
            Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - Already registered, so returning");
            return;
        }

        Context applicationContext = context.getApplicationContext();
        GeofenceConfig gc = GeofenceConfig.load(applicationContext);

        FusedLocationProviderClient locationClient = measuredGetFusedLocationProviderClient(applicationContext);
        // The configured sleep seconds become the manager's current interval; the log line, the
        // request interval and the fastest-interval fallback below all read it back from the
        // manager rather than from gc.
        locationManager.setCurrentInterval(applicationContext, gc.sleepSeconds);
        Log.GEO.d(LOG_TAG, "registerForLocationUpdates() - geofence_normal_sleep: " + locationManager.getCurrentInterval(applicationContext));

        // FLAG_UPDATE_CURRENT reuses the matching PendingIntent or creates it, and from then on
        // isRegisteredForLocationUpdates reports true whatever the request below returns.
        PendingIntent pendingIntent = getLocationRequestPendingIntent(applicationContext, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clears any request already tied to this PendingIntent so the new settings replace it
        // rather than stack on it; the returned task is not observed.
        measuredRemoveLocationUpdates(locationClient, pendingIntent);

        // Create and start location update
        LocationRequest mLocationRequest = measuredNewLocationRequest();

        Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setPriority at " + gc.locationUpdatePriority);
        measuredSetPriority(mLocationRequest, gc.locationUpdatePriority);

        // Seconds become milliseconds, for example a 300 second interval gives 300000.
        long locationUpdateApproxIntervalInMillis = locationManager.getCurrentInterval(applicationContext) * 1000;
        Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setInterval at " + locationUpdateApproxIntervalInMillis);
        measuredSetInterval(mLocationRequest, locationUpdateApproxIntervalInMillis);

        // A positive configured value is converted to milliseconds (60 gives 60000); zero or any
        // negative value falls back to the normal interval, so -5 sets 300000 for a 300 second
        // interval.
        long fastestLocationUpdateinterval = gc.locationUpdateFastestInterval > 0 ? gc.locationUpdateFastestInterval * 1000 : locationUpdateApproxIntervalInMillis;
        // Only the exact value -1 skips the fastest-interval setting and leaves the library
        // default in place.
        if (gc.locationUpdateFastestInterval != -1) {
            measuredSetFastestInterval(mLocationRequest, fastestLocationUpdateinterval);
            Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setFastestInterval at " + fastestLocationUpdateinterval);
        } else {
            Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setFastestInterval entirely disabled");
        }

        // Zero means use minDistanceForLocationUpdate, a positive value is used as given, and a
        // negative value leaves displacement unset.
        if (gc.smallestDisplacementForLocationUpdate == 0) {
            Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setSmallestDisplacement at " + gc.minDistanceForLocationUpdate);
            measuredSetSmallestDisplacement(mLocationRequest, gc.minDistanceForLocationUpdate);
        } else if (gc.smallestDisplacementForLocationUpdate > 0) {
            measuredSetSmallestDisplacement(mLocationRequest, gc.smallestDisplacementForLocationUpdate);
        } else {
            Log.GEO.v(LOG_TAG, "registerForLocationUpdates() - LocationRequest.setSmallestDisplacement not enabled");
        }

        // Starts delivery to the PendingIntent; success or failure of the returned task is not
        // checked here.
        measuredRequestLocationUpdates(locationClient, mLocationRequest, pendingIntent);
    }

    @Override
    public void unregisterForLocationUpdates() {
        // Delegates with no completion callback.
        unregisterForLocationUpdates(null);
    }

    @Override
    public void unregisterForLocationUpdates(@Nullable Runnable completionCallback) {
        // Looks up without creating, so a missing registration is detected without leaving a new
        // PendingIntent behind.
        PendingIntent pendingIntent = getLocationRequestPendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent == null) {
            Log.GEO.v(LOG_TAG, "unregisterForLocationUpdates() - already unregistered for location updates");
            // On this path the completion callback is never run.
            return;
        } else {
            Log.GEO.v(LOG_TAG, "unregisterForLocationUpdates() - attempting to unregister for location updates");
        }
        FusedLocationProviderClient locationClient = measuredGetFusedLocationProviderClient(context);
        // Removal is only started here; the call returns a task that is not awaited.
        measuredRemoveLocationUpdates(locationClient, pendingIntent);
        // Cancelling makes later FLAG_NO_CREATE lookups return null, which is how
        // isRegisteredForLocationUpdates sees the unregistration.
        pendingIntent.cancel();
        // Runs on the calling thread right after the removal is started, not when the removal task
        // completes.
        if (completionCallback != null)
            completionCallback.run();
    }

    /**
     * Builds an explicit intent for LocationBroadcastReceiver in this package, with the fixed
     * action and LocationBroadcastReceiver.class.hashCode() as request code. Action, component and
     * request code decide PendingIntent matching, so all three callers address the same entry.
     * FLAG_MUTABLE is added to every flag set so the location service can attach its result extras
     * when it sends the intent.
     */
    private PendingIntent getLocationRequestPendingIntent(Context context, int flags) {
        Intent locationIntent = new Intent(IM_LFP_ACTION);
        // The return values of both setters are ignored because Intent.setPackage and setClass
        // change the intent in place.
        loggedSetPackage(locationIntent, context.getPackageName());
        loggedSetClass(locationIntent, context, LocationBroadcastReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), LocationBroadcastReceiver.class.hashCode(), locationIntent, flags | PendingIntent.FLAG_MUTABLE);
        Log.GEO.v(LOG_TAG, "getLocationRequestPendingIntent() - Getting pending intent " + IM_LFP_ACTION + " for sleep interval " + locationManager.getCurrentInterval(context));
        return pi;
    }

    // SafeDK-instrumented wrappers around the Google location and Intent calls
    public static Task measuredRemoveLocationUpdates(FusedLocationProviderClient client, PendingIntent pendingIntent) {
        // Each wrapper in this group logs the call, returns early when the Google location SDK is
        // reported disabled, and otherwise times the single library call between startMeasure and
        // stopMeasure.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderClient;->removeLocationUpdates(Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            // With the location SDK disabled nothing is removed and callers get null instead of a
            // task.
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderClient;->removeLocationUpdates(Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        Task<Void> task = client.removeLocationUpdates(pendingIntent);
        instance.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderClient;->removeLocationUpdates(Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        return task;
    }

    /**
     * Returns null without registering when the location SDK is disabled.
     */
    public static Task measuredRequestLocationUpdates(FusedLocationProviderClient client,
            LocationRequest request, PendingIntent pendingIntent) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderClient;->requestLocationUpdates(Lcom/google/android/gms/location/LocationRequest;Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderClient;->requestLocationUpdates(Lcom/google/android/gms/location/LocationRequest;Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        // The request is sent through the location bridge helper rather than called on the client
        // directly.
        Task<Void> task = inMarketLocationBridge.requestLocationUpdatesFusedLocationProviderClient(client, request, pendingIntent);
        instance.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderClient;->requestLocationUpdates(Lcom/google/android/gms/location/LocationRequest;Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        return task;
    }

    /**
     * A null intent yields a generated empty Intent; otherwise setClass changes and returns the
     * same intent.
     */
    public static Intent loggedSetClass(Intent intent, Context context, Class receiverClass) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setClass(Landroid/content/Context;Ljava/lang/Class;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setClass(context, receiverClass);
    }

    /**
     * Same null handling as loggedSetClass; a non-null intent is limited to the given package in
     * place.
     */
    public static Intent loggedSetPackage(Intent intent, String packageName) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setPackage(Ljava/lang/String;)Landroid/content/Intent;");
        if (intent == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return intent.setPackage(packageName);
    }

    /**
     * Unlike the setter wrappers, this returns null rather than an empty object when the location
     * SDK is disabled.
     */
    public static LocationRequest measuredNewLocationRequest() {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        LocationRequest request = new LocationRequest();
        instance.stopMeasure("Lcom/google/android/gms/location/LocationRequest;-><init>()V");
        return request;
    }

    /**
     * When disabled this returns a generated empty request and leaves the given one unchanged;
     * callers ignore the return value and rely on the in-place change.
     */
    public static LocationRequest measuredSetFastestInterval(LocationRequest request, long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setFastestInterval(interval);
        instance.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * The interval is in milliseconds; disabled handling matches measuredSetFastestInterval.
     */
    public static LocationRequest measuredSetInterval(LocationRequest request, long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setInterval(interval);
        instance.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * The priority is passed through unchecked from GeofenceConfig.locationUpdatePriority.
     */
    public static LocationRequest measuredSetPriority(LocationRequest request, int priority) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setPriority(priority);
        instance.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * The displacement is a float, so the integer or float config values are widened when passed
     * in.
     */
    public static LocationRequest measuredSetSmallestDisplacement(LocationRequest request, float displacement) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setSmallestDisplacement(F)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setSmallestDisplacement(F)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setSmallestDisplacement(displacement);
        instance.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setSmallestDisplacement(F)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    /**
     * When disabled this returns a generated empty client, which the request and removal wrappers
     * never touch because they check the same flag first.
     */
    public static FusedLocationProviderClient measuredGetFusedLocationProviderClient(Context context) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (FusedLocationProviderClient) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/FusedLocationProviderClient;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        instance.stopMeasure("Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
        return fusedLocationProviderClient;
    }

    /**
     * Public, static and with a public no-argument constructor so the system can create it for the
     * explicit intent built in getLocationRequestPendingIntent.
     */
    public static class LocationBroadcastReceiver extends BroadcastReceiver {
        private static String TAG;

        static {
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><clinit>()V");
            if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
                StartTimeStats instance = StartTimeStats.getInstance();
                instance.startMeasure("com.nortafen.m2m",
                        "Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><clinit>()V");
                initStaticFields();
                instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><clinit>()V");
            }
        }

        /**
         * Starts a timing measurement that the public constructor stops, because this(...) runs
         * this body first.
         */
        private LocationBroadcastReceiver(StartTimeStats stats) {
            super();
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><init>()V");
            DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><init>()V");
        }

        public LocationBroadcastReceiver() {
            this(StartTimeStats.getInstance());
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><init>()V");
            // Closes the measurement opened in the private constructor.
            StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;-><init>()V");
        }

        static void initStaticFields() {
            // Builds the tag from the same prefix and the receiver's simple name.
            TAG = "inmarket." + LocationBroadcastReceiver.class.getSimpleName();
        }

        /**
         * Runs the whole receive flow: verify the action, reload config, then handle a
         * LocationResult, a LocationAvailability, or neither.
         */
        @SuppressLint("MissingPermission")
        public void handleReceive(final Context context, final Intent passedIntent) {

            // When the service is not initialized, handleServiceNotInitialized decides whether
            // this broadcast is dropped; a false return lets processing continue.
            if (!M2MBeaconMonitor.isServiceInitialized()) {
                if (M2MServiceUtil.handleServiceNotInitialized(context, getClass(), "onReceive"))
                    return;
            }

            // Appended to every log line and device log entry so each record carries the
            // triggering intent's description.
            String deviceLogSuffix = " - " + passedIntent;
            final LocationManager locationManager = LocationManager.singleton(context);
            final LocationUpdatedHandler resp = locationManager.locationUpdatedHandler;
            // A new callback is made for each broadcast, and both the result path and the
            // last-location path feed into it.
            final M2MLocationCallBack callback = new M2MLocationCallBack(context);

            OnSuccessListener<Location> successListener =new OnSuccessListener<Location>()
            {
                @Override
                public void onSuccess(Location loc)
                {
                    // A successful task can still carry a null location, which is only logged and
                    // not passed on.
                    if (loc == null) {
                        Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Google lied.  We don't actually have a location available.");
                    } else {
                        // Produces text such as "40.1,-73.2; acc:12.0" for the device log.
                        String location = loc.getLatitude() + "," + loc.getLongitude() + "; acc:" + loc.getAccuracy();
                        locationManager.sendDeviceLogEntry("Location Update had LocationAvailability indicated true so from Fused " + location + deviceLogSuffix);
                        Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Location Update had LocationAvailability indicated true so from Fused " + location + deviceLogSuffix);
                        callback.useLocation(loc);
                    }
                }
            };

            // A missing or different action skips all location handling and only records a bad
            // intent.
            if (loggedGetAction(passedIntent) != null && loggedGetAction(passedIntent).equals(IM_LFP_ACTION)) {
                GeofenceConfig gc = GeofenceConfig.load(context);
                // Refreshes after loading so a config change made since the last broadcast is
                // honored here.
                gc.refresh();
                // When alarms are preferred, this handler cancels its own PendingIntent through a
                // fresh instance so no further fused broadcasts arrive, then stops.
                if (gc.alarmsOverLocationUpdate) {
                    Log.v(LOG_TAG, "LocationBroadcastReceiver.onReceive() - we should be using the alarm based location update registration handler; exiting");
                    new FusedApiLocationUpdateRegHandler(context, LocationManager.singleton(context)).unregisterForLocationUpdates();
                    return;
                }

                if (loggedGetAction(passedIntent).equals(IM_LFP_ACTION)) {
                    Log.GEO.v(LOG_TAG, "LocationBroadcastReceiver.onReceive() - LOCATION INTENT " + deviceLogSuffix);
                    try {
                        // A LocationResult takes precedence; the availability extras are only
                        // checked when no result is attached.
                        if (measuredHasResult(passedIntent)) {
                            LocationResult locationResult = measuredExtractResult(passedIntent);
                            callback.onLocationResult(locationResult);
                        } else if (measuredHasLocationAvailability(passedIntent)) {
                            LocationAvailability locationA = measuredExtractLocationAvailability(passedIntent);
                            // Only when the provider reports a location available is the last
                            // known location requested, asynchronously.
                            if (measuredIsLocationAvailable(locationA)) {
                                // Checked again here because the last-location request needs the
                                // permission, which may have changed since registration.
                                if (!M2MBeaconMonitor.checkLocationPermission(context)) {
                                    Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - No Location Permissions");
                                    return;
                                }
                                FusedLocationProviderClient flpc = measuredGetFusedClient(context);
                                // When the location SDK is disabled the task is null, each
                                // listener wrapper returns null, and no listener is attached.
                                loggedAddOnFailureListener(loggedAddOnSuccessListener(measuredGetLastLocation(flpc), successListener), new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception exception) {
                                        locationManager.sendDeviceLogEntry("Location Update had exception " + deviceLogSuffix);
                                        Log.GEO.e(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Location Update had exception " + deviceLogSuffix, exception);
                                    }
                                });
                            } else {
                                locationManager.sendDeviceLogEntry("Location Update intent LocationAvailability indicated no location " + deviceLogSuffix);
                                Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - No location location result " + deviceLogSuffix);
                            }
                        } else {
                            // With the location SDK disabled both check wrappers return false, so
                            // every broadcast ends up here.
                            locationManager.sendDeviceLogEntry("Location Update had neither LocationAvailability nor LocationResult " + deviceLogSuffix);
                            Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Location Update had neither LocationAvailability nor LocationResult " + deviceLogSuffix);
                        }
                    } catch (Exception e) {
                        locationManager.sendDeviceLogEntry("Location Update had exception " + deviceLogSuffix);
                        Log.GEO.e(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Location Update had exception " + deviceLogSuffix, e);
                    }
                }
            } else {
                Log.GEO.d(LOG_TAG, "LocationBroadcastReceiver.onReceive() - Bad intent" + deviceLogSuffix);
                LocationManager.singleton(context).sendDeviceLogEntry("Bad intent" + deviceLogSuffix);
            }

        }

        /**
         * Returns null when disabled, which the listener wrappers pass on as null.
         */
        public static Task measuredGetLastLocation(FusedLocationProviderClient client) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderClient;->getLastLocation()Lcom/google/android/gms/tasks/Task;");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return null;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/FusedLocationProviderClient;->getLastLocation()Lcom/google/android/gms/tasks/Task;");
            // The last location is fetched through the location bridge helper rather than called
            // on the client directly.
            Task<Location> lastLocationTask = inMarketLocationBridge.getLastLocationFucsedLocationProviderClient(client);
            instance.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderClient;->getLastLocation()Lcom/google/android/gms/tasks/Task;");
            return lastLocationTask;
        }

        /**
         * A null intent gives a generated empty String; a non-null intent returns its action,
         * which may itself be null.
         */
        public static String loggedGetAction(Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
            if (intent == null) {
                return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
            }
            return intent.getAction();
        }

        /**
         * Called only after measuredHasLocationAvailability returned true, so the extraction has
         * the extras to read.
         */
        public static LocationAvailability measuredExtractLocationAvailability(Intent intent) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationAvailability;->extractLocationAvailability(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationAvailability;");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return (LocationAvailability) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationAvailability;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationAvailability;->extractLocationAvailability(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationAvailability;");
            LocationAvailability availability = LocationAvailability.extractLocationAvailability(intent);
            instance.stopMeasure("Lcom/google/android/gms/location/LocationAvailability;->extractLocationAvailability(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationAvailability;");
            return availability;
        }

        /**
         * Returns false when disabled, which routes handleReceive past the availability branch.
         */
        public static boolean measuredHasLocationAvailability(Intent intent) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationAvailability;->hasLocationAvailability(Landroid/content/Intent;)Z");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return false;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationAvailability;->hasLocationAvailability(Landroid/content/Intent;)Z");
            boolean hasLocationAvailability = LocationAvailability.hasLocationAvailability(intent);
            instance.stopMeasure("Lcom/google/android/gms/location/LocationAvailability;->hasLocationAvailability(Landroid/content/Intent;)Z");
            return hasLocationAvailability;
        }

        /**
         * Returns false when disabled, so the last-location request is not made.
         */
        public static boolean measuredIsLocationAvailable(LocationAvailability availability) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationAvailability;->isLocationAvailable()Z");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return false;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationAvailability;->isLocationAvailable()Z");
            boolean locationAvailable = availability.isLocationAvailable();
            instance.stopMeasure("Lcom/google/android/gms/location/LocationAvailability;->isLocationAvailable()Z");
            return locationAvailable;
        }

        /**
         * Called only after measuredHasResult returned true.
         */
        public static LocationResult measuredExtractResult(Intent intent) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationResult;");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return (LocationResult) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationResult;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationResult;");
            LocationResult result = LocationResult.extractResult(intent);
            instance.stopMeasure("Lcom/google/android/gms/location/LocationResult;->extractResult(Landroid/content/Intent;)Lcom/google/android/gms/location/LocationResult;");
            return result;
        }

        /**
         * Returns false when disabled, so extraction is never attempted.
         */
        public static boolean measuredHasResult(Intent intent) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationResult;->hasResult(Landroid/content/Intent;)Z");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return false;
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationResult;->hasResult(Landroid/content/Intent;)Z");
            boolean hasResult = LocationResult.hasResult(intent);
            instance.stopMeasure("Lcom/google/android/gms/location/LocationResult;->hasResult(Landroid/content/Intent;)Z");
            return hasResult;
        }

        /**
         * Same lookup as the outer class's client getter, used for the last-location request.
         */
        public static FusedLocationProviderClient measuredGetFusedClient(Context context) {
            Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
            if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
                return (FusedLocationProviderClient) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/FusedLocationProviderClient;");
            }
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.google.android.gms.location",
                    "Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            instance.stopMeasure("Lcom/google/android/gms/location/LocationServices;->getFusedLocationProviderClient(Landroid/content/Context;)Lcom/google/android/gms/location/FusedLocationProviderClient;");
            return fusedLocationProviderClient;
        }

        /**
         * A null task yields null instead of an exception, so the chain in handleReceive can run
         * with no task.
         */
        public static Task loggedAddOnFailureListener(Task task, OnFailureListener listener) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/tasks/Task;->addOnFailureListener(Lcom/google/android/gms/tasks/OnFailureListener;)Lcom/google/android/gms/tasks/Task;");
            if (task == null) {
                return null;
            }
            return task.addOnFailureListener(listener);
        }

        /**
         * Returns the same task with the listener attached, so the failure listener can be chained
         * on the result.
         */
        public static Task loggedAddOnSuccessListener(Task task, OnSuccessListener listener) {
            Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/tasks/Task;->addOnSuccessListener(Lcom/google/android/gms/tasks/OnSuccessListener;)Lcom/google/android/gms/tasks/Task;");
            if (task == null) {
                return null;
            }
            return task.addOnSuccessListener(listener);
        }

        /**
         * Entry point for the broadcast: records the location access for this intent, then times
         * handleReceive.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            // With the com.nortafen.m2m SDK disabled the broadcast is ignored completely.
            if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
                return;
            }
            LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
            handleReceive(context, intent);
            instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/FusedApiLocationUpdateRegHandler$LocationBroadcastReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        }
    }
}
