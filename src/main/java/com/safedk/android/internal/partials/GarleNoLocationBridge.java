/*
 * Static wrappers around LocationManager and LocationListener calls, each attributed to one fixed
 * package prefix. Query and request calls reach the real LocationManager only when
 * LocationBridge.isLocationEnabled approves that prefix. When it does not, they return null or an
 * empty list, or do nothing. getLastKnownLocation and onLocationChanged also report access through
 * LocationBridge.monitorLocationAccess, passing the provider name and the operation name. No state
 * is kept apart from the constant prefix.
 */
package com.safedk.android.internal.partials;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Looper;

import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Bridge between GarleNo SDK and the SafeDK location monitoring
 */
public class GarleNoLocationBridge {

    /**
     * Every LocationBridge check and report here receives this prefix, so all calls in this class
     * are attributed to that one package.
     */
    private static final String GARLENO_PACKAGE_PREFIX = "com.garleno.ai.sdk";

    /**
     * When location is disabled, this returns null without touching the LocationManager, which
     * looks to the caller like having no known fix.
     */
    public static Location locationManagerGetLastKnownLocation(LocationManager thisLocationManager, String provider) {
        Logger.d("GarleNoLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/GarleNoLocationBridge;->" +
                "locationManagerGetLastKnownLocation(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/Location;");

        Location location = null;
        if (LocationBridge.isLocationEnabled(GARLENO_PACKAGE_PREFIX)) {
            // Access is reported before the real lookup, so it is recorded even if the lookup then
            // returns null.
            LocationBridge.monitorLocationAccess(GARLENO_PACKAGE_PREFIX, provider, "getLastKnownLocation");
            location = thisLocationManager.getLastKnownLocation(provider);
        }
        return location;
    }

    /**
     * Gated like the other queries, but unlike getLastKnownLocation it sends no access report.
     */
    public static LocationProvider locationManagerGetProvider(LocationManager thisLocationManager, String provider) {
        Logger.d("GarleNoLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/GarleNoLocationBridge;->" +
                "locationManagerGetProvider(Landroid/location/LocationManager;Ljava/lang/String;)Landroid/location/LocationProvider;");

        LocationProvider locationProvider = null;
        if (LocationBridge.isLocationEnabled(GARLENO_PACKAGE_PREFIX)) {
            locationProvider = thisLocationManager.getProvider(provider);
        }
        return locationProvider;
    }

    public static List<String> locationManagerGetProviders(LocationManager thisLocationManager, boolean enabledOnly) {
        Logger.d("GarleNoLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/GarleNoLocationBridge;->" +
                "locationManagerGetProviders(Landroid/location/LocationManager;Z)Ljava/util/List;");

        // Starting from a new empty list means a denied call still returns a non-null list. When
        // access is allowed, it is replaced by the manager's own result.
        List<String> providers = new ArrayList<String>();
        if (LocationBridge.isLocationEnabled(GARLENO_PACKAGE_PREFIX)) {
            providers = thisLocationManager.getProviders(enabledOnly);
        }
        return providers;
    }

    /**
     * Only reports the update and forwards nothing to a listener. A null location is skipped, so
     * no report is made without a provider name.
     */
    public static void locationListenerOnLocationChanged(Location location) {
        Logger.d("GarleNoLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/GarleNoLocationBridge;->" +
                "locationListenerOnLocationChanged(Landroid/location/Location;)V");
        if (location != null) {
            Logger.d("SafeDKLocation", "onLocationChanged (regular): " + location.getProvider());
            LocationBridge.monitorLocationAccess(GARLENO_PACKAGE_PREFIX, location.getProvider(), "onLocationChanged");
        }
    }

    /**
     * When disabled, the request is dropped without an error, so the listener is never called for
     * it.
     */
    public static void locationManagerRequestSingleUpdate(LocationManager thisLocationManager, String provider, LocationListener listener, Looper looper) {
        Logger.d("GarleNoLocation|SafeDK: Partial-Location> Lcom/safedk/android/internal/partials/GarleNoLocationBridge;->" +
                "locationManagerRequestSingleUpdate(Landroid/location/LocationManager;Ljava/lang/String;Landroid/location/LocationListener;Landroid/os/Looper;)V");

        if (LocationBridge.isLocationEnabled(GARLENO_PACKAGE_PREFIX)) {
            thisLocationManager.requestSingleUpdate(provider, listener, looper);
        }
    }

}
