/*
 * Builds the client-ready POST: the common fields, the impression id and the location, taken from
 * a UserLocation.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.UserLocation;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the app showed the engagement it was ready for.
 */
public class ClientReadyNetTask extends OkNetworkTask {
    public UserLocation location;
    public String impressionId;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.CLIENT_READY_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // Null fields are dropped from the body, not sent as null.
        return body.put("impression_id", impressionId).put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
