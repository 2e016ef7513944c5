/*
 * Wraps three ways of starting background work: a plain thread, an executor task and an AsyncTask.
 * Each wrapper first logs a debug line and sends a thread report tagged with the package name,
 * then starts the work just as the direct call would.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 * Thread, executor and AsyncTask starts for "com.nortafen.m2m" are never blocked, only reported.
 */
public class inMarketThreadBridge {

    public static void threadStart(Thread t) {
        Logger.d("inMarketThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/inMarketThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report goes out before start, so it is recorded even when start throws, as it does
        // for a thread that was already started.
        ThreadBridge.sendThreadReport("com.nortafen.m2m");
        t.start();
    }

    public static void executorExecute(Executor executor, Runnable runnable) {
        Logger.d("inMarketThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/inMarketThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("com.nortafen.m2m");
        executor.execute(runnable);
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask task, Object... params) {
        Logger.d("inMarketThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/inMarketThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.nortafen.m2m");
        // AsyncTask.execute returns the task itself, so callers can keep chaining on it as before.
        return task.execute(params);
    }
}
