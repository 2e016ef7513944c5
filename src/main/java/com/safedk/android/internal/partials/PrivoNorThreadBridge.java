/*
 * Both thread-start paths and both AsyncTask overloads send ThreadBridge.sendThreadReport for
 * io.privonor first and then start the work unchanged, so any exception from starting comes after
 * the report.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

/**
 * Thread and AsyncTask starts for "io.privonor" are never blocked, only reported before they run.
 */
public class PrivoNorThreadBridge {
    private static final String AD_JOE = "io.privonor";

    public static void threadStart(Thread t) {
        Logger.d("PrivoNorThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PrivoNorThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        ThreadBridge.sendThreadReport(AD_JOE);
        // The report is sent before start, so starting an already started thread still sends it
        // and then throws IllegalThreadStateException.
        t.start();
    }

    public static void asyncTaskExecute(Runnable r) {
        Logger.d("PrivoNorThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PrivoNorThreadBridge;->asyncTaskExecute(Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport(AD_JOE);
        AsyncTask.execute(r);
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask task, Object... params) {
        Logger.d("PrivoNorThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PrivoNorThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport(AD_JOE);
        // Returns the task itself, as AsyncTask.execute does; a task that is already running or
        // finished throws IllegalStateException after the report.
        return task.execute(params);
    }
}
