// Stand-in for Google Play services geofencing: watches Android LocationManager's GPS fixes and
// sends the PendingIntent a transition (enter on reaching a circle, exit on leaving it, and enter at
// once for a circle the device is in when added, as INITIAL_TRIGGER_ENTER asks).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GeofencingClient {
    private static final Map<PendingIntent, Watch> watches = new HashMap<>();
    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Watch watch;
        synchronized (watches) {
            watch = watches.get(pendingIntent);
            if (watch == null) {
                watch = new Watch(pendingIntent);
                watches.put(pendingIntent, watch);
                // Only GPS fixes are used, every fix with no time or distance limit, while Play
                // services tracks geofences with its fused location.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, watch, Looper.getMainLooper());
            }
        }
        for (Geofence g : request.geofences) {
            watch.geofences.put(g.getRequestId(), (Geofence.Circle) g);
            watch.inside.remove(g.getRequestId());
        }
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Only INITIAL_TRIGGER_ENTER is honoured, and only against the last known GPS fix, while
        // Play services also honours INITIAL_TRIGGER_EXIT and INITIAL_TRIGGER_DWELL.
        if (last != null && (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
            watch.onLocationChanged(last);
        }
        return new Task<>(null, null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        Watch watch;
        synchronized (watches) {
            watch = watches.remove(pendingIntent);
        }
        if (watch != null) {
            locationManager.removeUpdates(watch);
        }
        return new Task<>(null, null);
    }

    private class Watch implements LocationListener {
        final PendingIntent pendingIntent;
        final Map<String, Geofence.Circle> geofences = new HashMap<>();
        final Set<String> inside = new HashSet<>();

        Watch(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            ArrayList<String> entered = new ArrayList<>(), exited = new ArrayList<>();
            for (Geofence.Circle g : geofences.values()) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), g.latitude, g.longitude, distance);
                boolean in = distance[0] <= g.radius;
                // Dwell is never reported here, while Play services sends
                // GEOFENCE_TRANSITION_DWELL once the device has stayed inside for the loitering
                // delay.
                if (in && inside.add(g.requestId) && (g.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.add(g.requestId);
                } else if (!in && inside.remove(g.requestId) && (g.transitionTypes & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    exited.add(g.requestId);
                }
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered, location);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited, location);
        }

        private void send(int transition, ArrayList<String> ids, Location location) {
            if (ids.isEmpty()) {
                return;
            }
            try {
                pendingIntent.send(context, 0, new Intent().putExtra(GeofencingEvent.TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.IDS, ids).putExtra(GeofencingEvent.LOCATION, location));
            } catch (PendingIntent.CanceledException e) {
                removeGeofences(pendingIntent);
            }
        }
    }
}
