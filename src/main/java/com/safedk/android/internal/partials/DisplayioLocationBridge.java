/*
 * Gives the io.display.sdk package guarded access to two LocationManager calls, forwarding each
 * only while LocationBridge.isLocationEnabled allows location for that package. When location is
 * off, the last known location comes back null and the provider list comes back empty, so callers
 * see "no data" rather than an error.
 */
package com.safedk.android.internal.partials;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class DisplayioLocationBridge {

    public static Location locationManagerGetLastKnownLocation(LocationManager lm, String provider) {
        Logger.d("DisplayioLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/DisplayioLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");

        Location location = null;
        if (LocationBridge.isLocationEnabled("io.display.sdk")) {
            // The access is reported before the real read, so it is recorded even if
            // getLastKnownLocation then throws.
            LocationBridge.monitorLocationAccess("io.display.sdk", provider, "getLastKnownLocation");
            location = lm.getLastKnownLocation(provider);
        }

        return location;
    }

    public static List<String> locationManagerGetProviders(LocationManager lm, Criteria criteria, boolean enabledOnly) {
        Logger.d("DisplayioLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/DisplayioLocationBridge;->locationManagerGetProviders(Landroid/location/LocationManager;Landroid/location/Criteria;Z)Ljava/util/List;");

        if (LocationBridge.isLocationEnabled("io.display.sdk")) {
            return lm.getProviders(criteria, enabledOnly);
        }
        else {
            // A new empty list is returned on each denied call, rather than null, so callers can
            // iterate without a null check.
            return new ArrayList<>();
        }
    }
}
