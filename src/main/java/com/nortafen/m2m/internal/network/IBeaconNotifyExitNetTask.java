/*
 * Builds the POST reporting that one beacon was left, sending the beacon through Json.ibeacon and
 * the location.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.data.IBeacon;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports leaving a beacon region.
 */
public class IBeaconNotifyExitNetTask extends OkNetworkTask {
    public IBeacon beacon;
    public Location location;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.IBEACON_NOTIFYEXIT_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // beacon must be set before the request is built, because Json.ibeacon reads its fields. A
        // null location is simply left out.
        return body.put("ibeacon", Json.ibeacon(beacon)).put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
