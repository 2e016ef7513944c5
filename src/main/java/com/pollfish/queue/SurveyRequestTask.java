/*
 * Builds a JSON body from the constructor's values and POSTs it on a pool thread in
 * doInBackground. Then, on the main thread, onPostExecute removes the matching queue file on
 * success and reports the outcome. status and response are written on the background thread and
 * read only afterwards, an order AsyncTask guarantees. The activity is held through a
 * WeakReference, so the task does not keep it alive.
 */
package com.pollfish.queue;

import android.app.Activity;

import com.safedk.android.internal.partials.PollfishFilesBridge;

import com.pollfish.classes.ClientConfig;
import com.pollfish.classes.SurveyData;
import com.pollfish.interfaces.SurveyCallbacks.ResponseListener;
import com.pollfish.interfaces.listeners.CompletionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts one request to the survey server as JSON and hands the answer to the listener. A failed
 * request that asks for it is stored in pollfish_queue with its "serverUrl", for QueueSendTask to
 * send later; a queued entry that is sent is removed through QueueCleanupTask.
 */
public class SurveyRequestTask extends BaseTask
{
    private String serverUrl;
    private int appId;
    private String apiKey;
    private JSONObject json;
    private ResponseListener listener;
    private WeakReference activityRef;
    private boolean queueIfFailed;
    private String queueFileName;
    private SurveyData surveyData;
    private String data;
    private String extraData;
    private int sessionType;
    private CompletionListener queueListener;
    /**
     * Stays -1 when no HTTP code was obtained; doInBackground also resets it to -1 on any
     * exception.
     */
    private int status = -1;
    /**
     * Remains null unless a response body was read to the end.
     */
    private String response;

    public SurveyRequestTask(ClientConfig config, String serverUrl, int appId, String apiKey, JSONObject json, ResponseListener listener, Activity activity, boolean queueIfFailed, String queueFileName, SurveyData surveyData, String data, String extraData, int sessionType, CompletionListener queueListener)
    {
        this.serverUrl = serverUrl;
        this.appId = appId;
        this.apiKey = apiKey;
        this.json = json;
        this.listener = listener;
        // Weak, so a finished activity can be collected while the request runs; getActivity may
        // then return null.
        this.activityRef = new WeakReference(activity);
        this.queueIfFailed = queueIfFailed;
        this.queueFileName = queueFileName;
        this.surveyData = surveyData;
        this.data = data;
        this.extraData = extraData;
        this.sessionType = sessionType;
        this.queueListener = queueListener;
    }

    private Activity getActivity()
    {
        return (Activity) activityRef.get();
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // A supplied json is filled in place, so the caller's own object gains these keys, and
        // serverUrl too if it is queued.
        JSONObject body = json != null ? json : new JSONObject();
        try
        {
            // -1 marks an absent app id or session type and leaves the key out. putOpt likewise
            // skips null values such as a missing survey id.
            if (appId != -1)
                body.put("app_id", appId);
            body.putOpt("api_key", apiKey);
            if (surveyData != null)
                body.putOpt("survey_id", surveyData.getSurveyId());
            body.putOpt("data", data);
            body.putOpt("extra_data", extraData);
            if (sessionType != -1)
                body.put("session_type", sessionType);
            final HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            final OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            status = connection.getResponseCode();
            // Codes of 400 and up deliver their body on getErrorStream, which may be null; the
            // loop's null check then leaves response as an empty string.
            final InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; in != null && (n = in.read(buffer)) > 0; )
                bytes.write(buffer, 0, n);
            response = bytes.toString("UTF-8");
        }
        catch (final Exception e)
        {
            // Any failure, such as a malformed URL or an I/O error, counts as no response at all.
            status = -1;
        }
        // Failure means no code, or a code outside 200–399. For example, 404 or -1 with
        // queueIfFailed stores the body, while 302 does not.
        if ((status < 200 || status >= 400) && queueIfFailed)
            storeInQueue(body);
        return null;
    }

    private void storeInQueue(JSONObject body)
    {
        try
        {
            // Each entry is its own file in the app's cache directory, which the system may clear
            // when storage runs low.
            final File queuePath = new File(getActivity().getApplicationContext().getCacheDir(), "pollfish_queue");
            PollfishFilesBridge.fileMkdirs(queuePath);
            // Records the endpoint inside the stored body, so the later send knows where to post
            // it.
            body.put("serverUrl", serverUrl);
            // System.nanoTime file names keep entries distinct and, within one process run, in
            // creation order.
            final FileOutputStream out = PollfishFilesBridge.fileOutputStreamCtor(new File(queuePath, System.nanoTime() + ".json"));
            PollfishFilesBridge.fileOutputStreamWrite(out, body.toString().getBytes("UTF-8"));
            out.close();
        }
        catch (final Exception e)
        {
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        // Only a task built from a queue entry has queueFileName. That file is removed only on a
        // 200–399 code, so a failed resend leaves it in place.
        if (queueFileName != null && status >= 200 && status < 400)
            new QueueCleanupTask(queueFileName, getActivity(), queueListener).executeTask(new Void[0]);
        // The listener hears every outcome, success or failure, on the main thread.
        if (listener != null)
            listener.onResponse(serverUrl, status, response);
    }
}
