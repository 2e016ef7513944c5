/*
 * Handles the screen broadcasts delivered to the receiver that ScreenStateJobService registers. A
 * USER_PRESENT broadcast starts job 400, and a SCREEN_OFF broadcast on API 26 or higher runs the
 * pending tasks held by TaskRunnerHolder. onReceive applies the same DexBridge enable check and
 * StartTimeStats measurement as the service's callbacks. It also passes the intent to
 * LocationBridge before dispatching to doOnReceive.
 */
package io.presage.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

final class ScreenStateReceiver extends BroadcastReceiver {
    /**
     * The service that created and registered this receiver.
     */
    final ScreenStateJobService service;

    ScreenStateReceiver(ScreenStateJobService service) {
        // As in the service, the helper's log line comes before super(), and the measurement is
        // stopped once construction completes.
        this(service, beginConstructionStats());
        StartTimeStats.getInstance().stopMeasure("Lio/presage/core/lIllllIl$1;-><init>(Lio/presage/core/lIllllIl;)V");
    }

    private ScreenStateReceiver(ScreenStateJobService service, StartTimeStats stats) {
        super();
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl$1;-><init>(Lio/presage/core/lIllllIl;)V");
        DexBridge.startMeasureIfSDKEnabled("io.presage|Lio/presage/core/lIllllIl$1;-><init>(Lio/presage/core/lIllllIl;)V");
        this.service = service;
    }

    // Logs the construction and supplies the SafeDK timing stats before the private constructor runs.
    private static StartTimeStats beginConstructionStats() {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl$1;-><init>(Lio/presage/core/lIllllIl;)V");
        return StartTimeStats.getInstance();
    }

    /**
     * Logs every call. For a null intent it returns DexBridge's generated String object instead of
     * calling getAction.
     */
    public static String getIntentAction(Intent receiver) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (receiver == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return receiver.getAction();
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.d("Ogury|SafeDK: Execution> Lio/presage/core/lIllllIl$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        // When the SDK is disabled, the broadcast is dropped and no job or task is triggered.
        if (!DexBridge.isSDKEnabled("io.presage")) {
            return;
        }
        LocationBridge.monitorLocationAccess("io.presage", intent, "onReceive");
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.presage", "Lio/presage/core/lIllllIl$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        doOnReceive(context, intent);
        stats.stopMeasure("Lio/presage/core/lIllllIl$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    public void doOnReceive(Context context, Intent intent) {
        (new Object[1])[0] = getIntentAction(intent);
        // The action is fetched again for each comparison. An action other than the two registered
        // ones falls through with no effect.
        if (getIntentAction(intent).equals("android.intent.action.USER_PRESENT")) {
            JobStarter.startJob(context, 400);
        } else if (getIntentAction(intent).equals("android.intent.action.SCREEN_OFF") && Build.VERSION.SDK_INT >= 26) {
            TaskRunnerHolder.getInstance(context.getApplicationContext()).runPendingTasks();
        }
    }
}
