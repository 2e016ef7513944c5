/*
 * Gets device locations from the Play Services fused provider and reports them through
 * LocationConnector's shared listener list. getLastKnownServicesLocation returns a cached fix;
 * getCurrentServicesLocation opens one high-accuracy update stream and registers the caller with a
 * thirty-second timeout; stopLocationListener closes the stream. A static flag lets several
 * requesters share one subscription. Every Play Services call goes through a static wrapper that
 * logs it, skips it when DexBridge reports the location package disabled, and otherwise times it.
 * The methods declare NoClassDefFoundError because LocationConnector catches it to fall back to
 * LocationManager.
 */
package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.core.PwCoreModule;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class LocationServicesConnector {

    private static final String TAG = LocationServicesConnector.class.getSimpleName();

    /**
     * True from a requestLocationUpdates call until stopLocationListener runs; while it is set,
     * getCurrentServicesLocation only registers the new caller and does not open a second update
     * stream.
     */
    private static boolean mIsLocationServicesListenerInUse;

    public static Location getLastKnownServicesLocation() throws NoClassDefFoundError {

        // Get the last known location.
        Location currentLocation = null;
        // Only a connected client is queried; with no client, or a disconnected one, the method
        // returns null and LocationConnector.getLastKnownLocation moves on to the LocationManager
        // cache.
        GoogleApiClient client = PwCoreModule.getInstance().getGoogleApiClient();
        if (client != null && safedk_GoogleApiClient_isConnected(client)) {
            try {
                currentLocation = safedk_FusedLocationProviderApi_getLastLocation(
                        safedk_getSField_FusedLocationProviderApi_FusedLocationApi(),
                        client);
            } catch (SecurityException e) {
                // Missing location permission ends every pending request:
                // LocationConnector.stopLocationListener clears the listener list, cancels the
                // timers, stops updates and calls each listener with null, and this method then
                // returns null.
                LocationConnector.stopLocationListener(null);
            }
        }
        return currentLocation;
    }

    public static void getCurrentServicesLocation(final LocationConnector.OnLocationReceivedListener onLocationReceived)
            throws NoClassDefFoundError {
        if (onLocationReceived == null) {
            throw new IllegalArgumentException("OnLocationReceivedListener cannot be null");
        }

        // Always queue the pending request
        boolean success = true;

        // Only the first caller while no stream is active builds a request; later callers fall
        // through and just join the listener list.
        if (!mIsLocationServicesListenerInUse) {
            try {
                LocationRequest request = safedk_LocationRequest_create();
                safedk_LocationRequest_setPriority(request,
                        LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Asks for an update about every 5000 ms but accepts them as often as every 1000
                // ms, at the highest accuracy priority.
                safedk_LocationRequest_setInterval(request, 5000);
                safedk_LocationRequest_setFastestInterval(request, 1000);
                GoogleApiClient client = PwCoreModule.getInstance().getGoogleApiClient();
                // When the client is missing or not connected, nothing is requested and the flag
                // stays false, yet success stays true. The caller is still registered with a
                // timer, and unless another result arrives first, its run method reports null
                // after thirty seconds.
                if (client != null && safedk_GoogleApiClient_isConnected(client)) {
                    safedk_FusedLocationProviderApi_requestLocationUpdates(
                            safedk_getSField_FusedLocationProviderApi_FusedLocationApi(),
                            client, request, LocationServicesListener.getInstance());
                    mIsLocationServicesListenerInUse = true;
                }
            } catch (SecurityException e) {
                success = false;
            }
        }

        // Registration happens before the timer or failure path, so stopLocationListener(null)
        // below finds and notifies this listener too; addNewListener skips a listener already in
        // the list.
        LocationConnector.addNewListener(onLocationReceived);

        if (success) {
            // Posts the listener itself as a Runnable delayed by thirty seconds;
            // LocationConnector.stopLocationListener removes that callback when a location arrives
            // first.
            LocationConnector.startListenerTimer(onLocationReceived);
        } else {
            LocationConnector.stopLocationListener(null);
        }
    }

    protected static void stopLocationListener() throws NoClassDefFoundError {
        GoogleApiClient client = PwCoreModule.getInstance().getGoogleApiClient();
        // Updates are removed only through a connected client, but the flag is cleared regardless,
        // so the next request opens a fresh stream.
        if (client != null && safedk_GoogleApiClient_isConnected(client)) {
            safedk_FusedLocationProviderApi_removeLocationUpdates(
                    safedk_getSField_FusedLocationProviderApi_FusedLocationApi(),
                    client, LocationServicesListener.getInstance());
        }
        mIsLocationServicesListenerInUse = false;
    }

    // SafeDK-instrumented wrappers around the Play Services location calls

    public static Location safedk_FusedLocationProviderApi_getLastLocation(FusedLocationProviderApi api,
            GoogleApiClient client) {
        // Each wrapper follows the same pattern: log the call, return early when DexBridge reports
        // the location package disabled, and otherwise run the real call between startMeasure and
        // stopMeasure. Here the early value is whatever DexBridge.generateEmptyObject builds for
        // Location.
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderApi;->getLastLocation(Lcom/google/android/gms/common/api/GoogleApiClient;)Landroid/location/Location;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (Location) DexBridge.generateEmptyObject("Landroid/location/Location;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderApi;->getLastLocation(Lcom/google/android/gms/common/api/GoogleApiClient;)Landroid/location/Location;");
        Location lastLocation = api.getLastLocation(client);
        stats.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderApi;->getLastLocation(Lcom/google/android/gms/common/api/GoogleApiClient;)Landroid/location/Location;");
        return lastLocation;
    }

    public static PendingResult safedk_FusedLocationProviderApi_removeLocationUpdates(FusedLocationProviderApi api,
            GoogleApiClient client, LocationListener listener) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        // When the package is disabled, nothing is removed and null is returned;
        // stopLocationListener ignores the result and still clears the flag.
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        PendingResult<Status> result = api.removeLocationUpdates(client, listener);
        stats.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderApi;->removeLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        return result;
    }

    public static PendingResult safedk_FusedLocationProviderApi_requestLocationUpdates(FusedLocationProviderApi api,
            GoogleApiClient client, LocationRequest request, LocationListener listener) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        // When the package is disabled, no updates are requested and null is returned in place of
        // the PendingResult.
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        PendingResult<Status> result = api.requestLocationUpdates(client, request, listener);
        stats.stopMeasure("Lcom/google/android/gms/location/FusedLocationProviderApi;->requestLocationUpdates(Lcom/google/android/gms/common/api/GoogleApiClient;Lcom/google/android/gms/location/LocationRequest;Lcom/google/android/gms/location/LocationListener;)Lcom/google/android/gms/common/api/PendingResult;");
        return result;
    }

    public static boolean safedk_GoogleApiClient_isConnected(GoogleApiClient client) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/google/android/gms/common/api/GoogleApiClient;->isConnected()Z");
        // Unlike the other wrappers, this one checks only for a null client, not whether the
        // location package is enabled, and it does not time the call.
        if (client == null) {
            return false;
        }
        return client.isConnected();
    }

    public static LocationRequest safedk_LocationRequest_create() {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->create()Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            // When the package is disabled, getCurrentServicesLocation passes this generated
            // object on to the setter wrappers, which return early again for the same reason.
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->create()Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest request = LocationRequest.create();
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->create()Lcom/google/android/gms/location/LocationRequest;");
        return request;
    }

    public static LocationRequest safedk_LocationRequest_setFastestInterval(LocationRequest request,
            long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        // getCurrentServicesLocation ignores the returned request and keeps using its own
        // reference, so only the call's effect on that object matters.
        LocationRequest result = request.setFastestInterval(interval);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setFastestInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    public static LocationRequest safedk_LocationRequest_setInterval(LocationRequest request,
            long interval) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setInterval(interval);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setInterval(J)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    public static LocationRequest safedk_LocationRequest_setPriority(LocationRequest request,
            int priority) {
        Logger.d("GoogleLocation|SafeDK: Call> Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            return (LocationRequest) DexBridge.generateEmptyObject("Lcom/google/android/gms/location/LocationRequest;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        LocationRequest result = request.setPriority(priority);
        stats.stopMeasure("Lcom/google/android/gms/location/LocationRequest;->setPriority(I)Lcom/google/android/gms/location/LocationRequest;");
        return result;
    }

    public static FusedLocationProviderApi safedk_getSField_FusedLocationProviderApi_FusedLocationApi() {
        Logger.d("GoogleLocation|SafeDK: SField> Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        if (!DexBridge.isSDKEnabled("com.google.android.gms.location")) {
            // With the package disabled, the wrappers that take this API also return before using
            // it, so none of them dereferences this null.
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.google.android.gms.location",
                "Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        // Reads the static FusedLocationApi entry point inside a measurement, in the same way the
        // method wrappers time their calls.
        FusedLocationProviderApi api = LocationServices.FusedLocationApi;
        stats.stopMeasure("Lcom/google/android/gms/location/LocationServices;->FusedLocationApi:Lcom/google/android/gms/location/FusedLocationProviderApi;");
        return api;
    }
}
