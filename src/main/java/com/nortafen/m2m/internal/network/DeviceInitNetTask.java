/*
 * Builds the device-init POST, which carries only the common fields that Json.post adds.
 */
package com.nortafen.m2m.internal.network;


import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the device.
 */
public class DeviceInitNetTask extends OkNetworkTask {

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.DEVICE_INIT_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // The body is returned as it is, so the request sends application_uuid, instance_id,
        // device_uuid and os and nothing more.
        return body;
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
