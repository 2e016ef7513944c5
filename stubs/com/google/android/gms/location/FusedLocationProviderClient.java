// Stand-in for Google Play services' fused location provider: hands on to Android's LocationManager
// (GPS provider), whose fixes reach callbacks, or PendingIntents as a LocationResult extra.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<Object, LocationListener> listeners = new HashMap<>();
    private final Context context;
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        return new Task<>(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER), null);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        return register(callback, request, location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location))), looper);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final PendingIntent pendingIntent) {
        return register(pendingIntent, request, location -> {
            try {
                pendingIntent.send(context, 0, new Intent().putExtra(LocationResult.EXTRA, location));
            } catch (PendingIntent.CanceledException e) {
                removeLocationUpdates(pendingIntent);
            }
        }, Looper.getMainLooper());
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        return unregister(callback);
    }

    public Task<Void> removeLocationUpdates(PendingIntent pendingIntent) {
        return unregister(pendingIntent);
    }

    private Task<Void> register(Object key, LocationRequest request, LocationListener listener, Looper looper) {
        unregister(key);
        synchronized (listeners) {
            listeners.put(key, listener);
        }
        // Only the GPS provider is asked, and fastestInterval is used as the minimum time between
        // fixes, while the fused provider draws on other sources too and paces updates by the
        // request's interval.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, request.smallestDisplacement, listener, looper);
        return new Task<>(null, null);
    }

    private Task<Void> unregister(Object key) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(key);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return new Task<>(null, null);
    }
}
