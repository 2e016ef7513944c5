package com.safedk.android.internal.partials;

import android.location.LocationManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;

/**
 *
 * Partial Bridge class for handling me.kiip package calls to: getAllProviders, getLastKnownLocation
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class KiipLocationBridge {

    /**
     * Package whose location permission is checked.
     */
    private static String enabledPkg = "me.lorlato";

    /**
     * Partial Bridge: getAllProviders method, return the location provider names
     * @param targetInstance is the target instance that might have access to this method.
     * @return the given target instance getAllProviders if allowed to access, else - empty list
     */
    public static java.util.List<String> locationManagerGetAllProviders(LocationManager targetInstance)
    {
        Logger.d("KiipLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/KiipLocationBridge;->locationManagerGetAllProviders(Landroid/location/LocationManager;)Ljava/util/List;");
        // A disabled package gets a new empty list, not null, so iterating over the result stays
        // valid.
        return LocationBridge.isLocationEnabled(enabledPkg)?targetInstance.getAllProviders():new ArrayList<String>();
    }

    /**
     * Partial Bridge: getLastKnownLocation method, return the last known location
     * @param targetInstance is the target instance that might have access to this method.
     * @param provider is the provider data
     * @return the Location data, null if not allowed
     */
    public static android.location.Location locationManagerGetLastKnownLocation(LocationManager targetInstance, String provider)
    {
        Logger.d("KiipLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/KiipLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");
        android.location.Location location = null;
        // Returns null when disabled; callers already handle null because getLastKnownLocation can
        // return it when no fix is known.
        if(LocationBridge.isLocationEnabled(enabledPkg))
        {
            // Monitoring is recorded only for allowed calls and before the lookup, so blocked
            // attempts are not reported here.
            LocationBridge.monitorLocationAccess(enabledPkg,provider,"getLastKnownLocation");
            location = targetInstance.getLastKnownLocation(provider);
        }
        return location;
    }
}
