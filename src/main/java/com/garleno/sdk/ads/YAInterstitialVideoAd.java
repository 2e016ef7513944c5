/*
 * Holds the listener type for the interstitial video ad, which is told when the ad ends.
 */
package com.garleno.sdk.ads;

/**
 * The interstitial video ad.
 */
public class YAInterstitialVideoAd {

    public interface InterstitialVideoAdListener extends AdListener {
        void onAdEnded(String adUnitId);
    }
}
