package com.calsavex.ads.listeners;

import org.json.JSONObject;

/**
 * Receives a service call's result: parsed JSON on success, or a status and message through one of
 * two error callbacks.
 */
public interface ServiceResponseListener {
    void onSuccessResponse(JSONObject response);

    void onErrorResponse(String status, String errMsg);

    void onError(String status, String errMsg);
}
