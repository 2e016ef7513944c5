/*
 * Exposes io.presage interstitial ads to JavaScript as a React Native module built on AdModule.
 * The base class drives the lifecycle through four hooks: __createInterstitial wraps a new
 * PresageInterstitial in a FlexInterstitialAd with its own listener, __loadInterstitial starts
 * loading, __showInterstitial shows only a loaded ad, and __tearDownInterstitial drops the SDK
 * object. Every SDK call goes through a static safedk_ wrapper that logs the call, skips it when
 * DexBridge reports the io.presage SDK disabled, and otherwise times it with StartTimeStats. The
 * listener turns SDK callbacks into emitter events, resolves or rejects the instance's fetch, and
 * tears the ad down after an error or a close.
 */
package com.solravel.presage;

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
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import javax.annotation.Nullable;

public class OPInterstitialManager extends AdModule {

  private static final String REACT_CLASS = "OPInterstitialManagerAndroid";
  private static final String TAG = "PresageInterstitials";
  /**
   * Placement returned by getTestPlacement.
   */
  private static final String TEST_INTERSTITIAL_ADID = "00000";

  /**
   * Codes 0 through 5 are values that onAdError can receive from the SDK, and its switch maps each
   * one to messages. Codes 100 and 101 are chosen here so that onAdNotAvailable and onAdNotLoaded
   * can reuse onAdError without clashing with the SDK codes.
   */
  private static final int ERROR_LOAD_FAILED     = 0;
  private static final int ERROR_NO_NETWORK      = 1;
  private static final int ERROR_AD_DISABLED     = 2;
  private static final int ERROR_VARIOUS         = 3;
  private static final int ERROR_AD_EXPIRED      = 4;
  private static final int ERROR_NOT_INITIALIZED = 5;
  private static final int ERROR_NOT_AVAILABLE   = 100;
  private static final int ERROR_NOT_LOADED      = 101;


  public OPInterstitialManager(ReactApplicationContext reactContext) {

    // invoke default super class
    super(reactContext);
  }

  /**
   * Each call builds a fresh wrapper, SDK ad and listener, and the listener is bound to this
   * wrapper so that its callbacks update this instance only. When the SDK is disabled, both init
   * wrappers return null, and the callback wrapper returns before touching its argument.
   */
  @Override protected AdInstance __createInterstitial (String placement, AdOptions options) {
    ReactApplicationContext reactContext = getReactApplicationContext();
    FlexInterstitialAd flexAd = new FlexInterstitialAd (reactContext);

    AdConfig adConfig = safedk_AdConfig_init(placement);

    PresageInterstitial interstitial =
      safedk_PresageInterstitial_init(getActivity(), adConfig);

    // The ad is assigned before the callback is registered because registration reads it back from
    // flexAd.ad.
    flexAd.ad = interstitial;

    safedk_PresageInterstitial_setInterstitialCallback(flexAd.ad,
        new PresageInterstitialListener(flexAd));

    flexAd.placement = placement;
    // placementKey is read from the options passed in by the base class.
    flexAd.placementKey = options.getString("placementKey");

    return flexAd;
  }

  @Override protected void __loadInterstitial (AdInstance interstitial) {
    // The cast relies on every instance handed to the hooks having come from __createInterstitial.
    FlexInterstitialAd flexAd = ((FlexInterstitialAd) interstitial);
    safedk_PresageInterstitial_load(flexAd.ad);
  }

  @Override protected boolean __showInterstitial (AdInstance interstitial) {
    FlexInterstitialAd flexAd = ((FlexInterstitialAd) interstitial);
    // Returning false when the ad is not loaded tells the base class that the show failed; when
    // the SDK is disabled, the isLoaded wrapper also yields false, so that case takes the same
    // path.
    if (safedk_PresageInterstitial_isLoaded(flexAd.ad)) {
      safedk_PresageInterstitial_show(flexAd.ad);
      return true;

    } else {
      return false;
    }
  }

  @Override protected void __tearDownInterstitial (AdInstance interstitial) {
    // Only the SDK reference is dropped; the wrapper object itself stays with whoever holds it.
    FlexInterstitialAd flexAd = ((FlexInterstitialAd) interstitial);
    // clean up any disposable resources
    flexAd.ad = null;
  }

  /***** SafeDK-instrumented SDK calls *****/

  public static AdConfig safedk_AdConfig_init(String p0) {
    // Every wrapper below follows the same steps: log the JVM signature of the SDK call, return
    // early if io.presage is disabled, start a timing measure under that signature, make the call,
    // and stop the measure.
    Logger.d("Ogury|SafeDK: Call> Lio/presage/common/AdConfig;-><init>(Ljava/lang/String;)V");
    // When disabled this wrapper returns null, so the caller gets a null AdConfig.
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return null;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage", "Lio/presage/common/AdConfig;-><init>(Ljava/lang/String;)V");
    AdConfig adConfig = new AdConfig(p0);
    // stopMeasure takes only the signature string, which must match the one passed to startMeasure
    // for the timing to pair up.
    startTimeStats.stopMeasure("Lio/presage/common/AdConfig;-><init>(Ljava/lang/String;)V");
    return adConfig;
  }

  /**
   * p0 is the activity from getActivity(); p1 is the AdConfig built for the placement.
   */
  public static PresageInterstitial safedk_PresageInterstitial_init(Context p0,
                                                                                                  AdConfig p1) {
    Logger.d("Ogury|SafeDK: Call> Lio/presage/interstitial/PresageInterstitial;-><init>(Landroid/content/Context;Lio/presage/common/AdConfig;)V");
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return null;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage",
        "Lio/presage/interstitial/PresageInterstitial;-><init>(Landroid/content/Context;Lio/presage/common/AdConfig;)V");
    PresageInterstitial interstitial = new PresageInterstitial(p0, p1);
    startTimeStats.stopMeasure("Lio/presage/interstitial/PresageInterstitial;-><init>(Landroid/content/Context;Lio/presage/common/AdConfig;)V");
    return interstitial;
  }

  /**
   * Yields false when the SDK is disabled, which __showInterstitial treats as not loaded.
   */
  public static boolean safedk_PresageInterstitial_isLoaded(PresageInterstitial p0) {
    Logger.d("Ogury|SafeDK: Call> Lio/presage/interstitial/PresageInterstitial;->isLoaded()Z");
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return false;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage", "Lio/presage/interstitial/PresageInterstitial;->isLoaded()Z");
    boolean loaded = p0.isLoaded();
    startTimeStats.stopMeasure("Lio/presage/interstitial/PresageInterstitial;->isLoaded()Z");
    return loaded;
  }

  /**
   * Returns without starting a load when the SDK is disabled.
   */
  public static void safedk_PresageInterstitial_load(PresageInterstitial p0) {
    Logger.d("Ogury|SafeDK: Call> Lio/presage/interstitial/PresageInterstitial;->load()V");
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage", "Lio/presage/interstitial/PresageInterstitial;->load()V");
    p0.load();
    startTimeStats.stopMeasure("Lio/presage/interstitial/PresageInterstitial;->load()V");
  }

  /**
   * Registers the listener that receives all later SDK events for this ad.
   */
  public static void safedk_PresageInterstitial_setInterstitialCallback(PresageInterstitial p0,
                                                                                                      PresageInterstitialCallback p1) {
    Logger.d("Ogury|SafeDK: Call> Lio/presage/interstitial/PresageInterstitial;->setInterstitialCallback(Lio/presage/interstitial/PresageInterstitialCallback;)V");
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage",
        "Lio/presage/interstitial/PresageInterstitial;->setInterstitialCallback(Lio/presage/interstitial/PresageInterstitialCallback;)V");
    p0.setInterstitialCallback(p1);
    startTimeStats.stopMeasure("Lio/presage/interstitial/PresageInterstitial;->setInterstitialCallback(Lio/presage/interstitial/PresageInterstitialCallback;)V");
  }

  /**
   * Displays the ad; __showInterstitial calls it only after isLoaded has reported true.
   */
  public static void safedk_PresageInterstitial_show(PresageInterstitial p0) {
    Logger.d("Ogury|SafeDK: Call> Lio/presage/interstitial/PresageInterstitial;->show()V");
    if (!DexBridge.isSDKEnabled("io.presage")) {
      return;
    }
    StartTimeStats startTimeStats = StartTimeStats.getInstance();
    startTimeStats.startMeasure("io.presage", "Lio/presage/interstitial/PresageInterstitial;->show()V");
    p0.show();
    startTimeStats.stopMeasure("Lio/presage/interstitial/PresageInterstitial;->show()V");
  }

  @Override public String getName () {
    return REACT_CLASS;
  }

  @Override public String getAdType () {
    return "interstitial";
  }

  @Override public String getProductShortName () {
    return "ogury";
  }

  @Override public String getMediatorShortName () {
    return "engage";
  }

  /**
   * Unlike the rewarded module, an interstitial can be created and loaded ahead of a show request.
   */
  @Override public Boolean allowsPreloading () {
    return true;
  }

  @Override public Boolean givesRewards () {
    return false;
  }

  @Override public String getTestPlacement () { return TEST_INTERSTITIAL_ADID; }

  /**********************/
  /***** React Hooks ****/
  /**********************/

  @Override @ReactMethod
  public void setTargeting (ReadableMap map) {
    super.setTargeting(map);
  }

  @Override @ReactMethod
  public void fetch (ReadableMap map, Callback callback, Callback callback1) {
    super.fetch(map, callback, callback1);
  }

  @Override @ReactMethod
  public void prepare (ReadableMap map, @Nullable Callback callback) {
    super.prepare(map, callback);
  }

  @Override @ReactMethod
  public void show (ReadableMap map, @Nullable Callback callback) {
    super.show(map, callback);
  }

  @Override @ReactMethod
  public void hasAdReady (String placement, Callback callback) {
    super.hasAdReady(placement, callback);
  }

  /**
   * Unlike the other hooks, this one does not delegate to the base clear; it calls clearQueue for
   * the placement.
   */
  @ReactMethod
  /**
   * used to clear currently active interstitial
   */
  public void clear (String placement) {
    clearQueue (placement);
  }

  /***** end hooks *****/

  class FlexInterstitialAd extends AdInstance {
    // wrapper for the Presage interstitial object
    public PresageInterstitial ad;

    // interstitials are considered stale after 4 hours
    @Override
    public int getMaxRequestAge () {
      // 4 × 60 × 60 × 1000 = 14,400,000 milliseconds.
      return 4 * 60 * 60 * 1000;
    }

    public FlexInterstitialAd (ReactApplicationContext reactContext) {
      // The base class receives the ad type and product short name of the enclosing module.
      super (reactContext, getAdType (), getProductShortName ());
    }
  }

  /**
   * One listener exists for each FlexInterstitialAd, and it is created together with that wrapper
   * in __createInterstitial.
   */
  class PresageInterstitialListener implements PresageInterstitialCallback {

    private FlexInterstitialAd mFlexAd;

    public PresageInterstitialListener(FlexInterstitialAd flexInterstitialAd) {
      mFlexAd = flexInterstitialAd;
    }

    private AdOptions getAdOptions() {
      return getOptions(mFlexAd.placement);
    }

    private AdEmitter getEmitter() {
      return mFlexAd.getEmitter();
    }

    /**
     * Called from both terminal paths, error and close, so the SDK object is released whichever
     * way the ad ends.
     */
    private void endOfLine() {
      // we end here whether an error occurred or not
      // clean up resources
      __tearDownInterstitial(mFlexAd);
    }

    /**
     * Only logged; the fetch is resolved later, in onAdLoaded.
     */
    @Override
    public void onAdAvailable() {
      Log.i(TAG, "Interstitial Ad available: " + mFlexAd.getToken());
    }

    @Override
    public void onAdNotAvailable() {
      Log.i(TAG, "Interstitial Ad not available: " + mFlexAd.getToken());
      // Routed through onAdError with code 100, which gives the friendly text "no fill" and the
      // detail "Ad not available".
      this.onAdError(ERROR_NOT_AVAILABLE);
    }

    @Override
    public void onAdLoaded() {
      Log.i(TAG, "Interstitial Ad loaded: " + mFlexAd.getToken());

      // emit event
      getEmitter().fireEvent("onAdLoaded");

      // resolve the interstitial fetch
      mFlexAd.isLoaded = true;
      // isLoaded is set before resolve so the instance already reads as loaded when the fetch
      // resolves.
      mFlexAd.resolve();
    }

    @Override
    public void onAdNotLoaded() {
      Log.i(TAG, "Interstitial Ad not loaded: " + mFlexAd.getToken());
      // Routed through onAdError with code 101, which gives "failed" and "Ad not loaded".
      this.onAdError(ERROR_NOT_LOADED);
    }

    @Override
    public void onAdError(int errorType) {
      String friendly;
      String detailed;

      // Each code gives a short friendly reason, which is used for the rejection, and a detailed
      // text, which is used for the log and the error event. For example, code 4 gives "timed out"
      // and "Ad expired (4 hours)". An unlisted code such as 7 falls to the default and gives
      // "failed" and "Unknown error".
      switch (errorType) {
        case ERROR_LOAD_FAILED: // 0
          friendly = "failed";
          detailed = "Ad load failed";
          break;

        case ERROR_NO_NETWORK: // 1
          friendly = "no network";
          detailed = "No Internet connection";
          break;

        case ERROR_AD_DISABLED: // 2
          friendly = "failed";
          detailed = "Ad was disabled";
          break;

        case ERROR_VARIOUS: // 3
          friendly = "failed";
          detailed = "Configuration file not synced";
          break;

        case ERROR_AD_EXPIRED: // 4
          friendly = "timed out";
          detailed = "Ad expired (4 hours)";
          break;

        case ERROR_NOT_INITIALIZED: // 5
          friendly = "warming up";
          detailed = "SDK not initialized";
          break;

        case ERROR_NOT_AVAILABLE: // 100
          friendly = "no fill";
          detailed = "Ad not available";
          break;

        case ERROR_NOT_LOADED: // 101
          friendly = "failed";
          detailed = "Ad not loaded";
          break;

        default:
          friendly = "failed";
          detailed = "Unknown error";
      }

      // The raw code is logged beside the detailed text so that unlisted codes can still be told
      // apart.
      Log.w(TAG, String.format("Error with code: %d (%s)", errorType, detailed));
      Log.i(TAG, String.format("*** Load-time error (%s)", friendly));

      // fire an event
      getEmitter().fireErrorEvent("onAdFailed", errorType, detailed);

      // resolve the interstitial fetch (error)
      mFlexAd.didFail = true;
      // didFail is set before reject so the instance already reads as failed when the rejection is
      // handled; the ad is then released.
      mFlexAd.reject(friendly);

      // release the failed interstitial
      endOfLine();
    }

    @Override
    public void onAdDisplayed() {
      // onAdPresent is fired first, and then the instance is marked presented.
      Log.i(TAG, "Interstitial Ad shown: " + mFlexAd.getToken());

      // present time
      getEmitter().fireEvent("onAdPresent");

      // indicate that ad was presented
      mFlexAd.wasPresented = true;
    }

    @Override
    public void onAdClosed() {
      // Dismissal fires onAdDismiss and marks the instance dismissed before teardown releases the
      // SDK object.
      Log.i(TAG, "Interstitial Ad dismissed: " + mFlexAd.getToken());

      // indicate that ad was dismissed
      getEmitter().fireEvent("onAdDismiss");

      // note that ad was dismissed
      mFlexAd.wasDismissed = true;

      // end interstitial
      endOfLine();
    }
  }
}
