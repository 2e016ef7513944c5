/*
 * Exposes rewarded video ads from the calsavex ad SDK to React Native by overriding the shared
 * AdModule hooks. The JavaScript-facing methods hand straight off to the base class, while the
 * double-underscore overrides create, load, show and tear down a FlexInterstitialAd. A load looks
 * up the SDK placement, builds a request with the current targeting, and on receipt loads the ad
 * through its AdProvider. One DisplayioRewardedListener per load turns every SDK outcome into
 * emitter events and state flags on that same instance, resolving or rejecting it. After a load
 * failure, a failed show or a close, the listener drops the stored SDK ad.
 */
package com.solravel.displayio;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.calsavex.ads.AdProvider;
import com.calsavex.ads.AdRequest;
import com.calsavex.ads.Controller;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.ads.RewardedVideo;
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdEventListener;
import com.calsavex.ads.listeners.AdLoadListener;
import com.calsavex.ads.listeners.AdRequestListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;

import javax.annotation.Nullable;

public class DIRewardedManager extends AdModule {
    private static final String REACT_CLASS = "DIRewardedManagerAndroid";
    /**
     * Placement id returned by getTestPlacement.
     */
    private static final String TEST_INTERSTITIAL_ADID = "rewarded_test";
    private static final String TAG = "DisplayIoRewarded";

    public DIRewardedManager(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @ReactMethod
    public void setTargeting(ReadableMap targeting) {
        super.setTargeting(targeting);
    }

    @Override
    @ReactMethod
    public void fetch(ReadableMap options, Callback success, Callback failure) {
        super.fetch(options, success, failure);
    }

    @Override
    @ReactMethod
    public void prepare(ReadableMap words, @Nullable Callback failure) {
        super.prepare(words, failure);
    }

    @Override
    @ReactMethod
    public void show(ReadableMap words, @Nullable Callback failure) {
        super.show(words, failure);
    }

    @Override
    @ReactMethod
    public void hasAdReady(String placement, Callback callback) {
        super.hasAdReady(placement, callback);
    }

    @Override
    public Boolean allowsPreloading() {
        return true;
    }

    @Override
    public Boolean givesRewards() {
        return true;
    }


    @Override
    protected AdInstance __createInterstitial(String placement, final AdOptions options) {
        FlexInterstitialAd ad = new FlexInterstitialAd(getReactApplicationContext());
        ad.placement = placement;
        ad.placementKey = options.getString("placementKey");

        return ad;
    }

    @Override
    protected void __loadInterstitial(final AdInstance ad ) {
        // The cast expects the instance to come from __createInterstitial.
        final FlexInterstitialAd flexAd = (FlexInterstitialAd)ad;

        // A single listener serves the request callbacks, the load callbacks and the loaded ad's
        // events, so every outcome updates the same flexAd.
        final DisplayioRewardedListener listener = new DisplayioRewardedListener(flexAd);

        Placement placement;

        try {
            // An unknown placement rejects the load with code "rejected placement" and returns
            // before any request is built.
            placement = Controller.getInstance().getPlacement(flexAd.placement);
        } catch (DioSdkException e) {
            Log.e(TAG, "Failed showing ad unit: " + e.getLocalizedMessage());
            listener.onLoadFailed("rejected placement", e);

            return;
        }

        final AdRequest request = DIHelper.buildRequest(placement, getTargetingInfo());

        request.setAdRequestListener(new AdRequestListener() {
            @Override
            public void onAdReceived(AdProvider adProvider) {
                // The load listener is attached before loadAd is called so that the result of that
                // call has somewhere to go.
                adProvider.setAdLoadListener(new AdLoadListener() {
                    @Override
                    public void onLoaded(Ad ad) {
                        Log.i(TAG, "onLoaded: " + ad.getPlacementId());
                        // The ad is stored before onAdLoaded resolves the instance, so a show that
                        // follows the resolve finds it; the event listener routes the later show,
                        // click, close and reward callbacks.
                        flexAd.ad = ad;
                        flexAd.ad.setEventListener(listener);
                        listener.onAdLoaded(ad);
                    }

                    @Override
                    public void onFailedToLoad() {
                        Log.i(TAG, "onFailedToLoad");
                        listener.onLoadFailed("no fill", null);
                    }
                });

                try {
                    // A synchronous exception from loadAd is reported with code "failed", and the
                    // emitted error carries the exception's message.
                    adProvider.loadAd();
                } catch (DioSdkException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    listener.onLoadFailed("failed", e);
                }
            }

            @Override
            public void onNoAds() {
                Log.i(TAG, "onNoAds: no ads available");
                // An empty response and a failed provider load both reject with code "no fill".
                listener.onLoadFailed("no fill", null);
            }
        });

        request.requestAd();
    }


    @Override
    protected boolean __showInterstitial(final AdInstance ad) {

        final FlexInterstitialAd flexAd = (FlexInterstitialAd) ad;

        if (flexAd.ad.isLoaded()) {
            // Returning true only means the show was scheduled on the UI thread; onShown or
            // onFailedToShow reports what actually happened.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again inside the runnable and null-checked, because a
                    // teardown can clear it between scheduling and running.
                    final Ad placement = flexAd.ad;
                    if (placement != null) {
                        placement.showAd(getActivity());
                    }
                }
            });

            return true;
        }

        return false;
    }

    @Override
    protected void __tearDownInterstitial(AdInstance ad) {
        ((FlexInterstitialAd) ad).ad = null;
    }

    @Override
    public String getAdType() {
        return "rewarded";
    }

    @Override
    public String getMediatorShortName() {
        return "engage";
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public String getProductShortName() {
        return "displayio";
    }

    @Override
    public String getTestPlacement() {
        return TEST_INTERSTITIAL_ADID;
    }

    /**
     * Pairs the module's AdInstance bookkeeping with the SDK Ad it loaded, tagged with this
     * module's ad type and product name.
     */
    class FlexInterstitialAd extends AdInstance {
        public Ad ad;

        public FlexInterstitialAd(ReactApplicationContext reactApplicationContext) {
            super(reactApplicationContext, getAdType(), getProductShortName());
        }
    }

    class DisplayioRewardedListener implements AdEventListener {
        private FlexInterstitialAd mFlexAd;

        public DisplayioRewardedListener(FlexInterstitialAd flexAd) {
            mFlexAd = flexAd;
        }

        private AdOptions getAdOptions() {
            return getOptions(mFlexAd.placement);
        }

        private AdEmitter getEmitter() {
            return mFlexAd.getEmitter();
        }

        private void endOfLine() {
            __tearDownInterstitial(mFlexAd);
        }

        public void onAdLoaded(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad loaded: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdLoaded");

            // isLoaded is set before resolve so that anything reacting to the resolution sees the
            // ad as loaded.
            mFlexAd.isLoaded = true;
            mFlexAd.resolve();
        }

        public void onLoadFailed(String code, @Nullable DioSdkException error) {
            Log.i(TAG, "RewardedVideo Ad load failed: " + mFlexAd.getToken());

            // The event message prefers the exception's text while the rejection always uses the
            // code: a null error with "no fill" emits and rejects "no fill", whereas an exception
            // with message "timeout" emits "timeout" but rejects with "failed".
            String message = code;
            if (error != null) {
                message = error.getMessage();
            }

            getEmitter().fireErrorEvent("onAdFailed", message);
            mFlexAd.didFail = true;
            mFlexAd.reject(code);
            // Teardown runs last, after the event, the flag and the rejection.
            endOfLine();
        }

        @Override
        public void onShown(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad shown: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdPresent");
            // Only flags the presentation; the ad is kept until onClosed or onFailedToShow.
            mFlexAd.wasPresented = true;
        }

        @Override
        public void onFailedToShow(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad failed to show: " + mFlexAd.getToken());
            getEmitter().fireErrorEvent("onAdFailedShow", "Failed to show");
            mFlexAd.didFailShow = true;
            endOfLine();
        }

        @Override
        public void onClicked(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad clicked: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdClick");
            mFlexAd.wasClicked = true;
        }

        @Override
        public void onClosed(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad dismissed: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdDismiss");
            mFlexAd.wasDismissed = true;
            endOfLine();
        }

        @Override
        public void onAdCompleted(Ad ad) {
            Log.i(TAG, "RewardedVideo Ad rewarded: " + mFlexAd.getToken());

            Log.i(TAG, "RewardedVideo onAdCompleted: " + ad.getPlacementId());
            // The cast expects every ad reaching this listener to be a RewardedVideo.
            RewardedVideo rewardAd = ((RewardedVideo) ad);
            String rewardCurrency = rewardAd.getRewardType();
            int rewardCount = rewardAd.getRewardAmount();

            Log.i(TAG, String.format("rewardAmount: (%s)", rewardCount));

            // For example, a reward type "coins" with amount 5 is emitted as onAdRewarded with
            // {currencyId: "coins", amount: 5}.
            WritableNativeMap rewardParams = new WritableNativeMap();
            rewardParams.putString("currencyId", rewardCurrency);
            rewardParams.putInt("amount", rewardCount);

            getEmitter().fireEvent("onAdRewarded", rewardParams);

            // Rewarding does not tear down; the close callback still ends the ad.
            mFlexAd.wasRewarded = true;
        }

    }

    /**
     * Lets JavaScript empty the base class queue for one placement.
     */
    @ReactMethod
    public void clear(String placement) {
        clearQueue(placement);
    }
}
