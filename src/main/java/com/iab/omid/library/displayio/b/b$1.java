/*
 * Screen-state broadcast receiver owned by b, holding the outer monitor in this$0. onReceive does
 * nothing when the io.display.sdk check fails. Otherwise it passes the intent to LocationBridge,
 * times the work with StartTimeStats and hands the intent to handleReceive. handleReceive maps the
 * three screen broadcasts to one boolean, where true means the screen is off, and forwards it
 * through b.access$6300 to the monitor's private update, which ignores repeated values. The public
 * constructor logs and starts measuring before the private one assigns this$0, then stops
 * measuring.
 */
package com.iab.omid.library.displayio.b;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.LocationBridge;
import com.safedk.android.utils.Logger;

class b$1 extends BroadcastReceiver {

    /**
     * Monitor whose state this receiver updates; it is set once, in the private constructor.
     */
    final b this$0;

    b$1(b monitor) {
        this(monitor, beginMeasure(logExecution()));
        StartTimeStats.getInstance().stopMeasure("Lcom/iab/omid/library/displayio/b/b$1;-><init>(Lcom/iab/omid/library/displayio/b/b;)V");
    }

    private b$1(b monitor, StartTimeStats stats) {
        this.this$0 = monitor;
    }

    // Logging and measuring run from the argument list because they have to happen before the superclass constructor.
    private static StartTimeStats logExecution() {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/b$1;-><init>(Lcom/iab/omid/library/displayio/b/b;)V");
        return StartTimeStats.getInstance();
    }

    private static StartTimeStats beginMeasure(StartTimeStats stats) {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/b$1;-><init>(Lcom/iab/omid/library/displayio/b/b;)V");
        DexBridge.startMeasureIfSDKEnabled("io.display.sdk|Lcom/iab/omid/library/displayio/b/b$1;-><init>(Lcom/iab/omid/library/displayio/b/b;)V");
        return stats;
    }

    /**
     * For a null intent, returns what DexBridge.generateEmptyObject gives for String instead of
     * calling getAction.
     */
    public static String getIntentAction(Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getAction()Ljava/lang/String;");
        if (intent == null) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        return intent.getAction();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        // Runs before timing starts, so the measure covers only handleReceive.
        LocationBridge.monitorLocationAccess("io.display.sdk", intent, "onReceive");
        StartTimeStats startTimeStats = StartTimeStats.getInstance();
        startTimeStats.startMeasure("io.display.sdk", "Lcom/iab/omid/library/displayio/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
        handleReceive(context, intent);
        startTimeStats.stopMeasure("Lcom/iab/omid/library/displayio/b/b$1;->onReceive(Landroid/content/Context;Landroid/content/Intent;)V");
    }

    public void handleReceive(Context context, Intent intent) {
        // A null intent changes no state.
        if (intent == null) {
            return;
        }

        if (Intent.ACTION_SCREEN_OFF.equals(getIntentAction(intent))) {
            // screen turned off
            b.access$6300(this$0, true);
        } else if (Intent.ACTION_USER_PRESENT.equals(getIntentAction(intent))) {
            // user just unlocked the device
            b.access$6300(this$0, false);
        } else if (Intent.ACTION_SCREEN_ON.equals(getIntentAction(intent))) {
            // A screen-on broadcast can arrive while the keyguard is still showing; the unlock is
            // then reported later by ACTION_USER_PRESENT. If no KeyguardManager is returned,
            // nothing is reported.
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null && !km.inKeyguardRestrictedInputMode()) {
                // the device is unlocked
                b.access$6300(this$0, false);
            }
            // otherwise the device is still locked, so ACTION_SCREEN_ON is ignored
        }
    }
}
