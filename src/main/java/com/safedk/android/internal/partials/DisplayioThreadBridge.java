/*
 * Wraps AsyncTask.execute and executeOnExecutor for io.display.sdk. Each method sends a thread
 * report for the package and then forwards the call unchanged. Nothing is gated, so the task is
 * always submitted and the caller gets execute's own return value.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class DisplayioThreadBridge {

    public static AsyncTask<Object,Object,Object> asyncTaskExecute(AsyncTask asyncTask, Object... objects) {
        Logger.d("DisplayioThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DisplayioThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("io.display.sdk");
        // The report is sent before execute, so it is recorded even if execute throws, for example
        // on a task that is already running.
        return asyncTask.execute(objects);
    }

    public static AsyncTask<Object,Object,Object> asyncTaskExecuteOnExecutor(AsyncTask asyncTask, Executor exec, Object... objects) {
        Logger.d("DisplayioThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/DisplayioThreadBridge;->asyncTaskExecuteOnExecutor(Landroid/os/AsyncTask;Ljava/util/concurrent/Executor;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("io.display.sdk");
        return asyncTask.executeOnExecutor(exec, objects);
    }
}
