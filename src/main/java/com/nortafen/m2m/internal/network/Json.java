/*
 * Every task's buildRequest calls post. post fills the common fields from M2MSvcConfig and State
 * and then passes the body to the task's postBody. The location and beacon helpers build the
 * nested objects that the tasks put into their bodies.
 */
package com.nortafen.m2m.internal.network;

import android.location.Location;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.IBeacon;
import com.nortafen.m2m.internal.data.M2MSvcConfig;
import com.nortafen.m2m.internal.data.UserLocation;

import java.util.List;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON pieces of the M2M requests, and the POST every task sends.
 */
public class Json {

    /**
     * A null Location stays null, so the caller's put drops the key.
     */
    public static JSONObject locationNew(Location location) throws JSONException {
        return location == null ? null : locationNew(new UserLocation(location));
    }

    public static JSONObject locationNew(UserLocation location) throws JSONException {
        if (location == null) {
            return null;
        }
        // The timestamp goes from milliseconds to whole seconds by integer division. For example,
        // 1699999999500 ms becomes 1699999999.
        return new JSONObject().put("latitude", location.getLatitude()).put("longitude", location.getLongitude())
                .put("accuracy", location.getAccuracy()).put("timestamp", location.getTimestamp() / 1000);
    }

    public static JSONArray ibeacons(List<IBeacon> beacons) throws JSONException {
        JSONArray array = new JSONArray();
        for (IBeacon beacon : beacons) {
            array.put(ibeacon(beacon));
        }
        return array;
    }

    public static JSONObject ibeacon(IBeacon beacon) throws JSONException {
        // Unlike the location, the beacon timestamp is sent as stored, without division. rssi is
        // sent under the key signal.
        return new JSONObject().put("uuid", beacon.getProximityUuid()).put("major", beacon.getMajor())
                .put("minor", beacon.getMinor()).put("signal", beacon.getRssi()).put("count", beacon.getCount())
                .put("timestamp", beacon.getTimestamp());
    }

    /** The API host every task's request goes to: the "m2m-api-host" setting, or null for the default. */
    public static String apiHost() {
        return State.singleton().getApiHost();
    }

    /**
     * Makes the request a POST of the task's body, built on the fields every request carries.
     */
    public static Request.Builder post(OkNetworkTask task, Request.Builder builder) {
        JSONObject body = new JSONObject();
        try {
            M2MSvcConfig config = M2MSvcConfig.instance(State.singleton().getContext());
            // The common fields go in first, so a task's postBody can replace them.
            // PublisherInitNetTask, for example, writes application_uuid again from its own field.
            body.put("application_uuid", config.getApplicationUuid());
            body.put("instance_id", config.getInstanceId());
            body.put("device_uuid", State.singleton().getDeviceUuid());
            body.put("os", "android");
            body = task.postBody(body);
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped in an unchecked exception to fit the
            // builder's signature.
            throw new IllegalStateException(e);
        }
        // The body goes out as a JSON string with OkNetworkTask.JSON as its media type.
        return builder.post(RequestBody.create(OkNetworkTask.JSON, body.toString()));
    }
}
