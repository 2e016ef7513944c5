/*
 * Holds the geofencing state for the whole process in one shared instance and saves it with Java
 * serialization to a file in the app's cache directory. singleton creates the instance and loads
 * any saved file on first use, then swaps in the caller's context on every call, so later commit
 * and restore calls use the latest context. Setters return the instance, so a caller can chain
 * commit(), which writes the whole object. restore copies each persistent field from a
 * deserialized copy onto this instance. The transient context and file time are never written.
 */
package com.nortafen.m2m.internal.geofence;

import android.content.Context;

import com.nortafen.m2m.internal.data.StoreLocation;
import com.nortafen.m2m.internal.data.UserLocation;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.inMarketFilesBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Persistent state is committed to a small file in the cache dir.
 */
public class LocationManagerState implements Serializable
{
    /**
     * Java serialization rejects a stream written under a different value, so changing this makes
     * files that are already saved unreadable.
     */
    private static final long serialVersionUID = -1456498832982377124L;
    private static String LOG_TAG;

    /**
     * Guarded by the class lock, because singleton is a static synchronized method.
     */
    private static LocationManagerState instance = null;
    private static String STATE_FILE;

    //
    // local state
    //
    private transient Context context = null;
    /**
     * restore compares this with the state file's modification time and skips the read only when
     * the two are equal; it starts at 0.
     */
    private transient long lastFileMTime = 0;

    //
    // persistent state, written with Java serialization
    //
    private StoreLocation lastBoundaryRegion = null;
    /**
     * The capacity of 300 only sizes the backing array and the list starts empty; restore and the
     * setter replace the list as a whole.
     */
    private ArrayList<StoreLocation> lastNetworkRequestedBatch = new ArrayList<StoreLocation>( 300 );
    private UserLocation lastUserLocation = null;
    private Double lastUserSpeed = null;
    private UserLocation lastSuccessfulLocationsRequestedAt = null;
    /**
     * On deserialization these initializers do not run and values come from the stream instead;
     * getLastSuccessfulLocationsRequestTime unboxes this Long into a long.
     */
    private Long lastSuccessfulLocationsRequestTime = 0L;
    private Integer locationUpdatesFailingToTriggerFetch = 0;
    private Integer locationRefreshRetryCount = 0;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/geofence/LocationManagerState;-><clinit>()V");
        // initStaticFields runs in both branches; when the SDK is enabled it is only wrapped in a
        // start-time measurement.
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/geofence/LocationManagerState;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/geofence/LocationManagerState;-><clinit>()V");
        } else {
            initStaticFields();
        }
    }

    static void initStaticFields() {
        LOG_TAG = "inmarket." + LocationManagerState.class.getSimpleName();
        // commit and restore both build their File from this name under the cache dir, so they
        // read and write the same file.
        STATE_FILE = "LocationManagerState.State.ser";
    }

    /**
     * Returns the single {@link LocationManagerState}, creating and restoring it on first use.
     *
     * @param context Application context
     *
     * @return the shared state
     */
    static public synchronized LocationManagerState singleton( Context context ) {
        // Only the first call creates the instance and restores from disk; later calls return the
        // existing instance without reloading.
        if ( instance == null ) {
            instance = new LocationManagerState( context );
            instance.restore();
        }
        // Replaced even when the instance already exists, so every later commit and restore uses
        // the context from the most recent caller.
        instance.context = context;
        return instance;
    }

    private LocationManagerState( Context context ) {
        this.context = context;
    }

    /**
     * Writes the current state to the disk cache
     */
    public synchronized void commit() {
        final File jsonFile = new File( context.getCacheDir(), STATE_FILE );
        // The whole object is written, so a setter's change reaches disk only when commit follows
        // it.
        IoUtil.serializeObject( jsonFile, this );
    }

    /**
     * Reads the file unless its modified time equals the last recorded one
     */
    public synchronized void restore() {
        final File jsonFile = new File( context.getCacheDir(), STATE_FILE );

        // With no file the current values, such as the field defaults on first start, stay as they
        // are.
        if ( !inMarketFilesBridge.fileExists(jsonFile) ) {
            Log.GEO.v( LOG_TAG, "restore() - state file does not exist, so returning" );
            return;
        }

        if ( jsonFile.lastModified() != this.lastFileMTime ) {
            // If the file's time equals lastFileMTime, nothing is read.
            final LocationManagerState deserialLocationState = (LocationManagerState) IoUtil.deserializeObject( jsonFile );

            // A null result leaves every field untouched. Fields are copied one by one rather than
            // replacing the instance, so callers that already hold this object see the loaded
            // values.
            if ( deserialLocationState != null ) {
                Log.GEO.v( LOG_TAG, "restore() - successfully loaded last state; copying to current" );
                this.lastBoundaryRegion = deserialLocationState.lastBoundaryRegion;
                // The list is taken by reference from the deserialized object, not rebuilt.
                this.lastNetworkRequestedBatch = deserialLocationState.lastNetworkRequestedBatch;
                this.lastUserLocation = deserialLocationState.lastUserLocation;
                this.lastUserSpeed = deserialLocationState.lastUserSpeed;
                this.lastSuccessfulLocationsRequestedAt = deserialLocationState.lastSuccessfulLocationsRequestedAt;
                this.lastSuccessfulLocationsRequestTime = deserialLocationState.lastSuccessfulLocationsRequestTime;
                this.locationUpdatesFailingToTriggerFetch = deserialLocationState.locationUpdatesFailingToTriggerFetch;
                this.locationRefreshRetryCount = deserialLocationState.locationRefreshRetryCount;
            }
        }
        else
            Log.GEO.v( LOG_TAG, "restore() - file modified time has not changed, so will not reload" );
    }

    /**
     * The getter returns a new list, so callers cannot change the stored one through it; the
     * setter stores the caller's list itself, so later changes the caller makes to that list show
     * up here and in the next commit.
     */
    public synchronized ArrayList<StoreLocation> getLastNetworkRequestedBatch()             { return new ArrayList<>( this.lastNetworkRequestedBatch); }
    public synchronized LocationManagerState setLastNetworkRequestedBatch(ArrayList<StoreLocation> batch) {
        this.lastNetworkRequestedBatch = batch;
        return this;
    }

    public long getLastSuccessfulLocationsRequestTime() {
        return lastSuccessfulLocationsRequestTime;
    }

    /**
     * Setters lock the same instance monitor as commit and restore, so a write cannot interleave
     * with serialization or a reload.
     */
    public synchronized LocationManagerState setLastSuccessfulLocationsRequestTime(long lastSuccessfulLocationsRequestTime) {
        this.lastSuccessfulLocationsRequestTime = lastSuccessfulLocationsRequestTime;
        return this;
    }

    public UserLocation getLastUserLocation() {
        return lastUserLocation;
    }

    public synchronized LocationManagerState setLastUserLocation(UserLocation lastUserLocation) {
        this.lastUserLocation = lastUserLocation;
        return this;
    }

    public Double getLastUserSpeed() {
        return lastUserSpeed;
    }

    public synchronized LocationManagerState setLastUserSpeed(Double lastUserSpeed) {
        this.lastUserSpeed = lastUserSpeed;
        return this;
    }

    public UserLocation getLastSuccessfulLocationsRequestedAt() {
        return lastSuccessfulLocationsRequestedAt;
    }

    public synchronized LocationManagerState setLastSuccessfulLocationsRequestedAt(UserLocation lastSuccessfulLocationsRequestedAt) {
        this.lastSuccessfulLocationsRequestedAt = lastSuccessfulLocationsRequestedAt;
        return this;
    }

    public Integer getLocationRefreshRetryCount() {
        return locationRefreshRetryCount;
    }

    /**
     * LocationUpdatedHandler sets this to the configured number of retries before it starts a
     * fetch.
     */
    public synchronized LocationManagerState setLocationRefreshRetryCount(Integer locationRefreshRetryCount) {
        this.locationRefreshRetryCount = locationRefreshRetryCount;
        return this;
    }

    public StoreLocation getLastBoundaryRegion() {
        return lastBoundaryRegion;
    }

    public synchronized LocationManagerState setLastBoundaryRegion(StoreLocation lastBoundaryRegion) {
        this.lastBoundaryRegion = lastBoundaryRegion;
        return this;
    }

    public Integer getLocationUpdatesFailingToTriggerFetch() {
        return locationUpdatesFailingToTriggerFetch;
    }

    /**
     * LocationUpdatedHandler raises this by one on each update that does not lead to a refresh and
     * compares it with noMovementTolerance.
     */
    public synchronized LocationManagerState setLocationUpdatesFailingToTriggerFetch(Integer locationUpdatesFailingToTriggerFetch) {
        this.locationUpdatesFailingToTriggerFetch = locationUpdatesFailingToTriggerFetch;
        return this;
    }
}
