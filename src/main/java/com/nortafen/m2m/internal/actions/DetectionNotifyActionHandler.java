package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.M2MServiceUtil;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

/**
 * Sends a beacon notification with the "info" object, which is null when absent; null goes to
 * notifyAMIBeacon unchanged.
 */
public class DetectionNotifyActionHandler  extends ActionHandler {
    JSONObject payload;

    /**
     * Constructs a new handler which sends a beacon notification with the
     * "info" object of its configuration.
     * 
     * @param config
     *            Configuration for the handler
     */
    public DetectionNotifyActionHandler(JSONObject config) {
        super(config);
        payload = config.optJSONObject("info");
    }

    @Override
    protected void handle(ActionHandlerContext context) {
        Log.d("DETECTION-NOTIFY", "Sending notify");

        M2MServiceUtil.notifyAMIBeacon(payload);
    }

}
