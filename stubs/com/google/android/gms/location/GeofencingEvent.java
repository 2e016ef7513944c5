// Stand-in for Google Play services geofencing: the transition carried in the PendingIntent's extras.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    static final String TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String IDS = "com.google.android.location.intent.extra.geofence_list";
    static final String LOCATION = "com.google.android.location.intent.extra.triggering_location";
    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return !intent.hasExtra(TRANSITION);
    }

    public int getErrorCode() {
        // The code is fixed at 1000 whenever the transition extra is missing, unlike Play
        // services, which reads the error code the intent carries.
        return hasError() ? 1000 : -1;
    }

    public int getGeofenceTransition() {
        return intent.getIntExtra(TRANSITION, -1);
    }

    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(LOCATION);
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> list = new ArrayList<>();
        for (String id : intent.getStringArrayListExtra(IDS)) {
            list.add(new Geofence.Builder().setRequestId(id).build());
        }
        return list;
    }
}
