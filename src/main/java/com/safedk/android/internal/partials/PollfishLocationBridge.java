/*
 * Gates provider listing and last-known-location lookups made under the "com.pollfish" key through
 * LocationBridge.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class PollfishLocationBridge {

    public static List<String> locationManagerGetAllProviders(LocationManager targetInstance) {
        Logger.d("PollfishLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/PollfishLocationBridge;->locationManagerGetAllProviders(Landroid/location/LocationManager;)Ljava/util/List;");
        // Refusal returns a new empty list, so callers looping over providers simply find none.
        return LocationBridge.isLocationEnabled("com.pollfish") ? targetInstance.getAllProviders() : new ArrayList<String>();
    }

    public static Location locationManagerGetLastKnownLocation(LocationManager targetInstance, String provider) {
        Logger.d("PollfishLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/PollfishLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");
        Location location= null;
        if (LocationBridge.isLocationEnabled("com.pollfish")) {
            // Only allowed lookups reach monitorLocationAccess, with the provider and method name;
            // refused lookups are neither monitored nor performed.
            LocationBridge.monitorLocationAccess("com.pollfish", provider, "getLastKnownLocation");
            location = targetInstance.getLastKnownLocation(provider);
        }
        // Null means either a refusal or no known fix, since getLastKnownLocation can itself
        // return null; callers cannot tell the two apart.
        return location;
    }
}
