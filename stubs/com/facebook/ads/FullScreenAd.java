// Stand-in for the part Audience Network's InterstitialAd and RewardedVideoAd share: a load on
// request (filled while online, else a network error), then one show on the stand-in ad screen
// within VALID_MS of the load.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubads.AdScreen;

abstract class FullScreenAd implements Ad, AdScreen.Ad {

    static final long VALID_MS = 60 * 60 * 1000;

    private final Context mContext;
    private final String mPlacementId;
    private boolean mLoaded;
    AdListener mListener;

    FullScreenAd(Context context, String placementId) {
        mContext = context;
        mPlacementId = placementId;
    }

    /**
     * Every online load fills, unlike Audience Network, where a load can also end in onError with
     * a no-fill error.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (AdScreen.isOnline(mContext)) {
                mLoaded = true;
                mListener.onAdLoaded(this);
                new Handler(Looper.getMainLooper()).postDelayed(() -> mLoaded = false, VALID_MS);
            } else {
                mListener.onError(this, AdError.NETWORK_ERROR);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        AdScreen.show(mContext, "Audience Network " + mPlacementId, this);
        return true;
    }

    public void destroy() {
        mLoaded = false;
    }

    @Override
    public void onVideoEnd() {
    }
}
