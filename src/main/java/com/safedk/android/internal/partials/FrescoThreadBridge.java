/*
 * Reports thread use for com.facebook.drawee and then hands the runnable to the executor
 * unchanged, with no gate, so the runnable is always submitted.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class FrescoThreadBridge {
    public static void executorExecute(Executor e, Runnable r) {
        Logger.d("FrescoThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/FrescoThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("com.facebook.drawee");
        e.execute(r);
    }
}
