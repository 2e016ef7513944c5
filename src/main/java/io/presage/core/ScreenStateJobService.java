/*
 * Runs a job service that, once created, listens for screen-off and user-unlock broadcasts through
 * a ScreenStateReceiver and also acts once on the device state it finds at start-up. Each
 * lifecycle callback first checks DexBridge.isSDKEnabled for "io.presage". When that check fails,
 * onCreate calls the base method and stops the service, onDestroy calls only the base method, and
 * onTrimMemory does nothing. Otherwise the callback wraps the matching do* method in a
 * StartTimeStats start/stop measurement. The receiver that doOnCreate registers is kept in a field
 * so that doOnDestroy can unregister the same instance.
 */
package io.presage.core;

import android.app.job.JobService;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@RequiresApi(api = 26)
public abstract class ScreenStateJobService extends JobService {
    /**
     * Set only in doOnCreate, and read by doOnDestroy to unregister that same receiver instance.
     */
    private BroadcastReceiver screenReceiver;

    /**
     * The helper runs as an argument to this(...), so its log line comes before super(); the
     * measurement is stopped here, after construction finishes.
     */
    public ScreenStateJobService() {
        this(beginConstructionStats());
        StartTimeStats.getInstance().stopMeasure("Lio/presage/core/lIllllIl;-><init>()V");
    }

    /**
     * The stats argument is not read; it exists only so beginConstructionStats is evaluated before
     * this body runs.
     */
    private ScreenStateJobService(StartTimeStats stats) {
        super();
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("io.presage|Lio/presage/core/lIllllIl;-><init>()V");
    }

    // Logs the construction and supplies the SafeDK timing stats before the private constructor runs.
    private static StartTimeStats beginConstructionStats() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl;-><init>()V");
        return StartTimeStats.getInstance();
    }

    /**
     * A null filter is skipped silently instead of throwing, and the call is logged either way.
     */
    public static void addActionToFilter(IntentFilter receiver, String action) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/IntentFilter;->addAction(Ljava/lang/String;)V");
        if (receiver == null) {
            return;
        }
        receiver.addAction(action);
    }

    @Override
    public void onCreate() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl;->onCreate()V");
        // On this path no receiver is registered and no job is started, because the service stops
        // itself at once.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.onCreate();
            stopSelf();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.presage", "Lio/presage/core/lIllllIl;->onCreate()V");
        doOnCreate();
        stats.stopMeasure("Lio/presage/core/lIllllIl;->onCreate()V");
    }

    /**
     * Registers for USER_PRESENT and SCREEN_OFF, then handles the current state once, because the
     * receiver only hears about later changes. A locked device starts job 402; otherwise an idle
     * device runs the pending tasks. An unlocked device that is not idle triggers nothing here.
     */
    public void doOnCreate() {
        this.screenReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter("android.intent.action.USER_PRESENT");
        addActionToFilter(filter, "android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, filter);
        if (DeviceStateChecker.isDeviceLocked(this)) {
            JobStarter.startJob(this, 402);
        } else if (DeviceStateChecker.isDeviceIdle(this) && Build.VERSION.SDK_INT >= 26) {
            TaskRunnerHolder.getInstance(getApplicationContext()).runPendingTasks();
        }
    }

    @Override
    public void onDestroy() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl;->onDestroy()V");
        // On this path doOnDestroy is skipped, so the receiver field is left untouched.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            super.onDestroy();
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.presage", "Lio/presage/core/lIllllIl;->onDestroy()V");
        doOnDestroy();
        stats.stopMeasure("Lio/presage/core/lIllllIl;->onDestroy()V");
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * catching it lets teardown finish when registration never happened.
     */
    public void doOnDestroy() {
        try {
            unregisterReceiver(this.screenReceiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public void onTrimMemory(int level) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl;->onTrimMemory(I)V");
        // On this path neither the base onTrimMemory nor doOnTrimMemory runs.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.presage", "Lio/presage/core/lIllllIl;->onTrimMemory(I)V");
        doOnTrimMemory(level);
        stats.stopMeasure("Lio/presage/core/lIllllIl;->onTrimMemory(I)V");
    }

    public void doOnTrimMemory(int level) {
        (new Object[1])[0] = level;
    }
}
