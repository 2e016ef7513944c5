/*
 * Receives geofence transition broadcasts from Google Play services location and turns each enter,
 * dwell or exit into beacon sleep state changes, location notification network tasks, device log
 * entries and callbacks. onReceive first drops errored events and handles the batch boundary
 * fence, whose request id is GEOFENCE_EXIT_BOUNDARY, by passing the location to the
 * LocationManager singleton. It then finds the closest store and its matching triggered fence, and
 * hands off to one handler per transition type. The handlers share the LocationManager
 * entered-geofence list: entries add to it, exits remove from it, and exit uses what remains to
 * choose the background sleep state.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.R;
import com.nortafen.m2m.internal.BeaconServiceControl;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.GeofenceConfig;
import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.LocationNotifyExitNetTask;
import com.nortafen.m2m.internal.network.LocationNotifyNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; everything kept between broadcasts lives in the LocationManager and
 * State singletons and in GeofenceConfig.
 */
public class GeofencingBroadcastReceiver extends BroadcastReceiver
{
    protected static final String TAG = "inmarket." + GeofencingBroadcastReceiver.class.getSimpleName();

    // request id of the boundary geofence around the current batch of locations
    public static final String GEOFENCE_EXIT_BOUNDARY = "m2m-locations-batch-boundary";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Returns early only when the service is uninitialized and the util reports that it
        // handled that case; otherwise processing continues.
        if (!M2MBeaconMonitor.isServiceInitialized() && M2MServiceUtil.handleServiceNotInitialized(context, getClass(), "onReceive")) return;

        Log.GEO.v(TAG, "onReceive() - entered");

        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);

        // Suffix added to every device log entry from this broadcast, carrying the intent's string
        // form so entries can be matched to the event.
        final String bulletinLog = " - " + intent;
        Context applicationContext = context.getApplicationContext();
        // State must hold the application context before the handlers ask it for foreground status
        // and sleep state.
        State.singleton().setContext(applicationContext);
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An errored event stops everything: no location update, callback, handler or log entry
        // follows.
        if(geofencingEvent.hasError()){
            String errorMessage = LocationUtil.getErrorString(applicationContext, geofencingEvent.getErrorCode());
            Log.GEO.e(TAG, "onReceive() - geofencing event " + geofencingEvent + " has an error: " + errorMessage);
            return;
        }
        final int geofenceTransition = geofencingEvent.getGeofenceTransition();

        final UserLocation userLocation;
        // Compares the Play services library version code constant with 5,000,000; at or above it,
        // the location is taken from the event itself, otherwise the last persisted user location
        // is used, which can be older than the event.
        if (GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 5_000_000)
        {
            Log.GEO.v(TAG, "onReceive() - going with geofence triggering location");
            userLocation = new UserLocation(geofencingEvent.getTriggeringLocation());
        }
        else
        {
            Log.GEO.v(TAG, "onReceive() - going with persistentState last user location");
            userLocation = LocationManager.singleton(context).persistentState.getLastUserLocation();
        }

        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        for (Geofence geofence : triggeringGeofences)
        {
            // Request ids are compared ignoring case; crossing the boundary fence passes the
            // location to the location-updated handler.
            if (geofence.getRequestId().equalsIgnoreCase(GEOFENCE_EXIT_BOUNDARY))
            {
                Log.GEO.v(TAG, "onReceive() - boundary geofence triggered");

                LocationManager.singleton(context).locationUpdatedHandler.onLocationChange(userLocation);

                // abort if this is the only geofence that fired
                if (triggeringGeofences.size() == 1)
                {
                    // When the boundary is the only fence, a "BOUNDARY" entry is logged, the
                    // callback gets the last boundary region instead of a closest store, and no
                    // handler runs, so the entered list and sleep state stay unchanged.
                    M2MServiceUtil.sendDeviceLogEntry(applicationContext, getDeviceLogType(geofenceTransition), "BOUNDARY" + bulletinLog);
                    LocationManagerCallbacks.geofenceEvent(userLocation, LocationManager.singleton(context).getLastBoundaryRegion(), geofencingEvent);
                    Log.GEO.v(TAG, "onReceive() - only the bounding region was triggered");
                    return;
                }
            }
        }
        // From here the list holds only store fences, e.g. [boundary, "42"] becomes ["42"]; every
        // later step, including getFirstNonBoundary, works on this trimmed list.
        triggeringGeofences = trimBoundaryGeofence(triggeringGeofences);
        Log.GEO.v(TAG, "onReceive() - excluding possible boundary, " + triggeringGeofences.size() + " fences were triggered");

        // update the location here only when no boundary region is configured
        if (userLocation != null && geofenceConfig.boundaryRegionRadius == 0)
        {
            // With a zero boundary radius no boundary fence exists, so store fences are the only
            // trigger for this update; with a nonzero radius the update happens only when the
            // boundary fired.
            LocationManager.singleton(context).locationUpdatedHandler.onLocationChange(userLocation);
        }

        // closest can be null; then closestGeofence stays null and the handlers fall back to the
        // first triggered fence.
        StoreLocation closest = LocationManager.singleton(context).getClosestTo(applicationContext, userLocation);
        Log.GEO.v(TAG, "onReceive() - closest is " + closest);

        LocationManagerCallbacks.geofenceEvent(userLocation, closest, geofencingEvent);

        Geofence closestGeofence = null;
        if (closest != null)
        {
            for (Geofence geofence : triggeringGeofences)
            {
                // Store fence request ids are parsed as long location ids, so a non-numeric id
                // here throws NumberFormatException; if the closest store did not trigger, no
                // match is found.
                if (closest.getLocationId() == Long.valueOf(geofence.getRequestId()))
                {
                    closestGeofence = geofence;
                    Log.GEO.v(TAG, "onReceive() - closest geofence is " + closestGeofence);
                    break;
                }
            }
        }

        GeofenceConfig config = GeofenceConfig.load(applicationContext);
        State state = State.singleton();
        // Exactly one handler runs for a known transition type; any other value is only logged.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
        {
            handleGeofenceEntry(applicationContext,config,state,triggeringGeofences,closestGeofence,userLocation,closest);
        }
        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL)
        {
            handleGeofenceDwell(config,triggeringGeofences,closestGeofence,userLocation);
        }
        else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT)
        {
            handleGeofenceExit(applicationContext, state, triggeringGeofences, closestGeofence, userLocation);
        }
        else
        {
            Log.GEO.e(TAG, "onReceive() - " + applicationContext.getString(R.string.m2m_geofence_transition_invalid_type,
                    geofenceTransition));
        }

        // Only the three known transitions reach the log branch; for ENTER the fences are appended
        // to the entered list again here, after the handler has already added them.
        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_ENTER &&
                geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT &&
                geofenceTransition != Geofence.GEOFENCE_TRANSITION_DWELL)
        {
            Log.GEO.e(TAG, "onReceive() - " + applicationContext.getString(R.string.m2m_geofence_transition_invalid_type, geofenceTransition));
        }
        else
        {
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
            {
                LocationManager.singleton(context).getEnteredGeofenceList().addAll(triggeringGeofences);
            }
            // Yields e.g. " Loc:42 Loc:77" for fences 42 and 77, and an empty string when only the
            // boundary fired alongside nothing else.
            String geofenceSnippet = getDeviceLogGeofenceListString(triggeringGeofences);
            M2MServiceUtil.sendDeviceLogEntry(applicationContext, getDeviceLogType(geofenceTransition), geofenceSnippet + bulletinLog);
            String geofenceTransitionDetails = getGeofenceTransitionDetails(applicationContext, geofenceTransition, triggeringGeofences);
            Log.GEO.d(TAG, "onReceive() - " + geofenceTransitionDetails);
        }
    }

    /**
     * Records the entered fences, picks the beacon sleep state from foreground status, and sends
     * the entry notification only when no minimum dwell time is configured.
     */
    private void handleGeofenceEntry(Context context, GeofenceConfig config, State state,
                                     List<Geofence> triggeringGeofences, Geofence closestGeofence,
                                     UserLocation userLocation, StoreLocation closest) {

        Log.GEO.v(TAG, "handleGeofenceEntry() - entered");

        LocationManager.singleton(context).getEnteredGeofenceList().addAll(triggeringGeofences);

        State.BEACON_SLEEP_STATE beaconSleepState = state.getBeaconSleepState();

        // foreground: regular beacon sleep
        // background: go to INSIDE_GEOFENCE_RESET_BEACON_SLEEP
        if (State.singleton().isForeground(context))
        {

            state.setBeaconSleepState(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);

        }
        else
        { // we are in background
            // In background after a decay period the decayed sleep time is reset, so the longer
            // interval does not carry into the time spent inside the fence.
            if (beaconSleepState == State.BEACON_SLEEP_STATE.BEACON_SLEEP_DECAY)
            {
                // reset the decayed beacon sleep time
                BeaconServiceControl.resetSleepTime(context);
            }

            state.setBeaconSleepState(State.BEACON_SLEEP_STATE.INSIDE_GEOFENCE_RESET_BEACON_SLEEP);
        }

        // A zero minimum dwell makes entry the valid event; a positive value leaves the
        // notification to handleGeofenceDwell, so exactly one of the two sends it.
        if (config.minDwellTimeForValidEntry == 0)
        {
            String locationId = null;
            // The matched closest fence wins; otherwise the first trimmed fence is used, and with
            // an empty list locationId stays null yet the task is still sent.
            if(closestGeofence != null){
                locationId = closestGeofence.getRequestId();
            }else if(triggeringGeofences.size() > 0){
                locationId = getFirstNonBoundary(triggeringGeofences).getRequestId();
            }else {
                Log.GEO.d(TAG, "handleGeofenceEntry() - LocationId is null");
            }
            LocationNotifyNetTask locationNotifyNetTask = new LocationNotifyNetTask();
            locationNotifyNetTask.location = userLocation;
            locationNotifyNetTask.locationId = locationId;
            locationNotifyNetTask.isGeofenceLocLatLong = true;
            // The notification runs on the network executor, so the receiver does not wait for the
            // request.
            ExecutorUtil.executeNetworkTask(locationNotifyNetTask);
        }
        else
        {
            Log.GEO.d(TAG, "handleGeofenceEntry() - not handling here, as min dwell time is set");
        }
    }

    /**
     * Mirror of the entry notification, sent only when a positive minimum dwell time is
     * configured; it does not touch the entered list or sleep state.
     */
    private void handleGeofenceDwell(GeofenceConfig config,List<Geofence> triggeredGeofences,Geofence closestGeofence,UserLocation userLocation)
    {
        Log.GEO.v(TAG, "entered");

        if (config.minDwellTimeForValidEntry > 0)
        {
            String locationId = null;
            if(closestGeofence != null){
                // Same id choice as on entry: closest matched fence, then first trimmed fence,
                // else null.
                locationId = closestGeofence.getRequestId();
            }else if(triggeredGeofences.size() > 0){
                locationId = getFirstNonBoundary(triggeredGeofences).getRequestId();
            }else {
                Log.GEO.d(TAG, "handleGeofenceDwell() - LocationId is null");
            }
            LocationNotifyNetTask locationNotifyNetTask = new LocationNotifyNetTask();
            locationNotifyNetTask.location = userLocation;
            locationNotifyNetTask.locationId = locationId;
            locationNotifyNetTask.isGeofenceLocLatLong = true;
            ExecutorUtil.executeNetworkTask(locationNotifyNetTask);
        }
        else
        {
            Log.GEO.d(TAG, "handleGeofenceDwell() - not handling here, as min dwell time is not set");
        }
    }

    /**
     * Removes the exited fences, updates the sleep state, and always sends an exit notification
     * regardless of the dwell setting.
     */
    private void handleGeofenceExit(Context context, State state, List<Geofence> triggeredGeofences, Geofence closestGeofence, UserLocation userLocation){
        Log.GEO.v(TAG, "handleGeofenceExit() - entered");

        LocationManager.singleton(context).getEnteredGeofenceList().removeAll(triggeredGeofences);

        if (State.singleton().isForeground(context))
        {

            state.setBeaconSleepState(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);

        }
        else
        { // we are in background

            // E.g. entered [42, 77], exit 42 leaves [77], so sleep stays
            // INSIDE_GEOFENCE_RESET_BEACON_SLEEP; exiting 77 next empties the list and switches to
            // BEACON_SLEEP_DECAY.
            if (LocationManager.singleton(context).getEnteredGeofenceList().size() > 0)
            {
                // still inside another geofence
                state.setBeaconSleepState(State.BEACON_SLEEP_STATE.INSIDE_GEOFENCE_RESET_BEACON_SLEEP);
            }
            else
            {
                state.setBeaconSleepState(State.BEACON_SLEEP_STATE.BEACON_SLEEP_DECAY);
            }
        }

        LocationNotifyExitNetTask locationNotifyExitNetTask = new LocationNotifyExitNetTask();
        locationNotifyExitNetTask.location = userLocation;
        // Same id choice as entry and dwell, so a null id is possible when no store fence
        // triggered.
        String locationId = null;
        if(closestGeofence != null){
            locationId = closestGeofence.getRequestId();
        }else if(triggeredGeofences.size() > 0){
            locationId = getFirstNonBoundary(triggeredGeofences).getRequestId();
        }else {
            Log.GEO.d(TAG, "handleGeofenceExit() - LocationId is null");
        }
        locationNotifyExitNetTask.locationId = locationId;
        locationNotifyExitNetTask.isGeofenceLocLatLong = true;
        ExecutorUtil.executeNetworkTask(locationNotifyExitNetTask);
    }

    /**
     * Returns the first fence whose id is not the boundary id, ignoring case, or null for an empty
     * or boundary-only list; on an already trimmed list this is simply the first element.
     */
    private Geofence getFirstNonBoundary(List<Geofence> geofenceList) {
        for (Geofence geofence : geofenceList) {
            if (!geofence.getRequestId().equalsIgnoreCase(GEOFENCE_EXIT_BOUNDARY)) {
                return geofence;
            }
        }
        return null;
    }

    /**
     * Builds a new list, leaving the event's own list unchanged.
     */
    private List<Geofence> trimBoundaryGeofence(List<Geofence> originalList) {
        List<Geofence> trimmedList = new ArrayList<>();
        for (Geofence originalGeofence : originalList) {
            if (!originalGeofence.getRequestId().equalsIgnoreCase(GEOFENCE_EXIT_BOUNDARY)) {
                trimmedList.add(originalGeofence);
            }
        }
        return trimmedList;
    }

    /**
     * Each fence adds " Loc:" plus its request id, in trigger order, with no separator beyond that
     * prefix.
     */
    private String getDeviceLogGeofenceListString(List<Geofence> geofenceList) {

        StringBuilder geofenceLocations = new StringBuilder();
        for (Geofence geofence : geofenceList) {
            geofenceLocations.append(" Loc:").append(geofence.getRequestId());
        }

        Log.GEO.d(TAG, "getDeviceLogGeofenceListString() - geofence list: - " + geofenceLocations.toString());
        return geofenceLocations.toString();
    }

    /**
     * Builds a debug line such as "<dwelled text> for 30 seconds: 42, 77", where the dwell suffix
     * uses the configured minimum dwell time.
     */
    private String getGeofenceTransitionDetails(Context context, int geofenceTransition, List<Geofence> triggeredGeofences) {
        GeofenceConfig geofenceConfig = GeofenceConfig.load(context);
        String transitionStatus = getTransitionString(context, geofenceTransition);
        // The dwell case is found by comparing the localized transition text, ignoring case,
        // rather than the transition code.
        if (transitionStatus.equalsIgnoreCase(context.getString(R.string.m2m_geofence_transition_dwelled)))
            transitionStatus = transitionStatus + " for " + geofenceConfig.minDwellTimeForValidEntry + " seconds";
        List<String> triggeringLocations = new ArrayList<>();
        for (Geofence gf : triggeredGeofences) {
            triggeringLocations.add(gf.getRequestId());
        }
        String triggeredLocationIds = TextUtils.join(", ", triggeringLocations);
        return transitionStatus + ": " + triggeredLocationIds;
    }

    /**
     * Maps each transition code to a localized label, with a generic unknown label for any other
     * value.
     */
    private String getTransitionString(Context context,int transitionType)
    {
        switch (transitionType)
        {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return context.getString(R.string.m2m_geofence_transition_entered);
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return context.getString(R.string.m2m_geofence_transition_exited);
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return context.getString(R.string.m2m_geofence_transition_dwelled);
            default:
                return context.getString(R.string.m2m_unknown_geofence_transition);
        }
    }

    /**
     * Type tags for device log entries; any unrecognized transition falls to the default tag.
     */
    private String getDeviceLogType(int transitionType)
    {
        switch (transitionType)
        {
            case Geofence.GEOFENCE_TRANSITION_ENTER:
                return "geo-region-entry";
            case Geofence.GEOFENCE_TRANSITION_EXIT:
                return "geo-region-exit";
            case Geofence.GEOFENCE_TRANSITION_DWELL:
                return "geo-dwell";
            default:
                return "unknow-event";
        }
    }
}
