/*
 * Deletes files under a given cache directory on a background thread and then tells a listener it
 * has finished. The constructor stores the options and builds the indicator directory path from
 * the activity's application cache dir. doInBackground hands off to cleanCache, which walks the
 * tree through cleanFile. onPostExecute routes the Boolean result to finishClean, which calls the
 * listener before the superclass handler. The activity is held weakly, so if it is already gone at
 * construction the indicator directory stays null and its exemption in cleanFile never applies.
 */
package com.pollfish.queue;

import android.app.Activity;
import android.os.AsyncTask;

import com.safedk.android.internal.partials.PollfishFilesBridge;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IndicatorCacheCleanTask extends AsyncTask
{
    public static interface CleanListener
    {
        public abstract void onComplete();
    }

    /**
     * Weak reference, so every getActivity call may return null once the activity has been
     * collected.
     */
    private WeakReference activityRef;
    private ArrayList keepPaths;
    private boolean keepIndicator;
    private String cacheDir;
    private boolean forceDelete;
    private CleanListener listener;
    private String indicatorDir;

    public IndicatorCacheCleanTask(Activity activity, CleanListener listener, ArrayList keepPaths, boolean keepIndicator, String cacheDir, boolean forceDelete)
    {
        this.activityRef = new WeakReference(activity);
        this.listener = listener;
        this.keepPaths = keepPaths;
        this.keepIndicator = keepIndicator;
        this.cacheDir = cacheDir;
        this.forceDelete = forceDelete;
        try
        {
            if (getActivity() != null)
            {
                // Example: an app cache dir of /cache gives
                // /cache/pollfish_cache/pollfish_indicator, which cleanFile compares
                // case-insensitively with each file's parent path.
                this.indicatorDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_cache/pollfish_indicator";
            }
        }
        catch (final Exception e)
        {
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
     * Returns true when cacheDir is null, when the directory is missing, or after a completed
     * walk; it returns false only if an exception escapes the walk.
     */
    protected Boolean cleanCache(Void... params)
    {
        try
        {
            if (cacheDir != null)
            {
                final File cachePath = new File(cacheDir);
                if (PollfishFilesBridge.fileExists(cachePath))
                {
                    cleanFile(cachePath);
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
     * Recurses into the children before deciding on pathFile itself, so with forceDelete a
     * directory has already been emptied when its own delete runs.
     */
    void cleanFile(File pathFile)
    {
        if (pathFile.isDirectory())
        {
            final File[] files = PollfishFilesBridge.fileListFiles(pathFile);
            for (final File file : files)
            {
                cleanFile(file);
            }
        }
        boolean shouldDelete = true;
        if (keepPaths != null && keepPaths.size() > 0)
        {
            if (keepPaths.contains(pathFile.getAbsolutePath()))
            {
                shouldDelete = false;
            }
        }
        // Without forceDelete, directories are kept even when emptied, and only plain files are
        // removed.
        if (pathFile.isDirectory())
            shouldDelete = false;
        String parentDirPath = pathFile.getParentFile().getAbsolutePath();
        // When keepIndicator is false, files whose direct parent is the indicator directory are
        // spared; files nested deeper below it do not match this test.
        if (!keepIndicator && indicatorDir != null && (parentDirPath != null && indicatorDir.equalsIgnoreCase(parentDirPath)))
            shouldDelete = false;
        // forceDelete overrides the keep list, the directory rule and the indicator rule alike.
        if (shouldDelete || forceDelete)
            PollfishFilesBridge.fileDelete(pathFile);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return cleanCache((Void[]) params);
    }

    /**
     * The listener fires whatever the result, including false after an exception.
     */
    protected void finishClean(Boolean result)
    {
        if(this.listener != null){
            this.listener.onComplete();
        }
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        finishClean((Boolean) result);
    }
}
