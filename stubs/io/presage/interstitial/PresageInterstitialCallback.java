// Stand-in for the ad SDK's public interstitial callback (io.presage.interstitial).
package io.presage.interstitial;

public interface PresageInterstitialCallback {
    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdNotLoaded();

    void onAdError(int code);

    void onAdDisplayed();

    void onAdClosed();
}
