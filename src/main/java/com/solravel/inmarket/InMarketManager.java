/*
 * Bridges a beacon-monitoring SDK to React Native JavaScript. The constructor registers one
 * listener whose six callbacks each forward an event name to the inherited sendEvent; detections
 * and errors also carry a flattened JSON payload. getConstants publishes those same six names
 * under EVENTS. startMonitoring and stopMonitoring reach the monitor only through static wrappers
 * that do nothing when the SDK is disabled and otherwise time the call, while the other React
 * methods only log a warning.
 */
package com.solravel.inmarket;

import android.content.Context;
import android.util.Log;

import com.solravel.AffinityBaseModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.M2MListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InMarketManager extends AffinityBaseModule {

    private final static String TAG = "InMarketManager";
    private static final String REACT_CLASS = "InMarketManagerAndroid";

    // The SDK holds its listeners weakly, so the module keeps this one.
    private final M2MListener listener = new M2MListener() {
        @Override
        public void engagementReceived() {
            // Event names here must match the EVENTS list in getConstants, which JS uses to know
            // what it can subscribe to.
            sendEvent("inmarket_received");
        }

        @Override
        public void engagementShowing() {
            sendEvent("inmarket_showing");
        }

        @Override
        public void engagementDismissed() {
            sendEvent("inmarket_dismissed");
        }

        @Override
        public void engagementNotAvailable() {
            sendEvent("inmarket_not_available");
        }

        @Override
        public void onDetection(JSONObject json) {
            // Detection and error payloads arrive as JSON and are flattened by toMap into a
            // WritableMap before being sent.
            sendEvent("inmarket_detection", toMap(json));
        }

        @Override
        public void onError(JSONObject err) {
            sendEvent("inmarket_error", toMap(err));
        }
    };

    public InMarketManager(ReactApplicationContext reactContext) {
        super(reactContext);
        // Registration happens once per module instance, and the listener field keeps the callback
        // alive for as long as the module lives.
        M2MBeaconMonitor.registerListener(listener);
    }

    // The top-level values of an SDK payload, for JS
    private static WritableMap toMap(JSONObject json) {
        WritableMap map = new WritableNativeMap();
        // A null payload yields an empty iterator, so the result is an empty map rather than an
        // exception.
        for (Iterator<String> keys = json == null ? new ArrayList<String>().iterator() : json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // opt returns JSONObject.NULL for a JSON null, which falls to the string branch and
            // arrives in JS as the text "null".
            Object value = json.opt(key);
            if (value instanceof Number) {
                // Every number becomes a double, so an integer 3 reaches JS as 3.0.
                map.putDouble(key, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                map.putBoolean(key, (Boolean) value);
            } else {
                // Anything else, including nested objects and arrays, is sent in its string form,
                // so nested structure arrives in JS as JSON text rather than as a map.
                map.putString(key, String.valueOf(value));
            }
        }
        return map;
    }

    @ReactMethod
    public void requestLocationPermission() {
        Log.w(TAG, "InMarket: requestLocationPermission is not in use");
    }

    @ReactMethod
    public void startMonitoring() {
        // The wrapper's boolean is dropped, and when the SDK is disabled this returns without
        // starting anything.
        safedk_M2MBeaconMonitor_startService();
    }

    @ReactMethod
    public void stopMonitoring() {
        safedk_M2MBeaconMonitor_stopService(getMainActivity());
    }

    @ReactMethod
    public void setPublisherUserId(String publisherUserId) {
        Log.w(TAG, "InMarket: setPublisherUserId is not in use");
    }

    @ReactMethod
    public void setOptInForGeofencing(boolean isOptIn) {
        Log.w(TAG, "InMarket: setOptInForGeofencing is deprecated");
    }

    @ReactMethod
    public void setOptInForPush(boolean isOptIn) {
        Log.w(TAG, "InMarket: setOptInForPush is deprecated");
    }

    @Override
    public Map<String, Object> getConstants() {
        // Order matches the listener's callbacks. Any new event sent by the listener needs its
        // name added here so JS can find it.
        List<String> events = new ArrayList<>();
        events.add("inmarket_received");
        events.add("inmarket_showing");
        events.add("inmarket_dismissed");
        events.add("inmarket_not_available");
        events.add("inmarket_detection");
        events.add("inmarket_error");
        Map<String, Object> constants = new HashMap<>();
        constants.put("EVENTS", events);
        return constants;
    }

    // Starts the beacon monitor only when the SDK is enabled, measuring the call time
    public static boolean safedk_M2MBeaconMonitor_startService() {
        Logger.d("inMarket|SafeDK: Call> Lcom/nortafen/m2m/M2MBeaconMonitor;->startService()Z");
        // When the SDK is disabled, the monitor is never called and false comes back without any
        // timing.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/M2MBeaconMonitor;->startService()Z");
        boolean started = M2MBeaconMonitor.startService();
        stats.stopMeasure("Lcom/nortafen/m2m/M2MBeaconMonitor;->startService()Z");
        return started;
    }

    // Stops the beacon monitor only when the SDK is enabled, measuring the call time
    public static void safedk_M2MBeaconMonitor_stopService(Context context) {
        Logger.d("inMarket|SafeDK: Call> Lcom/nortafen/m2m/M2MBeaconMonitor;->stopService(Landroid/content/Context;)V");
        // Same gate as the start wrapper: with the SDK disabled, stopService is skipped silently.
        if (!DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("com.nortafen.m2m",
                "Lcom/nortafen/m2m/M2MBeaconMonitor;->stopService(Landroid/content/Context;)V");
        M2MBeaconMonitor.stopService(context);
        stats.stopMeasure("Lcom/nortafen/m2m/M2MBeaconMonitor;->stopService(Landroid/content/Context;)V");
    }

    @Override
    public String getName() {
        // React Native exposes the module to JS under this name, not under the Java class name.
        return REACT_CLASS;
    }

}
