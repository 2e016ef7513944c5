/*
 * Singleton that holds one application Context. The instance exists only when the io.display.sdk
 * check passes at class load; otherwise a() returns null.
 */
package com.iab.omid.library.displayio.b;

import android.annotation.SuppressLint;
import android.content.Context;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class c {

    @SuppressLint("StaticFieldLeak")
    private static c a;
    static {
        Logger.d("Displayio|SafeDK: Execution> Lcom/iab/omid/library/displayio/b/c;-><clinit>()V");
        if (DexBridge.isSDKEnabled("io.display.sdk")) {
            StartTimeStats startTimeStats = StartTimeStats.getInstance();
            startTimeStats.startMeasure("io.display.sdk", "Lcom/iab/omid/library/displayio/b/c;-><clinit>()V");
            a = new c();
            startTimeStats.stopMeasure("Lcom/iab/omid/library/displayio/b/c;-><clinit>()V");
        }
    }
    private Context b;

    private c() {
    }

    public static c a() {
        return a;
    }

    public void a(Context context) {
        // Keeps the application context instead of the one passed in; passing null clears the
        // stored value.
        this.b = (context == null) ? null : context.getApplicationContext();
    }

    /**
     * Returns null until a(Context) has been given a non-null context.
     */
    public Context b() {
        return b;
    }
}
