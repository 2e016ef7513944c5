// Stand-in for the repackaged BLE beacon library (altbeacon): the scanning device. No radio here: the
// host feeds advertisements through scan(...), which reach the bound consumers' scan callback while
// any consumer is bound and any region is monitored or ranged.
package com.nortafen.notouch.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nortafen.notouch.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class BeaconManager {
    private static BeaconManager instance;
    private final List<BeaconConsumer> consumers = new ArrayList<>();
    private final Set<Region> monitoredRegions = new LinkedHashSet<>();
    private final Set<Region> rangedRegions = new LinkedHashSet<>();
    private final List<RangeNotifier> rangeNotifiers = new ArrayList<>();
    private final List<MonitorNotifier> monitorNotifiers = new ArrayList<>();
    private NonBeaconLeScanCallback nonBeaconLeScanCallback;
    private long backgroundScanPeriod = 10000, backgroundBetweenScanPeriod = 300000;
    private long foregroundScanPeriod = 1100, foregroundBetweenScanPeriod = 0;

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public static void setAndroidLScanningDisabled(boolean disabled) {
    }

    /** The device has BLE in this host. */
    public boolean checkAvailability() {
        return true;
    }

    public synchronized void bind(final BeaconConsumer consumer) {
        if (!consumers.contains(consumer)) {
            consumers.add(consumer);
            // This stub only posts the callback to the main thread, while AltBeacon binds its
            // scanning service and calls back once it connects.
            new Handler(Looper.getMainLooper()).post(consumer::onBeaconServiceConnect);
        }
    }

    public synchronized void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public synchronized boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public synchronized boolean isAnyConsumerBound() {
        return !consumers.isEmpty();
    }

    /**
     * Empty in this stub; AltBeacon switches to the background scan periods.
     */
    public void setBackgroundMode(boolean backgroundMode) {
    }

    public void setEnableScheduledScanJobs(boolean enabled) {
    }

    public void applySettings() {
    }

    public long getBackgroundScanPeriod() { return backgroundScanPeriod; }
    public long getBackgroundBetweenScanPeriod() { return backgroundBetweenScanPeriod; }
    public void setBackgroundScanPeriod(long p) { backgroundScanPeriod = p; }
    public void setBackgroundBetweenScanPeriod(long p) { backgroundBetweenScanPeriod = p; }
    public void setForegroundScanPeriod(long p) { foregroundScanPeriod = p; }
    public void setForegroundBetweenScanPeriod(long p) { foregroundBetweenScanPeriod = p; }

    public void addRangeNotifier(RangeNotifier notifier) { rangeNotifiers.add(notifier); }
    public void addMonitorNotifier(MonitorNotifier notifier) { monitorNotifiers.add(notifier); }

    public void setNonBeaconLeScanCallback(NonBeaconLeScanCallback callback) {
        nonBeaconLeScanCallback = callback;
    }

    public synchronized void startRangingBeaconsInRegion(Region region) throws android.os.RemoteException { rangedRegions.add(region); }
    public synchronized void stopRangingBeaconsInRegion(Region region) throws android.os.RemoteException { rangedRegions.remove(region); }
    public synchronized void startMonitoringBeaconsInRegion(Region region) throws android.os.RemoteException { monitoredRegions.add(region); }
    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws android.os.RemoteException { monitoredRegions.remove(region); }
    public synchronized Collection<Region> getMonitoredRegions() { return new ArrayList<>(monitoredRegions); }
    public synchronized Collection<Region> getRangedRegions() { return new ArrayList<>(rangedRegions); }

    /** One iBeacon advertisement heard by the radio (the host's "beacon" line). */
    public void scan(String uuid, int major, int minor, int rssi) {
        UUID u = UUID.fromString(uuid);
        byte[] data = ByteBuffer.allocate(25).put((byte) 0x4c).put((byte) 0).put((byte) 0x02).put((byte) 0x15)
                .putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59).array();
        synchronized (this) {
            if (consumers.isEmpty() || (monitoredRegions.isEmpty() && rangedRegions.isEmpty()) || nonBeaconLeScanCallback == null) {
                return;
            }
        }
        // This stub sends every advertisement here with a null device and never calls the range or
        // monitor notifiers, while AltBeacon reports parsed beacons through the notifiers and
        // passes only unparsed advertisements here.
        nonBeaconLeScanCallback.onNonBeaconLeScan(null, rssi, data);
    }
}
