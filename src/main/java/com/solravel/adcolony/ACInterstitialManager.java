/*
 * Serves AdColony interstitials to React Native through the shared AdModule base class, which
 * handles the bridge calls and calls back into the double-underscore hooks defined here.
 * __createInterstitial wraps each request in a FlexInterstitialAd and starts the AdColony request
 * with its own ACInterstitialListener. That listener later stores the filled AdColonyInterstitial,
 * sets the instance's status flags, fires events through its emitter, and resolves or rejects it.
 * Validating and showing read the stored ad, and teardown destroys it after a no-fill, a close or
 * an expiry.
 */
package com.solravel.adcolony;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;
import com.solravel.ads.AdEmitter;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdModule;
import com.solravel.ads.AdOptions;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import javax.annotation.Nullable;

public class ACInterstitialManager extends AdModule {
  private static final String REACT_CLASS = "ACInterstitialManagerAndroid";
  private static final String TAG = "AdColonyManager";
  private static final String TEST_APP_ID = "app185a7e71e1714831a49ec7";
  private static final String TEST_INTERSTITIAL_ADID = "vz06e8c32a037749699e7050";
  
  /**
   * Bound to exactly one FlexInterstitialAd, so AdColony callbacks for one request update only
   * that instance.
   */
  class ACInterstitialListener extends AdColonyInterstitialListener {
    private FlexInterstitialAd mFlexAd;
    
    public ACInterstitialListener(FlexInterstitialAd that) { mFlexAd = that; }
    
    private AdOptions getAdOptions() {
      return getOptions(mFlexAd.placement);
    }
    
    private AdEmitter getEmitter() {
      return mFlexAd.getEmitter();
    }

    // Releases the underlying AdColony interstitial once the ad is finished.
    private void endOfLine() {
      __tearDownInterstitial(mFlexAd);
    }
    
    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
      Log.d(TAG, "onRequestFilled");
      // The ad is stored before resolve() so that __validateInterstitial and __showInterstitial
      // can find it once the request is resolved.
      mFlexAd.ad = ad;
      mFlexAd.getEmitter().fireEvent("onAdLoaded");
      mFlexAd.isLoaded = true;
      mFlexAd.resolve();
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
      Log.d(TAG, "onRequestNotFilled");
      getEmitter().fireErrorEvent("onAdFailed", "Ad not filled");
      mFlexAd.didFail = true;
      mFlexAd.reject("no fill");
      // No ad object was stored on a no-fill, so this teardown finds ad null and does nothing.
      endOfLine();
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
      Log.d(TAG, "onOpened");
      getEmitter().fireEvent("onAdPresent");
      mFlexAd.wasPresented = true;
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
      Log.d(TAG, "onClosed");
      getEmitter().fireEvent("onAdDismiss");
      mFlexAd.wasDismissed = true;
      // After a close the AdColony object is destroyed and nulled, so __validateInterstitial
      // reports this instance as not ready.
      endOfLine();
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
      Log.d(TAG, "onExpiring");
      getEmitter().fireEvent("onAdAExpired");
      mFlexAd.wasRevoked = true;
      // The instance is rejected before teardown, and the teardown then drops the expired ad so it
      // cannot be shown.
      mFlexAd.reject("timed out");
      endOfLine();
    }

    @Override
    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) {
      Log.d(TAG, "onIAPEvent: "+product_id);
    }
  }

  /**
   * Per-request holder; ad stays null until onRequestFilled and becomes null again after
   * __tearDownInterstitial.
   */
  class FlexInterstitialAd extends AdInstance {
    public AdColonyInterstitial ad;

    public FlexInterstitialAd(ReactApplicationContext reactContext) {
      // The type and product names come from the enclosing manager, giving "interstitial" and
      // "adcolony".
      super(reactContext, ACInterstitialManager.this.getAdType(), ACInterstitialManager.this.getProductShortName());
    }

  }
  
  public ACInterstitialManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  
  @Override
  public String getName() {
    return REACT_CLASS;
  }
  
  @ReactMethod
  @Override
  public void setTargeting(ReadableMap options) {
    super.setTargeting(options);
  }

  @ReactMethod
  @Override
  public void fetch(ReadableMap options, Callback resolve, Callback reject) {
    super.fetch(options, resolve, reject);
  }
  
  @ReactMethod
  @Override
  public void prepare(ReadableMap options, @Nullable Callback callback) {
    super.prepare(options, callback);
  }

  @ReactMethod
  @Override
  public void show(ReadableMap options, @Nullable Callback callback) {
    super.show(options, callback);
  }

  @ReactMethod
  @Override
  public void hasAdReady(String key, Callback callback) {
    super.hasAdReady(key, callback);
  }

  @ReactMethod
  public void cancel(String key) {
  }

  @ReactMethod
  public void clear(String key) {
    // Delegates to the base class queue for the given key.
    clearQueue(key);
  }

  @Override
  public Boolean allowsPreloading() { return true; }

  @Override
  public Boolean givesRewards() { return false; }

  @Override
  protected AdInstance __createInterstitial(String placement, AdOptions options) {
    ReactApplicationContext reactContext = getReactApplicationContext();
    FlexInterstitialAd ad = new FlexInterstitialAd(reactContext);

    // Returns null when AdColony refuses the request at once; otherwise the returned instance
    // stays unloaded until the listener gets a fill.
    if(!AdColony.requestInterstitial(placement, new ACInterstitialListener(ad), getAdOptions(options))) return null;
    ad.placement = placement;
    // placementKey is read from the options under the "placementKey" entry, separate from the
    // AdColony zone passed as placement.
    ad.placementKey = options.getString("placementKey");
    return ad;
  }

  @Override
  protected void __loadInterstitial(AdInstance base) {
  }

  protected boolean __validateInterstitial(AdInstance base) {
    FlexInterstitialAd ad = (FlexInterstitialAd)base;
    // Ready only when filled and not expired; for example, after onClosed tears the ad down, ad.ad
    // is null and this returns false.
    return ad.ad != null && !ad.ad.isExpired();
  }

  @Override
  protected boolean __showInterstitial(AdInstance base) {
    FlexInterstitialAd ad = (FlexInterstitialAd)base;
    // The null check short-circuits, so an unfilled instance reports false instead of throwing.
    return ad.ad != null && ad.ad.show();
  }

  protected void __cancelInterstitial(AdInstance base) {
    FlexInterstitialAd ad = (FlexInterstitialAd)base;
    // onAdAborted fires only when a filled ad exists; a request that is still pending is left
    // alone.
    if(ad.ad != null) {
      ad.getEmitter().fireEvent("onAdAborted");
      ad.ad.cancel();
    }
  }

  @Override
  protected void __tearDownInterstitial(AdInstance base) {
    FlexInterstitialAd ad = (FlexInterstitialAd)base;
    // The null check and reset make teardown repeatable, so a second call for the same instance
    // does nothing.
    if(ad.ad != null) {
      ad.ad.destroy();
      ad.ad = null;
    }
  }

  private AdColonyAdOptions getAdOptions(AdOptions options) {
    // A new metadata object is created for each request, so no metadata is shared between
    // requests.
    AdColonyUserMetadata metadata = new AdColonyUserMetadata();
    return new AdColonyAdOptions().setUserMetadata(metadata);
  }

  @Override
  public String getMediatorShortName() {
    return "engage";
  }

  @Override
  public String getProductShortName() {
    return "adcolony";
  }

  @Override
  public String getAdType() {
    return "interstitial";
  }
  
  @Override
  public String getTestPlacement() {
    return TEST_INTERSTITIAL_ADID;
  }

  public static String[] getZoneIds()
  {
    // The limit of -1 keeps trailing empty entries, so "a,b," would give three ids with the last
    // one empty.
    return "YOUR_ZONE_ID_1,YOUR_ZONE_ID_2,YOUR_ZONE_ID_3".split(",", -1);
  }
  public static String getAppId() { return "YOUR_ADCOLONY_APP_ID"; }
}
