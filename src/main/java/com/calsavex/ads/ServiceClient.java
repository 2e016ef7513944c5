/*
 * Sends ad-server actions as JSON POST requests and reports each result to a
 * ServiceResponseListener on the main thread. The two public methods only fill in the
 * action-specific part of the body. call adds the common fields and then posts the request from a
 * new thread. A non-200 status, or any exception during the exchange, goes through
 * keepUnsentConsent before the error callback runs. Errors while building the body are thrown at
 * once as DioSdkInternalException, while network outcomes arrive only through the listener.
 */
package com.calsavex.ads;

import android.os.Handler;
import android.os.Looper;

import com.calsavex.ads.ads.tools.Utils;
import com.calsavex.ads.exceptions.DioSdkInternalException;
import com.calsavex.ads.listeners.ServiceResponseListener;
import com.safedk.android.internal.partials.DisplayioNetworkBridge;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the SDK's calls as JSON to the ad server and hands the answers to the listener on the main
 * thread.
 */
public class ServiceClient {
    private final String baseUrl;
    /**
     * Tied to the main looper, so both callback paths below run on the UI thread whatever thread
     * call was made from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ServiceClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void getPlacements(String appId, ServiceResponseListener listener) throws DioSdkInternalException {
        call("getPlacements", appId, new JSONObject(), listener);
    }

    public void requestAds(String appId, String placementId, JSONObject params, ServiceResponseListener listener) throws DioSdkInternalException {
        try {
            // A JSONException from put is rethrown as the SDK's checked exception, so callers of
            // both public methods handle one exception type.
            call("getAds", appId, new JSONObject().put("placement", placementId).put("params", params), listener);
        } catch (JSONException e) {
            throw new DioSdkInternalException(e.getLocalizedMessage());
        }
    }

    /**
     * Every call carries the app id, the device's properties and the consent state not yet sent;
     * a consent change that a failed call carried is sent again with the next call.
     */
    private void call(String action, String appId, final JSONObject body, final ServiceResponseListener listener) throws DioSdkInternalException {
        final Controller controller = Controller.getInstance();
        try {
            // getAndFlush runs here, on the caller's thread, before anything is sent. The consent
            // test shows that a second flush reports changed as false, which is why a failed call
            // has to hand the change back.
            body.put("action", action).put("app", appId)
                    .put("device", new JSONObject(controller.deviceDescriptor.getProps()))
                    .put("consent", controller.getConsentManager().getAndFlush());
        } catch (JSONException e) {
            throw new DioSdkInternalException(e.getLocalizedMessage());
        }

        // One new thread per call, with no pool or cancellation; from here on the body is only
        // read.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) DisplayioNetworkBridge.urlOpenConnection(new URL(baseUrl));
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = DisplayioNetworkBridge.urlConnectionGetOutputStream(connection);
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();

                    final int code = connection.getResponseCode();
                    // For status 400 and above, getInputStream throws, so the answer text is read
                    // from the error stream instead.
                    InputStream in = code < 400 ? DisplayioNetworkBridge.urlConnectionGetInputStream(connection) : connection.getErrorStream();
                    final String answer = Utils.getStringFromStream(in, Charset.forName("UTF-8"));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only exactly 200 counts as success; any other code, such as 201 or
                            // 404, reaches onErrorResponse as a string like "404".
                            if (code != HttpURLConnection.HTTP_OK) {
                                keepUnsentConsent(controller, body);
                                listener.onErrorResponse(String.valueOf(code), answer);
                                return;
                            }
                            try {
                                listener.onSuccessResponse(new JSONObject(answer));
                            } catch (JSONException e) {
                                listener.onError("badResponse", e.getLocalizedMessage());
                            }
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            keepUnsentConsent(controller, body);
                            listener.onError("noConnection", e.getLocalizedMessage());
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Checks the changed flag in the consent object this body carried, not the manager's current
     * state, so only a call that actually sent a change puts it back. A missing consent object or
     * a false flag does nothing.
     */
    private static void keepUnsentConsent(Controller controller, JSONObject body) {
        JSONObject consent = body.optJSONObject("consent");
        if (consent != null && consent.optBoolean("changed")) {
            controller.getConsentManager().keepUnsent();
        }
    }
}
