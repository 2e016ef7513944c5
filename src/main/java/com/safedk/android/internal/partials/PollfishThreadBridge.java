/*
 * Reports AsyncTask and Executor use under the "com.pollfish" key through
 * ThreadBridge.sendThreadReport, then always runs the real call.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

public class PollfishThreadBridge {

    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask targetInstance, Object... params) {
        Logger.d("PollfishThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PollfishThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.pollfish");
        // Returns the task as AsyncTask.execute does; the report is sent even if execute then
        // throws because the task is running or has already run.
        return targetInstance.execute(params);
    }

    public static void executorExecute(Executor targetInstance, Runnable runnable) {
        Logger.d("PollfishThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/PollfishThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        ThreadBridge.sendThreadReport("com.pollfish");
        targetInstance.execute(runnable);
    }
}
