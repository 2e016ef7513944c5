/*
 * Turns periodic location updates on and off. One overload runs a callback when unregistering
 * finishes.
 */
package com.nortafen.m2m.internal.geofence;

/**
 * Registers the app for periodic location updates, through the fused provider or alarms.
 */
public interface LocationUpdateRegistrationHandler {

    boolean isRegisteredForLocationUpdates();

    void registerForLocationUpdates();

    void unregisterForLocationUpdates();

    void unregisterForLocationUpdates(Runnable completionCallback);
}
