package com.solravel.draratix;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;
import com.draratix.android.sdk.placement.RewardedPlacementListener;

import javax.annotation.Nullable;

public class HMRewardedManager extends AdModule {
    private static final String TAG = "DraraTixRewarded";
    private static final String TEST_INTERSTITIAL_ADID = "rewarded_test";

    /** custom ad instance class holding the DraraTix placement */
    class FlexInterstitialAd extends AdInstance {
        /** DraraTix placement */
        public Placement ad;

        /** constructor */
        public FlexInterstitialAd(ReactApplicationContext ctx) {
            // Type and product names come from the outer manager, so every instance reports
            // "rewarded" and "draratix".
            super(ctx, HMRewardedManager.this.getAdType(), HMRewardedManager.this.getProductShortName());
        }
    }


    @Override
    public String getTestPlacement() {
        return TEST_INTERSTITIAL_ADID;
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
    public String getAdType() {
        return "rewarded";
    }

    @Override
    public String getProductShortName() {
        return "draratix";
    }

    @Override
    public String getMediatorShortName() {
        return "engage";
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    private static final String REACT_CLASS = "HMRewardedManagerAndroid";

    public HMRewardedManager (ReactApplicationContext context) {
        super(context);
    }

    /** setup hook; does nothing */
    @ReactMethod
    public void setup(final ReadableMap props) {
    }


    class DraraTixRewardedListener implements RewardedPlacementListener {
        private FlexInterstitialAd mFlexAd;

        /** set ad  */
        public DraraTixRewardedListener(FlexInterstitialAd flexAd) {
            mFlexAd = flexAd;
        }

        /** get ad options */
        private AdOptions getAdOptions() {
            // Options are looked up by the placement ID stored on the instance, which is set only
            // after __createInterstitial assigns it.
            return HMRewardedManager.this.getOptions(mFlexAd.placement);
        }

        /** get ad emitter */
        private AdEmitter getEmitter() {
            return mFlexAd.getEmitter();
        }

        /** Tear down the ad instance */
        private void endOfLine() {
            HMRewardedManager.this.__tearDownInterstitial(mFlexAd);
        }


        @Override
        public void onAdAvailable(Placement placement) {
            Log.w(TAG, "onLoadSuccess: " + placement);
            Log.i(TAG, "Rewarded Video Ad loaded: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdLoaded");
            // isLoaded is set before resolve so that anything resumed by the resolution already
            // sees the instance as loaded.
            mFlexAd.isLoaded = true;
            mFlexAd.resolve();
        }

        @Override
        public void onAdNotAvailable(Placement placement) {
            Log.e(TAG, "Failed loading ad unit: " + placement);
            Log.i(TAG, "Rewarded Video Ad not available: " + mFlexAd.getToken());
            // A failed load is reported to JS as a dismiss rather than an error event, then the
            // instance is rejected and torn down; the order lets listeners see the event before
            // the placement is dropped.
            getEmitter().fireEvent("onAdDismiss");
            mFlexAd.didFail = true;
            mFlexAd.reject("failed");
            endOfLine();
        }


        @Override
        public void onAdStarted(Placement placement) {
            Log.w(TAG, "onAdStarted: " + placement);
            Log.i(TAG, "Rewarded Video Ad shown: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdPresent");
            mFlexAd.wasPresented = true;
        }



        @Override
        public void onAdClosed(Placement placement, boolean wasLastAdComplete) {
            Log.w(TAG, "onAdEnded: " + placement);
            Log.i(TAG, "Rewarded Video Ad dismissed: " + mFlexAd.getToken());
            getEmitter().fireEvent("onAdDismiss");
            mFlexAd.wasDismissed = true;
            // Teardown happens only on close or on a failed load; a display error leaves the
            // placement in place, so it can still be used until a close arrives.
            endOfLine();
        }

        @Override
        public void onAdDisplayError(Placement placement, DraraTixErrors error) {
            Log.e(TAG, "Failed showing ad unit: " + placement + ", " + error);
            // The error code is always 0; only the message text carries the DraraTix error.
            getEmitter().fireErrorEvent("onAdFailedShow", 0, error.toString());
            mFlexAd.didFailShow = true;
        }



        @Override
        public void onAdRewarded(Placement placement, String rewardsCurrencyId, int rewardsAmount) {
            Log.w(TAG, "onRewarded: " + placement);
            WritableNativeMap map = new WritableNativeMap();
            // The integer reward is sent as a double because that is the numeric type put into the
            // map here; an amount of 5 arrives in JS as 5.0.
            map.putDouble("amount", rewardsAmount);
            map.putString("currencyId", rewardsCurrencyId);
            getEmitter().fireEvent("onAdRewarded", map);
            mFlexAd.wasRewarded = true;
        }

    }



    /**
     * Fetch an ad unit
     * @param ReadableMap (Object from Javascript) ad options */
    @ReactMethod
    public void fetch(ReadableMap props, final Callback resolver, final Callback rejecter) {
        super.fetch(props, resolver, rejecter);
    }

    /**
     * Prepare an ad unit
     * @param ReadableMap (Object from Javascript) ad options */
    @ReactMethod
    public void prepare(ReadableMap props, @Nullable final Callback rejecter) {
        super.prepare(props, rejecter);
    }

    /**
     * Show an ad unit
     * @param ReadableMap (Object from Javascript) ad options */
    @ReactMethod
    public void show(ReadableMap props, @Nullable final Callback rejecter) {
        super.show(props, rejecter);
    }


    /** Check if ad is ready
     * @param String adId ad unit id string
     */
    @ReactMethod
    public void hasAdReady(String adId, final Callback rejecter) {
        super.hasAdReady(adId, rejecter);
    }





    /** Create the interstitial and start loading it on the UI thread
     * @param String   adId   ID of ad unit to load (fetch)
     * @param AdOptions props ad options key-value pairs
     * @return AdInstance created ad instance; null if not initialized
     */
    @Override
    protected AdInstance __createInterstitial(final String forAdId, final AdOptions opts) {
        // Not initialized yet
        if (!didInitialize()) {
            return null;
        }


        // get context and create ad
        ReactApplicationContext ctx = getReactApplicationContext();

        final FlexInterstitialAd flexAd = new FlexInterstitialAd(ctx);

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The placement is assigned, given its listener and loaded together on the UI
                // thread, so flexAd.ad stays null on the calling thread until this runnable has
                // run; callers must not assume it is set when this method returns.
                flexAd.ad = DraraTix.INSTANCE.getPlacement(forAdId);
                flexAd.ad.setPlacementListener(
                    (PlacementListener)new DraraTixRewardedListener(flexAd)
                );
                flexAd.ad.loadAd();
            }
        });

        /** Placement ID (ad ID) */
        flexAd.placement = forAdId;
        flexAd.placementKey = opts.getString("placementKey");

        return flexAd;
    }



    /** Schedule showAd() on the UI thread
     * @param  AdInstance flexAd instance to show
     * @return boolean success   true if the show was scheduled, false otherwise
     */
    @Override
    protected boolean __showInterstitial(final AdInstance forAd) {
        final FlexInterstitialAd flexAd = (FlexInterstitialAd) forAd;
        // Returns false while the placement has not been created yet or after teardown has cleared
        // it, so a show right after create or after dismissal is refused instead of dereferencing
        // null.
        if (!didInitialize() || flexAd.ad == null) {
            return false;
        }

        // The true returned below means only that the show was scheduled; when no ad is available
        // the runnable does nothing and no listener callback fires, so the caller receives no
        // later event for that attempt.
        UiThreadUtil.runOnUiThread(new Runnable() {

            public void run() {
                /** Only show when an ad is available. */
                final Placement placement = flexAd.ad;
                if (placement != null && placement.isAdAvailable()) {
                    placement.showAd();
                }
            }
        });

        /** success */
        return true;
    }




    @Override
    protected void __loadInterstitial(AdInstance forAd) {}

    /** Tear down for interstitial inner class; drops the placement. */
    @Override
    protected void __tearDownInterstitial(AdInstance forAd) {
        final FlexInterstitialAd flexAd = (FlexInterstitialAd) forAd;


        // Clearing the reference makes __showInterstitial return false for this instance from now
        // on; the listener object set on the placement is left as it is.
        flexAd.ad = null;
    }



    @ReactMethod
    public void clear(String adId) {
        /** Clear adunit from module queue */
        clearQueue(adId);
    }



}
