/*
 * Sends a thread report for the package prefix through ThreadBridge.sendThreadReport, then starts
 * the given thread. There is no gate, so the thread always starts.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

/**
 * Bridge between GarleNo SDK and the SafeDK thread reporting
 */
public class GarleNoThreadBridge {

    private static final String GARLENO_PACKAGE_PREFIX = "com.garleno.ai.sdk";

    public static void threadStart(Thread thisThread) {
        Logger.d("GarleNoThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/GarleNoThreadBridge;->" +
                "threadStart(Ljava/lang/Thread;)V");

        // Sent before start, so the report precedes any work on the new thread.
        ThreadBridge.sendThreadReport(GARLENO_PACKAGE_PREFIX);

        thisThread.start();
    }
}
