/*
 * Reports each thread start or executor submission for one package to
 * ThreadBridge.sendThreadReport, then performs it unchanged; nothing is gated.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 * Thread-start wrappers for the "me.lorlato" package; every start is reported, and none is ever
 * blocked.
 */
public class KiipThreadBridge {

    public static void threadStart(final Thread threadObj) {
        Logger.d("KiipThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/KiipThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report is sent first, so a start that throws, such as IllegalThreadStateException on
        // a thread already started, is still reported.
        ThreadBridge.sendThreadReport("me.lorlato");
        threadObj.start();
    }

    public static void executorExecute(Executor executorObj, Runnable runnableObj) {
        Logger.d("KiipThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/KiipThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("me.lorlato");
        executorObj.execute(runnableObj);
    }

}
