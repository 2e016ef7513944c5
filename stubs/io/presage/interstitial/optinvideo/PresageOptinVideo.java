// Stand-in for the ad SDK's public rewarded ad (io.presage.interstitial.optinvideo.PresageOptinVideo): an
// interstitial that grants the ad's reward when it closes.
package io.presage.interstitial.optinvideo;

import android.content.Context;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;

public class PresageOptinVideo extends PresageInterstitial {
    public PresageOptinVideo(Context context, AdConfig adConfig) {
        super(context, adConfig);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        setInterstitialCallback(callback);
    }

    @Override
    protected void onClosed() {
        ((PresageOptinVideoCallback) callback).onAdRewarded(new RewardItem(ad.getRewardName(), ad.getRewardValue()));
        super.onClosed();
    }
}
