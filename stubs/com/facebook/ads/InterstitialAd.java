// Stand-in for Audience Network's InterstitialAd (see FullScreenAd).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends FullScreenAd {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void onShown() {
        ((InterstitialAdListener) mListener).onInterstitialDisplayed(this);
        mListener.onLoggingImpression(this);
    }

    @Override
    public void onClosed(boolean watchedToEnd) {
        ((InterstitialAdListener) mListener).onInterstitialDismissed(this);
    }
}
