package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 *
 * Partial Bridge class for handling com.koushikdutta.ion package calls to: Executor
 * Returning a safe values if needed (using the classes existing in the package namespace)
 */
public class IonThreadBridge {

    /**
     * Never blocks: it reports thread use for the package and then always runs the command on the
     * given executor.
     */
    public static void executorExecute(Executor targetInstance, Runnable command)
    {
        Logger.d("IonThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/IonThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        // The report is sent before execute, so it is sent even if execute throws.
        ThreadBridge.sendThreadReport("com.koushikdutta.ion");
        targetInstance.execute(command);
    }
}
