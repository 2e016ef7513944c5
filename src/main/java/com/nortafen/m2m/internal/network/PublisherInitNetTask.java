/*
 * postBody sends the app's settings along with values read from State: the reason, the push token
 * and ad tracking. parseJson writes the answer into M2MSvcConfig, commits it and then updates
 * State. The success and error hooks pass control on to M2MServiceUtil after the superclass
 * handler. State is shared both ways, since the reason is read from it and the publisher settings
 * and last init time are written to it.
 */
package com.nortafen.m2m.internal.network;

import android.content.Context;

import com.nortafen.m2m.data.Constants_BuildGenerated;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.data.M2MError;
import com.nortafen.m2m.internal.data.M2MSvcConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The publisher init: sends the app's settings and takes the service configuration the server
 * answers (instance id, beacon regions, monitoring and geofencing flags), then hands on to
 * M2MServiceUtil.postInit, or postInitFailure on an error.
 */
public class PublisherInitNetTask extends OkNetworkTask {
    /**
     * Holding the application context, not the one passed in, keeps the task from holding a
     * shorter-lived context.
     */
    private final Context context;
    public String applicationUuid;
    public String publisherUserId;
    public boolean enablePushMessage;
    public boolean demoModeOn;
    public boolean geofencingEnabled;
    public boolean stopped;

    public PublisherInitNetTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public String baseUrl() {
        return Json.apiHost();
    }

    @Override
    public String urlPath() {
        return Constants_BuildGenerated.PUBLISHER_INIT_PATH;
    }

    @Override
    public JSONObject postBody(JSONObject body) throws JSONException {
        State state = State.singleton();
        // The reason is sent as its lower-case name, so M2M_START goes out as m2m_start.
        // application_uuid here replaces the config value that Json.post put first.
        return body.put("application_uuid", applicationUuid).put("publisher_user_id", publisherUserId)
                .put("enable_push", enablePushMessage).put("demo_mode", demoModeOn).put("geofencing_enabled", geofencingEnabled)
                .put("stopped", stopped).put("reason", state.getReason().name().toLowerCase())
                .put("push_token", state.getPushToken()).put("limit_ad_tracking", state.isLimitAdTracking())
                .put("sdk_version", Constants_BuildGenerated.RELSNO);
    }

    @Override
    public Request.Builder buildRequest(Request.Builder builder) {
        return Json.post(this, builder);
    }

    @Override
    public void parseJson(JSONObject data) throws JSONException {
        M2MSvcConfig config = M2MSvcConfig.instance(context);
        // instance_id is required. If it is missing, getString throws before anything is
        // committed, and the earlier config is kept.
        config.setInstanceId(data.getString("instance_id"));
        config.setInstanceIdSignature(data.optString("instance_id_signature", null));
        // The uuids are upper-cased to match the IBeacon key format. A missing array still
        // replaces the stored list with an empty one.
        JSONArray uuids = data.optJSONArray("proximity_uuids");
        List<String> proximityUuids = new ArrayList<>();
        for (int i = 0; uuids != null && i < uuids.length(); i++) {
            proximityUuids.add(uuids.getString(i).toUpperCase());
        }
        config.setProximityUuids(proximityUuids);
        // Each optional flag or number falls back to its current value, so a key the server leaves
        // out keeps the earlier setting.
        config.setBeaconOptin(data.optBoolean("beacon_optin", config.getBeaconOptin()));
        config.setForeground(data.optBoolean("monitor_foreground", config.monitorInForeground()));
        config.setBackground(data.optBoolean("monitor_background", config.monitorInBackground()));
        config.setOptInForGeofencing(data.optBoolean("geofencing_enabled", config.isOptedInForGeofencing()));
        config.setSessionTime(data.optInt("session_time", config.getSessionTime()));
        config.setIBeaconCooldown(data.optInt("ibeacon_cooldown", config.getIBeaconCooldown()));
        config.setInitInterval(data.optInt("init_interval", config.getInitInterval()));
        // Commit comes after every setter, so an exception partway through persists none of the
        // new values.
        config.commit(context);
        // Unlike the config values above, these reset on every init: a missing key becomes null,
        // or false for advertiser_push.
        State.singleton().setPublisherSettings(data.optString("publisher_link", null), data.optString("publisher_notify_title", null),
                data.optString("publisher_notify", null), data.optBoolean("advertiser_push", false));
        // The time is recorded only when the whole answer parsed without an exception.
        State.setLastInitTime(System.currentTimeMillis());
    }

    @Override
    public void onSuccess() {
        // The superclass handler runs before postInit.
        super.onSuccess();
        M2MServiceUtil.postInit(context);
    }

    @Override
    public void onError(M2MError error) {
        // The superclass handler runs before postInitFailure.
        super.onError(error);
        M2MServiceUtil.postInitFailure(context);
    }
}
