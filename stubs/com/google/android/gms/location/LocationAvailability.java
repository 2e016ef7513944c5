// Stand-in for Google Play services location: whether a fix is available, as carried in an intent.
package com.google.android.gms.location;

import android.content.Intent;

public class LocationAvailability {
    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_AVAILABILITY";
    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public static boolean hasLocationAvailability(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationAvailability extractLocationAvailability(Intent intent) {
        return hasLocationAvailability(intent) ? new LocationAvailability(intent.getBooleanExtra(EXTRA, false)) : null;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
