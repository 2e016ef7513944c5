/*
 * Holds the reward values taken from a VAST extension, all fixed at construction.
 */
package com.dorvofen.advertising.internal.vast;

/**
 * The reward of a rewarded video played to its end.
 */
public class RVSuccessInfo {

    private final String mCurrencyId;
    private final int mAmount;
    /**
     * TVASTRewardedVideoInfo passes 0 here, as for the amount, when the value was missing or not a
     * number.
     */
    private final int mRemainingViews;

    public RVSuccessInfo(String currencyId, int amount, int remainingViews) {
        mCurrencyId = currencyId;
        mAmount = amount;
        mRemainingViews = remainingViews;
    }

    public String getCurrencyId() {
        return mCurrencyId;
    }

    public int getAmount() {
        return mAmount;
    }

    public int getRemainingViews() {
        return mRemainingViews;
    }
}
