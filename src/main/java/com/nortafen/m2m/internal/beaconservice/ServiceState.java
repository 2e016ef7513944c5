/*
 * Holds in-memory ranging state for the beacon service, keyed by IBeacon.keyFor(): beacons seen
 * during normal ranging, beacons seen during naked ranging, and per-key cooldowns.
 * beaconSeenDuringRanging first consults iBeaconCooldown and drops a beacon that is still cooling
 * down; otherwise it records the beacon or bumps its count in iBeaconRanged.
 * beaconSeenDuringNakedRanging does the same with no cooldown check. The getters return the live
 * maps, so callers share and mutate them directly, and these methods synchronize on the map
 * objects themselves. Only the feral cooldown map is persisted, to a cache file through IoUtil.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;

import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceState {
    /**
     * Only initTag sets this, and the static block calls it only when the isSDKEnabled check
     * passes; otherwise it stays null.
     */
    private static String TAG;

    private Map<String, IBeacon> feralBeacons = new HashMap<String, IBeacon>();

    public Map<String, Date> getIBeaconCooldown() {
        return iBeaconCooldown;
    }

    public Map<String, IBeacon> getIBeaconRanged() {
        return iBeaconRanged;
    }

    // the beacons already ranged
    private final Map<String, IBeacon> iBeaconRanged = new HashMap<String, IBeacon>();


    private boolean isRanging = false;
    private boolean isNakedRanging = false;
    private List<IBeacon> nakedRanges = new ArrayList<IBeacon>();
    /**
     * Each key maps to one copied IBeacon whose count grows on repeat sightings, with no cooldown
     * applied.
     */
    private Map<String, IBeacon> nakedRangedBeacons = new HashMap<String, IBeacon>();

    /**
     * map of beacon keys to the Date until which a ranged beacon
     * is still cooling down and is not processed again
     */
    private Map<String, Date> iBeaconCooldown = new HashMap<String, Date>();

    /**
     * Maps a key to a Long. It is loaded from and saved to the cache file "feralBeaconCoolDown",
     * and both of those methods lock on this map.
     */
    private Map<String, Long> feralBeaconCooldown = new HashMap<String, Long>();

    /**
     * Starts at 30; this class only stores and returns the value.
     */
    private int currentSleepInterval = 30;

    /**
     * Asks the application's BeaconManager and returns true when at least one region is being
     * ranged; the isRanging field is not consulted.
     */
    public boolean isRanging(Context ctx) {
        final int size = BeaconManager.getInstanceForApplication(ctx).getRangedRegions().size();
        return size > 0;
    }

    public Boolean isNakedRanging() {
        return isNakedRanging;
    }

    /**
     * Passing null throws NullPointerException when it is unboxed into the primitive field.
     */
    public void setNakedRanging(Boolean isNakedRanging) {
        this.isNakedRanging = isNakedRanging;
    }

    public Map<String, IBeacon> getNakedRangedBeacons() {
        return nakedRangedBeacons;
    }

    public List<IBeacon> getNakedRanges() {
        return nakedRanges;
    }

    public Map<String, IBeacon> getFeralBeacons() {
        return feralBeacons;
    }


    public Map<String, Long> getFeralBeaconCooldown() {
        return feralBeaconCooldown;
    }

    /**
     * Replaces rather than merges: the map is cleared first, then filled from the cache file. If
     * deserialization yields null, the map is left empty.
     */
    public void loadFeralBeaconCooldown(Context ctx) {
        synchronized (feralBeaconCooldown) {
            feralBeaconCooldown.clear();
            // If the stored object is not a Map, this cast throws ClassCastException; the types of
            // the entries are not checked here.
            Map<String, Long> souredIds = (Map<String, Long>) IoUtil.deserializeObject(new File(ctx
                    .getApplicationContext()
                    .getCacheDir(), "feralBeaconCoolDown"));
            if (souredIds != null) {
                feralBeaconCooldown.putAll(souredIds);
            }
        }
    }

    /**
     * Serializes the live map while holding its lock, so a concurrent load cannot clear it
     * mid-write. The cast relies on the field holding a HashMap, which is Serializable.
     */
    public void saveFeralBeaconCooldown(Context ctx) {
        synchronized (feralBeaconCooldown) {
            IoUtil.serializeObject(
                    new File(ctx.getCacheDir(), "feralBeaconCoolDown"),
                    (Serializable) feralBeaconCooldown);
        }
    }

    public int getCurrentSleepInterval() {
        return currentSleepInterval;
    }
    public void setCurrentSleepInterval(int sleepInterval) {
        this.currentSleepInterval = sleepInterval;
    }


    /**
     * On the first sighting of a key, stores a copy of the beacon stamped with the current time in
     * seconds (milliseconds / 1000, so 12345 ms becomes 12). Later sightings increment the stored
     * copy's count, and the incoming object is not stored.
     */
    public void beaconSeenDuringNakedRanging(final IBeacon beacon) {
        final String beaconKey2 = beacon.keyFor();
        synchronized (getNakedRangedBeacons()) {
            if (!getNakedRangedBeacons().containsKey(beaconKey2)) {
                Log.BT.v(
                        "inmarket.RANGING",
                        "beacon " + beaconKey2 + " will be sent to the /i-beacon/notify endpoint.");
                IBeacon iBeacon = new IBeacon(beacon);
                iBeacon.setTimestamp(new Date().getTime() / 1000);
                getNakedRangedBeacons().put(beaconKey2, iBeacon);
            } else {
                IBeacon iBeacon = getNakedRangedBeacons().get(beaconKey2);
                iBeacon.setCount(iBeacon.getCount() + 1);
                getNakedRangedBeacons().put(beaconKey2, iBeacon);
                Log.BT.v(
                        "inmarket.RANGING",
                        "beacon " + beaconKey2 + " already to be sent to the /i-beacon/notify endpoint.");
            }
        }
    }

    /**
     * Takes the iBeaconRanged lock and then the iBeaconCooldown lock, in that order; other code
     * taking both locks needs the same order to avoid deadlock.
     */
    public void beaconSeenDuringRanging(final IBeacon beacon) {
        final String beaconKey = beacon.keyFor();
        synchronized (getIBeaconRanged()) {
            synchronized (getIBeaconCooldown()) {
                if (getIBeaconCooldown().containsKey(beaconKey)) {
                    final Date now = new Date();
                    final Date when = getIBeaconCooldown().get(beaconKey);
                    // still cooling down
                    if (!now.after(when)) {
                        Log.BT.d(
                                "inmarket.RANGING",
                                "IBeacon " + beaconKey + " has NOT cooled down yet, still " + (when.getTime() - now.getTime()) + " milliseconds to go.");
                        return;
                    } else {
                        Log.BT.d(
                                "inmarket.RANGING",
                                "IBeacon " + beaconKey + " has been cool for " + (now.getTime() - when.getTime()) + " milliseconds now.");
                        // Removing the expired entry means later sightings of this key skip the
                        // cooldown branch entirely.
                        getIBeaconCooldown().remove(beaconKey);
                    }
                }
            }
            // Reached only when no cooldown blocks the beacon. The first sighting stores a copy
            // timestamped in seconds; later sightings bump that copy's count.
            if (!getIBeaconRanged().containsKey(beaconKey)) {
                Log.BT.v(
                        "inmarket.RANGING",
                        "beacon " + beaconKey + " will be sent to the /i-beacon/notify endpoint.");
                IBeacon iBeacon = new IBeacon(beacon);
                iBeacon.setTimestamp(new Date().getTime() / 1000);
                getIBeaconRanged().put(beaconKey, iBeacon);
            } else {
                IBeacon iBeacon = getIBeaconRanged().get(beaconKey);
                iBeacon.setCount(iBeacon.getCount() + 1);
                getIBeaconRanged().put(beaconKey, iBeacon);
                Log.BT.v(
                        "inmarket.RANGING",
                        "beacon " + beaconKey + " already to be sent to the /i-beacon/notify endpoint.");
            }
        }
    }

    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/ServiceState;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats stats = StartTimeStats.getInstance();
            stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/beaconservice/ServiceState;-><clinit>()V");
            initTag();
            stats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/ServiceState;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + ServiceState.class.getSimpleName();
    }
}
