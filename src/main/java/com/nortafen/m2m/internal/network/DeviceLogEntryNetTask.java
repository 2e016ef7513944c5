/*
 * Builds the POST for one device-log entry: its type, data and flags, on top of the common fields.
 */
package com.nortafen.m2m.internal.network;


import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one entry of the device log.
 */
public class DeviceLogEntryNetTask extends OkNetworkTask {
    public String type;
    public String data;
    public int flags;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.DEVICELOG_ENTRY_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // flags is an int and is always sent, as 0 when unset. A null type or data drops that key.
        return body.put("type", type).put("data", data).put("flags", flags);
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
