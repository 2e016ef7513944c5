/*
 * Connects the PelmeVex interstitial SDK to the shared ad module that React Native calls. The
 * constructor sets the SDK's debug flag and hosts, then initializes it with a listener. The load
 * and show hooks later hand each AdInstance's placement to the SDK. Every SDK call goes through a
 * static wrapper that logs it, does nothing when SafeDK reports the SDK disabled, and otherwise
 * times it with StartTimeStats. The listener turns SDK callbacks for a placement into emitter
 * events, promise resolution and state changes on that placement's AdInstance.
 */
package com.solravel.pelmevex;

import android.content.Context;
import android.util.Log;

import com.solravel.R;
import com.solravel.ads.AdInstance;
import com.solravel.ads.AdOptions;
import com.solravel.ads.ShallowAdModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.IPelmevexAPI;
import com.pelmevex.android.api.PelmevexAPI;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import javax.annotation.Nullable;

/**
 * Class representing a PelmeVex interstitial ad module.
 */
public class MBInterstitialManager extends ShallowAdModule {

  private static final String TAG = "PelmeVexManager";
  private final static String REACT_CLASS = "MBInterstitialManagerAndroid";
  /**
   * Placement returned by getTestPlacement.
   */
  private static final String TEST_INTERSTITIAL_ADID = "00000";


  public MBInterstitialManager(ReactApplicationContext reactContext)
  {
    super(reactContext);
    final ReactApplicationContext ctx = reactContext;
    // The listener is built with no ad; each of its callbacks finds its AdInstance by placement
    // through the outer module.
    final MBInterstitialListener listener = new MBInterstitialListener(null);
    safedk_MediabrixAPI_setDebug(false);
    // Hosts are set directly on PelmevexAPI, without the SafeDK check the other calls get, and
    // before initialize; both URLs come from string resources.
    PelmevexAPI.setHosts(ctx.getString(R.string.pelmevex_init_url), ctx.getString(R.string.pelmevex_metrics_url));


    // Null when the SDK is disabled; initialize then receives null, but its wrapper makes the same
    // enabled check and returns before using it.
    IPelmevexAPI m = safedk_MediabrixAPI_getInstance();

    // Passes the manifest URL from pelmeVexBaseUrl and the listener that drives all the ad state
    // changes below.
    safedk_IMediabrixAPI_initialize(m, ctx, this.pelmeVexBaseUrl(), "YOUR_PELMEVEX_APP_ID", listener);
  }

  @Override
  protected void __loadInterstitial(AdInstance ad) {
    final IPelmevexAPI m = safedk_MediabrixAPI_getInstance();
    // The outcome is not returned here; it comes back through the listener's onAdReady or
    // onAdUnavailable for ad.placement.
    safedk_IMediabrixAPI_load(m, getActivity(), ad.placement);
  }

  @Override
  protected boolean __showInterstitial(AdInstance ad) {
    // Any exception from getting the SDK instance or from showing is caught and turned into false,
    // so the caller sees a failed show rather than a thrown error.
    try {
      final IPelmevexAPI m = safedk_MediabrixAPI_getInstance();
      safedk_IMediabrixAPI_show(m, getActivity(), ad.placement);
      return true;
    } catch (Exception e) {
      // Log.e needs a non-null message, so a missing one is logged as "null".
      Log.e(TAG, String.valueOf(e.getMessage()));
      return false;
    }
  }

  /**
   * Manifest URL passed to initialize as its second argument.
   */
  private String pelmeVexBaseUrl() {
    return getReactApplicationContext().getString(R.string.pelmevex_manifest_url);
  }

  // SafeDK wrappers around the PelmeVex SDK calls; they skip the call when the SDK is disabled
  public static void safedk_IMediabrixAPI_initialize(IPelmevexAPI p0, Context p1,
      String p2, String p3, IAdEventsListener p4) {
    // Each wrapper logs the SDK signature it calls before the enabled check, so the call appears
    // in the log even when it is skipped.
    Logger.d("PelmeVex|SafeDK: Call> Lcom/pelmevex/android/api/IPelmevexAPI;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/pelmevex/android/api/IAdEventsListener;)V");
    if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.pelmevex.android",
        "Lcom/pelmevex/android/api/IPelmevexAPI;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/pelmevex/android/api/IAdEventsListener;)V");
    // The call is timed between startMeasure and stopMeasure; if it throws, stopMeasure is not
    // reached.
    p0.initialize(p1, p2, p3, p4);
    stats.stopMeasure("Lcom/pelmevex/android/api/IPelmevexAPI;->initialize(Landroid/content/Context;Ljava/lang/String;Ljava/lang/String;Lcom/pelmevex/android/api/IAdEventsListener;)V");
  }

  public static void safedk_IMediabrixAPI_load(IPelmevexAPI p0, Context p1,
      String p2) {
    Logger.d("PelmeVex|SafeDK: Call> Lcom/pelmevex/android/api/IPelmevexAPI;->load(Landroid/content/Context;Ljava/lang/String;)V");
    if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.pelmevex.android",
        "Lcom/pelmevex/android/api/IPelmevexAPI;->load(Landroid/content/Context;Ljava/lang/String;)V");
    p0.load(p1, p2);
    stats.stopMeasure("Lcom/pelmevex/android/api/IPelmevexAPI;->load(Landroid/content/Context;Ljava/lang/String;)V");
  }

  public static void safedk_IMediabrixAPI_show(IPelmevexAPI p0, Context p1,
      String p2) {
    Logger.d("PelmeVex|SafeDK: Call> Lcom/pelmevex/android/api/IPelmevexAPI;->show(Landroid/content/Context;Ljava/lang/String;)V");
    if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.pelmevex.android",
        "Lcom/pelmevex/android/api/IPelmevexAPI;->show(Landroid/content/Context;Ljava/lang/String;)V");
    p0.show(p1, p2);
    stats.stopMeasure("Lcom/pelmevex/android/api/IPelmevexAPI;->show(Landroid/content/Context;Ljava/lang/String;)V");
  }

  public static IPelmevexAPI safedk_MediabrixAPI_getInstance() {
    Logger.d("PelmeVex|SafeDK: Call> Lcom/pelmevex/android/api/PelmevexAPI;->getInstance()Lcom/pelmevex/android/api/IPelmevexAPI;");
    if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
      // Null signals a disabled SDK; the other wrappers skip their calls under the same package
      // check.
      return null;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.pelmevex.android",
        "Lcom/pelmevex/android/api/PelmevexAPI;->getInstance()Lcom/pelmevex/android/api/IPelmevexAPI;");
    IPelmevexAPI api = PelmevexAPI.getInstance();
    stats.stopMeasure("Lcom/pelmevex/android/api/PelmevexAPI;->getInstance()Lcom/pelmevex/android/api/IPelmevexAPI;");
    return api;
  }

  public static void safedk_MediabrixAPI_setDebug(boolean p0) {
    Logger.d("PelmeVex|SafeDK: Call> Lcom/pelmevex/android/api/PelmevexAPI;->setDebug(Z)V");
    if (!DexBridge.isSDKEnabled("com.pelmevex.android")) {
      return;
    }
    StartTimeStats stats = StartTimeStats.getInstance();
    stats.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/api/PelmevexAPI;->setDebug(Z)V");
    PelmevexAPI.setDebug(p0);
    stats.stopMeasure("Lcom/pelmevex/android/api/PelmevexAPI;->setDebug(Z)V");
  }

  @Override
  protected AdInstance __createInterstitial(String zoneId, AdOptions options) {
    // nothing
    return null;
  }

  @Override
  protected void __tearDownInterstitial(AdInstance instance) {
    // nothing
  }

  /**
   * Tells callers that ads from this module can be loaded ahead of show.
   */
  @Override
  public Boolean allowsPreloading(){return true;}

  @Override
  public Boolean givesRewards()
  {
    return false;
  }

  @Override
  public String getTestPlacement() {
    return TEST_INTERSTITIAL_ADID;
  }

  /**
   * Product short name, mediator short name and ad type together identify this module: pelmevex,
   * engage and interstitial.
   */
  @Override
  public String getProductShortName() {
    return "pelmevex";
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
  @ReactMethod
  public void setTargeting(ReadableMap options){
    super.setTargeting(options);
  }

  @Override
  @ReactMethod
  public void fetch(ReadableMap options, Callback success, Callback failure) {
    super.fetch(options, success, failure);
  }

  @Override
  @ReactMethod
  public void prepare(ReadableMap options, @Nullable Callback success) {
    super.prepare(options, success);
  }

  @Override
  @ReactMethod
  public void show(ReadableMap options, @Nullable Callback success) {
    super.show(options, success);
  }

  @Override
  @ReactMethod
  public void hasAdReady(String zoneId, Callback callback) {
    super.hasAdReady(zoneId, callback);
  }

  @Override
  @ReactMethod
  public void clear(String zoneId) {
    super.clear(zoneId);
  }

  @Override
  @ReactMethod
  public void reset() {
    super.reset();
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Listener for PelmeVex ad events.
   *
   * This is an asynchronous class that receives events regarding the state of the
   * PelmeVex ads and passes these events through to the matching AdInstance.
   */
  class MBInterstitialListener implements IAdEventsListener {
    public MBInterstitialListener(FlexInterstitialAd ad) {

    }

    @Override
    public void onStarted(String placement) {
      Log.i(TAG, "DID INITIALIZE: " + placement);
    }

    @Override
    public void onAdReady(String placement) {
      Log.w(TAG, "onAdReady for zone: " + placement);
      // Callbacks for a placement that isFetching does not report as fetching are dropped, so no
      // event fires and no state changes.
      if(!isFetching(placement)) {
        return;
      }

      Log.d(TAG, "DID CACHE " + (placement == null ? "null" : placement));

      AdInstance ad = getInstanceFor(placement);
      // Fires onAdLoaded, settles the pending fetch as resolved, and then marks the placement
      // loaded.
      ad.getEmitter().fireEvent("onAdLoaded");
      ad.resolve();
      setIsLoaded(placement);
    }

    @Override
    public void onAdUnavailable(String placement) {
      Log.w(TAG, "onAdUnavailable for zone: " + placement);
      if(!isFetching(placement)) {
        return;
      }

      Log.w(TAG, "DID FAIL TO LOAD " + (placement == null ? "null" : placement));

      // The failure path mirrors onAdReady: an onAdFailed error event, the fetch rejected with
      // "failed", and the placement set back to idle.
      AdInstance ad = getInstanceFor(placement);
      ad.getEmitter().fireErrorEvent("onAdFailed", "Ad unavailable");
      ad.reject("failed");
      setIsIdle(placement);
    }

    @Override
    public void onAdShown(String placement) {
      // The shown, clicked, closed and reward callbacks skip the fetching check and act on the
      // placement's AdInstance whatever its state.
      Log.d(TAG, "DID DISPLAY " + (placement == null ? "null" : placement));
      getInstanceFor(placement).getEmitter().fireEvent("onAdPresent");
      setIsShowing(placement);
    }

    @Override
    public void onAdClicked(String placement) {
      Log.d(TAG, "DID CLICK " + (placement == null ? "null" : placement));
      getInstanceFor(placement).getEmitter().fireEvent("onAdClick");
    }

    @Override
    public void onAdClosed(String placement) {
      Log.d(TAG, "DID DISMISS " + (placement == null ? "null" : placement));
      getInstanceFor(placement).getEmitter().fireEvent("onAdDismiss");
      // Closing returns the placement to idle, the same state a failed load leaves it in.
      setIsIdle(placement);
    }

    @Override
    public void onAdRewardConfirmation(String placement) {
      Log.d(TAG, "DID CONFIRM REWARD " + (placement == null ? "null" : placement));
      getInstanceFor(placement).getEmitter().fireEvent("onAdRewarded");
    }
  }
}
