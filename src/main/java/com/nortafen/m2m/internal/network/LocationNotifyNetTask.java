/*
 * Builds the geofence-entry POST with the store's location id, a geofence flag and the user
 * location. LocationNotifyExitNetTask sends the same body to the exit path.
 */
package com.nortafen.m2m.internal.network;

import com.nortafen.m2m.internal.data.UserLocation;

import com.nortafen.m2m.data.Constants_BuildGenerated;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports entering a store's geofence; the answer's actions run.
 */
public class LocationNotifyNetTask extends OkNetworkTask {
    public UserLocation location;
    public String locationId;
    public boolean isGeofenceLocLatLong;

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.LOCATION_NOTIFY_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        // The flag is sent under the key geofence. A null locationId or location drops that key.
        return body.put("location_id", locationId).put("geofence", isGeofenceLocLatLong).put("location", Json.locationNew(location));
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }
}
