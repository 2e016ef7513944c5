// Stand-in for AdColony's AdColonyNativeAdViewListener.
package com.adcolony.sdk;

public abstract class AdColonyNativeAdViewListener {

    public abstract void onRequestFilled(AdColonyNativeAdView ad);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onOpened(AdColonyNativeAdView ad) {
    }

    public void onClosed(AdColonyNativeAdView ad) {
    }

    public void onNativeVideoFinished(AdColonyNativeAdView ad) {
    }
}
