/*
 * Connects an ad SDK's interstitials to a React Native ad-module base class. JavaScript calls are
 * forwarded to that base class, and this class overrides its double-underscore hooks to create,
 * load, show and tear down a FlexInterstitialAd. Loading runs as a chain of callbacks: placement
 * lookup, request, provider, load, and finally an event listener that maps each SDK callback to an
 * emitter event and a flag on the instance. Load failure, failed show and dismissal all end by
 * dropping the instance's SDK Ad reference. Each static helper at the bottom reaches the SDK only
 * when DexBridge reports it enabled, times the call with StartTimeStats, and otherwise returns a
 * default such as null or false.
 */
package com.solravel.displayio;

import android.content.Context;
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
import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.listeners.AdEventListener;
import com.calsavex.ads.listeners.AdLoadListener;
import com.calsavex.ads.listeners.AdRequestListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import javax.annotation.Nullable;

public class DIInterstitialManager extends AdModule {
    private static final String TAG = "DisplayIoInterstitials";

    private static final String REACT_CLASS = "DIInterstitialManagerAndroid";

    /**
     * Placement name handed to the base class through getTestPlacement.
     */
    private static final String TEST_INTERSTITIAL_ADID = "interstitial_test";

    public DIInterstitialManager(ReactApplicationContext context) {
        super(context);
    }

    // MARK: - RCTBridge Methods
    @Override
    @ReactMethod
    public void setTargeting( ReadableMap options ) {
        // Java does not carry method annotations over to overrides, so each of these overrides
        // repeats @ReactMethod and otherwise just forwards to the base class.
        super.setTargeting(options);
    }

    @Override
    @ReactMethod
    public void fetch( ReadableMap options, Callback onSuccess, Callback onFailure ) {
        super.fetch(options, onSuccess, onFailure);
    }

    @Override
    @ReactMethod
    public void prepare( ReadableMap options, @Nullable Callback callback ) {
        super.prepare(options, callback);
    }

    @Override
    @ReactMethod
    public void show( ReadableMap options, @Nullable Callback callback ) {
        super.show(options, callback);
    }

    @Override
    @ReactMethod
	public void hasAdReady( String token, final Callback callback) {
        super.hasAdReady(token, callback);
    }

    @ReactMethod
	public void clear( String token ) {
	    // Not an override: it adds a JavaScript entry point that hands the token to the inherited
	    // clearQueue.
	    clearQueue(token);
  	}

    @Override
    public String getName() {
        // React Native uses getName as the name JavaScript sees for this native module.
        return REACT_CLASS;
    }

    @Override
    public Boolean allowsPreloading() {
        return true;
    }
    @Override
    public Boolean givesRewards() {
        return false;
    }

    @Override
    protected void __tearDownInterstitial(AdInstance ad) {
        // The cast holds only for instances built by __createInterstitial. Teardown clears just
        // the SDK Ad reference, and the FlexInterstitialAd keeps its flags such as didFail or
        // wasDismissed.
        FlexInterstitialAd adInstance = (FlexInterstitialAd) ad;
        adInstance.ad = null;
    }

    class FlexInterstitialAd extends AdInstance {
        /**
         * Null until the SDK's onLoaded callback stores the loaded ad, and null again after
         * teardown.
         */
        public Ad ad;

        public FlexInterstitialAd( ReactApplicationContext context ) {
            // As an inner class, it takes the ad type and product name from the enclosing manager,
            // here "interstitial" and "displayio".
            super( context, DIInterstitialManager.this.getAdType(), DIInterstitialManager.this.getProductShortName() );
        }
    }

    @Override
    public String getTestPlacement() {
        return TEST_INTERSTITIAL_ADID;
    }

    @Override
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public String getMediatorShortName() {
        return "engage";
    }

    @Override
    public String getProductShortName() {
        return "displayio";
    }

    /*********************************
                DISPLAY.IO
     *********************************/

    class DisplayioInterstitialListener implements AdEventListener {
        /**
         * Each listener is bound to one instance, so every event it gets updates that instance's
         * flags and emitter.
         */
        private FlexInterstitialAd mFlexAd;

        public DisplayioInterstitialListener(FlexInterstitialAd flexAd) {
            this.mFlexAd = flexAd;
        }

        private AdOptions getAdOptions() {
            return getOptions(mFlexAd.placement);
        }

        private AdEmitter getEmitter() {
            return this.mFlexAd.getEmitter();
        }

        private void endOfLine() {
            // Clean up after ourselves. We're done here.
            __tearDownInterstitial(this.mFlexAd);
        }

        /**
         * Called directly from the load callback in __loadInterstitial once the Ad is stored. The
         * event fires before isLoaded is set and the instance is resolved.
         */
        public void onAdLoaded(Ad ad) {
            Log.i(TAG, "Interstitial Ad loaded: " + this.mFlexAd.getToken());

            getEmitter().fireEvent("onAdLoaded");
            this.mFlexAd.isLoaded = true;
            this.mFlexAd.resolve();
        }

        public void onLoadFailed(String message, @Nullable DioSdkException error) {
            Log.i(TAG, "Interstitial Ad load failed: " + this.mFlexAd.getToken());
            // The emitted error prefers the exception's message, but reject below still gets the
            // caller's message. For example, a lookup exception yields its own text in
            // "onAdFailed" while the rejection says "rejected placement".
            String errorMessage = message;
            if( error != null ) {
                errorMessage = error.getMessage();
            }

            getEmitter().fireErrorEvent("onAdFailed", errorMessage);
            this.mFlexAd.didFail = true;
            this.mFlexAd.reject(message);

            // A failed load ends the instance's life, so its Ad reference is cleared.
            endOfLine();
        }

        @Override
        public void onShown(Ad ad) {
            Log.i(TAG, "Interstitial Ad shown: " + this.mFlexAd.getToken());

            getEmitter().fireEvent("onAdPresent");
            // A shown ad is not torn down here; that waits for onClosed or onFailedToShow.
            this.mFlexAd.wasPresented = true;
        }

        @Override
        public void onFailedToShow(Ad ad) {
            Log.i(TAG, "Interstitial Ad failed to show: " + this.mFlexAd.getToken());

            getEmitter().fireErrorEvent("onAdFailedShow", "Failed to show");
            this.mFlexAd.didFailShow = true;

            // After a failed show the Ad reference is dropped, so this instance cannot be shown
            // again.
            endOfLine();
        }

        @Override
        public void onClicked(Ad ad) {
            Log.i(TAG, "Interstitial Ad clicked: " + this.mFlexAd.getToken());

            getEmitter().fireEvent("onAdClick");
            this.mFlexAd.wasClicked = true;
        }

        @Override
        public void onAdCompleted(Ad ad) {
            Log.i(TAG, "Interstitial Ad completed: " + this.mFlexAd.getToken());
            // Completion is only logged: no emitter event, flag or teardown follows.
            Log.i(TAG, "onAdCompleted: " + getAdPlacementId(ad));
        }

        @Override
        public void onClosed(Ad ad) {
            Log.i(TAG, "Interstitial Ad dismissed: " + this.mFlexAd.getToken());

            getEmitter().fireEvent("onAdDismiss");
            this.mFlexAd.wasDismissed = true;

            // Dismissal is the normal end of a shown ad and releases the SDK Ad.
            endOfLine();
        }

    }

    @Override
    protected AdInstance __createInterstitial(final String placementName, AdOptions options ) {
        // Only builds the instance, and nothing is requested yet. placementKey is read from the
        // options passed in, while placement is the name given by the caller.
        FlexInterstitialAd ad = new FlexInterstitialAd(this.getReactApplicationContext());
        ad.placement = placementName;
        ad.placementKey = options.getString("placementKey");
        return ad;
    }

    @Override
    protected void __loadInterstitial(AdInstance adInstance) {
        FlexInterstitialAd ad = (FlexInterstitialAd) adInstance;
        // One listener serves both the load chain below and, later, the SDK's ad events, so every
        // failure path reaches the same onLoadFailed.
        DisplayioInterstitialListener listener = new DisplayioInterstitialListener(ad);
        Placement placement;

        try {
            // If the lookup throws, the load fails as "rejected placement" and returns before any
            // request is built.
            placement = getControllerPlacement(getControllerInstance(), ad.placement);
        } catch (DioSdkException error) {
            Log.e(TAG, "SDK placement lookup failed: " + error.getLocalizedMessage());
            listener.onLoadFailed("rejected placement", error);
            return;
        }


        // Combines the looked-up placement with the targeting info held by the base class.
        final AdRequest adRequest = com.solravel.displayio.DIHelper.buildRequest(placement, getTargetingInfo());

        // The request listener is attached before requestAd runs at the end of this method, so the
        // response has somewhere to go.
        setAdRequestListener(adRequest, new AdRequestListener() {
            @Override
            public void onAdReceived(final AdProvider adProvider) {
                // The load listener is likewise set on the provider before loadAd is called.
                setAdLoadListener(adProvider, new AdLoadListener() {
                    @Override
                    public void onLoaded(Ad interstitialAd) {
                        Log.i(TAG, "onLoaded: " + getAdPlacementId(interstitialAd));
                        // The Ad is stored and given its event listener before onAdLoaded resolves
                        // the instance, so a show that follows the resolution finds ad.ad set.
                        ad.ad = interstitialAd;

                        setAdEventListener(ad.ad, listener);

                        listener.onAdLoaded(interstitialAd);
                    }

                    @Override
                    public void onFailedToLoad() {
                        Log.i(TAG, "onFailedToLoad");
                        // A provider that fails to load and a request with no ads (onNoAds) both
                        // report "no fill".
                        listener.onLoadFailed("no fill", null);
                    }
                });

                try {
                    // A loadAd exception becomes a load failure with the message "failed".
                    loadAd(adProvider);
                } catch (DioSdkException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                    listener.onLoadFailed("failed", e);
                }
            }

            @Override
            public void onNoAds() {
                Log.i(TAG, "onNoAds: No ads available");
                listener.onLoadFailed("no fill", null);
            }
        });
        requestAd(adRequest);
    }

    @Override
    protected boolean __showInterstitial(AdInstance adInstance) {
        final FlexInterstitialAd ad = (FlexInterstitialAd) adInstance;
        // Showing needs the SDK to report the stored ad as loaded; when the SDK is disabled,
        // isAdLoaded gives false and nothing is shown.
        if (isAdLoaded(ad.ad)) {
            // showAd is posted to the UI thread, so true means the show was scheduled. Whether it
            // appeared arrives later through onShown or onFailedToShow.
            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAd(ad.ad, getActivity());
                }
            });
            return true;
        } else {
            return false;
        }
    }



    // The helpers below only reach the display.io SDK while SafeDK reports it as enabled.

    public static void requestAd(AdRequest adProvider) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/AdRequest;->requestAd()V");
        // Every helper follows this pattern: log the call, return early when the SDK is disabled,
        // and otherwise wrap the single SDK call in startMeasure and stopMeasure.
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk", "Lcom/calsavex/ads/AdRequest;->requestAd()V");
        adProvider.requestAd();
        stats.stopMeasure("Lcom/calsavex/ads/AdRequest;->requestAd()V");
    }

    public static void setAdRequestListener(AdRequest adRequest, AdRequestListener adRequestListener) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/AdRequest;->setAdRequestListener(Lcom/calsavex/ads/listeners/AdRequestListener;)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk",
                "Lcom/calsavex/ads/AdRequest;->setAdRequestListener(Lcom/calsavex/ads/listeners/AdRequestListener;)V");
        adRequest.setAdRequestListener(adRequestListener);
        stats.stopMeasure("Lcom/calsavex/ads/AdRequest;->setAdRequestListener(Lcom/calsavex/ads/listeners/AdRequestListener;)V");
    }

    public static void setAdEventListener(Ad ad, AdEventListener eventListener) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/ads/Ad;->setEventListener(Lcom/calsavex/ads/listeners/AdEventListener;)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk",
                "Lcom/calsavex/ads/ads/Ad;->setEventListener(Lcom/calsavex/ads/listeners/AdEventListener;)V");
        ad.setEventListener(eventListener);
        stats.stopMeasure("Lcom/calsavex/ads/ads/Ad;->setEventListener(Lcom/calsavex/ads/listeners/AdEventListener;)V");
    }

    public static void setAdLoadListener(AdProvider adProvider, AdLoadListener loadListener) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/AdProvider;->setAdLoadListener(Lcom/calsavex/ads/listeners/AdLoadListener;)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk",
                "Lcom/calsavex/ads/AdProvider;->setAdLoadListener(Lcom/calsavex/ads/listeners/AdLoadListener;)V");
        adProvider.setAdLoadListener(loadListener);
        stats.stopMeasure("Lcom/calsavex/ads/AdProvider;->setAdLoadListener(Lcom/calsavex/ads/listeners/AdLoadListener;)V");
    }

    public static void loadAd(AdProvider adProvider) throws DioSdkException {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/AdProvider;->loadAd()V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk", "Lcom/calsavex/ads/AdProvider;->loadAd()V");
        // If loadAd throws, the exception leaves before stopMeasure runs and is handled by the
        // caller in __loadInterstitial.
        adProvider.loadAd();
        stats.stopMeasure("Lcom/calsavex/ads/AdProvider;->loadAd()V");
    }

    public static String getAdPlacementId(Ad ad) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/ads/Ad;->getPlacementId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            // When disabled, a placeholder from DexBridge.generateEmptyObject is returned and the
            // ad is not read.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk", "Lcom/calsavex/ads/ads/Ad;->getPlacementId()Ljava/lang/String;");
        String placementId = ad.getPlacementId();
        stats.stopMeasure("Lcom/calsavex/ads/ads/Ad;->getPlacementId()Ljava/lang/String;");
        return placementId;
    }

    public static void showAd(Ad ad, Context context) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/ads/Ad;->showAd(Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            return;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk", "Lcom/calsavex/ads/ads/Ad;->showAd(Landroid/content/Context;)V");
        ad.showAd(context);
        stats.stopMeasure("Lcom/calsavex/ads/ads/Ad;->showAd(Landroid/content/Context;)V");
    }

    public static boolean isAdLoaded(Ad ad) {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/ads/Ad;->isLoaded()Z");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            // A disabled SDK counts as not loaded, which makes __showInterstitial return false.
            return false;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk", "Lcom/calsavex/ads/ads/Ad;->isLoaded()Z");
        boolean loaded = ad.isLoaded();
        stats.stopMeasure("Lcom/calsavex/ads/ads/Ad;->isLoaded()Z");
        return loaded;
    }

    public static Controller getControllerInstance() {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/Controller;->getInstance()Lcom/calsavex/ads/Controller;");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            // Returns null when disabled. getControllerPlacement checks the same flag before using
            // its controller, so that null is not dereferenced there.
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk",
                "Lcom/calsavex/ads/Controller;->getInstance()Lcom/calsavex/ads/Controller;");
        Controller controller = Controller.getInstance();
        stats.stopMeasure("Lcom/calsavex/ads/Controller;->getInstance()Lcom/calsavex/ads/Controller;");
        return controller;
    }

    public static Placement getControllerPlacement(Controller controller, String placement) throws DioSdkException {
        Logger.d("Displayio|SafeDK: Call> Lcom/calsavex/ads/Controller;->getPlacement(Ljava/lang/String;)Lcom/calsavex/ads/Placement;");
        if (!DexBridge.isSDKEnabled("io.display.sdk")) {
            // Returns null without touching the controller, and __loadInterstitial passes that
            // placement on to buildRequest.
            return null;
        }
        StartTimeStats stats = StartTimeStats.getInstance();
        stats.startMeasure("io.display.sdk",
                "Lcom/calsavex/ads/Controller;->getPlacement(Ljava/lang/String;)Lcom/calsavex/ads/Placement;");
        // Any exception from getPlacement propagates to __loadInterstitial, which reports it
        // through onLoadFailed.
        Placement result = controller.getPlacement(placement);
        stats.stopMeasure("Lcom/calsavex/ads/Controller;->getPlacement(Ljava/lang/String;)Lcom/calsavex/ads/Placement;");
        return result;
    }
}
