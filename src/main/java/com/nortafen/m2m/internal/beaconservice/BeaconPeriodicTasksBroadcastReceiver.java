/*
 * Runs as an alarm that re-arms itself: onReceive, when the beacon service is started, empties the
 * feral-beacon map in BeaconService.serviceState through reportFeralBeacons, trims BeaconStates
 * and then calls schedule for the next run. Every method builds the same PendingIntent, with the
 * same explicit intent and request code. So schedule replaces any pending alarm, isScheduled finds
 * it and cancel removes it. The chain stops at the first run that finds the service not started,
 * because that run returns before scheduling again.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.internal.beaconservice.data.BeaconStates;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.network.IBeaconNotifyWildNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The beacon service's periodic alarm: each run reports the feral beacons seen, trims the expired
 * cooldowns, and schedules the next run one monitor sleep interval later, telling other apps of it.
 */
public class BeaconPeriodicTasksBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "inmarket.BeaconPeriodicTasks";

    /**
     * All callers share this one identity. FLAG_IMMUTABLE is always added to whatever flags the
     * caller passes.
     */
    private static PendingIntent pendingIntent(Context context, int flags) {
        Intent intent = new Intent(context, BeaconPeriodicTasksBroadcastReceiver.class).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, BeaconPeriodicTasksBroadcastReceiver.class.hashCode(), intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    public static boolean isScheduled(Context context) {
        // FLAG_NO_CREATE returns null instead of creating one, so this is true only while a
        // matching PendingIntent exists.
        return pendingIntent(context, PendingIntent.FLAG_NO_CREATE) != null;
    }

    /** Schedules the next run at time (wall clock) when absolute, else time milliseconds from now. */
    public static void schedule(Context context, long time, boolean absolute) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at a wall-clock time. A relative call with time 60000 fires
        // about one minute after this line.
        alarmManager.set(AlarmManager.RTC_WAKEUP, absolute ? time : System.currentTimeMillis() + time,
                pendingIntent(context, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static void cancel(Context context) {
        PendingIntent pendingIntent = pendingIntent(context, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well as the alarm makes isScheduled return false
            // afterwards.
            pendingIntent.cancel();
        }
    }

    /** Sends the feral beacons gathered so far to /i-beacon/notify-wild, with the location. */
    public static void reportFeralBeacons(Context context, boolean evenIfNone) {
        final List<IBeacon> ferals;
        // Copying and clearing happen under the map's own lock, so a beacon added during this
        // block is kept for the next report and never lost between the copy and the clear.
        synchronized (BeaconService.serviceState.getFeralBeacons()) {
            ferals = new ArrayList<>(BeaconService.serviceState.getFeralBeacons().values());
            BeaconService.serviceState.getFeralBeacons().clear();
        }
        // The map is cleared even when nothing is sent. With evenIfNone true, an empty list is
        // sent as an empty ibeacons array.
        if (ferals.isEmpty() && !evenIfNone) {
            return;
        }
        final IBeaconNotifyWildNetTask task = new IBeaconNotifyWildNetTask();
        task.ibeacons = ferals;
        // The task runs only from the location callback, after the location is set.
        LocationManager.singleton(context).getLocationUpdate(context, M2MSvcConfig.instance(context).getRefreshLocationTimeout(), location -> {
            task.location = location;
            ExecutorUtil.executeNetworkTask(task);
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returning here also skips rescheduling, which ends the alarm chain.
        if (!BeaconService.isStarted()) {
            Log.v(TAG, "onReceive() - beacon service not started");
            return;
        }
        reportFeralBeacons(context, false);
        BeaconStates.singleton(context).trimExpiredOurBeacons();
        // The interval is in seconds, and the 1000L keeps the product a long. For example, 300
        // gives now + 300000 ms.
        long next = System.currentTimeMillis() + M2MSvcConfig.instance(context).getMonitorSleepInterval() * 1000L;
        schedule(context, next, true);
        // Other apps get the same absolute time that was just scheduled.
        ScanSyncReceiver.pingOthers(context, next);
    }
}
