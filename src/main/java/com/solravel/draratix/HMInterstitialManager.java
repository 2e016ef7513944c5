/*
 * Exposes an ad SDK's interstitial placements to React Native on top of the shared AdModule base.
 * setup initializes the SDK on the UI thread, and its listener marks the module as initialized or
 * failed; until it succeeds, __createInterstitial returns null. Creating an ad returns a
 * FlexInterstitialAd right away, while the SDK placement is fetched, given a listener and loaded
 * on the UI thread. The inner listener turns SDK callbacks into emitted events, resolve or reject
 * calls and state flags on that instance, and drops its placement reference once loading fails or
 * the ad closes.
 */
package com.solravel.draratix;

import android.content.Context;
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
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTix;
import com.draratix.android.sdk.core.DraraTixErrors;
import com.draratix.android.sdk.core.DraraTixIf;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.PlacementListener;

import javax.annotation.Nullable;

/*
 DraraTix Interstitial Ad Wrapper for Android

 ----------------------------------------------------------------------------*/

public class HMInterstitialManager extends AdModule {

    private static final String REACT_CLASS = "HMInterstitialManagerAndroid";
    private static final String TAG = "DraraTixInterstitials";
    private static final String TEST_INTERSTITIAL_ADID = "interstitial_test";

    /**
     * Constructor
     * @param context ReactApplicationContext
     */
    public HMInterstitialManager(ReactApplicationContext context) {
        super(context);
        // Marks the module as needing setup; the outcome is reported later through
        // setDidInitialize or setFailedToInitialize in setup's listener.
        setMustInitialize();
    }

    /**
     * Interface to start up and prepare DraraTix for use.
     * @param setupInfo
     */
    @ReactMethod
    public void setup(final ReadableMap setupInfo) {
        // Consent is always passed as unknown; setupInfo is not consulted for it.
        final ConsentStatus consentStatus = ConsentStatus.CONSENT_STATUS_UNKNOWN;

        // DraraTix is initialized on the UI thread; only after the listener calls setDidInitialize
        // can interstitials be created.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Context context = getApplicationContext();
                // Both ids come straight from the JS setup map and are handed to the SDK
                // unchanged.
                String distributorId = setupInfo.getString("distributorId");
                String userId = setupInfo.getString("userId");

                DraraTix.INSTANCE.initialize(context, distributorId, userId, consentStatus, new DraraTixIf.DraraTixInitializationListener() {
                    @Override public void initializationComplete() {
                        Log.i(TAG, "initialization complete");
                        setDidInitialize();
                    }
                    @Override public void initializationFailed() {
                        Log.w(TAG, "initialization failed");
                        setFailedToInitialize();
                    }
                });
            }
        });
    }

    //
    // -------------- external methods --------------------------------------------------------
    // these lightly wrap [AdModule ___] methods such that they can be exported.

    @Override
    @ReactMethod
    public void fetch(ReadableMap options, Callback successCallback, Callback errorCallback)
    {
        // Delegates unchanged to AdModule; the override exists so the method carries @ReactMethod
        // and is exported to JS, as do the wrappers below.
        super.fetch(options, successCallback, errorCallback);
    }

    @Override
    @ReactMethod
    public void prepare(final ReadableMap options, @Nullable final Callback didPresent)
    {
        super.prepare(options, didPresent);
    }

    @Override
    @ReactMethod
    public void show(ReadableMap options, @Nullable Callback onComplete)
    {
        super.show(options, onComplete);
    }

    @Override
    @ReactMethod
    public void hasAdReady(String adId, Callback hasAdMeta)
    {
        super.hasAdReady(adId, hasAdMeta);
    }

    @ReactMethod
    public void clear(String options)
    {
        // Forwards the options string to the base class's clearQueue.
        clearQueue(options);
    }

    //
    // -------------- core methods ------------------------------------------------------------
    //
    @Override
    public String getName()
    {
        // The module name JS uses to reach this class.
        return REACT_CLASS;
    }

    @Override
    public Boolean allowsPreloading()
    {
        return true;
    }

    @Override
    public Boolean givesRewards()
    {
        return false;      // rewarded types always return true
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
    public String getAdType() {
        return "interstitial";
    }

    @Override
    public String getTestPlacement()
    {
        // Placement id returned when the base class asks for a test placement.
        return TEST_INTERSTITIAL_ADID;
    }

    //
    // -------------- interstitial management - implement in subclass ------------------------
    //

    @Override
    protected AdInstance __createInterstitial(final String adId, AdOptions options)
    {
        //
        // load the DraraTix placement directly here.
        //
        if (!didInitialize()) {
            // Before initialization completes no instance is created, so the caller gets null
            // rather than an ad.
            return null;
        }

        final ReactApplicationContext reactApplicationContext = getReactApplicationContext();
        // The instance is returned synchronously, but its ad field is only set once the UI-thread
        // runnable runs, so ad can still be null when show is first called.
        final FlexInterstitialAd flexAd = new FlexInterstitialAd(reactApplicationContext);

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override public void run() {

                flexAd.ad = DraraTix.INSTANCE.getPlacement(adId);
                flexAd.ad.setPlacementListener(new DraraTixInterstitialListener(flexAd));
                // starts loading the ad; the listener reports the result
                flexAd.ad.loadAd();

            }}
        );
        // placement and placementKey are set after the runnable is posted but on this thread, so
        // they are ready when this method returns.
        flexAd.placement = adId;
        // Reads placementKey from the options passed in; the SDK call above uses adId, not this
        // key.
        flexAd.placementKey = options.getString("placementKey");
        return flexAd;
    }

    // return false indicates did not show.
    @Override
    protected boolean __showInterstitial(AdInstance a)
    {
        // The cast assumes the instance was made by __createInterstitial in this class.
        final FlexInterstitialAd flexAd = (FlexInterstitialAd)a;
        if (didInitialize() && flexAd.ad != null){

            UiThreadUtil.runOnUiThread(new Runnable() {
                @Override public void run() {

                    final Placement placement = flexAd.ad;
                    // Availability is checked only here on the UI thread; if the ad is not
                    // available, nothing is shown and no callback fires from this path.
                    if (placement != null && placement.isAdAvailable()) {
                        placement.showAd();
                    }
                }});
            // True means a show was posted, not that the ad appeared; display is confirmed later
            // by onAdStarted or refused by onAdDisplayError.
            return true;
        }
        // interstitial did not display.
        return false;
    }

    @Override
    protected void __tearDownInterstitial(AdInstance a)
    {
        final FlexInterstitialAd flexAd = (FlexInterstitialAd)a;
        // Only the reference is cleared; a later show on this instance then returns false.
        flexAd.ad = null;   // this would be the time to tear down the SDK interstitialAd as needed
    }

    @Override
    protected void __loadInterstitial(AdInstance a)
    {
        // nothing to do: the ad is created and loaded in one step in [__createInterstitial]
    }
    //
    // -------------- implement in subclass as necessary if ad provider has its own listener -----
    //

    class DraraTixInterstitialListener implements PlacementListener {

        /**
         * The one ad instance whose state this listener updates.
         */
        private FlexInterstitialAd mFlexAd;

        public DraraTixInterstitialListener(FlexInterstitialAd flexAd) {
            mFlexAd = flexAd;
        }

        private AdOptions getAdOptions() {
            // Options are looked up by the placement id stored on the instance.
            return getOptions(mFlexAd.placement);
        }

        private AdEmitter getEmitter() {
            return mFlexAd.getEmitter();
        }

        private void endOfLine() {
            // Shared end step for the failure and close callbacks.
            __tearDownInterstitial(mFlexAd);
        }

        @Override
        public void onAdAvailable(Placement placement){

            // Interstitial Ad has finished loading ad data:
            Log.w(TAG, "onLoadSuccess: " + placement);
            Log.i(TAG, "Interstitial Ad loaded: " + mFlexAd.getToken());
            // The event is fired first, then isLoaded is set and the pending fetch promise is
            // resolved.
            getEmitter().fireEvent("onAdLoaded");

            mFlexAd.isLoaded = true;
            mFlexAd.resolve();
            // wait for show event!
        }

        @Override
        public void onAdNotAvailable(Placement placement){
            // Interstitial Ad is not available:
            Log.e(TAG, "Failed loading ad unit: " + placement);
            Log.i(TAG, "Interstitial Ad not available: " + mFlexAd.getToken());
            // A load failure emits onAdDismiss, not a separate failure event, then marks didFail,
            // rejects with "failed" and clears the placement.
            getEmitter().fireEvent("onAdDismiss");

            mFlexAd.didFail = true;
            mFlexAd.reject("failed");
            endOfLine();
        }

        @Override
        public void onAdStarted(Placement placement){
            // Interstitial Ad has started showing:
            Log.w(TAG, "onAdStarted: " + placement);
            Log.i(TAG, "Interstitial Ad shown: " + mFlexAd.getToken());
            // Marks the instance as presented after telling JS it is on screen.
            getEmitter().fireEvent("onAdPresent");
            mFlexAd.wasPresented = true;
        }

        @Override
        public void onAdClosed(Placement placement, boolean finished){
            // Interstitial Ad closes interstitial ad:
            Log.w(TAG, "onAdEnded: " + placement);
            Log.i(TAG, "Interstitial Ad dismissed: " + mFlexAd.getToken());
            // The finished flag from the SDK is not used; every close is reported as a dismiss.
            getEmitter().fireEvent("onAdDismiss");

            mFlexAd.wasDismissed = true;
            // Clearing the placement after close means this instance cannot be shown again.
            endOfLine();

        }

        @Override
        public void onAdDisplayError(Placement placement, DraraTixErrors error){
            Log.e(TAG, "Failed showing ad unit: " + placement + ", " + error);
            // The error code is always 0 and the SDK error's text is the message; the placement is
            // kept, so the instance is not torn down here.
            getEmitter().fireErrorEvent("onAdFailedShow", 0, error.toString());

            mFlexAd.didFailShow = true;
        }

    }

    /**
     * Carries the SDK placement alongside the base AdInstance state such as the emitter, token and
     * status flags.
     */
    class FlexInterstitialAd extends AdInstance
    {
        public Placement ad;      // here's the child object from the SDK!

        public FlexInterstitialAd(ReactApplicationContext context) {
            // Tags the instance with this module's ad type and product short name, "interstitial"
            // and "draratix".
            super(context, getAdType(), getProductShortName());
        }
    }

}
