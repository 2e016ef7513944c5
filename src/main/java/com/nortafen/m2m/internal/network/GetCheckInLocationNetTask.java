/*
 * Builds the POST that asks for check-in opportunities near a location. It adds only the location
 * to the common fields.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the check-in opportunities near the user; the answer is in responseJson.
 */
public class GetCheckInLocationNetTask extends OkNetworkTask {
    public Location location;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.CHECKIN_LOCATIONS_AVAILABLE_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // If location is null, the body holds only the common fields.
        return body.put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
