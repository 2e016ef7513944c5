// Stand-in for Google Play services location: fixes delivered to a callback or in a PendingIntent's extras.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.Collections;
import java.util.List;

public class LocationResult {
    static final String EXTRA = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA);
    }

    public static LocationResult extractResult(Intent intent) {
        // Reads the extra as one Location here, whereas in Play services it holds a whole
        // LocationResult.
        return hasResult(intent) ? new LocationResult(Collections.singletonList((Location) intent.getParcelableExtra(EXTRA))) : null;
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }

    public List<Location> getLocations() {
        return locations;
    }
}
