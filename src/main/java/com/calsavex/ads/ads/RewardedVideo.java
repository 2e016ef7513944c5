/*
 * Builds a rewarded-video ad unit on top of the interstitial base unit and reads a reward type and
 * amount from its settings JSON. The static factory creates one only for the "videoVast" format,
 * and only when a context exists and the device reports WebView support.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.util.Log;

import com.calsavex.ads.Controller;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedVideo extends Interstitial.BaseUnit {
    public static final String TAG = "RewardedVideo";

    private String rewardType;
    private int rewardAmount;

    public RewardedVideo(String tag, JSONObject settings, JSONObject data) {
        super(tag, settings, data);

        Log.d(TAG, "RewardedVideo AdUnit created!");
        try {
            // Any missing key is only logged, so fields read before the failure keep their values
            // and the rest stay at their defaults: rewardType null, rewardAmount 0.
            JSONObject rewardData = settings.getJSONObject("rewardedVideoData");

            rewardType = rewardData.getString("rewardType");
            rewardAmount = rewardData.getInt("rewardAmount");

        } catch (JSONException e) {
            Log.d(TAG, "Failed to get reward info!");
        }
    }

    /**
     * Returns null for any other format, when no context is available, or when WebView is absent,
     * so callers must check for null.
     */
    static AdUnit createAdUnit(String format, String tag, JSONObject settings, JSONObject data) {
        AdUnit adUnit = null;
        Context context = Controller.getInstance().getContext();

        if(context != null && context.getPackageManager().hasSystemFeature("android.software.webview")) {
            switch (format){
                case "videoVast":
                    adUnit = new RewardedVideo(tag, settings, data);
                    // The unit is built from "videoVast" input but reports its format as
                    // "rewardedVideo".
                    adUnit.setFormat("rewardedVideo");
                    break;
                default:
                    break;
            }
        }

        return adUnit;
    }

    public String getRewardType() {
        return rewardType;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
