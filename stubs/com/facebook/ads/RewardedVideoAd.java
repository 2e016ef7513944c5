// Stand-in for Audience Network's RewardedVideoAd (see FullScreenAd): completed once its video has
// played to the end.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd {

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onShown() {
        mListener.onLoggingImpression(this);
    }

    @Override
    public void onVideoEnd() {
        ((RewardedVideoAdListener) mListener).onRewardedVideoCompleted();
    }

    @Override
    public void onClosed(boolean watchedToEnd) {
        ((RewardedVideoAdListener) mListener).onRewardedVideoClosed();
    }
}
