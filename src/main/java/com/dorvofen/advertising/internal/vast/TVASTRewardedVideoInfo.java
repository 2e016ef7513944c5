/*
 * Gives typed access to the key-value pairs of a VAST ad's extension. A null map is treated as
 * empty, so every getter works without a null check.
 */
package com.dorvofen.advertising.internal.vast;

import com.dorvofen.advertising.internal.rewardedvisit.Constants;
import com.dorvofen.advertising.internal.rewardedvisit.RewardedVisitData;

import java.util.HashMap;
import java.util.Map;

/**
 * The rewarded video values of a VAST ad's Dorvofen extension: the reward, the views left, an
 * error code when the server refused the video, and whether a rewarded visit goes with it.
 */
public class TVASTRewardedVideoInfo {

    private final Map<String, String> mValues;

    public TVASTRewardedVideoInfo(Map<String, String> values) {
        mValues = values == null ? new HashMap<String, String>() : values;
    }

    public int getError() {
        return getInt("Error");
    }

    public String getErrorMessage() {
        return mValues.get("ErrorMessage");
    }

    public RVSuccessInfo getSuccessInfo() {
        // Builds a new RVSuccessInfo on each call; missing or non-numeric amounts read as 0.
        return new RVSuccessInfo(mValues.get("CurrencyId"), getInt("Amount"), getInt("RemainingViews"));
    }

    /**
     * A new rewarded visit record when the extension carries one, else null.
     */
    public RewardedVisitData getRewardedVisitData() {
        // Only the exact string "true" counts; "TRUE" or a missing key gives null.
        return "true".equals(mValues.get(Constants.EXTENSIONS_DATA_RVISIT)) ? new RewardedVisitData() : null;
    }

    /**
     * Missing keys and non-numbers both become 0: null.trim throws NullPointerException and "abc"
     * throws NumberFormatException, while " 5 " gives 5.
     */
    private int getInt(String key) {
        try {
            return Integer.parseInt(mValues.get(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
