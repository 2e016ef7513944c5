// Stand-in for the ad SDK's public interstitial (io.presage.interstitial.PresageInterstitial): load asks the
// SDK's AdLoader (the tree's io.presage internals) for the ad unit's ad, show opens it in InterstitialActivity.
// Errors: 1 (no network) when the server can't be reached, 0 (load failed) for any other failure.
package io.presage.interstitial;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

import io.presage.AdLoader;
import io.presage.AdResponse;
import io.presage.Ad;
import io.presage.Promise;
import io.presage.common.AdConfig;

public class PresageInterstitial {
    static PresageInterstitial showing;
    private final Context context;
    private final AdConfig adConfig;
    protected PresageInterstitialCallback callback;
    protected Ad ad;

    public PresageInterstitial(Context context, AdConfig adConfig) {
        this.context = context;
        this.adConfig = adConfig;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        this.callback = callback;
    }

    public void load() {
        Handler main = new Handler(Looper.getMainLooper());
        Promise<AdResponse> promise = new AdLoader(context).loadAd(adConfig.getAdUnitId(), adConfig, null);
        new Thread(() -> {
            try {
                List<Ad> ads = promise.get().getAds();
                main.post(() -> {
                    if (ads.isEmpty()) {
                        callback.onAdNotAvailable();
                        return;
                    }
                    ad = ads.get(0);
                    callback.onAdAvailable();
                    callback.onAdLoaded();
                });
            } catch (Throwable error) {
                main.post(() -> callback.onAdError(error instanceof IOException ? 1 : 0));
            }
        }).start();
    }

    public boolean isLoaded() {
        return ad != null && showing != this;
    }

    public void show() {
        showing = this;
        context.startActivity(new Intent(context, InterstitialActivity.class));
    }

    protected void onClosed() {
        callback.onAdClosed();
    }
}
