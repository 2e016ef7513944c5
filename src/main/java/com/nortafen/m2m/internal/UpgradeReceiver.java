/*
 * Re-applies the M2M service state whenever a broadcast arrives. onReceive drops the broadcast
 * when the SDK is disabled, and otherwise times handleReceive with StartTimeStats. handleReceive
 * asks M2MServiceUtil to update the service state whenever an application uuid is configured.
 * Unlike BootReceiver there is no once-only flag, so every broadcast handled while the SDK is
 * enabled can trigger an update.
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

public class UpgradeReceiver extends BroadcastReceiver
{
    private static String TAG;
    
    /**
     * Starts the construction measurement that the public constructor stops after delegating here;
     * stats is never read.
     */
    private UpgradeReceiver(final StartTimeStats stats) {
        super();
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/UpgradeReceiver;-><init>()V");
        DexBridge.startMeasureIfSDKEnabled("com.nortafen.m2m|Lcom/nortafen/m2m/internal/UpgradeReceiver;-><init>()V");
    }
    
    public UpgradeReceiver() {
        this(StartTimeStats.getInstance());
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/UpgradeReceiver;-><init>()V");
        StartTimeStats.getInstance().stopMeasure("Lcom/nortafen/m2m/internal/UpgradeReceiver;-><init>()V");
    }
    
    static void initStatics() {
        TAG = "inmarket." + UpgradeReceiver.class.getSimpleName();
    }
    
    public void handleReceive(final Context context, final Intent intent) {
        if (!M2MBeaconMonitor.isServiceInitialized()) {
            // A true result ends handling; on false the broadcast goes on as if the service were
            // initialized.
            final boolean handleServiceNotInitialized = M2MServiceUtil.handleServiceNotInitialized(context, this.getClass(), "onReceive");
            if (handleServiceNotInitialized) {
                return;
            }
        }
        Log.v(UpgradeReceiver.TAG, "received intent " + intent);
        // With no application uuid nothing is updated, and nothing is logged beyond the received
        // intent.
        if (M2MSvcConfig.instance(context).getApplicationUuid() != null) {
            // This message goes to the platform log under a fixed tag rather than through the
            // internal Log wrapper with TAG.
            android.util.Log.d("UPGRADERECEIVER", "onReceive() - Trying to restart M2M");
            M2MServiceUtil.updateServiceState(context);
        }
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/UpgradeReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // TAG is only set when the SDK was enabled at class initialization, and this check keeps
        // handleReceive from running while the SDK is disabled.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return;
        }
        LocationBridge.monitorLocationAccess("com.nortafen.m2m", intent, "onReceive");
        final StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/internal/UpgradeReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        instance.stopMeasure("Lcom/nortafen/m2m/internal/UpgradeReceiver;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }
    
    // Static state is only initialized when the SDK is enabled, inside a start-time measurement
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/UpgradeReceiver;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            final StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/internal/UpgradeReceiver;-><clinit>()V");
            initStatics();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/UpgradeReceiver;-><clinit>()V");
        }
    }
}
