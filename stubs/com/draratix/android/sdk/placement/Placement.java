// Stand-in for the DraraTix SDK's Placement: loads one ad on request, shows it on the stand-in ad
// screen; a rewarded listener is rewarded REWARD_AMOUNT coins when the video played to its end.
package com.draratix.android.sdk.placement;

import android.os.Handler;
import android.os.Looper;

import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;

import stubads.AdScreen;

public class Placement implements AdScreen.Ad {

    public static final int REWARD_AMOUNT = 10;

    private final String mName;
    private PlacementListener mListener;
    private boolean mAdAvailable;

    public Placement(String name) {
        mName = name;
    }

    public void setPlacementListener(PlacementListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mAdAvailable = DraraTix.INSTANCE.isInitialized() && AdScreen.isOnline(DraraTix.INSTANCE.getContext());
            if (mAdAvailable) {
                mListener.onAdAvailable(this);
            } else {
                mListener.onAdNotAvailable(this);
            }
        });
    }

    public boolean isAdAvailable() {
        return mAdAvailable;
    }

    public void showAd() {
        if (!mAdAvailable) {
            mListener.onAdDisplayError(this, DraraTixErrors.AD_NOT_AVAILABLE);
            return;
        }
        mAdAvailable = false;
        AdScreen.show(DraraTix.INSTANCE.getContext(), "DraraTix " + mName, this);
    }

    @Override
    public void onShown() {
        mListener.onAdStarted(this);
    }

    @Override
    public void onVideoEnd() {
        if (mListener instanceof RewardedPlacementListener) {
            ((RewardedPlacementListener) mListener).onAdRewarded(this, "coins", REWARD_AMOUNT);
        }
    }

    @Override
    public void onClosed(boolean watchedToEnd) {
        mListener.onAdClosed(this, watchedToEnd);
    }

    @Override
    public String toString() {
        return mName;
    }
}
