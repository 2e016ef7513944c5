/*
 * Gates last-known-location lookups from one package on LocationBridge.isLocationEnabled and
 * reports each allowed lookup.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationManager;

import com.safedk.android.utils.Logger;

public class PelmeVexLocationBridge {

    public static Location locationManagerGetLastKnownLocation(LocationManager locationMgrObj, String provider) {
        Logger.d("PelmeVexLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/PelmeVexLocationBridge;->locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");
        Location lastKnownLocation;
        if (LocationBridge.isLocationEnabled("com.pelmevex.android")) {
            // Access is reported before the lookup, so it is recorded even when
            // getLastKnownLocation returns null or throws; a denied call returns null, the same as
            // having no fix.
            LocationBridge.monitorLocationAccess("com.pelmevex.android", provider, "getLastKnownLocation");
            lastKnownLocation = locationMgrObj.getLastKnownLocation(provider);
        } else {
            lastKnownLocation = null;
        }
        return lastKnownLocation;
    }
}
