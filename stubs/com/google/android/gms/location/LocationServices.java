// Stand-in for Google Play services location: entry point to the fused provider and geofencing.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context.getApplicationContext());
    }
}
