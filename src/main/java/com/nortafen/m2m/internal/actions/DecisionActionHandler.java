/*
 * Schedules an advertiser decision network request after the configured delay. Before scheduling,
 * the task is told whether a publisher link, a publisher notification and advertiser notifications
 * are present in the State singleton.
 */
package com.nortafen.m2m.internal.actions;

import com.nortafen.m2m.internal.State;
import com.nortafen.m2m.internal.network.AdvertiserDecisionNetTask;
import com.nortafen.m2m.internal.util.ExecutorUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import org.json.JSONObject;

public class DecisionActionHandler extends ActionHandler {
    private static String TAG;

    // SafeDK start-up measurement; TAG stays null while the SDK is disabled
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/DecisionActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/DecisionActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/DecisionActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + DecisionActionHandler.class.getSimpleName();
    }

    /**
     * Constructs a new handler
     */
    public DecisionActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    protected void handle(ActionHandlerContext context) {

        // optLong gives 0 when "delay" is missing. The (int) cast keeps the low 32 bits, so
        // 3000000000 would become -1294967296.
        long delay = config.optLong("delay");
        AdvertiserDecisionNetTask task = new AdvertiserDecisionNetTask();
        // Only whether each value is present is passed on, not the value itself.
        task.publisherLink = State.singleton().getPublisherLink() != null;
        task.publisherPush = State.singleton().getPublisherNotify() != null;
        task.advertiserPush = State.singleton().isAdNotify();

        ExecutorUtil.executeNetworkTask(task, (int)delay);
    }

}
