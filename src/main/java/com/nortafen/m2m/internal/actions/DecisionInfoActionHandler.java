package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.log.Log;

import org.json.JSONObject;

/**
 * Passes the "data" object to the decision listeners; with no such object nothing is sent.
 */
public class DecisionInfoActionHandler  extends ActionHandler {
    private JSONObject payload;

    /**
     * Constructs a new handler which passes the "data" object of its
     * configuration to the listeners.
     *
     * @param config
     *            Configuration for the handler
     */
    public DecisionInfoActionHandler(JSONObject config) {
        super(config);
        payload = config.optJSONObject("data");
    }

    @Override
    protected void handle(ActionHandlerContext context) {
        Log.d("DETECTION-NOTIFY", "Sending notify");

        if (payload != null) {
            State.singleton().getListenerManager().onM2mDecisionWithData(payload);
        }
    }
}
