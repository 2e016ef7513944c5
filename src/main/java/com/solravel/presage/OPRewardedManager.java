/*
 * Serves rewarded video ads from the Presage SDK to React Native through the shared AdModule base
 * class. The JavaScript-facing methods pass straight to AdModule, and the double-underscore hooks
 * supply the create, load, show and teardown steps for this SDK. Each wrapper holds one
 * PresageOptinVideo plus a listener bound to that wrapper. The listener turns SDK callbacks into
 * emitter events, sets the wrapper's flags and resolves or rejects it. Both an error and a close
 * end in teardown, which drops the SDK ad reference.
 */
package com.solravel.presage;

import android.util.Log;

import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import javax.annotation.Nullable;

public class OPRewardedManager extends com.solravel.ads.AdModule {

  private static final String REACT_CLASS = "OPRewardedManagerAndroid";
  private static final String TAG = "PresageRewarded";
  /**
   * Returned as-is by getTestPlacement.
   */
  private static final String TEST_INTERSTITIAL_ADID = "00000";

  /** Ad error codes */
  private static final int ERROR_LOAD_FAILED = 0;
  private static final int ERROR_NO_NETWORK = 1;
  private static final int ERROR_AD_DISABLED = 2;
  private static final int ERROR_VARIOUS = 3;
  private static final int ERROR_AD_EXPIRED = 4;
  private static final int ERROR_NOT_INITIALIZED = 5;
  /**
   * Codes 100 and 101 are raised only by onAdNotAvailable and onAdNotLoaded, and sit apart from 0
   * to 5 so the switch in onAdError can tell them apart.
   */
  private static final int ERROR_NOT_AVAILABLE = 100;
  private static final int ERROR_NOT_LOADED = 101;

  /** Wrapper for ad instances */
  class FlexInterstitialAd extends AdInstance {
    /**
     * Set by __createInterstitial and set to null by __tearDownInterstitial.
     */
    public PresageOptinVideo ad;

    public FlexInterstitialAd(ReactApplicationContext context) {
      super(context, OPRewardedManager.this.getAdType(), OPRewardedManager.this.getProductShortName());
    }

    @Override
    public int getMaxRequestAge() {
      // 4 h × 60 min × 60 s × 1000 ms = 14,400,000 ms.
      return 14400000;
    } //ms (4 hours)
  }

  /** Presage callback dispatcher */
  class PresageRewardedListener implements PresageOptinVideoCallback {
    /**
     * Each listener is tied to exactly one wrapper, given at construction in __createInterstitial.
     */
    private FlexInterstitialAd mFlexAd;

    public PresageRewardedListener(FlexInterstitialAd flexAd) {
      mFlexAd = flexAd;
    }

    private AdOptions getAdOptions() {
      return OPRewardedManager.this.getOptions(mFlexAd.placement);
    }

    private AdEmitter getEmitter() {
      return mFlexAd.getEmitter();
    }

    private void endOfLine() {
      OPRewardedManager.this.__tearDownInterstitial(mFlexAd);
    }

    @Override
    public void onAdAvailable() {
      Log.i(TAG, "Rewarded Ad available: " + mFlexAd.getToken());
    }

    @Override
    public void onAdNotAvailable () {
      Log.i(TAG, "Rewarded Ad not available: " + mFlexAd.getToken());
      // Going through onAdError gives no-fill the same event, reject and teardown path as any
      // other failure.
      onAdError(ERROR_NOT_AVAILABLE);
    }

    @Override
    public void onAdLoaded() {
      Log.i(TAG, "Rewarded Ad loaded: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdLoaded");
      // The flag is set after JS is told and before the wrapper is resolved.
      mFlexAd.isLoaded = true;
      mFlexAd.resolve();
    }

    @Override
    public void onAdNotLoaded () {
      Log.i(TAG, "Rewarded Ad not loaded: " + mFlexAd.getToken());
      onAdError(ERROR_NOT_LOADED);
    }

    @Override
    public void onAdError(int errorCode) {
      // These defaults remain for any code the switch does not list, so code 7 logs "Unknown
      // error" and rejects with "failed".
      String errorText = "Unknown error";
      String reason = "failed";

      switch (errorCode) {
        case ERROR_LOAD_FAILED:
          errorText = "Ad load failed";
          break;
        case ERROR_VARIOUS:
          errorText = "Configuration file not synced";
          break;
        case ERROR_NO_NETWORK:
          errorText = "No Internet connection";
          reason = "no network";
          break;
        case ERROR_AD_DISABLED:
          errorText = "Ad was disabled";
          break;
        case ERROR_AD_EXPIRED:
          errorText = "Ad expired (4 hours)";
          reason = "timed out";
          break;
        case ERROR_NOT_INITIALIZED:
          errorText = "SDK not initialized";
          reason = "warming up";
          break;
        case ERROR_NOT_AVAILABLE:
          errorText = "Ad not available";
          reason = "no fill";
          break;
        case ERROR_NOT_LOADED:
          errorText = "Ad not loaded";
          break;
      }

      Log.w(TAG, String.format("Error with code: %d (%s)", errorCode, errorText));
      Log.i(TAG, String.format("*** Load-time error (%s)", reason));
      // The order is: JS event, failed flag, reject with the short reason, then teardown. For code
      // 1 this fires "No Internet connection" and rejects with "no network".
      getEmitter().fireErrorEvent("onAdFailed", errorCode, errorText);
      mFlexAd.didFail = true;
      mFlexAd.reject(reason);
      endOfLine();
    }

    @Override
    public void onAdDisplayed() {
      Log.i(TAG, "Rewarded Ad shown: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdPresent");
      mFlexAd.wasPresented = true;
    }

    @Override
    public void onAdClosed() {
      Log.i(TAG, "Rewarded Ad dismissed: " + mFlexAd.getToken());
      getEmitter().fireEvent("onAdDismiss");
      mFlexAd.wasDismissed = true;
      // Closing ends the wrapper's life through the same teardown an error uses.
      endOfLine();
    }

    @Override
    public void onAdRewarded(RewardItem reward) {
      Log.w(TAG, "Rewarded Ad rewarded: " + reward.getValue());
      WritableNativeMap rewardData = new WritableNativeMap();
      rewardData.putString("currencyId", reward.getName());
      // The reward name and value are both sent as strings under currencyId and amount.
      rewardData.putString("amount", reward.getValue());
      getEmitter().fireEvent("onAdRewarded", rewardData);
      mFlexAd.wasRewarded = true;
    }

  }

  public OPRewardedManager(ReactApplicationContext context) {
    super(context);
  }

  @Override
  @ReactMethod
  public void setTargeting(ReadableMap targetParams) {
    super.setTargeting(targetParams);
  }

  @Override
  @ReactMethod
  public void fetch(ReadableMap adOptionSet, Callback resolve, Callback reject) {
    super.fetch(adOptionSet, resolve, reject);
  }

  @Override
  @ReactMethod
  public void prepare(ReadableMap adOptionSet, @Nullable Callback reject) {
    super.prepare(adOptionSet, reject);
  }

  @Override
  @ReactMethod
  public void show(ReadableMap adOptionSet, @Nullable Callback reject) {
    super.show(adOptionSet, reject);
  }

  @Override
  @ReactMethod
  public void hasAdReady(String adType, Callback callback) {
    super.hasAdReady(adType, callback);
  }

  @ReactMethod
  public void clear(String forPlacement) {
    // Not an override; it exposes the base class's clearQueue to JavaScript for one placement.
    clearQueue(forPlacement);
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
  protected AdInstance __createInterstitial(String placement, AdOptions options) {
    FlexInterstitialAd ad = new FlexInterstitialAd(getReactApplicationContext());
    // The placement string itself is the SDK ad unit id given to AdConfig, while placementKey is
    // read separately from the options.
    PresageOptinVideo innerAd = new PresageOptinVideo(getActivity(), new AdConfig(placement));

    // The callback is attached at creation, before any load, so the listener is in place for every
    // SDK event on this ad.
    innerAd.setOptinVideoCallback(new PresageRewardedListener(ad));

    ad.ad = innerAd;
    ad.placement = placement;
    ad.placementKey = options.getString("placementKey");
    return ad;
  }

  @Override
  protected void __loadInterstitial(AdInstance forAd) {
    // This cast holds because __createInterstitial only builds FlexInterstitialAd instances.
    FlexInterstitialAd flexAd = (FlexInterstitialAd) forAd;
    PresageOptinVideo ad = flexAd.ad;
    ad.load();
  }

  @Override
  protected boolean __showInterstitial(AdInstance forAd) {
    FlexInterstitialAd flexAd = (FlexInterstitialAd) forAd;
    PresageOptinVideo ad = flexAd.ad;
    // If the SDK reports the ad as not loaded, nothing is shown and false is returned for the
    // caller to handle.
    if (ad.isLoaded()) {
      ad.show();
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  protected void __tearDownInterstitial(AdInstance forAd) {
    FlexInterstitialAd flexAd = (FlexInterstitialAd) forAd;
    // Only the SDK reference is dropped, and the wrapper's flags keep their values.
    flexAd.ad = null;
  }

  //AdModule implementations

  @Override
  public String getAdType() {
    // The same type string is given to each wrapper's AdInstance constructor, together with
    // getProductShortName.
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
    return "ogury";
  }

  @Override
  public String getTestPlacement() {
    return TEST_INTERSTITIAL_ADID;
  }

}
