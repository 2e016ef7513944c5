package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for interacting with the appropriate Android location APIs. If the
 * Google Play Services API is active, then the location services connector will
 * be used. Otherwise, the LocationManager and LocationListener APIs will be
 * used.
 * 
 */
public class LocationConnector {

    /** The Logcat TAG. */
    private static final String TAG = LocationConnector.class.getSimpleName();

    /** The time in milliseconds that a timeout should wait. */
    private static final int THIRTY_SECONDS = 1000 * 30;

    /** Two minutes, in milliseconds */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    /** The Location Manager. */
    private static LocationManager mLocationManager;

    /** Handler for dispatching job timers */
    private static Handler mTimerHandler = new Handler();

    /** List of internal callbacks waiting on location updates */
    private static List<OnLocationReceivedListener> mListeners;

    /**
     * The listener for receiving location updates. This listener is only
     * notified when its {@link LocationManager} is active. When a new location
     * has been received, all other registered listeners will also be notified
     * and an API internal notifier will then dispatch the location to the
     * appropriate requester.
     */
    private static LocationListener mLocationManagerListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            stopLocationListener(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            stopLocationListener(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // No operation
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // No operation
        }

    };

    /**
     * Returns true only when the fix is more than two minutes behind the clock; a timestamp in the
     * future counts as fresh.
     */
    public static boolean isLocationSignificantlyOlder(Location location) {
        long timeNow = System.currentTimeMillis();
        // Negative when the fix is in the past; for example a fix taken 150000 ms ago gives
        // -150000, which is below -120000.
        long timeDelta = location.getTime() - timeNow;

        // If the location's time is older by at least two minutes than the
        // current time, it's considered "significantly older"
        return (timeDelta < -TWO_MINUTES) ? true : false;
    }

    protected static void addNewListener(OnLocationReceivedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnLocationReceivedListener cannot be null");
        }

        // Lazy creation is not itself synchronized, so two first callers on different threads
        // could each create a list.
        if (mListeners == null) {
            mListeners = new ArrayList<OnLocationReceivedListener>();
        }

        synchronized (mListeners) {
            // Adding the same listener twice has no effect, so it is notified once per round.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    protected static void startListenerTimer(OnLocationReceivedListener listener) {
        // After 30 seconds the listener runs itself and reports a null location unless
        // stopLocationListener has cancelled it first.
        mTimerHandler.postDelayed(listener, THIRTY_SECONDS);
    }

    /**
     * Retrieves the best location by finding the most recent "last" location.
     * If the last location is more than two minutes old or does not exist, it
     * will return the active location from the best provider.
     * 
     * @param context Cannot be {@code null}.
     * @param listener The listener to become notified once a new location is
     *            available.
     */
    public static void getBestLocation(Context context, final OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the best location");
        }

        // Registered before the cache lookup so that the immediate stopLocationListener below
        // delivers the cached fix to it.
        addNewListener(listener);

        Location currentLocation = getLastKnownLocation(context);

        if (currentLocation != null) {
            // A cached fix completes every waiting listener, not only this one, and ends any
            // active updates.
            stopLocationListener(currentLocation);
            return;
        }

        getCurrentManagerLocation(context, listener);
    }

    public static Location getLastKnownLocation(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the last known location");
        }

        Location currentLocation = null;
        try {
            // Play Services is tried first; a missing class at runtime means it is absent, so the
            // manager path is used instead.
            currentLocation = LocationServicesConnector.getLastKnownServicesLocation();
        } catch (NoClassDefFoundError e) {
            // LocationServicesConnector isn't available
        }
        if (currentLocation == null) {
            currentLocation = getLastKnownManagerLocation(context);
        }
        return currentLocation;
    }

    /**
     * Returns the last location determined by the location manager. The last
     * location can be null.
     * 
     * @param context Cannot be {@code null}
     * @return The last location in the cache. May be {@code null}.
     * @throws {@link IllegalArgumentException} if {@link Context} is
     *             {@code null}.
     */
    protected static Location getLastKnownManagerLocation(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the last location");
        }

        Criteria locationCriteria = new Criteria();
        Location bestLastLocation = null;

        // Uses the application context so the system service lookup does not depend on the
        // caller's context.
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);

        // Only enabled providers are considered, so a null result means none are on and the method
        // returns null.
        String bestProvider = locationManager.getBestProvider(locationCriteria, true);

        if (bestProvider != null) {
            try {
                Location location = locationManager.getLastKnownLocation(bestProvider);

                // If the location is null or not "too old", then it can be
                // used.
                if (location == null || !isLocationSignificantlyOlder(location)) {
                    bestLastLocation = location;
                }
            } catch (SecurityException e) {}
        }

        return bestLastLocation;
    }

    /**
     * Retrieves the current location from the appropriate location API then
     * notifies the provided OnLocationReceivedListener. If any errors occur
     * then the listener will be notified with a null {@link Location}.
     * 
     * @param context
     * @param onLocationRetrieved The Listener that should be called once the
     *            location is determined
     */
    public static void getCurrentLocation(Context context, final OnLocationReceivedListener onLocationRetrieved) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the current location");
        }

        try {
            LocationServicesConnector.getCurrentServicesLocation(onLocationRetrieved);
        } catch (NoClassDefFoundError e) {
            // LocationServicesConnector isn't available
            getCurrentManagerLocation(context, onLocationRetrieved);
        }
    }

    /**
     * Retrieves the current location from the location manager then notifies
     * the provided OnLocationReceivedListener. If any errors occur then the
     * listener will be notified with a null {@link Location}.
     * 
     * @param context
     * @param onLocationReceived The Listener that should be called once the
     *            location is determined
     */
    public static void getCurrentManagerLocation(Context context, final OnLocationReceivedListener onLocationReceived) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the current location");
        }

        addNewListener(onLocationReceived);

        Criteria locationCriteria = new Criteria();

        // Kept in a static field so stopLocationListener can remove the updates later.
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // This ensures we get a provider that is active, or if none at least
        // exists.
        String bestProvider = mLocationManager.getBestProvider(locationCriteria, true);

        // Could be null if user has no active providers.
        if (bestProvider == null) {
            // The passive provider never turns on hardware itself; it only receives fixes that
            // other requests produce.
            bestProvider = LocationManager.PASSIVE_PROVIDER;
        }

        try {
            // Zero minimum time and distance ask for the first fix as soon as one arrives; the
            // first callback ends all updates.
            mLocationManager.requestLocationUpdates(bestProvider, 0, 0, mLocationManagerListener);
            // The timeout is scheduled only after the request succeeds; on a security failure
            // listeners are completed at once with null.
            mTimerHandler.postDelayed(onLocationReceived, THIRTY_SECONDS);
        } catch (SecurityException e) {
            // If the user doesn't have permission, or the provider went null
            stopLocationListener(null);
        }
    }

    private static void stopUpdates() {
        // remove the location updates if the manager is active
        if (mLocationManager != null && mLocationManagerListener != null) {
            mLocationManager.removeUpdates(mLocationManagerListener);
        }

        try {
            // Play Services updates are stopped too, whichever source delivered the
            // result.
            LocationServicesConnector.stopLocationListener();
        } catch (NoClassDefFoundError e) {
            /*
             * This is a try catch in case the classloader does not
             * contain the fused location provider apis.
             */
        }
    }

    /**
     * @param resultLocation
     */
    protected static void stopLocationListener(Location resultLocation) {
        // Each listener is notified once and then dropped, so a later fix never reaches it again.
        if (mListeners != null) {
            synchronized (mListeners) {
                List<OnLocationReceivedListener> listeners = new ArrayList<OnLocationReceivedListener>(mListeners);
                mListeners.clear();
                for (OnLocationReceivedListener listener : listeners) {
                    // remove the listener's timer
                    mTimerHandler.removeCallbacks(listener);
                }

                stopUpdates();

                for (OnLocationReceivedListener listener : listeners) {
                    // Listeners run while the lock is held; one that calls back into this class
                    // from another thread would wait for that lock.
                    listener.onLocationReceived(resultLocation);
                }
            }
        }
    }

    /**
     * Callback for returning the determined location
     * 
     */
    public static abstract class OnLocationReceivedListener implements Runnable {

        /**
         * The user must implement this method to receive the location from the
         * location connector. If the location is {@code null} for any reason
         * then the user hasn't defined permissions in their AndroidManifest,
         * the location services are not available, or there was an error
         * retrieving the location.
         * 
         * @param result The location that was received
         */
        public abstract void onLocationReceived(Location result);

        @Override
        public void run() {
            // Timeout path: remove this listener so a later fix is not delivered to it as well,
            // then report null.
            if (mListeners != null) {
                synchronized (mListeners) {
                    // remove this listener if it exists in the list
                    mListeners.remove(this);
                    if (mListeners.isEmpty()) {
                        stopUpdates();
                    }
                }
            }
            onLocationReceived(null);
        }
    }

}
