/*
 * Receives Bluetooth LE scan records, parses them with the fixed layout set in the constructor,
 * and routes each parsed beacon to region, ranging or feral-beacon notifiers, while also serving
 * as the binding host for the beacon service. onNonBeaconLeScan is the main path. It merges
 * monitored and ranged regions and decides whether the beacon matches any region whose id starts
 * with "m2m-". It then either records a sighting for each matching region or, when none match,
 * applies the feral-beacon checks. Notifier calls run as executor tasks, and a main-looper handler
 * batches ranged beacons into one processing run per session window.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.beaconservice.data.BeaconStates;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.notouch.altbeacon.beacon.Beacon;
import com.nortafen.notouch.altbeacon.beacon.BeaconConsumer;
import com.nortafen.notouch.altbeacon.beacon.BeaconManager;
import com.nortafen.notouch.altbeacon.beacon.BeaconParser;
import com.nortafen.notouch.altbeacon.beacon.Region;
import com.nortafen.notouch.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BeaconConsumerImpl implements BeaconConsumer, NonBeaconLeScanCallback
{
  private static String TAG = null;
  private BeaconParser     beaconParser;
  private Context          context;
  private RangeNotifierImpl   rangeNotifier;
  private MonitorNotifierImpl monitorNotifier;
  private ServiceState     serviceState;
  /**
   * Run each time the beacon service reports that it has connected.
   */
  private Runnable callback;
  /**
   * Non-null only while a session window is pending, so at most one batch-processing run is
   * scheduled at a time.
   */
  private Handler rangingHandler;

  // Static initialization is only run (and timed) when the SDK is enabled
  static
  {
    Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/BeaconConsumerImpl;-><clinit>()V");
    if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
      StartTimeStats instance = StartTimeStats.getInstance();
      instance.startMeasure("com.nortafen.m2m",
          "Lcom/nortafen/m2m/internal/beaconservice/BeaconConsumerImpl;-><clinit>()V");
      initTag();
      instance.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/BeaconConsumerImpl;-><clinit>()V");
    }
  }

  /**
   * Builds the log tag from the class's simple name and is called only from the static block.
   */
  static void initTag()
  {
    TAG = "inmarket." + BeaconConsumerImpl.class.getSimpleName();
  }
  
  public BeaconConsumerImpl(Context context, ServiceState svcState, Runnable callback)
  {
    // The application context is stored for binding and singleton lookups, while the notifiers
    // below receive the caller's context as passed.
    this.context = context.getApplicationContext();
    this.callback = callback;
    serviceState = svcState;
    monitorNotifier = new MonitorNotifierImpl(context, svcState);
    rangeNotifier = new RangeNotifierImpl(context, svcState);
    beaconParser = new BeaconParser("m2m-ibeacon").setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
  }


  
  @Override
  public void onBeaconServiceConnect() {
    callback.run();
  }
  
  @Override 
  public Context getApplicationContext()
  {
    return context;
  }
  
  @Override
  public void unbindService(ServiceConnection connection) {
    Log.w(TAG, "unbinding service connection");
    context.unbindService(connection);
  }
  
  @Override
  public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
    Log.w(TAG, "binding service connection");
    // Delegates to the static helper, which returns false without binding when the intent is null.
    return bindServiceSafely(context, intent, connection, flags);
  }

  @Override // NonBeaconLeScanCallback
  public void onNonBeaconLeScan(BluetoothDevice dev, int rssi, byte[] data)
  {
    // Records that do not fit the parser's layout yield null and are dropped without any
    // notification.
    Beacon beacon = beaconParser.fromScanData(data, rssi, dev);
    if (beacon == null)
      return;
    
    Log.d(TAG, "beacon " + beacon);
    BeaconManager bm = BeaconManager.getInstanceForApplication(context);    
    
    IBeacon ib = new IBeacon(beacon);
    
    // Ranged regions are checked together with the monitored regions
    List<Region> regionList = BeaconService.getMonitoredRegionsCopy();
    // A region that is both monitored and ranged appears twice in the merged list and is handled
    // twice by each loop below.
    List<Region> rangedRegions = new ArrayList<>(bm.getRangedRegions());

    regionList.addAll(rangedRegions);

    // The first pass only decides membership: any match against an "m2m-" region clears the flag,
    // which later selects between the region path and the feral path.
    boolean beaconNotInAnyRegion = true;
    for (Region r : regionList)
    {
      // Skip all non-M2M regions
      if (!r.getUniqueId().startsWith("m2m-"))
        continue;

      if (r.matchesBeacon(beacon))
        beaconNotInAnyRegion = false;
    }
    
    if (!beaconNotInAnyRegion)
    {
      for (Region r : regionList)
      {
        // Skip all non-M2M regions
        if (!r.getUniqueId().startsWith("m2m-"))
          continue;
        
        if (!r.matchesBeacon(beacon))
          continue;

        Log.d(TAG, "beacon " + beacon + " matches region " + r);

        // Don't count sightings coming from naked ranging
        boolean seen = true;
        // The naked-ranging region counts as unseen only when it is in the ranged list; in every
        // other case BeaconStates decides whether this counts as a sighting.
        if (r.getUniqueId().equalsIgnoreCase("m2m-naked-ranging") && rangedRegions.contains(r)) {
          seen = false;
        }
        else  {
          seen = BeaconStates.singleton(context).ourBeaconSeen(ib);
        }

        // The same IBeacon is reused for every matching region, so each later match overwrites the
        // region set here.
        ib.setRegion(r);
          
        if (seen)
        {
          serviceState.loadFeralBeaconCooldown(context);
          if (serviceState.isNakedRanging())
            serviceState.beaconSeenDuringNakedRanging(ib);

          serviceState.beaconSeenDuringRanging(ib);
          ExecutorUtil.executeTask(() -> BeaconConsumerImpl.this.monitorNotifier.didEnterRegion(r));

          M2MSvcConfig config = M2MSvcConfig.instance(context);

          // Opens one batch window per session. For example, a session time of 10 seconds posts
          // processRangedBeacons 10000 ms of uptime later, and sightings in between update state
          // without rescheduling.
          if (rangingHandler == null) {
            int sessionTime = config.getSessionTime();
            rangingHandler = new Handler(Looper.getMainLooper());
            rangingHandler.postAtTime(() -> {
              // Cleared before processing so that the next counted sighting opens a fresh window.
              rangingHandler = null;
              BeaconService.processRangedBeacons();
            }, SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(sessionTime));
          }
        }
        
        // Ranging listeners get a one-element list for each matching region, whether or not the
        // sighting was counted as seen.
        if (serviceState.isRanging(context))
        {
          final ArrayList<Beacon> rangedBeacons = new ArrayList<>();
          rangedBeacons.add(beacon);
          ExecutorUtil.executeTask(() -> BeaconConsumerImpl.this.rangeNotifier.didRangeBeaconsInRegion(rangedBeacons, r));
        }
      }
    }

    // Runs for every parsed beacon, matched or not, and always before the feral check below.
    BeaconStates.singleton(context).trimExpiredFeralBeacons();
    
    if (beaconNotInAnyRegion)
    {
      // An unmatched beacon is reported as feral when BeaconStates accepts the sighting or,
      // failing that, when the wild range count exceeds 1; both branches send the same
      // notification.
      if (BeaconStates.singleton(context).feralBeaconSeen(ib))
      {
        ExecutorUtil.executeTask(() -> BeaconConsumerImpl.this.monitorNotifier.didSeeFeralBeacon(beacon));
      }
      else if (State.singleton().getWildRangeNum() > 1) {
        ExecutorUtil.executeTask(() -> BeaconConsumerImpl.this.monitorNotifier.didSeeFeralBeacon(beacon));
      }
    }
  }

  // Binds the service, refusing a null intent
  public static boolean bindServiceSafely(Context context, Intent intent, ServiceConnection connection, int flags)
  {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->bindService(Landroid/content/Intent;Landroid/content/ServiceConnection;I)Z");
    // A null intent returns false without calling the platform's bindService.
    if (intent == null)
      return false;
    return context.bindService(intent, connection, flags);
  }
}
