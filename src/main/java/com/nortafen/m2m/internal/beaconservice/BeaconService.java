package com.nortafen.m2m.internal.beaconservice;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.IBeaconNotifyNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.webview.M2MWebViewActivity;
import com.nortafen.notouch.altbeacon.beacon.Beacon;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;
import com.nortafen.notouch.altbeacon.beacon.Identifier;
import com.nortafen.notouch.altbeacon.beacon.MonitorNotifier;
import com.nortafen.notouch.altbeacon.beacon.Region;
import com.nortafen.notouch.altbeacon.beacon.logging.LogManager;
import com.nortafen.notouch.altbeacon.beacon.logging.Loggers;
import com.nortafen.notouch.altbeacon.beacon.service.MonitoringStatus;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BeaconService
{
    private static String TAG;

    // sleep period used while ranging
    public static final int RANGING_SLEEP_SEC = 0;

    // minimum scan period used while ranging
    public static final int RANGING_SCAN_SEC = 6;

    private static final String WORLD_REGION_PREFIX = "m2m-world-region-";
    public static final String NAKED_RANGING_NAME = "m2m-naked-ranging";
    static ServiceState serviceState;

    // background mode is kept off
    public static final boolean BACKGROUND_MODE = false;

    private BeaconService() {}
    private static synchronized BeaconService singleton()
    {
        if (instance == null)
        {
            instance = new BeaconService();
        }
        return instance;
    }
    public static synchronized boolean isStarted()
    {
        // Started means a consumer exists, a context is set and the manager reports at least one
        // bound consumer; any one of these missing gives false.
        return !(singleton().beaconConsumer == null || singleton().context == null || !BeaconManager.getInstanceForApplication(singleton().context).isAnyConsumerBound());
    }
    public static synchronized void setContext(Context context)
    {
        singleton().context = context.getApplicationContext();
    }

    /**
     * Start the beacon service.  If it is not already bound, this will cause its asynchronous binding
     * to start.
     * The first time it binds, it will set up monitoring too.
     *
     * @param context
     */
    public static synchronized void start(Context context)
    {
        setContext(context);
        BeaconService bs = singleton();
        BeaconManager bm = BeaconManager.getInstanceForApplication(context);

        // setupService runs once per consumer; stopAndUnbind clears the consumer, so the next
        // start builds a new one and adds the notifiers again.
        if (bs.beaconConsumer == null)
        {
            Log.v(TAG, "start() - beaconConsumer is null, so setting up service");
            bs.setupService();
        }
        // Binding is asynchronous; when it completes, the consumer calls back into
        // startMonitoring, so monitoring is started here only if already bound.
        if (!bm.isBound(bs.beaconConsumer))
        {
            Log.v(TAG, "start() - beaconConsumer is not bound, so binding");
            bm.bind(bs.beaconConsumer);
        }
        else
        {
            Log.v(TAG, "start() - beaconConsumer is bound, so will start monitoring");
            bs.startMonitoring();
        }
    }

    /**
     * does everything stopAndUnbind() does and additionally cancels the alarms that would try to restart
     * the service
     */
    public static synchronized void stop()
    {
        Log.v(TAG, "stop() - stopping beacon service");
        stopAndUnbind();
        // Alarms are cancelled after unbinding, so no scheduled task restarts the service once
        // stop returns.
        BeaconPeriodicTasksBroadcastReceiver.cancel(singleton().context);
    }
    /**
     * This stops monitoring and ranging, and unbinds from the service, which allows the service to immediately
     * exit and perform any bluetooth clean-up that needs to be done.  Note that unbinding from the service
     * does not actually stop monitoring or ranging.
     */
    public static synchronized void stopAndUnbind()
    {
        BeaconService bs = singleton();
        BeaconManager bm = BeaconManager.getInstanceForApplication(bs.context);
        // Regions are stopped before unbinding, since unbinding on its own does not stop
        // monitoring or ranging.
        bs.stopMonitoringAndRanging();

        if (bs.beaconConsumer != null)
        {
            bm.unbind(bs.beaconConsumer);   // unbind from the service so it can do bluetooth clean up
            bs.beaconConsumer = null;
        }
    }

    /**
     * If the app is in the foreground, reset the current sleep interval and set the state back to
     * regular beacon sleep.
     *
     * @param context
     */
    public static synchronized void resetSleepTime(Context context)
    {
        State state = State.singleton();
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        if (state.isForeground(context))
        {
            serviceState.setCurrentSleepInterval(config.getMonitorSleepInterval());
            state.setBeaconSleepState(State.BEACON_SLEEP_STATE.REGULAR_BEACON_SLEEP);
        }
    }


    public static synchronized void doSpecialRanging(final Context context, int sleepSeconds, final int scanSeconds)
    {

        // Only a count of 0 or 1 lets a new special range start; the count is incremented here and
        // never decremented in this class.
        if (State.singleton().getWildRangeNum() > 1)
        {
            Log.v(TAG, "already doing a special range");
            return;
        }
        else
        {
            State.singleton().incrementRangeNum();
        }
        final BeaconService bs = singleton();
        final BeaconManager bm = BeaconManager.getInstanceForApplication(bs.context);

        // A random UUID gives a region that no real beacon is expected to match, so this ranges
        // only for the side effects of a scan window.
        Region r = new Region("special-region-m2m", Identifier.fromUuid(UUID.randomUUID()), null, null);

        State.singleton().setRangeStartTime((new Date()).getTime());
        Handler r2 = new Handler(Looper.getMainLooper());
        // postAtTime takes an uptime base, so the delay is added to uptimeMillis rather than to
        // wall-clock time.
        r2.postAtTime(() -> {
            bs.range(r, scanSeconds, () -> {
                State.singleton().setRangeEndTime((new Date()).getTime());
                BeaconPeriodicTasksBroadcastReceiver.reportFeralBeacons(bs.context, false);
            });
        }, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(sleepSeconds));
    }

    public static synchronized void doNakedRanging(Context context)
    {

        BeaconService bs = singleton();
        BeaconManager bm = BeaconManager.getInstanceForApplication(bs.context);
        M2MSvcConfig config = M2MSvcConfig.instance(bs.context);

        int locationTimeout = config.getRefreshLocationTimeout();
        int scanSeconds = config.getSessionTime();
        // Null identifiers match every beacon, so the naked range picks up all beacons in range.
        Region r = new Region(NAKED_RANGING_NAME, null, null, null);
        serviceState.setNakedRanging(true);
        bs.range(r, scanSeconds, () -> {
            // stop ranging callback
            serviceState.setNakedRanging(false);
            LocationManager lm = LocationManager.singleton(context);
            lm.getLocationUpdate(bs.context, locationTimeout, (loc) -> {
                nakedRangeLocationReceived(loc);
            });
        });
    }

    static void nakedRangeLocationReceived(Location location)
    {
        // Locking the list keeps the clear, copy and notify sequence together for other threads
        // that lock the same list.
        synchronized (serviceState.getNakedRanges())
        {
            serviceState.getNakedRanges().clear();
            serviceState.getNakedRanges().addAll(serviceState.getNakedRangedBeacons().values());
            // The listener gets its own copy, so later clears of the shared list do not change
            // what it received.
            M2MWebViewActivity.rangingListener.onRanged(location, new ArrayList<>(serviceState.getNakedRanges()));
            serviceState.getNakedRangedBeacons().clear();
            serviceState.setNakedRanging(false);
        }
    }


    /**
     * This method range a given region for a given time, so that callbacks
     * can be triggered and received.
     *
     * @param r                  The region to be ranged.
     * @param scanSessionSeconds The duration in seconds to be ranged.
     * @param callback           The callback to be triggered after the ranging session expires
     */
    public static synchronized void rangeRegion(final Region r, final int scanSessionSeconds, final Runnable callback)
    {
        if (!isStarted())
        {
            Log.w(TAG, "BeaconService is not started.  Will not rangeRegion()");
            return;
        }
        singleton().range(r, scanSessionSeconds, callback);
    }

    private static BeaconService instance = null;

    // SafeDK start-time instrumentation around the static field setup
    static
    {
        Logger.d("m2msdk|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/BeaconService;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m"))
        {
            StartTimeStats timeStats = StartTimeStats.getInstance();
            timeStats.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/beaconservice/BeaconService;-><clinit>()V");
            initStaticFields();
            timeStats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/BeaconService;-><clinit>()V");
        }
        else
        {
            initStaticFields();
        }
    }

    static void initStaticFields()
    {
        TAG = "m2msdk." + BeaconService.class.getSimpleName();
        serviceState = new ServiceState();
    }

    private Context context;
    private BeaconConsumerImpl beaconConsumer;

    void range(Region r, int scanSessionSeconds, Runnable callback)
    {
        try
        {
            final BeaconManager bm = BeaconManager.getInstanceForApplication(context);

            // Any session of RANGING_SCAN_SEC seconds or less is raised to RANGING_SCAN_SEC, so a
            // caller passing 0 or a negative value still ranges for 6 seconds.
            if (scanSessionSeconds <= RANGING_SCAN_SEC)
            {
                // the range scan period has to be at least RANGING_SCAN_SEC, so set it to RANGING_SCAN_SEC
                // if it is too small
                scanSessionSeconds = RANGING_SCAN_SEC;
            }

            // remember the current periods so they can be restored after ranging
            long oldBackgroundBetweenScanPeriod = TimeUnit.MILLISECONDS.toSeconds(bm.getBackgroundBetweenScanPeriod());
            // The periods are read in milliseconds and truncated to whole seconds, so a 1500 ms
            // period is restored as 1000 ms after ranging.
            long oldBackgroundScanPeriod = TimeUnit.MILLISECONDS.toSeconds(bm.getBackgroundScanPeriod());

            // During ranging both foreground and background scanning run back to back: a 6 second
            // scan followed by a 0 second sleep.
            updateScanAndSleep(bm, RANGING_SLEEP_SEC, RANGING_SCAN_SEC);
            if (BACKGROUND_MODE)
            {
                bm.setBackgroundMode(true);
            }
            else
            {
                bm.setBackgroundMode(false);
            }

            bm.startRangingBeaconsInRegion(r);
            Handler r2 = new Handler(Looper.getMainLooper());
            // The session end is timed on the main looper with uptime, which does not advance
            // while the device sleeps, so the callback can fire later than scanSessionSeconds of
            // wall time.
            r2.postAtTime(() -> {
                try
                {
                    try
                    {
                        callback.run(); // stop ranging callback
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "exception", e);
                    }
                    finally
                    {
                        // This runs even if the callback throws, so the saved scan periods are
                        // always restored and the region is always stopped.
                        updateScanAndSleep(bm, oldBackgroundBetweenScanPeriod, oldBackgroundScanPeriod);
                        if (BACKGROUND_MODE)
                        {
                            bm.setBackgroundMode(true);
                        }
                        else
                        {
                            bm.setBackgroundMode(false);
                        }
                        // Stopping the region after the callback lets the callback read results
                        // gathered while ranging was still active.
                        bm.stopRangingBeaconsInRegion(r);
                    }
                }
                catch (RemoteException e)
                {
                    Log.e(TAG, "remote exception", e);
                }
            }, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(scanSessionSeconds));
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "remote exception", e);
        }
    }

    static synchronized void processRangedBeacons()
    {
        synchronized (serviceState.getIBeaconRanged())
        {
            // When nothing was ranged, no location lookup or network call is made.
            if (serviceState.getIBeaconRanged().size() > 0)
            {
                Log.BT.d(TAG, "onReceive() - Calling /i-beacon/notify with " + serviceState.getIBeaconRanged().size() +
                        " iBeacons");
                M2MSvcConfig config = M2MSvcConfig.instance();
                final IBeaconNotifyNetTask request = new IBeaconNotifyNetTask();
                request.ibeacons = new ArrayList<>(serviceState.getIBeaconRanged().values());
                // The map is cleared under its lock right after copying, so beacons ranged during
                // the location wait go into the next report rather than this one.
                serviceState.getIBeaconRanged().clear();
                int locationTimeout = config.getRefreshLocationTimeout();
                LocationManager lm = LocationManager.singleton(singleton().context);
                lm.getLocationUpdate(singleton().context, locationTimeout, (Location location) -> {
                    request.location = location;
                    ExecutorUtil.executeNetworkTask(request);
                });
            }
            else
            {
                Log.BT.d(TAG, "onReceive() - No iBeacons ranged, so not calling /i-beacon/notify");
            }
        }
    }

    /**
     * This function provides a synchronized mechanism to iterate over the current regions that are being
     * monitored by the beacon service
     *
     * @return return ArrayList<Region>
     */
    static List<Region> getMonitoredRegionsCopy()
    {
        BeaconManager bm = BeaconManager.getInstanceForApplication(singleton().context);
        // The monitoring status object is locked so the region set cannot change while it is
        // copied.
        synchronized (MonitoringStatus.getInstanceForApplication(singleton().context))
        {
            return new ArrayList<>(bm.getMonitoredRegions());
        }
    }

    /**
     * This function configures the beacon manager's new scan and sleep intervals for both the background
     * and the foreground scanning operations.
     *
     * @param scanOffSec    The new duration of the scanning off cycle in seconds
     * @param scanOnSec     The new duration of the scanning on cycle in seconds
     */
    static synchronized void updateScanAndSleep(BeaconManager bm, long scanOffSec, long scanOnSec)
    {
        Log.d(TAG, "updateScanAndSleep() - new scan sleep: " + scanOffSec + "s, and new scan session: " + scanOnSec + "s");
        // Foreground and background get the same periods, so switching background mode does not
        // change the scan timing.
        bm.setBackgroundScanPeriod(TimeUnit.SECONDS.toMillis(scanOnSec));
        bm.setBackgroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(scanOffSec));
        bm.setForegroundScanPeriod(TimeUnit.SECONDS.toMillis(scanOnSec));
        bm.setForegroundBetweenScanPeriod(TimeUnit.SECONDS.toMillis(scanOffSec));
        // The new periods take effect only once applySettings is called.
        bm.applySettings();
    }

    private void setupService()
    {
        BeaconManager bm = BeaconManager.getInstanceForApplication(context);
        if (BACKGROUND_MODE)
        {
            bm.setBackgroundMode(true);
        }
        else
        {
            bm.setBackgroundMode(false);
        }

        // scheduled scan jobs are only enabled on Android API 26 or higher
        bm.setEnableScheduledScanJobs(M2MSvcConfig.instance(context).isScheduledScanJobsEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O);

        BeaconManager.setAndroidLScanningDisabled(M2MSvcConfig.instance(context).isAndroidLScanningDisabled());

        if (Log.BT.isEnabled())
        {
            LogManager.setLogger(Loggers.verboseLogger());
        }

        M2MSvcConfig config = M2MSvcConfig.instance(context);

        // The range notifier and empty monitor notifier are added once per setupService call.
        bm.addRangeNotifier((beacons, region1) -> rangeNotifierStub(beacons, region1));
        bm.addMonitorNotifier(new MonitorNotifier()
        {
            @Override
            public void didEnterRegion(Region region)
            {
            }

            @Override
            public void didExitRegion(Region region)
            {
            }

            @Override
            public void didDetermineStateForRegion(int i, Region region)
            {
            }
        });

        long scanSessionSeconds = config.getMonitorSessionTime();
        updateScanAndSleep(bm, config.getMonitorSleepInterval(), scanSessionSeconds);

        beaconConsumer = new BeaconConsumerImpl(context, serviceState, this::startMonitoring);
        bm.setNonBeaconLeScanCallback(beaconConsumer);
    }

    private void startMonitoring()
    {
        try
        {
            // Periodic tasks are scheduled with a 0 delay each time monitoring starts.
            BeaconPeriodicTasksBroadcastReceiver.schedule(context, 0, false);
            updateWorldRegions();

            // print out current regions being monitored
            List<Region> regions = getMonitoredRegionsCopy();
            for (Region r : regions)
            {
                Log.d(TAG, "monitoring region " + r);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "exception", e);
        }
    }

    private void stopMonitoringAndRanging()
    {
        BeaconManager bm = BeaconManager.getInstanceForApplication(context);

        // stop all region monitoring
        Collection<Region> monitoredRegions = getMonitoredRegionsCopy();
        try
        {
            for (Region r : monitoredRegions)
            {
                bm.stopMonitoringBeaconsInRegion(r);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "exception", e);
        }

        try
        {
            // ranged regions should already be cleaned up b/c after ranging for the session time, it stops ranging and
            // cleans up the region, but, just in case, clean up any ranged regions here
            ArrayList<Region> rangedRegions = new ArrayList<>(bm.getRangedRegions());
            for (Region r : rangedRegions)
            {
                bm.stopRangingBeaconsInRegion(r);
            }
        }
        catch (RemoteException e)
        {
            Log.e(TAG, "exception", e);
        }

    }


    private void updateWorldRegions() throws RemoteException
    {

        Log.d(TAG, "entering updateWorldRegions()");
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        BeaconManager bm = BeaconManager.getInstanceForApplication(beaconConsumer.getApplicationContext());
        // With no UUIDs configured the method returns early, so existing world regions keep being
        // monitored rather than being stopped.
        if (config.getProximityUuids() == null || config.getProximityUuids().isEmpty())
        {
            return;
        }

        // create a list of all uuids given from server
        List<String> newRegionUuids = new LinkedList<>(config.getProximityUuids());

        // go through the previous list of regions and save the ones that are already being monitored, and stop monitoring any regions that are no longer
        // being monitored on the server (other than non-world regions no longer explicity monitored)
        List<String> previouslyMonitoredUuids = new LinkedList<>();
        List<Region> regions = getMonitoredRegionsCopy();
        for (Region r : regions)
        {
            // only process world regions through this sequence.  Non-world regions get manually added or removed
            // elsewhere
            if (r.getUniqueId().startsWith(WORLD_REGION_PREFIX))
            {
                // The configured UUIDs are compared exactly, but region UUIDs are upper-cased, so
                // a lower-case configured UUID never matches and its region is stopped and started
                // again on each update.
                if (newRegionUuids.contains(r.getId1().toString().toUpperCase()) && r.getId2() == null && r.getId3() == null)
                {
                    previouslyMonitoredUuids.add(r.getId1().toString().toUpperCase());
                }
                else
                {
                    Log.i(TAG, "stopping monitoring " + r);
                    bm.stopMonitoringBeaconsInRegion(r);
                }
            }
        }

        // now, create an array of uuid's that are in the new list and not in the previous list, and start to monitor them by creating regions for them
        for (String uuid : newRegionUuids)
        {
            if (!previouslyMonitoredUuids.contains(uuid))
            {
                // UUID.fromString throws IllegalArgumentException for a malformed entry; that
                // exception is not caught here.
                Region r = new Region(WORLD_REGION_PREFIX + uuid, Identifier.fromUuid(UUID.fromString(uuid)), null, null);
                Log.i(TAG, "starting monitoring " + r);
                bm.startMonitoringBeaconsInRegion(r);
            }
        }


    }

    static void onRangeNotified(Collection beacons, Region region)
    {
        rangeNotifierStub(beacons, region);
    }

    static void onLocationReceived(Location location)
    {
        nakedRangeLocationReceived(location);
    }

    // this method is here as a hook for ranging beacons without any other processing
    static void rangeNotifierStub(Collection<Beacon> beacons, Region region)
    {
    }


}
