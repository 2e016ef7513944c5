/*
 * Restarts the M2M service state once per process in response to a broadcast. onReceive drops the
 * broadcast when the SDK is disabled, and otherwise times handleReceive with StartTimeStats.
 * handleReceive runs at most once, guarded by the static SEEN_BOOT flag, and asks M2MServiceUtil
 * to update the service state only when the stored configuration holds an application uuid. The
 * constructors and the static initializer report into the same start-time measurement scheme.
 */
package com.nortafen.m2m.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

public class BootReceiver extends BroadcastReceiver
{
    /**
     * Set after the first handled broadcast, whether or not a restart happened, and never cleared
     * here, so it lasts as long as the class stays loaded in the process.
     */
    private static boolean SEEN_BOOT;
    private static String TAG;

    // Static state is only initialized when the SDK is enabled, inside a start-time measurement
    static
    {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/BootReceiver;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/BootReceiver;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/BootReceiver;-><clinit>()V");
        }
    }

    /**
     * Starts the construction measurement before the public constructor's body runs; the stats
     * argument only selects this overload and is never read.
     */
    private BootReceiver(final StartTimeStats stats) {
        super();
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/BootReceiver;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/BootReceiver;-><init>()V");
    }

    /**
     * Delegates first, so the measurement started in the private constructor is already open when
     * this constructor stops it.
     */
    public BootReceiver() {
        this(StartTimeStats.getInstance());
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/BootReceiver;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/BootReceiver;-><init>()V");
    }

    static void initStatics() {
        BootReceiver.TAG = "inmarket." + BootReceiver.class.getSimpleName();
        BootReceiver.SEEN_BOOT = false;
    }

    public void handleReceive(final Context context, final Intent intent) {
        if (!M2MBeaconMonitor.isServiceInitialized()) {
            // A true result ends handling here; on false the broadcast is processed as if the
            // service were initialized.
            final boolean handleServiceNotInitialized = M2MServiceUtil.handleServiceNotInitialized(context, this.getClass(), "onReceive");
            if (handleServiceNotInitialized) {
                return;
            }
        }
        if (BootReceiver.SEEN_BOOT) {
            Log.v(BootReceiver.TAG, "onReceive() - already seen the boot intent; returning");
        }
        else {
            if (M2MSvcConfig.instance(context).getApplicationUuid() != null) {
                Log.d(BootReceiver.TAG, "onReceive() - Trying to restart M2M");
                M2MServiceUtil.updateServiceState(context);
            }
            else {
                Log.d(BootReceiver.TAG, "onReceive() - No application uuid");
            }
            // Marked as seen even when no uuid was found, so a later broadcast in the same process
            // will not retry after a uuid has been stored.
            BootReceiver.SEEN_BOOT = true;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/BootReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // When the SDK is disabled, handleReceive never runs from here, which also avoids logging
        // with TAG, since TAG is only set when the SDK was enabled at class initialization.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return;
        }
        LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/internal/BootReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        instance.stopMeasure("Lcom/nortafen/m2m/internal/BootReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }
}
