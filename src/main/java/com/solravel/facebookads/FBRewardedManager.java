/*
 * Exposes rewarded video ads to JavaScript and supplies the hooks AdModule calls to create, load,
 * show and tear down each ad. A FlexInterstitialAd wraps the com.facebook.ads RewardedVideoAd, and
 * a FacebookAdListener bound to it turns SDK callbacks into emitter events and wrapper flags. A
 * successful load resolves the wrapper and a failed load rejects it; completing the video fires
 * onAdRewarded and sets wasRewarded. Failure and closing both destroy the SDK ad and clear the
 * wrapper's reference, so loading and showing need a wrapper that has not been torn down.
 */
package com.solravel.facebookads;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;

import javax.annotation.Nullable;

public class FBRewardedManager extends AdModule {

  private static final String REACT_CLASS = "FBRewardedManagerAndroid";

  private static final String TAG = "FacebookRewardedVideo";

  private static final String TEST_INTERSTITIAL_ADID = "YOUR_TEST_INTERSTITIAL_PLACEMENT_ID";

  public FBRewardedManager (ReactApplicationContext context) {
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
    // This is the JavaScript entry point to the inherited clearQueue for one placement.
    clearQueue(placement);
  }

  @Override
  public Boolean allowsPreloading () {
    return true;
  }

  /**
   * Unlike the interstitial module, this module reports that it gives rewards.
   */
  @Override
  public Boolean givesRewards () {
    return true;
  }

  @Override
  public String getAdType () {
    return "rewarded";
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
    // The listener is bound to the wrapper before any load starts, and the SDK ad uses the current
    // activity. placementKey is copied from the options onto the wrapper.
    final FlexInterstitialAd flexAd = new FlexInterstitialAd(getReactApplicationContext());
    flexAd.ad = new RewardedVideoAd(getActivity(), placement);
    flexAd.ad.setAdListener(new FacebookAdListener(flexAd));
    flexAd.placement = placement;
    flexAd.placementKey = options.getString("placementKey");
    return flexAd;
  }

  @Override
  protected void __loadInterstitial (final AdInstance previousInstance) {
    final FlexInterstitialAd flexAd = (FlexInterstitialAd)previousInstance;
    // Loading is posted to the UI thread, so the SDK always gets a main-thread call whatever the
    // caller's thread.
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
    // A false return means nothing was shown because the SDK ad had not finished loading.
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
    // The null guard means a repeated teardown of the same wrapper skips destroy.
    if (flexAd.ad != null) {
      flexAd.ad.destroy();
    }
    flexAd.ad = null;
  }

  class FlexInterstitialAd extends AdInstance {

    public RewardedVideoAd ad;

    /**
     * The constructor needs the outer instance for the ad type and product name, which is why this
     * is an inner class.
     */
    public FlexInterstitialAd (ReactApplicationContext context) {
      super(context, FBRewardedManager.this.getAdType(), FBRewardedManager.this.getProductShortName());
    }
  }

  class FacebookAdListener implements RewardedVideoAdListener {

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

    private void endOfLine () {
      __tearDownInterstitial(mFlexAd);
    }

    @Override
    public void onAdLoaded (Ad ad) {
      Log.i(TAG, "RewardedVideo Ad loaded: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdLoaded");
      // The flag is set before resolve, so anything resolve triggers sees a loaded ad.
      mFlexAd.isLoaded = true;
      mFlexAd.resolve();
    }

    @Override
    public void onError (Ad ad, AdError e) {
      Log.i(TAG, "RewardedVideo Ad load failed: " + mFlexAd.getToken());
      getEmitter().fireErrorEvent("onAdFailed", e.getErrorCode(), e.getErrorMessage());
      mFlexAd.didFail = true;
      mFlexAd.reject("failed");
      // The event, the flag and the rejection all come before endOfLine releases the SDK ad.
      endOfLine();
    }

    @Override
    public void onLoggingImpression (Ad ad) {
      Log.i(TAG, "RewardedVideo Ad shown: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdImpression");
      // Here a single impression counts as both an impression and a presentation, and it is what
      // sets wasPresented.
      getEmitter().fireEvent("onAdPresent");
      mFlexAd.wasPresented = true;
    }

    @Override
    public  void onRewardedVideoClosed () {
      Log.i(TAG, "RewardedVideo Ad dismissed: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdDismiss");
      mFlexAd.wasDismissed = true;
      // Closing the video is the other terminal callback that releases the SDK ad; completing the
      // video does not release it.
      endOfLine();
    }

    @Override
    public void onAdClicked (Ad ad) {
      Log.i(TAG, "RewardedVideo Ad clicked: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdClick");
      mFlexAd.wasClicked = true;
    }

    @Override
    public void onRewardedVideoCompleted() {
      // Called after the video is completed and the user is eligible for a reward
      Log.d(TAG, "Rewarded video completed!");
      // The reward payload carries only a fixed currency id, with no amount.
      WritableNativeMap map = new WritableNativeMap();
      map.putString("currencyId", "points");
      getEmitter().fireEvent("onAdRewarded", map);
      mFlexAd.wasRewarded = true;
    }
  }
}
