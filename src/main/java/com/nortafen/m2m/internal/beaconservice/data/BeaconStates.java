/*
 * Keeps a process-wide, disk-backed record of when each beacon was last seen, in two maps keyed by
 * IBeacon.keyFor(): our beacons and feral beacons. A sighting first reports whether the beacon was
 * cool, meaning not seen within the cooldown configured in M2MSvcConfig. It then stores the beacon
 * with a fresh millisecond timestamp and rewrites the whole object to beaconStates.ser in the
 * cache directory. The trim methods remove and return every entry last seen before the cooldown
 * cutoff, then save. singleton must run first, because the instance methods read context through
 * the static instance.
 */
package com.nortafen.m2m.internal.beaconservice.data;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BeaconStates implements Serializable {
    private static transient String TAG;
    public static final String BEACON_STATES_FILE = "beaconStates.ser";

    private HashMap<String, IBeacon> ourBeacons = new HashMap<>();
    private HashMap<String, IBeacon> feralBeacons = new HashMap<>();

    private transient static BeaconStates instance;

    /**
     * Transient, so it is not written to the file; after load it is null until singleton sets it.
     */
    private transient Context context;

    /**
     * Java serialization rejects a stored object whose serialVersionUID differs from this value.
     */
    public static final long serialVersionUID = 20170838161904L;

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/data/BeaconStates;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/beaconservice/data/BeaconStates;-><clinit>()V");
            initTag();
            stats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/data/BeaconStates;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + BeaconStates.class.getSimpleName();
    }

    private BeaconStates() {

    }

    /**
     * Loads from the cache file on the first call and falls back to an empty object when that
     * yields null. Every call replaces context with ctx, so the latest caller's context is used
     * for config lookups and saves.
     */
    public static synchronized BeaconStates singleton(Context ctx) {
        if (instance == null) {
            instance = load(ctx);
            if (instance == null) {
                instance = new BeaconStates();
            }
            instance.context = ctx;
        } else {
            instance.context = ctx;
        }
        return instance;
    }

    public boolean ourBeaconSeen(IBeacon beacon) {
        // Reads context through the static instance rather than this; both are the same object
        // once singleton has run.
        return _beaconSeen(M2MSvcConfig.instance(instance.context).getIBeaconCooldown(), ourBeacons, beacon);
    }

    public boolean feralBeaconSeen(IBeacon beacon) {
        return _beaconSeen(M2MSvcConfig.instance(instance.context).getFeralBeaconCooldown(), feralBeacons, beacon);
    }

    public List<IBeacon> trimExpiredOurBeacons() {
        return _trim(M2MSvcConfig.instance(instance.context).getIBeaconCooldown(), this.ourBeacons);
    }

    public List<IBeacon> trimExpiredFeralBeacons() {
        return _trim(M2MSvcConfig.instance(instance.context).getFeralBeaconCooldown(), this.feralBeacons);
    }

    private static synchronized BeaconStates load(Context ctx) {
        return (BeaconStates) IoUtil.deserializeObject(new File(ctx.getCacheDir(), BEACON_STATES_FILE));
    }

    /**
     * Each call writes both maps; context is transient and skipped.
     */
    private synchronized void save() {
        IoUtil.serializeObject(new File(context.getCacheDir(), BEACON_STATES_FILE), this);
    }

    private synchronized boolean _beaconSeen(long duration, HashMap<String, IBeacon> map, IBeacon beacon) {
        // The cool check must run before the timestamp update, or it would compare against the new
        // time and always report not cool. A first sighting has no cached entry, so it is cool.
        final boolean isCool = isCool(duration, map, beacon);
        beacon.setTimestamp(new Date().getTime());
        // Stores the caller's own beacon object, with its timestamp overwritten in milliseconds.
        map.put(beacon.keyFor(), beacon);
        save();
        return isCool;
    }

    /**
     * test whether a beacon's cooldown, in seconds, has expired
     *
     * @param expiresInMilliseconds beacon's cooldown, in seconds
     * @param beacon                the beacon to test
     * @return true if beacon has "cooled down" or expired, false otherwise
     */
    private synchronized boolean isCool(
            long expiresInMilliseconds,
            HashMap<String, IBeacon> map,
            IBeacon beacon) {

        Date now = new Date(); // when constructed, will be now
        Date expiry = new Date();
        // The cooldown is multiplied by 1000 into milliseconds. With a cooldown of 300 and now at
        // 1,000,000 ms, expiry is 700,000 ms, so a beacon last seen at 699,999 is cool and one
        // seen at 700,000 is not.
        expiry.setTime(now.getTime() - (expiresInMilliseconds * 1000)); // initialize as expiry
        Log.v(TAG, "entering isCool at " + now + ", and cool if last seen before " + expiry);
        IBeacon cached = map.get(beacon.keyFor());
        // The cached entry's timestamp is compared, not the passed beacon's; a key with no cached
        // entry counts as cool.
        boolean isCool = cached == null || cached.getTimestamp() < expiry.getTime();
        Log.v(TAG, "beacon " + beacon + " is " + (isCool ? "cool" : "not cool"));
        return isCool;
    }

    /**
     * trim the Beacons in the map, and return the beacons which are cool and removed,
     * meaning you should send them off to be processed
     *
     * @param expiresInMilliseconds  the cooldown in seconds
     * @param map                    the map to trim out of
     * @return list of beacons cooled down, and removed for processing if needed
     */
    private synchronized List<IBeacon> _trim(long expiresInMilliseconds, HashMap<String, IBeacon> map) {
        Log.v(TAG, "entering trim with " + map.size() + " beacons and expire at " + expiresInMilliseconds);
        List<IBeacon> coolBeacons = new ArrayList<>();
        // Removing through the iterator instead of map.remove avoids
        // ConcurrentModificationException during the loop.
        Iterator<Map.Entry<String, IBeacon>> itr = map.entrySet().iterator();
        while (itr.hasNext()) {
            final Map.Entry<String, IBeacon> iBeaconEntry = itr.next();
            final Date lastSeenAt = new Date(iBeaconEntry.getValue().getTimestamp());
            Log.v(TAG, "beacon " + iBeaconEntry.getValue() + " last seen at " + lastSeenAt);
            // isCool looks each entry up by its own key, so it compares that entry's stored
            // timestamp against the cutoff.
            if (isCool(expiresInMilliseconds, map, iBeaconEntry.getValue())) {
                coolBeacons.add(iBeaconEntry.getValue());
                Log.v(TAG, "beacon is now cool " + iBeaconEntry.getValue());
                itr.remove();
            }
        }
        // Saves even when nothing was removed, keeping the file in step with the map.
        save();
        Log.v(TAG, "leaving trim with " + map.size() + " beacons, trimming " + coolBeacons.size() + " beacons, and expire at " + expiresInMilliseconds);
        return coolBeacons;
    }

}
