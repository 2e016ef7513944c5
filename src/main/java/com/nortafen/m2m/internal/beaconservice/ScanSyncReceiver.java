/*
 * Keeps the periodic beacon wake-ups of several apps that carry this library in step by exchanging
 * planned wake times over a broadcast. pingOthers starts a round: it clears the stored map of peer
 * wake times, resets the evaluated flag and sends this app's AppInfo to every manifest receiver
 * for ACTION_SCAN_SYNC. handleReceive records each acceptable peer AppInfo, keyed by package hash.
 * It then arms one delayed runnable that picks the best entry and moves this app's
 * BeaconPeriodicTasksBroadcastReceiver alarm to that time. The map and the evaluated flag live in
 * the preferences file m2m_scan_wake_times, and every step reads and writes them there.
 */
package com.nortafen.m2m.internal.beaconservice;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.IoUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This receiver is used to sync up scan activities between multiple applications that have this
 * library.  Each library will broadcast an intent to all applications on the phone
 * telling the library's next check time.  Each library that has a later next-check time will
 * adjust its next-check time to match, and thus avoid the phone waking multiple times.
 */
public class ScanSyncReceiver extends BroadcastReceiver {
    private static final String TAG = "beaconsdk." + ScanSyncReceiver.class.getSimpleName();
    /**
     * The same action string is used to register and to send, and handleReceive rejects any intent
     * whose action differs from it, ignoring case.
     */
    public static final String ACTION_SCAN_SYNC = "com.nortafen.m2m.internal.beaconservice.BeaconPeriodicTasksBroadcast.SYNC";

    /**
     * This Handler is used to update the next wake time after a delay.  That delay allows
     * other applications time to report, so we will have a better representation of what other
     * times applications are scheduled to wake up.
     */
    private Handler updateWakeHandler;

    /**
     * Registers this receiver to get notifications of other applications' next wake times.
     */
    public static synchronized void register(Context context, ScanSyncReceiver syncReceiver) {
        // When scan sync is off the receiver is never registered here, so this instance hears
        // nothing from peers.
        if (!M2MSvcConfig.instance(context).isScanSyncEnabled()) {
            Log.v(TAG, "register() - scan sync is not enabled; returning");
            return;
        }

        Log.v(TAG, "register() - entering");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SCAN_SYNC);
        context.registerReceiver(syncReceiver, intentFilter);
    }

    /**
     * Broadcasts the next wake time for this application to all other installed applications.
     * Each application that is based on a version of this library should listen, and then use
     * this information to see of they'll be able to use any work the other applications do
     * waking the phone.
     */
    public static synchronized void pingOthers(Context context, long nextWakeTime) {
        if (!M2MSvcConfig.instance(context).isScanSyncEnabled()) {
            Log.v(TAG, "pingOthers() - scan sync is not enabled; returning");
            return;
        }
        // An app in the foreground does not advertise its wake time, which matches handleReceive
        // ignoring peers while in the foreground.
        if (State.singleton().isForeground(context)) {
            Log.v(TAG, "pingOthers() - in foreground, so not emitting scan sync broadcast");
            return;
        }

        // The package name's hash identifies this app in peers' stored maps, where entries are
        // keyed by it.
        int hashCode = context.getPackageName().hashCode();

        Log.v(TAG, "pingOthers() - Pinging others with wake time " + new Date(nextWakeTime) +
                " from app with hash code " + hashCode);

        // Clearing the flag and the map starts a new round, so the next delayed evaluation in
        // handleReceive sees only the times recorded after this ping.
        setOtherAppWakeTimeEvald(context, false);
        setOtherAppWakeTimes(context, new HashMap());

        Intent intent = new Intent(ScanSyncReceiver.ACTION_SCAN_SYNC);
        AppInfo info = new AppInfo();
        // Fills in this package's hash, m2mRelsno and current timing settings, which receivers
        // compare in isDoable before accepting nextWakeTime.
        info.populateWithMyInfo(context, nextWakeTime);
        info.addToIntent(intent);

        sendImplicitBroadcast(context, intent);
    }

    /**
     * Sends one explicit copy of the intent to each receiver component found by PackageManager,
     * because an action-only broadcast is not delivered to manifest-declared receivers on Android
     * 8 and later.
     */
    private static void sendImplicitBroadcast(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        // queryBroadcastReceivers lists receivers declared in manifests, not ones added at runtime
        // through register(). If the list is empty, nothing is sent.
        List<ResolveInfo> matches = packageManager.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resolveInfo : matches) {
            // A copy is made for each target so that setting its component leaves the shared
            // intent unchanged for the next match.
            Intent explicitIntent = new Intent(intent);
            Log.v(TAG, "sending sync ping to " + resolveInfo.activityInfo.applicationInfo.packageName);
            ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
            explicitIntent.setComponent(cn);
            context.sendBroadcast(explicitIntent);
        }
    }

    /**
     * Each early return below leaves the stored map and the evaluated flag unchanged.
     */
    public void handleReceive(Context context, Intent intent) {
        // When the service is not initialized, handleServiceNotInitialized decides whether to stop
        // here; if it returns false, processing continues.
        if (!M2MBeaconMonitor.isServiceInitialized() && M2MServiceUtil.handleServiceNotInitialized(context, this.getClass(), "onReceive")) {
            return;
        }
        if (!M2MSvcConfig.instance(context).getBeaconOptin()) {
            Log.v(TAG, "onReceive() - beacon optin false; returning");
            return;
        }
        if (!M2MSvcConfig.instance(context).isScanSyncEnabled()) {
            Log.v(TAG, "onReceive() - scan sync is not enabled; returning");
            return;
        }
        if (State.singleton().isForeground(context)) {
            Log.v(TAG, "onReceive() - in foreground, so not processing received scan sync broadcast");
            return;
        }
        // The null check comes first so that equalsIgnoreCase is never called on a null action.
        if (intent.getAction() == null ||
                !intent.getAction().equalsIgnoreCase(ACTION_SCAN_SYNC)) {
            Log.w(TAG, "onReceive() - Wrong intent action for the sync receiver");
            return;
        }

        // Missing extras read as zero, so an intent that lacks them fails hasWhatWeNeed.
        AppInfo recdInfo = new AppInfo(intent);
        if (!recdInfo.hasWhatWeNeed()) {
            Log.w(TAG, "onReceive() - Expected extras not received");
            return;
        }

        AppInfo myInfo = new AppInfo();
        // myInfo carries this app's settings for the isDoable comparison. Its wake time, now plus
        // 1000000 ms, later seeds the best-candidate search in the runnable, so a peer with the
        // same m2mRelsno wins only if its time is earlier than that.
        myInfo.populateWithMyInfo(context, System.currentTimeMillis() + 1000000l);

        // Locking on this receiver instance keeps the check-then-update of the flag and the map
        // from interleaving with the runnable, which locks on the same object.
        synchronized (this) {
            // isDoable runs on the received info with our info as its argument, so the peer's time
            // and settings are checked against ours.
            if (!recdInfo.isDoable(myInfo)) {
                Log.v(TAG, "onReceive() - ignoring (not doable) received wake time \"" + new Date(recdInfo.nextWakeTime) + "\" from package hashCode " + recdInfo.pkgHashCode);
                return;
            }
            // A true flag means the runnable already evaluated this round. A late peer is dropped
            // while an alarm is pending; if no alarm is scheduled, the flag is cleared so that a
            // new evaluation can be armed below.
            if (getOtherAppWakeTimeEvald(context)) {
                if (BeaconPeriodicTasksBroadcastReceiver.isScheduled(context)) {
                    Log.v(TAG, "onReceive() - ignoring (wake handler already ran this round) received wake time \"" + new Date(recdInfo.nextWakeTime) + "\" from package hashCode " + recdInfo.pkgHashCode);
                    return;
                }
                Log.v(TAG, "onReceive() - (would ignore, except no intent is scheduled) received wake time \"" + new Date(recdInfo.nextWakeTime) + "\" from package hashCode " + recdInfo.pkgHashCode);
                setOtherAppWakeTimeEvald(context, false);
            }

            Log.v(TAG, "onReceive() - recording wake time \"" + new Date(recdInfo.nextWakeTime) + "\" from package hashCode " + recdInfo.pkgHashCode);

            // Read-modify-write of the stored map: a later ping from the same package replaces its
            // earlier entry, because the key is the package name's hash.
            HashMap<Integer, AppInfo> siblingWakeTimes = getOtherAppWakeTimes(context);
            siblingWakeTimes.put(recdInfo.pkgHashCode, recdInfo);
            setOtherAppWakeTimes(context, siblingWakeTimes);
        }


        synchronized (this) {
            // Only one runnable is armed at a time: a non-null handler means one is pending, and a
            // true flag means the round was already evaluated.
            if (updateWakeHandler == null && !getOtherAppWakeTimeEvald(context)) {
                // Posting to the main looper makes the runnable run on the main thread, whichever
                // thread called handleReceive.
                updateWakeHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Log.v(TAG, "onReceive().updateWakeHandler entering runnable");
                        // Clearing the field lets the next received ping arm a fresh runnable.
                        updateWakeHandler = null;
                        synchronized (ScanSyncReceiver.this) {
                            // The flag is set before the map is read, so pings that arrive after
                            // this point are treated as late by the check in handleReceive.
                            setOtherAppWakeTimeEvald(context, true);

                            // An empty map means no doable ping was recorded this round, so the
                            // existing alarm is left as it is.
                            HashMap<Integer, AppInfo> wakeTimes = getOtherAppWakeTimes(context);
                            if (wakeTimes.size() == 0) {
                                Log.v(TAG, "onReceive().updateWakeHandler no wakeTimes accumulated");
                                return;
                            }

                            // The search starts from this app's own info with myInfo's wake time.
                            // An entry replaces the current best only when isBetterThan is true,
                            // so an entry equal in m2mRelsno and time does not.
                            AppInfo bestWakeInfo = new AppInfo();
                            bestWakeInfo.populateWithMyInfo(context, myInfo.nextWakeTime);

                            for (Map.Entry<Integer, AppInfo> candidate : wakeTimes.entrySet()) {
                                if (candidate.getValue().isBetterThan(bestWakeInfo)) {
                                    bestWakeInfo = candidate.getValue();
                                }
                            }

                            // Example: a best time only 200 ms ahead is rejected as too close,
                            // while anything more than 250 ms ahead moves the alarm.
                            if (bestWakeInfo.nextWakeTime > System.currentTimeMillis() + 250l) {
                                // A winner carrying this app's own hash needs no rescheduling;
                                // this covers both the seed entry and any ping this app received
                                // from itself.
                                if (bestWakeInfo.pkgHashCode != myInfo.pkgHashCode) {
                                    Log.v(TAG, "SyncReceiver.onReceive() - accepted wake time \"" + new Date(bestWakeInfo.nextWakeTime) + "\" from package hashCode " + bestWakeInfo.pkgHashCode + " (my hash code " + myInfo.pkgHashCode + ")");

                                    // Cancelling before scheduling replaces this app's pending
                                    // wake with one at the chosen peer's time.
                                    BeaconPeriodicTasksBroadcastReceiver.cancel(context);
                                    BeaconPeriodicTasksBroadcastReceiver.schedule(context, bestWakeInfo.nextWakeTime, true);
                                } else {
                                    Log.v(TAG, "SyncReceiver.onReceive() - the selected app to sync with has the same hashcode as ours, so ignoring");
                                }
                            } else {
                                Log.v(TAG, "SyncReceiver.onReceive() - rejecting old wake time \"" + new Date(bestWakeInfo.nextWakeTime) + "\" from package hashCode " + bestWakeInfo.pkgHashCode + " (my hash code " + myInfo.pkgHashCode + ")");
                            }
                        }
                    }
                };
                // postAtTime uses the uptime clock, and the delay is the monitor sleep interval in
                // seconds times 1000. For example, 60 gives peers 60000 ms to report before
                // evaluation.
                updateWakeHandler.postAtTime(myRunnable, SystemClock.uptimeMillis() + M2MSvcConfig.instance(context).getMonitorSleepInterval() * 1000);
            }
        }
    }

    /**
     * Returns an empty map when nothing is stored; otherwise the Base64 text is decoded,
     * deserialized and cast to the map type.
     */
    public static synchronized HashMap<Integer, AppInfo> getOtherAppWakeTimes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        String blobStr = sharedPreferences.getString("wakeTimesByHashCode", null);
        if (blobStr == null) {
            return new HashMap<Integer, AppInfo>();
        }
        byte[] blob = Base64.decode(blobStr, Base64.DEFAULT);
        return (HashMap<Integer, AppInfo>)IoUtil.deserializeObject(blob);
    }

    public static synchronized void setOtherAppWakeTimes(Context context, HashMap<Integer, AppInfo> wakeTimes) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);

        // If serialization yields null, nothing is written and the previously stored map stays in
        // place.
        byte[] blob = IoUtil.serializeObject(wakeTimes);
        if (blob != null) {
            String blobStr = Base64.encodeToString(blob, Base64.DEFAULT);
            // commit writes synchronously, so a following getOtherAppWakeTimes in this process
            // sees the new map.
            sharedPreferences.edit().putString("wakeTimesByHashCode", blobStr).commit();
        }
    }

    /**
     * Defaults to false when the flag was never written, so the first round starts as not yet
     * evaluated.
     */
    public static synchronized Boolean getOtherAppWakeTimeEvald(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("wakeTimeEvald", false);
    }

    public static synchronized void setOtherAppWakeTimeEvald(Context context, Boolean wakeTimeEvald) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("m2m_scan_wake_times", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("wakeTimeEvald", wakeTimeEvald).commit();
    }

    /**
     * Runs the receive logic only while the SDK is enabled, measuring how long it takes.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("BeaconSdk|SafeDK: Execution> Lcom/nortafen/m2m/internal/beaconservice/ScanSyncReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // When DexBridge reports the SDK disabled, the broadcast is dropped before any receive
        // logic or measurement runs.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return;
        }
        LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
        StartTimeStats stats = StartTimeStats.getInstance();
        // The measurement brackets handleReceive; stopMeasure is not reached if handleReceive
        // throws.
        stats.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/internal/beaconservice/ScanSyncReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        stats.stopMeasure("Lcom/nortafen/m2m/internal/beaconservice/ScanSyncReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    /**
     * Snapshot of one app's wake time and timing settings. It travels as intent extras and is
     * stored, serialized, as a value in the preferences map.
     */
    private static class AppInfo implements Serializable {
        /**
         * Stored maps use Java serialization, so changing this value makes previously saved maps
         * fail to deserialize.
         */
        public static final long serialVersionUID = 20170829120402l;
        public long nextWakeTime;
        public int m2mRelsno;

        /**
         * Hash of the package name; it is the map key, so two packages with equal hashes share one
         * entry.
         */
        public int pkgHashCode;

        public int currentSleepInterval;
        public int monitorSessionTime;
        public int monitorMaxSleepInterval;
        public int monitorSleepInterval;

        public int monitorPercentageDecay;


        public AppInfo() {}

        /**
         * A null intent yields all zeros, which hasWhatWeNeed rejects.
         */
        public AppInfo(Intent forIntent) {
            nextWakeTime      = forIntent == null ? 0 : forIntent.getLongExtra     ("next_wake_time", 0l);
            pkgHashCode       = forIntent == null ? 0 : forIntent.getIntExtra      ("pkg_hash_code", 0);
            m2mRelsno           = forIntent == null ? 0 : forIntent.getIntExtra      ("m2m_relsno", 0);
            currentSleepInterval = forIntent == null ? 0 : forIntent.getIntExtra ("current_sleep_interval", 0);
            monitorSessionTime   = forIntent == null ? 0 : forIntent.getIntExtra ("monitor_session_time", 0);
            monitorMaxSleepInterval = forIntent == null ? 0 : forIntent.getIntExtra ("monitor_max_sleep_interval", 0);
            monitorSleepInterval = forIntent == null ? 0 : forIntent.getIntExtra ("monitor_sleep_interval", 0);
            monitorPercentageDecay = forIntent == null ? 0 : forIntent.getIntExtra ("monitor_percentage_decay", 0);

        }

        /**
         * Reads the current sleep interval from BeaconService.serviceState, so that state must
         * exist before this is called.
         */
        public void populateWithMyInfo(Context context, long nextWakeTime) {
            this.nextWakeTime = nextWakeTime;
            pkgHashCode = context.getPackageName().hashCode();
            // m2mRelsno is fixed to 339 here; isBetterThan prefers entries with a higher
            // m2mRelsno.
            m2mRelsno = Integer.valueOf("339");

            currentSleepInterval = BeaconService.serviceState.getCurrentSleepInterval();
            monitorSessionTime = M2MSvcConfig.instance(context).getMonitorSessionTime();
            monitorMaxSleepInterval = M2MSvcConfig.instance(context).getMonitorMaxSleepInterval();
            monitorSleepInterval = M2MSvcConfig.instance(context).getMonitorSleepInterval();
            monitorPercentageDecay = M2MSvcConfig.instance(context).getMonitorPercentageDecay();

        }

        public void addToIntent(Intent intent) {
            // These keys must match the ones read in the Intent constructor, or receivers will see
            // zeros.
            intent.putExtra("next_wake_time",       nextWakeTime);
            intent.putExtra("pkg_hash_code",        pkgHashCode);
            intent.putExtra("m2m_relsno",             m2mRelsno);
            intent.putExtra("current_sleep_interval", currentSleepInterval);
            intent.putExtra("monitor_session_time", monitorSessionTime);
            intent.putExtra("monitor_max_sleep_interval", monitorMaxSleepInterval);
            intent.putExtra("monitor_sleep_interval", monitorSleepInterval);
            intent.putExtra("monitor_percentage_decay", monitorPercentageDecay);

        }

        /**
         * monitorPercentageDecay is not checked, so a zero decay is accepted, while zero in any
         * other listed field rejects the info.
         */
        public boolean hasWhatWeNeed() {
            return nextWakeTime != 0l &&
                    pkgHashCode != 0 &&
                    m2mRelsno != 0 &&
                    currentSleepInterval != 0 &&
                    monitorSessionTime != 0 &&
                    monitorMaxSleepInterval != 0 &&
                    monitorSleepInterval != 0;
        }

        /**
         * Checks to see if the given comparison app info object is compatible with this object, taking into
         * account the next wake time of the other app and the timing of the app under comparison.
         */
        public boolean isDoable(AppInfo comparisonAppInfo) {
            long currentTime = System.currentTimeMillis();

            // The time window comes from this process's config, not from the received values.
            // Example: with a sleep interval of 60 and a max sleep interval of 600, a wake time is
            // doable only if it lies strictly between now plus 50 s and now plus 610 s, and all
            // four timing settings match.
            boolean result =
                    nextWakeTime > currentTime + (M2MSvcConfig.instance().getMonitorSleepInterval() * 1000 - 10000) &&
                    nextWakeTime < currentTime + (M2MSvcConfig.instance().getMonitorMaxSleepInterval() * 1000 + 10000) &&
                    // as this is what makes an integrated wake time work, they need to agree
                    comparisonAppInfo.monitorMaxSleepInterval == monitorMaxSleepInterval &&
                    // the following are all used to calculate the next wake time so need to match as well
                    comparisonAppInfo.monitorSessionTime == monitorSessionTime &&
                    comparisonAppInfo.monitorPercentageDecay == monitorPercentageDecay &&
                    comparisonAppInfo.monitorSleepInterval == monitorSleepInterval;

            Log.v(TAG, "isDoable(" + nextWakeTime + ") - is " + (result ? "" : "NOT ") + "doable.");
            return result;
        }

        /**
         * A higher m2mRelsno always wins; with an equal one, the earlier wake time wins. Example:
         * both entries have 339, the candidate wakes at now+120 s and the best at now+1000 s, so
         * the candidate is better.
         */
        public boolean isBetterThan(AppInfo appInfo) {
            return m2mRelsno > appInfo.m2mRelsno ||
                    (m2mRelsno >= appInfo.m2mRelsno && nextWakeTime < appInfo.nextWakeTime);
        }

    }
}
