package com.nortafen.m2m;

import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

/**
 * A convenience implementation of the M2MListenerInterface that can be used to add default M2MListenerInterface implementation methods.
 * This base implementation only logs the events - override with the desired implementation
 */

public class M2MListener implements M2MListenerInterface {
    /**
     * TAG stays null unless SafeDK reports the SDK as enabled, because the static block only sets
     * it then.
     */
    private static String TAG;

    // TAG is only set up when SafeDK reports the SDK as enabled.
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/M2MListener;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m", "Lcom/nortafen/m2m/M2MListener;-><clinit>()V");
            initStaticFields();
            instance.stopMeasure("Lcom/nortafen/m2m/M2MListener;-><clinit>()V");
        }
    }

    /**
     * This is called only from the static block, and sets the tag used by the verbose logs below.
     */
    static void initStaticFields() {
        TAG = "inmarket." + M2MListener.class.getSimpleName();
    }

    /**
     * Interface definition for receiving information about the availability of M2M engagements.
     * <p>
     * Override this class to provide callbacks for your UI.
     */
    public M2MListener() {
        super();
    }

    /**
     * Available Checkin Oppurtunities.
     * this method may be implemented to provide a warning that a checkin request has started and a possible M2M engagement to follow.
     */
    @Override
    public void onAvailableOpps(JSONObject availableOppsJson) {
        // A null argument here throws NullPointerException from toString. Subclasses that override
        // this method avoid that.
        Log.v(TAG, "Available Checkin Oppurtunites " + availableOppsJson.toString());
    }

    /**
     * On Detection.
     * this method may be implemented to provide a warning that a decision request has started and possible M2M engagement to follow.
     */
    @Override
    public void onDetection(JSONObject json) {
        // The message text is the same as in onAvailableOpps, so the two events cannot be told
        // apart in the log.
        Log.v(TAG, "Available Checkin Oppurtunites " + json.toString());
    }


    /**
     * Engagement displayed on the device.  Most likely this will cause the user to interact with your app.
     * this method may be implemented to respond to an event when a user has engaged and an engagement has started.
     */
    @Override
    public void engagementShowing() {
        // Public info logs use a fixed tag, so they appear even when TAG is null.
        Log.PUB_INFO.i("inmarket.M2M", "Showing Engagement");
    }

    /**
     * Engagement Received, from M2M API
     * this method may be implemented to respond to an event when a the device has received a proximity engagement.
     */
    @Override
    public void engagementReceived() {
        Log.PUB_INFO.i("inmarket.M2M", "Engagement Received");
    }

    /**
     * An engagement is not available.
     * this method may be implemented to respond to an event when an engagement is not available.
     */
    @Override
    public void engagementNotAvailable() {
        Log.PUB_INFO.i("inmarket.M2M", "No Engagement Available");
    }

    /**
     * Engagement is not being displayed on the device.
     * this method may be implemented to respond to an event when an engagement is completed.
     */
    @Override
    public void engagementDismissed() {
        Log.PUB_INFO.i("inmarket.M2M", "Dismiss Engagement");
    }

    /**
     * this method may be implemented to respond to an event when an error is returned and be able to process the error message.
     */
    @Override
    public void onError(JSONObject err) {
    }

    /**
     * this method is to receive the m2m decision when the data is available.
     */
    @Override
    public void onM2mDecisionWithData(JSONObject data) {
        // As in the other verbose logs, a null data argument throws from toString.
        Log.v(TAG, "on M2M Decision " + data.toString());
    }

    /**
     * this method is to receive notification that the m2m SDK has been Started
     */
    @Override
    public void onStartM2MService() {
        // This is called on every startM2MService call, including repeat calls when the service is
        // already started.
        Log.PUB_INFO.i("inmarket.M2M", "M2M SDK has been initialized");
    }

    /**
     * this method is to receive notification that the m2m SDK has been Stopped
     */
    @Override
    public void onM2MServiceStopped() {
        Log.PUB_INFO.i("inmarket.M2M", "M2M SDK has been Stopped");
    }
}
