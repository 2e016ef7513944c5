/*
 * Replays queued survey requests stored as JSON files in the app's queue cache directory.
 * doInBackground calls sendQueued, which raises a stored attempt counter and hands each file to
 * sendFile. sendFile parses the file, takes out its target URL and starts a SurveyRequestTask
 * carrying the remaining JSON and the file name. onPostExecute routes the result to handleResult,
 * which notifies the completion listener only when nothing was sent. The activity is held weakly
 * and checked again before work, so if it has been collected the run ends early.
 */
package com.pollfish.queue;

import android.app.Activity;

import com.safedk.android.internal.partials.PollfishFilesBridge;

import com.pollfish.classes.ClientConfig;
import com.pollfish.util.DensityUtils;
import com.pollfish.interfaces.listeners.CompletionListener;
import com.pollfish.interfaces.SurveyCallbacks.ResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class QueueSendTask extends BaseTask
{
    private ClientConfig config;
    private WeakReference activityRef;
    private CompletionListener listener;
    private ResponseListener responseListener;
    /**
     * Null when the activity was gone at construction; sendQueued then sends nothing and returns
     * false.
     */
    private String queueDir;

    public QueueSendTask(ClientConfig config, ResponseListener responseListener, CompletionListener listener, Activity activity)
    {
        this.config = config;
        this.responseListener = responseListener;
        this.activityRef = new WeakReference(activity);
        this.listener = listener;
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
     * Returns true only when at least one file was found and passed to sendFile. A missing
     * activity, directory or listing, an empty directory, or an exception all yield false.
     */
    protected Boolean sendQueued(Void... params)
    {
        if (getActivity() == null)
            return false;
        try
        {
            if (queueDir != null)
            {
                final File queuePath = new File(queueDir);
                if (PollfishFilesBridge.fileExists(queuePath))
                {
                    final File[] files = PollfishFilesBridge.fileListFiles(queuePath);
                    if(files != null){
                        if (files.length > 0)
                        {
                            // Counts send attempts while entries remain queued; reset once the queue is empty
                            int queueCounter = DensityUtils.getInt(getActivity(), "pollfish_pref_queue");
                            // Example: a stored value of 2 with three queued files becomes 3, and
                            // it is written back before any file is sent.
                            queueCounter++;
                            DensityUtils.putInt(getActivity(), "pollfish_pref_queue", queueCounter);
                            for (int i = 0; i < files.length; i++)
                            {
                                sendFile(files[i]);
                            }
                            // sendFile only starts each request, so true means requests were
                            // started, not that they succeeded.
                            return true;
                        }
                        // Reached only with an empty listing, which resets the counter.
                        DensityUtils.putInt(getActivity(), "pollfish_pref_queue", 0);
                    }
                }
            }
        }
        catch (final Exception e)
        {
        }
        return false;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return sendQueued((Void[])params);
    }

    public void sendFile(final File file)
    {
        try
        {
            if (getActivity() == null)
                return;
            final FileInputStream fileInputStream = PollfishFilesBridge.fileInputStreamCtor(file.getAbsolutePath());
            // The whole file is read in one call into a buffer sized by the reported available
            // byte count.
            int size = PollfishFilesBridge.fileInputStreamAvailable(fileInputStream);
            byte[] buffer = new byte[size];
            PollfishFilesBridge.fileInputStreamRead(fileInputStream, buffer);
            fileInputStream.close();
            final String text = new String(buffer, "UTF-8");
            final JSONObject resObj = new JSONObject(text);
            // org.json's getString throws when the key is absent, which lands in the catch and
            // deletes the file.
            final String serverUrl = resObj.getString("serverUrl");
            if (serverUrl != null)
            {
                // The URL is removed so only the payload itself is passed on; the file's name
                // travels as a separate request argument.
                resObj.remove("serverUrl");
                new SurveyRequestTask(config,
                        serverUrl,
                        -1,
                        null,
                        resObj,
                        responseListener,
                        getActivity(),
                        false,
                        PollfishFilesBridge.fileGetName(file), null, null, null, -1, null).execute(new Void[] {});
            }
        }
        catch (final Exception e)
        {
            // Unreadable queue entries are discarded
            try
            {
                final File deleteFile = new File(file.getAbsolutePath());
                if (PollfishFilesBridge.fileExists(deleteFile))
                    PollfishFilesBridge.fileDelete(deleteFile);
            }
            catch (final Exception ex)
            {

            }
        }
    }

    /**
     * Notifies the listener only on false, when no requests were started; on true it is not called
     * here.
     */
    protected void handleResult(Boolean result)
    {
        if (listener != null && !result)
        {
            listener.onComplete();
        }
        super.onPostExecute((Boolean) result);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((Boolean) result);
    }

}
