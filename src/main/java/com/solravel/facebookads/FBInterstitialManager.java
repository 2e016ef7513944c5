/*
 * Exposes interstitial ads to JavaScript and supplies the hooks AdModule calls to create, load,
 * show and tear down each ad. Every ad lives in a FlexInterstitialAd that wraps a com.facebook.ads
 * InterstitialAd. A FacebookAdListener bound to that wrapper turns SDK callbacks into emitter
 * events and sets the wrapper's flags. A successful load resolves the wrapper and a failed load
 * rejects it. A failed load or a dismissal destroys the SDK ad and clears the wrapper's reference,
 * so loading and showing need a wrapper that has not been torn down.
 */
package com.solravel.facebookads;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;

import javax.annotation.Nullable;

public class FBInterstitialManager extends AdModule {

  private static final String REACT_CLASS = "FBInterstitialManagerAndroid";

  private static final String TAG = "FacebookInterstitials";

  private static final String TEST_INTERSTITIAL_ADID = "YOUR_TEST_INTERSTITIAL_PLACEMENT_ID";

  public FBInterstitialManager (ReactApplicationContext context) {
    super(context);
  }

  @ReactMethod
  @Override
  public void setTargeting (ReadableMap options) {
    super.setTargeting(options);
  }

  @ReactMethod
  @Override
  public void fetch (ReadableMap options, Callback onSuccess, Callback onError) {
    super.fetch(options, onSuccess, onError);
  }

  @ReactMethod
  @Override
  public void prepare (ReadableMap options, @Nullable Callback onError) {
    super.prepare(options, onError);
  }

  @ReactMethod
  @Override
  public void show (ReadableMap options, @Nullable Callback onError) {
    super.show(options, onError);
  }

  @ReactMethod
  @Override
  public void hasAdReady (String placement, Callback callback) {
    super.hasAdReady(placement, callback);
  }

  @ReactMethod
  public void clear (String placement) {
    // The work is done by the inherited clearQueue for the given placement; this method only
    // exposes it to JavaScript.
    clearQueue(placement);
  }

  /**
   * These are fixed capability answers for this module: preloading is allowed and no rewards are
   * given.
   */
  @Override
  public Boolean allowsPreloading () {
    return true;
  }

  @Override
  public Boolean givesRewards () {
    return false;
  }

  @Override
  public String getAdType () {
    return "interstitial";
  }

  @Override
  public String getName () {
    return REACT_CLASS;
  }

  @Override
  public String getProductShortName () {
    return "facebookads";
  }

  @Override
  public String getMediatorShortName () {
    return "engage";
  }

  @Override
  public String getTestPlacement () {
    return TEST_INTERSTITIAL_ADID;
  }

  @Override
  protected AdInstance __createInterstitial (String placement, AdOptions options) {
    // The wrapper is built first so the listener can be bound to it before any load starts. The
    // SDK ad is tied to the current activity, and placementKey is copied from the options onto the
    // wrapper.
    final FlexInterstitialAd flexAd = new FlexInterstitialAd(getReactApplicationContext());
    flexAd.ad = new InterstitialAd(getActivity(), placement);
    flexAd.ad.setAdListener(new FacebookAdListener(flexAd));
    flexAd.placement = placement;
    flexAd.placementKey = options.getString("placementKey");
    return flexAd;
  }

  @Override
  protected void __loadInterstitial (final AdInstance previousInstance) {
    final FlexInterstitialAd flexAd = (FlexInterstitialAd)previousInstance;
    // loadAd is posted to the UI thread, so the SDK call runs on the main thread whatever thread
    // this hook is called from.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        flexAd.ad.loadAd();
      }
    });
  }

  @Override
  protected boolean __showInterstitial (AdInstance instance) {
    FlexInterstitialAd flexAd = (FlexInterstitialAd)instance;
    // Returns false without showing when the SDK has not finished loading, which leaves the caller
    // to handle an ad that is not ready.
    if (flexAd.ad.isAdLoaded()) {
      flexAd.ad.show();
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void __tearDownInterstitial (AdInstance instance) {
    FlexInterstitialAd flexAd = (FlexInterstitialAd)instance;
    // The null check lets teardown run twice on the same wrapper; the second call skips destroy.
    if (flexAd.ad != null) {
      flexAd.ad.destroy();
    }
    flexAd.ad = null;
  }

  /**
   * This is an inner, non-static class so its constructor can pass the outer module's ad type and
   * product name to AdInstance.
   */
  class FlexInterstitialAd extends AdInstance {

    public InterstitialAd ad;

    public FlexInterstitialAd (ReactApplicationContext context) {
      super(context, FBInterstitialManager.this.getAdType(), FBInterstitialManager.this.getProductShortName());
    }
  }

  class FacebookAdListener implements InterstitialAdListener {

    private FlexInterstitialAd mFlexAd;

    public FacebookAdListener (FlexInterstitialAd flexAd) {
      mFlexAd = flexAd;
    }

    private AdOptions getAdOptions () {
      return getOptions(mFlexAd.placement);
    }

    private AdEmitter getEmitter () {
      return mFlexAd.getEmitter();
    }

    /**
     * Both terminal callbacks, load failure and dismissal, end here and release the SDK ad.
     */
    private void endOfLine () {
      __tearDownInterstitial(mFlexAd);
    }

    @Override
    public void onAdLoaded (Ad ad) {
      Log.i(TAG, "Interstitial Ad loaded: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdLoaded");
      // isLoaded is set before resolve, so anything resolve triggers already sees the flag.
      mFlexAd.isLoaded = true;
      mFlexAd.resolve();
    }

    @Override
    public void onError (Ad ad, AdError e) {
      Log.i(TAG, "Interstitial Ad load failed: " + mFlexAd.getToken());
      getEmitter().fireErrorEvent("onAdFailed", e.getErrorCode(), e.getErrorMessage());
      mFlexAd.didFail = true;
      // The event, the flag and the rejection all happen before endOfLine destroys the SDK ad.
      mFlexAd.reject("failed");
      endOfLine();
    }

    @Override
    public void onLoggingImpression (Ad ad) {
      Log.i(TAG, "Interstitial Ad logged impression: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdImpression");
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
      Log.i(TAG, "Interstitial Ad shown: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdPresent");
      mFlexAd.wasPresented = true;
    }

    @Override
    public void onInterstitialDismissed (Ad ad) {
      Log.i(TAG, "Interstitial Ad dismissed: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdDismiss");
      mFlexAd.wasDismissed = true;
      endOfLine();
    }

    @Override
    public void onAdClicked (Ad ad) {
      Log.i(TAG, "Interstitial Ad clicked: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdClick");
      mFlexAd.wasClicked = true;
    }
  }
}
