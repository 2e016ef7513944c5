/*
 * Applies a sniff-and-tell configuration. It reads the next-range time, the sleep time and a
 * survey id from the config. These are stored with the current time in SniffAndTellConfig and
 * saved. Special beacon ranging then starts with the saved sleep and range values. The current
 * location interval is read only to be logged.
 */
package com.nortafen.m2m.internal.actions;

import android.content.Context;

import com.nortafen.m2m.internal.BeaconServiceControl;
import com.nortafen.m2m.internal.data.SniffAndTellConfig;
import com.nortafen.m2m.internal.geofence.LocationManager;
import com.nortafen.m2m.internal.log.Log;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.Date;

import org.json.JSONObject;

/**
 * Represents behavior to alter the time between ranging events.
 * Used to handle the "Sniff and Tell" configuration events.
 */
public class SATConfigActionHandler extends ActionHandler {

    /**
     * Replaced on every handle call; used for the package name in the log and for the ranging
     * call.
     */
    private Context configContext = null;
    private static String TAG;

    // static fields are only set when the SDK is enabled, measured by SafeDK
    static {
        Logger.d("inMarket|SafeDK: Execution> Lcom/nortafen/m2m/internal/actions/SATConfigActionHandler;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.nortafen.m2m")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.nortafen.m2m",
                    "Lcom/nortafen/m2m/internal/actions/SATConfigActionHandler;-><clinit>()V");
            initTag();
            instance.stopMeasure("Lcom/nortafen/m2m/internal/actions/SATConfigActionHandler;-><clinit>()V");
        }
    }

    static void initTag() {
        TAG = "inmarket." + SATConfigActionHandler.class.getSimpleName();
    }

    public SATConfigActionHandler(JSONObject config) {
        super(config);
    }

    @Override
    protected void handle(final ActionHandlerContext context) {

        configContext = context.androidContext();
        SniffAndTellConfig sc = new SniffAndTellConfig(context.androidContext());

        // Used only in the log line; the same key is read again as a long for storage.
        int sleep_for_next_notify = (int) config.optLong("sleep_before_range_time", 0);

        int accuracy = LocationManager.singleton(context.androidContext()).getCurrentInterval(context.androidContext());
        Log.PUB_INFO.i("inmarket.M2M", "static startSleeping() SPECIAL entered for " + configContext.getPackageName() + " for " + accuracy + " with " + sleep_for_next_notify);
        sc.setRange_for_next_notify_wild(config.optLong("next_range_time", 0));
        sc.setSleep_for_next_notify_wild(config.optLong("sleep_before_range_time", 0));
        // A null default means a missing survey id is stored as null, the same value
        // QueueInterstitialActionHandler uses when it clears the survey.
        sc.setSurvey_id(config.optString("survey_id", null));
        // Milliseconds since the epoch; QueueInterstitialActionHandler resets this same value to
        // 0.
        sc.setSurveyTimesatamp(new Date().getTime());

        // Saved before ranging starts. The ranging arguments are read back from sc, so the saved
        // values and the values used for ranging are the same.
        sc.save();

        // Both long values are cast to int before being passed on, so values beyond int range
        // would wrap.
        BeaconServiceControl.doSpecialRanging(configContext, (int) sc.getSleep_for_next_notify_wild(), (int) sc.getRange_for_next_notify_wild());
    }




}
