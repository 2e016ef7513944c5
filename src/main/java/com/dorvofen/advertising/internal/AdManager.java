/*
 * Sends an ad request over HTTP on a background AsyncTask and hands the server's text to an
 * injected AdResponseBase.Builder. The parsed response or an error message goes back through
 * ResultsCallback. submitRequest builds the URL from the AdRequest and switches to a POST with a
 * JSON body when custom data is present. It logs request and response headers, and for VAST
 * responses that carry rewarded-visit extension data it stores that data before returning. The
 * task result is either a response or the caught exception, and onPostExecute sorts it into
 * onSuccess or onError on the main thread. cancelRequest acts only on the task created by the most
 * recent submitRequest call.
 */
package com.dorvofen.advertising.internal;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dorvofen.advertising.internal.adview.AdRequest;
import com.dorvofen.advertising.internal.log.AdLogger;
import com.dorvofen.advertising.internal.rewardedvisit.RewardedVisitData;
import com.dorvofen.advertising.internal.rewardedvisit.RewardedVisitHelper;
import com.dorvofen.advertising.internal.vast.TVASTAd;
import com.dorvofen.advertising.internal.vast.TVASTAdsResponse;
import com.dorvofen.advertising.internal.vast.TVASTRewardedVideoInfo;
import com.dorvofen.core.PwLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class AdManager {

    /**
     * Test seam: when testHook is set, submitRequest skips the network, reports the request to the
     * hook and parses the hook's canned response instead.
     */
    interface Test {
        public void onSubmitRequest(AdRequest adRequest);

        public String getTestResponse();
    }

    /**
     * Static, so it is shared by every AdManager instance; while it is non-null, no request
     * reaches the network.
     */
    static Test testHook;

    /**
     * For network requests these run on the main thread, but when testHook is set they run
     * synchronously on the thread that called submitRequest.
     */
    public interface ResultsCallback {
        /**
         * @param response the ad
         * @pre this method will be invoked on the main thread.
         */
        public void onSuccess(AdResponseBase response);

        public void onError(String error);
    }

    /**
     * Upper bound, in characters, on the whole serialized custom-data JSON including its
     * {"customData":...} wrapper; see getWellFormedJson.
     */
    private static final int MAX_LENGTH_CUSTOM_DATA = 255;
    private static final String TAG = "AdManager";
    private AdResponseBase.Builder builder;
    private final ResultsCallback callback;
    /**
     * Holds the task from the latest submitRequest; each call replaces it, so cancelRequest
     * reaches only the newest request.
     */
    private AsyncTask<AdRequest, Void, Object> asyncTask;
    private static final int ERROR_NO_REMAINING_VIEW_LEFT = 557;

    public AdManager(@NonNull AdResponseBase.Builder builder, @NonNull ResultsCallback callback) {
        super();
        this.builder = builder;
        this.callback = callback;
    }

    /**
     * Returns at once and the result arrives later through callback. The user agent is read here,
     * on the calling thread, and captured by the task.
     */
    public void submitRequest(@NonNull final Context context, @NonNull AdRequest adRequest) {

        if (adRequest == null) {
            throw new IllegalArgumentException("ad request must be set");
        }

        if (callback == null) {
            throw new IllegalArgumentException("callback must be set");
        }

        if (builder == null) {
            throw new IllegalArgumentException("builder must be set");
        }

        final String ua = Utils.getUserAgentString(context);

        if (testHook != null) {
            testHook.onSubmitRequest(adRequest);
            try {
                // Errors on the test path are reported with the cause's message when there is one,
                // the same way onPostExecute reports them.
                callback.onSuccess(builder.buildFromString(testHook.getTestResponse()));
            } catch (Exception e) {
                Throwable cause = e.getCause();
                String error = cause != null ? cause.getMessage() : e.getMessage();
                callback.onError(error);
            }
            return;
        }

        asyncTask = new AsyncTask<AdRequest, Void, Object>() {

            @Override
            protected Object doInBackground(AdRequest... params) {
                InputStream in = null;
                HttpURLConnection urlConnection = null;
                AdRequest adRequest = params[0];
                String wellFormedJson = null;

                // Custom data is trimmed to MAX_LENGTH_CUSTOM_DATA before the URL is built;
                // whether custom data is present alone decides between GET and POST.
                if(adRequest.getCustomData() != null) {
                    wellFormedJson = getWellFormedJson(adRequest.getCustomData());
                }

                adRequest.initDefaultParameters(context);

                String requestString = adRequest.createURL();
                try {
                    URL url = new URL(requestString);
                    // The connection is wrapped for Firebase Performance network monitoring before
                    // any request property is set.
                    urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

                    urlConnection.setRequestProperty("User-Agent", ua);
                    urlConnection.setRequestProperty("Connection", "close");

                    // The body must be written before getHeaderFields below, because reading the
                    // headers sends the request and the output stream can no longer be used.
                    if (wellFormedJson != null) {
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                        wr.write(wellFormedJson.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();
                    }

                    AdLogger.log(TAG, "\nAd Request:");
                    AdLogger.log(TAG, "" + "Request Url:" + requestString);
                    AdLogger.log(TAG, "" + "Request Method:" + urlConnection.getRequestMethod());

                    // This first getHeaderFields call sends the request; HttpURLConnection reports
                    // the status line under a null key, which is why null keys are logged as
                    // Status.
                    Map<String, List<String>> responseHeaders = urlConnection.getHeaderFields();
                    if (responseHeaders != null && !responseHeaders.isEmpty()) {
                        Set<String> keys = responseHeaders.keySet();
                        for (String key : keys) {
                            List<String> list = responseHeaders.get(key);
                            if (!list.isEmpty()) {
                                String value = list.get(0);
                                if (key != null) {
                                    AdLogger.log(TAG, key + ": " + value);
                                } else {
                                    AdLogger.log(TAG, "Status: " + value);
                                }
                            }
                        }
                    }

                    in = new BufferedInputStream(urlConnection.getInputStream());

                    // The body is read in 8192-byte chunks, each decoded as UTF-8 and appended.
                    // Cancellation is checked after every chunk, and returning null there leads to
                    // onCancelled rather than onPostExecute.
                    StringBuilder responseStrBuilder = new StringBuilder(8192);
                    byte[] bytes = new byte[8192];
                    int length = 0;
                    while ((length = in.read(bytes)) != -1) {
                        responseStrBuilder.append(new String(bytes, 0, length, "UTF-8"));
                        if (isCancelled()) {
                            return null;
                        }
                    }

                    AdLogger.log(TAG, "\nAd Response: ");
                    AdLogger.log(TAG, "Headers: ");

                    responseHeaders = urlConnection.getHeaderFields();
                    if (responseHeaders != null && !responseHeaders.isEmpty()) {
                        Set<Entry<String, List<String>>> entrySet = responseHeaders.entrySet();
                        for (Entry<String, List<String>> entry : entrySet) {
                            String key = entry.getKey();
                            if (key != null) {
                                AdLogger.log(TAG + " Response ", key + "=" + entry.getValue());
                            } else {
                                AdLogger.log(TAG + " Response ", "Status" + "=" + entry.getValue());
                            }
                        }
                    } else {
                        AdLogger.log(TAG, "Response Headers is either empty or null! ");
                    }

                    AdLogger.log(TAG, "Response Data: ");
                    String responseData = responseStrBuilder.toString();
                    AdLogger.log(TAG, responseData);

                    // Parsing is delegated to the builder given at construction, so the same
                    // manager serves any response format; an AdResponseException from it becomes
                    // the task result.
                    AdResponseBase response = builder.buildFromString(responseData);

                    //Rewarded Visit Extension
                    if (response instanceof TVASTAdsResponse) {
                        // Rewarded-visit data is filled from the ad and from the request URL's
                        // query string, then stored under the rewarded-video creative id with an
                        // "active" marker. A failure here is only logged, and the ad is still
                        // returned.
                        TVASTAd ad = ((TVASTAdsResponse) response).getAd();
                        TVASTRewardedVideoInfo rewardedVideoInfo = ad.getExtensions();

                        if (rewardedVideoInfo != null) {
                            //Rewarded Visit Data
                            RewardedVisitData rewardedVisitData = rewardedVideoInfo.getRewardedVisitData();
                            if (rewardedVisitData != null) {
                                try {
                                    rewardedVisitData.populateValues(ad);
                                    rewardedVisitData.parseQuery(url.getQuery());

                                    RewardedVisitHelper rvHelper = new RewardedVisitHelper(context);
                                    Properties properties = new Properties();
                                    properties.put(rewardedVisitData.getCreativeIdRVideo(), "active");
                                    rvHelper.addRewardedVisitData(rewardedVisitData.getCreativeIdRVideo(), properties, rewardedVisitData);
                                } catch (Exception e) {
                                    Log.w(TAG, "Error parsing Rewarded Visit Data: " + e.getMessage());
                                }
                            }

                        }
                    }

                    return response;
                } catch (IOException e) {
                    return e;
                } catch (AdResponseException e) {
                    return e;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            @Override
            protected void onCancelled(Object o) {
                callback.onError("Ad request canceled");
            }

            @Override
            protected void onPostExecute(Object input) {
                if (input instanceof AdResponseBase) {
                    callback.onSuccess((AdResponseBase) input);
                } else if (input instanceof Exception) {
                    Exception e = (Exception) input;
                    Throwable cause = e.getCause();
                    String error = cause != null ? cause.getMessage() : e.getMessage();
                    callback.onError(error);
                }
            }

        };
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, adRequest);
    }

    /**
     * Wraps customData as {"customData":{...}}. While the serialized text is longer than 255
     * characters, it removes one entry at a time from the passed map itself and serializes again.
     * The key removed is whichever one HashMap iteration lists last, so which entries survive
     * follows hash order, not insertion order. For example, a map whose JSON is 300 characters
     * loses entries until the total is at most 255.
     */
    public String getWellFormedJson(HashMap<String, String> customData) {

        HashMap<String, Object> customDataObject = new HashMap<>();

        customDataObject.put("customData", customData);

        JSONObject jsonObject = new JSONObject(customDataObject);

        // drop entries until the serialized payload fits the length limit
        while(jsonObject.toString().length() > MAX_LENGTH_CUSTOM_DATA) {
            Object[] keys = customData.keySet().toArray();
            String removedKey = (String) keys[keys.length - 1];
            PwLog.d(TAG, "String would exceed " + String.valueOf(MAX_LENGTH_CUSTOM_DATA) + ". Key: " + removedKey + " with value: " + customData.get(removedKey) + " have been removed");
            customData.remove(removedKey);
            customDataObject.put("customData", customData);
            jsonObject = new JSONObject(customDataObject);
        }

        return jsonObject.toString();
    }

    /**
     * Cancels with interruption so that a blocked read can stop. It does nothing before the first
     * submitRequest, or when the task is already cancelled.
     */
    public void cancelRequest() {
        if (asyncTask != null && !asyncTask.isCancelled()) {
            asyncTask.cancel(true);
        }
    }
}
