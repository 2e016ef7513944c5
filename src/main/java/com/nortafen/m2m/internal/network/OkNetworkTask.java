package com.nortafen.m2m.internal.network;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.actions.ActionHandler;
import com.nortafen.m2m.internal.actions.ActionHandlerContext;
import com.nortafen.m2m.internal.actions.ActionHandlerFactoryException;
import com.nortafen.m2m.internal.data.DecisionData;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.log.Log;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.nortafen.m2m.internal.util.M2MException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ConnectionSpec;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network task using the OkHttp lib.
 */
public abstract class OkNetworkTask implements Runnable {
    private static final int MAX_RETRY_COUNT = 3;
    /**JSON media type */
    public static final MediaType JSON =
            MediaType.parse("application/json; charset=utf-8");
    /**FORM media type */
    public static final MediaType FORM =
            MediaType.parse("application/x-www-form-urlencoded");
    /**Holds the status from the API server */
    public Status status = null;
    /** Holds the response body if successful */
    public String responseBody;
    /** Holds the response JSON object if the response body is a valid JSON string */
    public JSONObject responseJson;
    /**
     * Whether to fire engagementNotAvailable on the listener manager
     * if no ads are returned.
     */
    public boolean shouldFireEngagementNotAvailable = false;
    /** tag for Log messages when included in another Task Class */
    public static final String TAG = "inmarket.M2M-Network";
    private static List<RequestInterceptor> requestInterceptors = new ArrayList<>();
    private static OkHttpClient client;
    private ErrorListener errorListener;
    private SuccessListener successListener;
    /** Whether the NetworkTask is active or not */
    private boolean active = true;
    private boolean hasSATActionBlock = false;
    private int retryCount = 0;
    private boolean useGZipEncoding = false;
    private String host = null;
    private String endPointUrl = null;
    private OkHttpClient taskClient = null;
    /**
     * Constructor
     */
    public OkNetworkTask() {
        // Locking on the class stops two tasks built at once from both creating the client.
        // initializeClass itself is public and unsynchronized, so calling it directly bypasses
        // this lock.
        synchronized (OkNetworkTask.class) {
            if (client == null) {
                initializeClass();
            }
        }
    }
    /**
     * Get the specific base url for this task.
     *
     * Base URL are not guaranteed to be the same across all tasks.
     * @return base url
     */
    public abstract String baseUrl();
    /**
     * Get the url path specific to this task.
     * @return url path
     */
    public abstract String urlPath();
    /**
     * Get the specific post body. The postBody method is only called for POST'ed
     * Net Tasks.
     * @param body current post body
     * @return the post body to send with the request
     * @throws JSONException thrown during JSON creation
     */
    public abstract JSONObject postBody(JSONObject body) throws JSONException;
    /**
     * Customize how the request is built. Subclass can setup the specific
     * headers and request type here.
     *
     * @param builder builder to build the request
     * @return return the passed in builder with any new necessary changes
     */
    public abstract Request.Builder buildRequest(Request.Builder builder);
    /**
     * If the network request is succesful, then the given JSONObject will be processed.
     *
     * Allow the subclass to process the result JSON object.
     * This method is not guaranteed to be called in the UIThread.
     *
     * @param responseJSON JSON response object from server request
     * @throws JSONException exception thrown during JSON parsing
     */
    public void parseJson(JSONObject responseJSON) throws JSONException {

    }
    public static final void initializeClass() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()));

        client = builder.build();
    }
    public static List<RequestInterceptor> getRequestInterceptors() {
        // Returns the live list without its lock. Callers that iterate it must synchronize on it,
        // as run() does.
        return requestInterceptors;
    }
    public static void addRequestInterceptor(RequestInterceptor requestInterceptor) {
        synchronized (requestInterceptors) {
            // Duplicates are ignored according to equals, so adding the same interceptor twice
            // still calls it only once per event.
            if (!requestInterceptors.contains(requestInterceptor)) {
                requestInterceptors.add(requestInterceptor);
            }
        }
    }
    public static void removeRequestInterceptor(RequestInterceptor requestInterceptor) {
        synchronized (requestInterceptors) {
            if (requestInterceptors.contains(requestInterceptor)) {
                requestInterceptors.remove(requestInterceptor);
            }
        }
    }
    @Override
    public void run() {
        try {
            //Build the request
            Request.Builder reqBuilder = new Request.Builder();
            // GetNetworkTask instances skip host and URL setup here, so their buildRequest must
            // set the URL itself or Request.Builder.build() fails with no URL.
            if(!(this instanceof GetNetworkTask)) {
                setHost();
                addCorrectEndpoint(reqBuilder);
            }
            //Set the HTTP method GET/POST
            buildRequest(reqBuilder);

            //Add the headers
            addCommonHeaders(reqBuilder);

            //Get the OkHttp request
            final Request request = reqBuilder.build();
            Log.NETWORK.v(TAG,getClass().getSimpleName() + ": Request headers: " + request.headers());
            if(request.body()!=null) {
                Log.NETWORK.v(TAG, getClass().getSimpleName() + ": Request body.mediaType: " + request.body().contentType());
            }
            else{
                Log.NETWORK.v(TAG, getClass().getSimpleName() + ": Request body = null");
            }
            // Interceptors are called while holding the list lock, so an interceptor that adds or
            // removes an interceptor from another thread blocks until the loop ends. Each
            // interceptor's exceptions are logged and swallowed, so one bad interceptor cannot
            // stop the request.
            synchronized (requestInterceptors) {
                for (RequestInterceptor requestInterceptor : requestInterceptors) {
                    try {
                        requestInterceptor.onBeforeSendRequest(this, request);
                    } catch (Exception ex) {
                        Log.NETWORK.e(TAG, "Exception", ex);
                    }
                }
            }
            Log.NETWORK.i(TAG,getClass().getSimpleName()+":" +request.toString());
            // Runs on the calling thread and blocks until the response arrives, so run() must not
            // be called on the main looper. A task with its own endpoint uses the client built for
            // it by addCorrectEndpoint; other tasks use the shared static client.
            final Response response = FirebasePerfOkHttpClient.execute((taskClient != null ? taskClient : client).newCall(request));
            // Process the response
            try {
                handleResponse(response);
            }catch (M2MException e){
                // Propagate the exception up to the app
                Handler handler = new Handler(Looper.getMainLooper());
                // The exception is thrown inside a posted Runnable, so it is raised on the main
                // looper rather than on this worker thread. That is where it reaches the app.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        throw new RuntimeException(e.getMessage());
                    }
                });
            }
            catch (Exception e) {
                // Any other failure while handling the response is reported as -100 with
                // activeState false, same as an I/O failure.
                requestNetworkException(e, -100,false);
            }

        } catch (java.net.SocketTimeoutException exception) {
            // SocketTimeoutException is a subclass of IOException, so it must be caught before the
            // IOException clause or it would be reported as -100.
            requestNetworkException(exception, -110,false);
        } catch (java.net.UnknownHostException exception) {
            // The -10 code applies to DNS failures, and requestNetworkException swaps in a
            // user-facing message for them.
            requestNetworkException(exception, -10,false);
        } catch (java.io.IOException exception) {
            requestNetworkException(exception, -100,false);
        }
    }
    private void setHost() {
        // A host given as a base URL (scheme included) is used as the endpoint.
        host = baseUrl();
        if(host == null){
            host = "api.service-host.example";
        }
        if(host.contains("://") && endPointUrl == null){
            endPointUrl = host + urlPath();
        }
    }
    private void requestNetworkException(Exception exception, int exceptionCode, Boolean activeState) {
        active = activeState;
        Log.NETWORK.e(TAG,getClass().getSimpleName()+":NetworkException(" + exception.getClass().getSimpleName()+"):"+exception.getMessage());
        String message = exception.getMessage();
        if (exception instanceof UnknownHostException) {
            // Override the message for Unknown Host
            message = "Having trouble connecting to the server. Please try again later";
        }
        onError(new M2MError(exceptionCode, message));
    }
    private void addCorrectEndpoint(Request.Builder reqBuilder) {
        if(endPointUrl==null){
            String url = "https://" + host + urlPath();
            reqBuilder.url(url);
            Log.NETWORK.v(TAG,getClass().getSimpleName()+":Request: " + url);
        }
        else{
            Log.NETWORK.v(TAG,getClass().getSimpleName() + ":Request: " + endPointUrl);
            reqBuilder.url(endPointUrl);
            // The new client is built from a fresh builder, so it has only the one connection spec
            // chosen below and none of the settings of the client from initializeClass.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The check is a plain prefix test, so a scheme in upper case or any other form falls
            // to the cleartext branch.
            if(endPointUrl.startsWith("https")) {
                builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).build()));
            }
            else{
                builder.connectionSpecs(Collections.singletonList(new ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build()));
            }
            // Used by this task only. The shared static client keeps its own connection spec for
            // the tasks that use the default https host.
            taskClient = builder.build();
        }

    }
    private void addCommonHeaders(Request.Builder reqBuilder) {
        // Add the device UUID headers to each request made
        if(State.singleton().getDeviceUuid()!=null){
            reqBuilder.addHeader("M2M_UUID", State.singleton().getDeviceUuid());
        }
        else{
            Log.w(TAG,getClass().getSimpleName()+":DeviceUUID is Null");
        }
        if(State.singleton().getDeviceUuidSource()!=null){
            reqBuilder.addHeader("M2M_UUID_SRC", State.singleton().getDeviceUuidSource());
        }
        else{
            Log.NETWORK.w(TAG,getClass().getSimpleName()+":DeviceUUIDSource is Null");
        }

    }
    private void handleResponse(Response response) throws IOException, M2MException {
        // Only 2xx codes reach body parsing. Any other code becomes -100 with the HTTP code in the
        // message, and active stays true.
        if (response.isSuccessful()) {
            // active turns false before parsing, so the task reads as finished even when the JSON
            // later fails.
            active = false;
            Log.NETWORK.i(TAG, getClass().getSimpleName() + ":Request successful");
            // string() reads and closes the body, and a second read would fail. The close after it
            // is then redundant.
            responseBody = response.body().string();
            response.body().close();
            Log.NETWORK.i(TAG,getClass().getSimpleName()+":Response body: " + responseBody);
            try {
                responseJson = new JSONObject(responseBody);

                Log.NETWORK.i(TAG,getClass().getSimpleName()+":Successfully parsed JSON");
                synchronized (requestInterceptors) {
                    for (RequestInterceptor requestInterceptor : requestInterceptors) {
                        try {
                            requestInterceptor.onBeforeHandleResponse(this, response, responseJson);
                        } catch (Exception ex) {
                            Log.NETWORK.e(TAG, "Exception", ex);
                        }
                    }
                }
                // onSuccess and the after-response interceptors run only when the status result is
                // zero or more. On failure _parseJson has already called onError.
                if (_parseJson(responseJson)) {
                    // The response was successful
                    onSuccess();
                    synchronized (requestInterceptors) {
                        for (RequestInterceptor requestInterceptor : requestInterceptors) {
                            try {
                                requestInterceptor.onAfterHandleResponse(this, response, responseJson);
                            } catch (Exception ex) {
                                Log.NETWORK.e(TAG, "Exception", ex);
                            }
                        }
                    }

                }
                // After a successful parse, returning here skips the improper JSON error below
                // even when the status check failed.
                return;
            } catch (JSONException jsonException) {
                Log.NETWORK.e(TAG,getClass().getSimpleName()+":JsonParseError:"+jsonException.getMessage());
                Log.NETWORK.e(TAG,getClass().getSimpleName()+":NetworkError("+getClass().getSimpleName()+") Error Parsing Json\n" + jsonException.getMessage());
                Log.NETWORK.e(TAG,getClass().getSimpleName()+":"+responseBody);
                jsonException.printStackTrace();
            }
            onError(new M2MError(-101, "M2M Server has responded with improper JSON"));
            return;
        }

        // There was a server error
        Log.NETWORK.i(TAG,getClass().getSimpleName() + ":Request failed with OkHttp Code :" + response.code());
        response.close();
        onError(new M2MError(-100, "Unknown Server Error status code " + response.code()));
    }
    public static void handleActionsInJson(JSONObject responseJSON){
        JSONObject data = responseJSON.optJSONObject("data");
        if (data != null && data.has("actions")) {
            JSONArray actions = data.optJSONArray("actions");
            if (actions != null) {
                // parse the actions
                try {
                    Log.NETWORK.v(TAG, "Check for complete action payload");
                    for(int i = 0; i < actions.length();i++) {
                        if (actions.optJSONObject(i) != null) {
                            if ("queue_interstitial".equalsIgnoreCase(actions.optJSONObject(i).optString("type"))) {
                                // Check if actions have a queue_interstitial action. If so, we need to store the JSON response
                                Log.NETWORK.v(TAG, "Seting complete action payload, " + responseJSON.toString());
                                try {
                                    State.singleton().getDecisionData().setCompleteActionPayLoad(responseJSON.toString());
                                } catch (JSONException jsonE) {
                                    Log.w(TAG, "JSONException", jsonE);
                                }
                            }
                        }
                        // Like the loop in getActionsFromResponse, this runs once per action and
                        // writes the same fields value each time.
                        try {
                            DecisionData decisionData = State.singleton().getDecisionData();
                            if(data.has("fields")){
                                JSONObject fields = data.optJSONObject("fields");
                                if(fields!=null) {
                                    decisionData.setActionHandlerReplacementFields(fields);
                                }
                                else{
                                    decisionData.setActionHandlerReplacementFields(null);
                                }
                            }
                            else{
                                decisionData.setActionHandlerReplacementFields(null);
                            }
                        } catch (JSONException jsonE) {
                            Log.w(TAG, "JSONException", jsonE);
                        }
                    }
                    List<ActionHandler> actionHandlers = ActionHandler.Type.factory(actions);
                    ActionHandlerContext actionHandlerContext = new ActionHandlerContext();
                    actionHandlerContext.androidContext(State.singleton().getContext());
                    try {
                        ExecutorUtil.executeActionHandlersSynchronous(actionHandlerContext, actionHandlers);
                    } catch (InterruptedException e) {
                        Log.e("inmarket.M2M-Network", "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", e);
                    }
                } catch (ActionHandlerFactoryException exception) {
                    Log.e("inmarket.M2M-Network", "Exception:", exception);
                }

            }
        }
    }
    private void handleJSONActionsArray(JSONArray actionsArray){
        if (actionsArray != null) {
            // parse the actions
            try {
                List<ActionHandler> actionHandlers = ActionHandler.Type.factory(actionsArray);
                ActionHandlerContext actionHandlerContext = new ActionHandlerContext();
                actionHandlerContext.androidContext(State.singleton().getContext());
                try {
                    ExecutorUtil.executeActionHandlersSynchronous(actionHandlerContext, actionHandlers);
                } catch (InterruptedException e) {
                    Log.e("inmarket.M2M-Network", "InterruptedException waiting for ActionHandler's from /advertiser/decision to finish (1)", e);
                }
            } catch (ActionHandlerFactoryException exception) {
                Log.e("inmarket.M2M-Network", "Exception:", exception);
            }
        }
    }
    private boolean _parseJson(JSONObject responseJSON) throws JSONException, M2MException {
        boolean result = parseStatus(responseJSON);
        if (result) {
            String nettask = getClass().getSimpleName();
            String logMessage = getMessageFor(nettask);
            // Only task types named in getMessageFor have a non-empty message, so other tasks log
            // nothing here.
            if(logMessage.length()>1) {
                Log.PUB_INFO.i("inmarket.M2M", logMessage);
            }
            // check for actions
            JSONArray actionsArray = getActionsFromResponse( responseJSON);
            if (actionsArray != null) {
                Log.d("inmarket.M2M", "handle actions array: " + actionsArray.toString());
                handleJSONActionsArray( actionsArray);
            }

            // getJSONObject throws if "data" is missing or is not an object. The JSONException
            // escapes to handleResponse and is reported as -101 improper JSON, even though the
            // status was OK and the actions have already run.
            parseJson(responseJSON.getJSONObject("data"));
        } else {
            if (status != null) {
                String statusMessage = status.message;
                if(statusMessage==null){
                    statusMessage = "Unknown Server Error";
                }
                final M2MError currentError =  new M2MError(status.result, statusMessage);
                int errorCode = -100;
                // Alert the errorListener, or the error was an "invalid token", send a new request
                if (responseJSON.has("error")) {
                    JSONObject error = responseJSON.getJSONObject("error");
                    if (error != null) {
                        // A missing or non-numeric code falls back to -100, which leads to the
                        // generic message branch.
                        errorCode = error.optInt("code", -100);

                        // PublisherInitNetTask and its subclasses are left out, since retrying
                        // init from inside init would loop.
                        if (errorCode == -2002
                            && !PublisherInitNetTask.class.isAssignableFrom(this.getClass())) {
                            if(retryCount < MAX_RETRY_COUNT){
                                // An error code of -2002 re-runs init and then queues this same
                                // task again with active restored. Each retry adds one to
                                // retryCount, so with MAX_RETRY_COUNT 3 the task is sent at most
                                // four times. The success callback runs later, so the current
                                // error is not reported while the retry is pending.
                                M2MServiceUtil.doInit(State.singleton().getContext(),()-> {
                                    ++retryCount;
                                    active = true;
                                    ExecutorUtil.executeNetworkTask(this);
                                },(e)-> onError(currentError));
                                return result;
                            }
                        } else {
                            // These two codes throw instead of reporting an error. run() catches
                            // the M2MException and rethrows it on the main thread, which crashes
                            // the app unless something there catches it.
                            if(errorCode == -3002 || errorCode == -3001){
                                String M2MException = error.optString("message", "Invalid App UUID");
                                throw new M2MException(M2MException, errorCode);
                            }
                            // An error block without a message falls through to the status-based
                            // error below, so onError fires exactly once on every path.
                            if(error.has("message")){
                                String errorMessage = error.optString("message", statusMessage);
                                onError(new M2MError(errorCode, errorMessage));
                                return result;
                            }
                        }
                    }
                }

                onError(currentError);
            } else {
                // Reached when "status" is absent or is not an object, since status stays null in
                // both cases.
                onError(new M2MError(-99, "No Status Block in the Response"));
                Log.e("inmarket.M2M-Network", "Missing Staus Block");
            }
        }
        return result;
    }
    private JSONArray getActionsFromResponse(JSONObject responseJSON) {
        JSONArray actions = null;
        JSONObject data = responseJSON.optJSONObject("data");
        if (data != null && data.has("actions")) {
            actions = data.optJSONArray("actions");
            if (actions != null) {
                // parse the actions
                Log.NETWORK.v(TAG, "Check for complete action payload");
                for(int i = 0; i < actions.length();i++) {
                    if (actions.optJSONObject(i) != null) {
                        try {
                            if ("queue_interstitial".equalsIgnoreCase(actions.optJSONObject(i).optString("type"))) {
                                // Check if actions have a queue_interstitial action. If so, we need to store the JSON response
                                Log.NETWORK.v(TAG, "Seting complete action payload, " + responseJSON.toString());
                                State.singleton().getDecisionData().setCompleteActionPayLoad(responseJSON.toString());
                            }
                            else if(actions.optJSONObject(i).optString("type").equalsIgnoreCase("sniff-and-tell")){
                                setHasSATActionBlock(true);
                                State.singleton().clearWildRangeNum();
                            }
                        } catch (JSONException jsonE) {
                            Log.w(TAG, "JSONException", jsonE);
                        }
                    }
                    // This block sits inside the per-action loop, so the replacement fields are
                    // set once for each action. All those calls write the same value, so the
                    // result matches a single call; with an empty actions array the fields are
                    // never touched.
                    try {
                        DecisionData decisionData = State.singleton().getDecisionData();
                        if(data.has("fields")){
                            JSONObject fields = data.optJSONObject("fields");
                            if(fields!=null) {
                                decisionData.setActionHandlerReplacementFields(fields);
                            }
                            else{
                                decisionData.setActionHandlerReplacementFields(null);
                            }
                        }
                        else{
                            decisionData.setActionHandlerReplacementFields(null);
                        }
                    } catch (JSONException jsonE) {
                        Log.w(TAG, "JSONException", jsonE);
                    }
                }
            }
        }
        return actions;
    }
    private boolean parseStatus(JSONObject object) {
        boolean result = false;
        if (object.has("status")) {
            try {
                JSONObject response = object.getJSONObject("status");
                status = new Status(response);
                // A missing status block, a status that is not an object, or a missing result all
                // count as failure. optInt returns 0 for a missing result, so it counts as
                // success; only negative values fail.
                result = (status.result >= 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return result;
    }
    private void checkForEngagementNotAvailable() {
        JSONObject data = responseJson.optJSONObject("data");
        if (data != null && data.has("actions")) {
            JSONArray actions = data.optJSONArray("actions");
            if (actions != null) {
                int length = actions.length();
                boolean didFindAdsArray = false;

                // Only the first queue_interstitial action that has an ads array decides the
                // outcome. An empty array there still counts as no ads, and later actions are not
                // checked.
                loop:
                for (int i = 0; i < length; i++) {
                    JSONObject currentAction = actions.optJSONObject(i);
                    if (currentAction != null) {

                        String type = currentAction.optString("type");
                        if (type != null && type.equalsIgnoreCase("queue_interstitial")) {
                            JSONArray ads = currentAction.optJSONArray("ads");

                            if (ads != null) {
                                if (ads.length() > 0) {
                                    // There is at least one ad in this action
                                    didFindAdsArray = true;
                                }
                                break loop;
                            }
                        }
                    }
                }

                // Fires even when no queue_interstitial action exists. It does not fire when the
                // actions key is missing or is not an array.
                if (!didFindAdsArray) {
                    State.singleton().getListenerManager().engagementNotAvailable();
                }
            }
        }
    }
    public void onSuccess() {
        if (successListener != null) {
            // Run the SuccessListener on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    successListener.onSuccess();
                }
            });
        }

        // Runs on the worker thread right after posting the success listener. Only the listener
        // call goes to the main thread.
        if (shouldFireEngagementNotAvailable) {
            checkForEngagementNotAvailable();
        }
    }
    public void onError(final M2MError error) {
        // Interceptors hear about the error first on the calling thread. The listener is posted to
        // the main thread and so runs later.
        synchronized (requestInterceptors) {
            for (RequestInterceptor requestInterceptor : requestInterceptors) {
                try {
                    requestInterceptor.onError(this, error);
                } catch (Exception ex) {
                    Log.NETWORK.e(TAG, "Exception", ex);
                }
            }
        }
        if (errorListener != null) {
            // Run the ErrorListener on the main thread
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onError(error);
                }
            });
        }
    }
    public ErrorListener getErrorListener() {
        return errorListener;
    }
    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }
    public SuccessListener getSuccessListener() {
        return successListener;
    }
    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }
    public boolean isActive(){
        return active;
    }
    public boolean isHasSATActionBlock() {
        return hasSATActionBlock;
    }
    public void setHasSATActionBlock(boolean hasSATActionBlock) {
        this.hasSATActionBlock = hasSATActionBlock;
    }
    /**
     * @param nettask network task class name
     * @return event message according to the request used to retrieve it
     */
    private String getMessageFor(String nettask) {
        String message = ""; // initialize value to empty string
        if (nettask.equalsIgnoreCase(
            AdvertiserDecisionNetTask.class.getSimpleName())) {
            message = "Successful Decision";
        } else if (nettask.equalsIgnoreCase(CheckInNetTask.class.getSimpleName())) {
            message = "Successful Checkin Request";
        } else if (nettask.equalsIgnoreCase(GetLocationsNetTask.class.getSimpleName())) {
            message = "Successful Locations Request";
        } else if (nettask.equalsIgnoreCase(
            GetCheckInLocationNetTask.class.getSimpleName())) {
            message = "Successful Checkin Locations Request";
        } else if (nettask.equalsIgnoreCase(
            IBeaconNotifyNetTask.class.getSimpleName())) {
            message = "Successful Beacon Notify";
        } else if (nettask.equalsIgnoreCase(
            IBeaconNotifyExitNetTask.class.getSimpleName())) {
            message = "Successful Beacon Exit";
        } else if (nettask.equalsIgnoreCase(
            LocationNotifyNetTask.class.getSimpleName())) {
            message = "Successful Location Notify";
        }
        return message;
    }
    public void setUseGZipEncoding(boolean useGzipEncoding){
        this.useGZipEncoding = useGzipEncoding;
    }
    public void setEndPointUrl(String url) {
        endPointUrl = url;
    }
    /**
     * Listener for M2M Network Errors
     */
    public interface ErrorListener {
        /**
         * When there is an error
         * @param error error that was encountered
         */
         void onError(M2MError error);
    }
    /**
     * Listener for successful M2M Network Task.
     */
    public interface SuccessListener {
        /**
         * When the Network task was successful.
         */
        void onSuccess();
    }
    /**
     * Interceptor that can be added to monitor the {@link OkNetworkTask} internal
     * behavior.
     */
    public static class RequestInterceptor {
        /**
         * Fired before the okhttps request is sent.
         * @param task the task
         * @param okhttpsRequest final request
         */
        public void onBeforeSendRequest(OkNetworkTask task, Request okhttpsRequest) {
        }
        /**
         * Fired after the okhttps request is succesful and OkNetworkTask is handling
         * the response.
         * @param task the task
         * @param okHttpResponse response from the server
         * @param json json normalized form of the response
         */
        public void onBeforeHandleResponse(OkNetworkTask task,
            Response okHttpResponse, JSONObject json) {
        }
        /**
         * Fired after the okhttps response has been handled by the {@link OkNetworkTask}.
         * @param task the task
         * @param okHttpResponse response from the server
         * @param json raw json response normalized
         */
        public void onAfterHandleResponse(OkNetworkTask task,
            Response okHttpResponse, JSONObject json) {
        }
        /**
         * Fired after any exception encountered from the {@link OkNetworkTask}.
         * @param task the task
         * @param error error from the server
         */
        public void onError(OkNetworkTask task, M2MError error) {
        }
        public void onWebViewRequest(WebResourceRequest request){
        }
        public void onWebViewRequestError(WebResourceError error) {
        }
    }
    /**
     * Common Status block.
     */
    public static class Status {
        /** Result is OK */
        public static final int OK = 1;
        /** Result is Error */
        public static final int ERROR = -1;
        /** The raw result from the response. Should be compared to Status constants. */
        public int result;
        /** Holds any message related to the result */
        public String message;
        /**
         * Constructs the Status block from the given JSON.
         * @param status Status JSON block
         */
        public Status(JSONObject status) {
            // A missing result_message gives an empty string rather than null, so the null
            // fallback in _parseJson does not catch an empty message.
            this.result = status.optInt("result");
            this.message = status.optString("result_message");
        }
    }
}
