/*
 * Reports thread starts and executor use under the "com.pelmevex.android" key through
 * ThreadBridge.sendThreadReport, then always performs the real call, so nothing here holds back
 * threading.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class PelmeVexThreadBridge {

    public static void threadStart(Thread targetInstance) {
        Logger.d("PelmeVexThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PelmeVexThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report goes out before start, so it is sent even if start then throws because the
        // thread was already started.
        ThreadBridge.sendThreadReport("com.pelmevex.android");
        targetInstance.start();
    }

    /**
     * Reports thread use for PelmeVex, then hands the runnable to the executor unchanged;
     * execution is never blocked.
     */
    public static void executorExecute(Executor targetInstance, Runnable runnable) {
        Logger.d("PelmeVexThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PelmeVexThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("com.pelmevex.android");
        targetInstance.execute(runnable);
    }
}
