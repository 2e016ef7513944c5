// Stand-in for Play services' LocationServices: the fused location API and client, and the
// geofencing client, hand on to Android's LocationManager, which the host feeds.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context.getApplicationContext());
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context.getApplicationContext());
    }

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
        private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

        private LocationManager manager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        @Override
        public Location getLastLocation(GoogleApiClient client) {
            return manager(client).getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }

        @Override
        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            android.location.LocationListener handOn = listener::onLocationChanged;
            mListeners.put(listener, handOn);
            // Only the interval is used, with the passive provider. Priority, fastest interval,
            // displacement and expiration are ignored, unlike the fused provider, which honors
            // them.
            manager(client).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.getInterval(), 0, handOn);
            return new PendingResult<>();
        }

        @Override
        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener handOn = mListeners.remove(listener);
            if (handOn != null) manager(client).removeUpdates(handOn);
            return new PendingResult<>();
        }
    };
}
