/*
 * Reports thread starts and executor submissions made by the package in SDK_PACKAGE_NAME. Each
 * method logs, calls ThreadBridge.sendThreadReport with that package, and then performs the
 * original call, so the report always comes before the work and nothing in this class stops the
 * call.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class AndroidAsyncThreadBridge {
    private static final String SDK_PACKAGE_NAME = "com.koushikdutta.async";

    public static void threadStart(Thread targetInstance) {
        Logger.d("AndroidAsyncThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AndroidAsyncThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        ThreadBridge.sendThreadReport(SDK_PACKAGE_NAME);
        targetInstance.start();
    }

    public static void executorExecute(Executor targetInstance, Runnable runnable) {
        Logger.d("AndroidAsyncThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/AndroidAsyncThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport(SDK_PACKAGE_NAME);
        targetInstance.execute(runnable);
    }
}
