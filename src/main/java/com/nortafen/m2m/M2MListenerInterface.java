/*
 * Declares the callbacks through which the M2M SDK tells the app about opportunities, detections,
 * engagement display, errors, decisions and the start and stop of its service. JSON payloads are
 * passed as they are.
 */
package com.nortafen.m2m;

import org.json.JSONObject;

/**
 * Callbacks of the M2M SDK to the app's UI; M2MListener is a logging base to extend.
 */
public interface M2MListenerInterface {

    void onAvailableOpps(JSONObject availableOppsJson);

    void onDetection(JSONObject json);

    void engagementShowing();

    void engagementReceived();

    void engagementNotAvailable();

    void engagementDismissed();

    void onError(JSONObject err);

    void onM2mDecisionWithData(JSONObject data);

    void onStartM2MService();

    void onM2MServiceStopped();
}
