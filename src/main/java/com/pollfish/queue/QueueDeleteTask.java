/*
 * Deletes the whole queue directory in the app cache, its contents and then the directory itself,
 * on a background thread. The path is fixed in the constructor from the weakly held activity.
 * doInBackground calls deleteQueue, and onPostExecute forwards the Boolean result through
 * finishDelete to the AsyncTask handler; no listener is involved.
 */
package com.pollfish.queue;

import android.app.Activity;
import android.os.AsyncTask;

import com.safedk.android.internal.partials.PollfishFilesBridge;

import java.io.File;
import java.lang.ref.WeakReference;

public class QueueDeleteTask extends AsyncTask
{
    private WeakReference activityRef;
    private String queueDir;

    public QueueDeleteTask(Activity activity)
    {
        this.activityRef = new WeakReference(activity);
        if (getActivity() != null)
        {
            try
            {
                this.queueDir = activity.getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_queue";
            }
            catch (final Exception e)
            {
            }
        }
    }

    private Activity getActivity()
    {
        if (activityRef != null)
        {
            return (Activity) activityRef.get();
        }
        return null;
    }

    /**
     * Returns true when queueDir is null, when the directory is missing, or when the delete walk
     * completes; it returns false only when an exception is thrown.
     */
    protected Boolean deleteQueue(Void... params)
    {
        try
        {
            if (queueDir != null)
            {
                final File queuePath = new File(queueDir);
                if (PollfishFilesBridge.fileExists(queuePath))
                {
                    deleteRecursive(queuePath);
                }
            }
            return true;
        }
        catch (final Exception e)
        {
            return false;
        }
    }

    /**
     * Post-order: all children are removed first, so the directory is empty by the time its own
     * delete runs.
     */
    void deleteRecursive(File pathFile)
    {
        if (pathFile.isDirectory())
        {
            final File[] files = PollfishFilesBridge.fileListFiles(pathFile);
            for (final File file : files)
            {
                deleteRecursive(file);
            }
        }
        PollfishFilesBridge.fileDelete(pathFile);
    }

    protected void finishDelete(Boolean result)
    {
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return deleteQueue((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        finishDelete((Boolean) result);
    }
}
