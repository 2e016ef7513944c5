/*
 * Wraps two fused location provider calls for one fixed package. Each logs the call and returns
 * null when location is off for the package. Otherwise it records the access with LocationBridge
 * and then makes the real call.
 */
package com.safedk.android.internal.partials;

import android.app.PendingIntent;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

/**
 * Partial Bridge class for handling com.nortafen.m2m package calls to the fused location
 * provider, gated by LocationBridge.isLocationEnabled for that package.
 */
public class inMarketLocationBridge {

    private static String enabledPkg = "com.nortafen.m2m";

    public static Task<Location> getLastLocationFucsedLocationProviderClient(FusedLocationProviderClient targetInstance) {
        Logger.d("inMarketLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/inMarketLocationBridge;->getLastLocationFucsedLocationProviderClient(Lcom/google/android/gms/location/FusedLocationProviderClient;)Lcom/google/android/gms/tasks/Task;");
        if (!LocationBridge.isLocationEnabled(enabledPkg)) {
            // Returns null instead of a Task, so a caller that chains listeners on the result must
            // check for null first.
            return null;
        }
        // The access is recorded before the call runs, so it is logged even if the call then
        // fails.
        LocationBridge.monitorLocationAccess(enabledPkg, targetInstance, "getLastLocation");
        return targetInstance.getLastLocation();
    }

    public static Task<Void> requestLocationUpdatesFusedLocationProviderClient(FusedLocationProviderClient targetInstance, LocationRequest request, PendingIntent pendingIntent) {
        Logger.d("inMarketLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/inMarketLocationBridge;->requestLocationUpdatesFusedLocationProviderClient(Lcom/google/android/gms/location/FusedLocationProviderClient;Lcom/google/android/gms/location/LocationRequest;Landroid/app/PendingIntent;)Lcom/google/android/gms/tasks/Task;");
        if (!LocationBridge.isLocationEnabled(enabledPkg)) {
            return null;
        }
        LocationBridge.monitorLocationAccess(enabledPkg, targetInstance, "requestLocationUpdates");
        // The PendingIntent form delivers location updates to that intent rather than to a
        // callback.
        return targetInstance.requestLocationUpdates(request, pendingIntent);
    }
}
