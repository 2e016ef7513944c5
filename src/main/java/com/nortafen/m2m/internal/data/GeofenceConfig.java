/*
 * Holds geofencing and location-update settings as public fields backed by one SharedPreferences
 * file. load() binds a new instance to a Context and calls refresh(), which reads every field from
 * storage with a built-in default. Callers may then change fields and call save() to write them
 * back in one commit. hashCode() folds most settings into one string, so configs with equal field
 * values give the same number. refresh and save need the context that only load sets, which is why
 * the constructor is private.
 */
package com.nortafen.m2m.internal.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.LocationUtil;

import java.util.UUID;

public class GeofenceConfig {


    /**
     * Set once by load and used by refresh and save to open the preferences file.
     */
    private Context context;

    //Number of seconds between location services sleeping
    public int sleepSeconds;

    //The range to check for top opps
    public int topOppRange;

    //The desired location accuracy
    public int desiredAccuracy;

    //The length of time to wait for the desired accuracy
    public int desiredAccuracyTimeout;

    //The notification secret for geofence notifications
    public String notificationSecret;

    public static final String SHARED_PREFS = "inmarket.geofencing";

    //The Location Updates Configurations
    public int locationUpdatePriority;
    /**
     * Stored under the key minDistanceBeforeUpdate rather than the field name, in both refresh and
     * save.
     */
    public int minDistanceForLocationUpdate;
    public int smallestDisplacementForLocationUpdate;
    public int geofenceExpiryInterval;
    /**
     * Stored under the key dwellTime.
     */
    public int minDwellTimeForValidEntry;
    public int boundaryRegionRadius;
    public boolean locationExitsEnabled;
    public int locationUpdateFastestInterval;
    public boolean locationRefreshAccuracyCheckEnabled;
    public boolean alarmsOverLocationUpdate;
    public int speedBoundsFlags;
    /**
     * speedBoundsUpper and speedBoundsLower are doubles here but go through getFloat and putFloat,
     * so after a save and refresh they keep only float precision.
     */
    public double speedBoundsUpper;
    public double speedBoundsLower;
    public int noMovementTolerance;

    private GeofenceConfig(){};

    /**
     * Each call builds a new instance rather than returning a shared one; the static lock only
     * orders concurrent calls to load.
     */
    public static synchronized GeofenceConfig load(Context context){

        GeofenceConfig config = new GeofenceConfig();

        config.context = context;

        config.refresh();

        return config;

    }

    public synchronized void refresh(){

        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS, 0);

        sleepSeconds = sharedPreferences.getInt("sleepSeconds", 30);

        // The int cast drops any fraction of the converted meter value; desiredAccuracy below is
        // derived the same way.
        topOppRange = sharedPreferences.getInt("topOppRange", (int) LocationUtil.convertFeetToMeters(300.0));

        desiredAccuracy = sharedPreferences.getInt("desiredAccuracy", (int) LocationUtil.convertFeetToMeters(100.0));

        desiredAccuracyTimeout = sharedPreferences.getInt("desiredAccuracyTimeout", 10);

        // A new random UUID is drawn on each refresh while the key is absent, so the value stays
        // stable only once it has been stored.
        notificationSecret = sharedPreferences.getString("notificationSecret", UUID.randomUUID().toString());

        //The Location Updates Configurations
        locationUpdatePriority = sharedPreferences.getInt("locationUpdatePriority", 102);

        //The distance to be moved before an update
        minDistanceForLocationUpdate = sharedPreferences.getInt("minDistanceBeforeUpdate", 1000);

        smallestDisplacementForLocationUpdate = sharedPreferences.getInt("smallestDisplacementForLocationUpdate", 0);

        //The interval to expire the geofence registration after.
        geofenceExpiryInterval = sharedPreferences.getInt("geofenceExpiryInterval", 3600);

        minDwellTimeForValidEntry = sharedPreferences.getInt("dwellTime", 0);

        boundaryRegionRadius = sharedPreferences.getInt("boundaryRegionRadius", 500);

        locationExitsEnabled = sharedPreferences.getBoolean("locationExitsEnabled", false);

        locationUpdateFastestInterval = sharedPreferences.getInt("locationUpdateFastestInterval", 0);

        locationRefreshAccuracyCheckEnabled = sharedPreferences.getBoolean("locationRefreshAccuracyCheckEnabled", false);

        alarmsOverLocationUpdate = sharedPreferences.getBoolean("alarmsOverLocationUpdate", true);

        speedBoundsFlags = sharedPreferences.getInt("speedBoundsFlags", 0);

        speedBoundsUpper = sharedPreferences.getFloat("speedBoundsUpper", (float) LocationUtil.milesPerHourToMetersPerSecond(25));

        speedBoundsLower = sharedPreferences.getFloat("speedBoundsLower", (float) LocationUtil.milesPerHourToMetersPerSecond(5));

        noMovementTolerance = sharedPreferences.getInt("noMovementTolerance", 0);

        // Persist the generated secret on first load
        if (!sharedPreferences.contains("notificationSecret"))
            save();

    }

    /**
     * Writes every field except desiredAccuracy and desiredAccuracyTimeout in one synchronous
     * commit. Because refresh calls this when the secret is missing, all those defaults become
     * stored values at the same time as the secret.
     */
    public synchronized void save(){

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, 0).edit();

        editor.putInt("sleepSeconds", sleepSeconds);

        editor.putInt("dwellTime", minDwellTimeForValidEntry);

        editor.putInt("topOppRange", topOppRange);

        editor.putInt("locationUpdatePriority", locationUpdatePriority);

        editor.putInt("minDistanceBeforeUpdate", minDistanceForLocationUpdate);

        editor.putInt("geofenceExpiryInterval", geofenceExpiryInterval);

        editor.putString("notificationSecret", notificationSecret);

        editor.putInt("boundaryRegionRadius", boundaryRegionRadius);

        editor.putBoolean("locationExitsEnabled", locationExitsEnabled);

        editor.putInt("locationUpdateFastestInterval", locationUpdateFastestInterval);

        editor.putBoolean("locationRefreshAccuracyCheckEnabled", locationRefreshAccuracyCheckEnabled);

        editor.putBoolean("alarmsOverLocationUpdate", alarmsOverLocationUpdate);

        editor.putInt("smallestDisplacementForLocationUpdate", smallestDisplacementForLocationUpdate);

        editor.putInt("speedBoundsFlags", speedBoundsFlags);

        editor.putFloat("speedBoundsUpper", (float) speedBoundsUpper);

        editor.putFloat("speedBoundsLower", (float) speedBoundsLower);

        editor.putInt("noMovementTolerance", noMovementTolerance);

        editor.commit();

    }

    /**
     * Concatenates the field values as text with no separator and hashes that string. For example
     * sleepSeconds 30, dwell time 0 and topOppRange 91 start the string as "30091". Doubles appear
     * in String.valueOf form, and notificationSecret is included, so configs with different
     * secrets usually hash apart.
     */
    @Override
    public int hashCode() {

        // desiredAccuracy and desiredAccuracyTimeout are not part of the hash code

        String hashCodeString = "";

        hashCodeString += String.valueOf(sleepSeconds);

        hashCodeString += String.valueOf(minDwellTimeForValidEntry);

        hashCodeString += String.valueOf(topOppRange);

        hashCodeString += String.valueOf(locationUpdatePriority);

        hashCodeString += String.valueOf(minDistanceForLocationUpdate);

        hashCodeString += String.valueOf(smallestDisplacementForLocationUpdate);

        hashCodeString += String.valueOf(geofenceExpiryInterval);

        hashCodeString += notificationSecret;

        hashCodeString += String.valueOf(boundaryRegionRadius);

        hashCodeString += String.valueOf(locationExitsEnabled);

        hashCodeString += String.valueOf(locationUpdateFastestInterval);

        hashCodeString += String.valueOf(locationRefreshAccuracyCheckEnabled);

        hashCodeString += String.valueOf(alarmsOverLocationUpdate);

        hashCodeString += String.valueOf(speedBoundsFlags);

        hashCodeString += String.valueOf(speedBoundsUpper);

        hashCodeString += String.valueOf(speedBoundsLower);

        hashCodeString += String.valueOf(noMovementTolerance);

        Log.v("GeofenceConfig", "hashCodeString = " + hashCodeString);

        return hashCodeString.hashCode();

    }

}
