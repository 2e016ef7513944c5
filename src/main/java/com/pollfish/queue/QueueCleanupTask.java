/*
 * Removes one named entry from the queue directory in the app cache on a background thread and
 * reports when the directory is left empty. The constructor builds the directory path from the
 * weakly held activity. doInBackground delegates to cleanQueue, and onPostExecute passes the Void
 * result through finishPost to BaseTask. If the activity is already gone at construction, queueDir
 * stays null and cleanQueue does nothing.
 */
package com.pollfish.queue;

import android.app.Activity;

import com.safedk.android.internal.partials.PollfishFilesBridge;

import com.pollfish.interfaces.listeners.CompletionListener;

import java.io.File;
import java.lang.ref.WeakReference;

public class QueueCleanupTask extends BaseTask
{
    private WeakReference activityRef;
    private String queueFileName = "";
    private CompletionListener listener = null;
    private String queueDir = null;

    public QueueCleanupTask(String queueFileName, Activity activity, CompletionListener listener)
    {
        this.queueFileName = queueFileName;
        this.activityRef = new WeakReference(activity);
        this.listener = listener;
        if (getActivity() != null)
        {
            try
            {
                // Resolved once here, so later loss of the activity does not affect cleanQueue.
                this.queueDir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/pollfish_queue";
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

    protected Void cleanQueue(Void... params)
    {
        try
        {
            if (queueDir != null)
            {
                final File queuePath = new File(queueDir);
                if (PollfishFilesBridge.fileExists(queuePath))
                {
                    File[] files = PollfishFilesBridge.fileListFiles(queuePath);
                    if(files != null){
                        // The entry is addressed by name under queueDir rather than taken from the
                        // listing; the first listing only has to succeed for the delete to be
                        // attempted.
                        final File file = new File(queueDir + "/" + queueFileName);
                        if(PollfishFilesBridge.fileExists(file))
                            PollfishFilesBridge.fileDelete(file);
                        // Notify once the queue has been emptied
                        files = PollfishFilesBridge.fileListFiles(queuePath);
                        if(files != null){
                            // The listener is called only when the second listing is empty; if
                            // other entries remain, or the listing fails, no callback is made.
                            if(listener != null && files.length == 0){
                                listener.onComplete();
                            }
                            for(int i = 0; i < files.length;i++){

                            }
                        }
                    }
                }
            }
        }
        catch (final Exception e)
        {

        }
        // Always null, and any exception is swallowed, so a failure simply leaves the listener
        // uncalled.
        return null;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return cleanQueue((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        finishPost((Void) result);
    }

    protected void finishPost(Void result)
    {
        super.onPostExecute((Void) result);
    }
}
