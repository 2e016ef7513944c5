/*
 * Base for the SDK's raw-typed AsyncTasks, with one helper that starts them on
 * AsyncTask.THREAD_POOL_EXECUTOR.
 */
package com.pollfish.queue;

import android.os.AsyncTask;

/**
 * The SDK's background tasks; executeTask runs them side by side rather than one after another.
 */
public abstract class BaseTask extends AsyncTask
{
    public AsyncTask executeTask(Object... params)
    {
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
