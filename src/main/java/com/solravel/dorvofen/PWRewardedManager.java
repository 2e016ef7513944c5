/*
 * Exposes rewarded video ads from the PwRewardedVideoAd SDK to JavaScript as a React Native module
 * built on ShallowAdModule, and every hook delegates to that base class. The module is flagged as
 * needing initialization when it is constructed, and it is flagged initialized only when
 * setTargeting runs, after the targeting map with the userId has been stored. Creation and loading
 * are no-ops, so the whole fetch happens at show time: on the UI thread, __showInterstitial gets
 * the SDK ad for the instance's zone, attaches a new listener, sets the user id and loads. The
 * listener finds the AdInstance by zone on each callback and presents the ad if a show decision is
 * still pending. It turns failure, reward, leave-app and close callbacks into emitter events and
 * into showing or idle state for the zone.
 */
package com.solravel.dorvofen;

import android.util.Log;

import com.solravel.ads.AdInstance;
import com.solravel.ads.AdOptions;
import com.solravel.ads.ShallowAdModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableNativeMap;
import com.dorvofen.advertising.PwRewardedVideoAd;
import com.dorvofen.advertising.internal.vast.RVSuccessInfo;
import com.dorvofen.advertising.internal.vast.TVASTRewardedVideoInfo;

import javax.annotation.Nullable;

public class PWRewardedManager extends ShallowAdModule {

  private static final String REACT_CLASS = "PWRewardedManagerAndroid";
  private static final String TAG = "DorvofenRewardedManager";
  /**
   * Placement returned by getTestPlacement.
   */
  private static final String TEST_INTERSTITIAL_ADID = "00000";

  public PWRewardedManager(ReactApplicationContext context) {
    // invoke default super class
    super(context);
    // Paired with setDidInitialize in setTargeting, so initialization completes only after
    // targeting has arrived.
    setMustInitialize();
  }

  /**********************/
  /***** React Hooks ****/
  /**********************/

  @Override @ReactMethod
  public void setTargeting (ReadableMap map) {
    // Targeting is stored first, so the userId that __showInterstitial reads through
    // getTargetingInfo is already present when the module reports itself initialized.
    super.setTargeting(map);
    // the module is ready once targeting (userId) is known
    setDidInitialize();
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

  @Override @ReactMethod
  public void clear (String placement) {
    super.clear(placement);
  }

  @Override @ReactMethod
  public void reset () {
    super.reset();
  }

  /***** end hooks *****/

  @Override protected AdInstance __createInterstitial (String placement, AdOptions options) {
    // not used
    return null;
  }

  @Override protected void __loadInterstitial (AdInstance interstitial) {
    // not used
  }

  /**
   * Returns true as soon as the work is handed to the UI thread, not once the ad appears; whether
   * the show succeeds is reported later by the listener through showSucceeded or showFailed.
   */
  @Override protected boolean __showInterstitial (final AdInstance interstitial) {
    final AdInstance self = interstitial;
    try {
      UiThreadUtil.runOnUiThread (new Runnable() {
        @Override
        public void run() {
          // get interstitial zone
          String zone = self.placement;

          // get userId from targeting options
          String userId = getTargetingInfo().getString("userId");

          // get the rewarded video for this zone
          PwRewardedVideoAd rewardedVideoAd =
              PwRewardedVideoAd.getInstance(getActivity(), zone);

          // set listener and userId
          rewardedVideoAd.setListener(new PWRewardedVideoListener());
          rewardedVideoAd.setUserId(userId);

          // the ad is shown once it has loaded
          rewardedVideoAd.load();
        }
      });

      return true;

    } catch (Exception e) {
      // The catch covers only scheduling the Runnable. String.valueOf turns a null exception
      // message into the text "null" rather than passing null to Log.e.
      Log.e(TAG, String.valueOf(e.getMessage ()));
      return false;
    }
  }


  @Override protected void __tearDownInterstitial (AdInstance interstitial) {
    // not implemented
  }

  @Override public String getName () {
    return REACT_CLASS;
  }

  @Override public String getAdType () {
    return "rewarded";
  }

  @Override public String getProductShortName () {
    return "dorvofen";
  }

  @Override public String getMediatorShortName () {
    return "engage";
  }

  /**
   * Matches the no-op create and load hooks: the ad is loaded only inside __showInterstitial, once
   * a show is requested.
   */
  @Override public Boolean allowsPreloading () {
    return false;
  }

  /**
   * The listener delivers rewards to JavaScript with the onAdRewarded event.
   */
  @Override public Boolean givesRewards () {
    return true;
  }

  @Override public String getTestPlacement () { return TEST_INTERSTITIAL_ADID; }

  /**
   * A new listener is attached on each show. It holds no state and finds the AdInstance from the
   * ad's zone through getInstanceFor on every callback.
   */
  class PWRewardedVideoListener implements PwRewardedVideoAd.PwRewardedVideoAdListener {

    private static final String LOGTAG = "PWRewardedVideoListener";

    public PWRewardedVideoListener() {}

    @Override public void
    rewardedVideoDidLoad (PwRewardedVideoAd videoAd, TVASTRewardedVideoInfo vastInfo)  {
      Log.d(LOGTAG, "rewardedVideoDidLoad (will show)");

      // now that we can confirm it's loaded, now we can show
      String zone = videoAd.getZone();
      AdInstance instance = getInstanceFor(zone);

      // The video is shown only if the base class is still waiting on a show decision. In that
      // case showSucceeded is recorded first, then onAdPresent is fired, the video is shown and
      // the zone is marked as showing.
      if (instance.showDecisionPending()) {
        instance.showSucceeded();
        instance.getEmitter().fireEvent("onAdPresent");
        videoAd.show();
        setIsShowing(zone);
      }
    }

    @Override public void
    rewardedVideoDidFail (PwRewardedVideoAd videoAd, String error, TVASTRewardedVideoInfo vastInfo) {
      Log.d(LOGTAG, "rewardedVideoDidFail: " + error);

      String zone = videoAd.getZone();
      AdInstance instance = getInstanceFor(zone);
      boolean fired = false;

      // Error code 557 in the VAST info gets its own branch: it logs the warning below and marks
      // the show failed at once, and fired records that this branch ran.
      if (vastInfo.getError() == 557) {
        Log.w(LOGTAG, "You don't have remaining views");

        // since they didn't get a load event, we need to notify that it wasn't shown
        instance.showFailed();
        fired = true;
      }

      // If a decision is still pending, showFailed settles it. Otherwise an onAdFailedShow error
      // carrying the SDK text is fired and the zone is set idle, but only when the 557 branch ran.
      // Any other failure with no pending decision is only logged.
      if (instance.showDecisionPending()) {
        instance.showFailed();
      } else if (fired) {
        instance.
            getEmitter().
            fireErrorEvent("onAdFailedShow", error);
        setIsIdle(zone);
      }
    }

    @Override
    public void rewardedVideoDidEndPlaybackSuccessfully(PwRewardedVideoAd videoAd,
                                                        RVSuccessInfo successInfo,
                                                        TVASTRewardedVideoInfo vastInfo) {

      // The reward details go into a bridge-writable map so they can travel with onAdRewarded;
      // currencyId, amount and remainingViews are copied from the success info unchanged.
      WritableNativeMap reward = new WritableNativeMap();
      reward.putString("currencyId", successInfo.getCurrencyId());
      reward.putInt("amount", successInfo.getAmount());
      reward.putInt("remainingViews", successInfo.getRemainingViews());

      Log.d(LOGTAG, "Reward info: " + reward);

      String zone = videoAd.getZone();
      getInstanceFor(zone).
          getEmitter().
          fireEvent("onAdRewarded", reward);
    }

    @Override public void rewardedVideoActionWillLeaveApplication(PwRewardedVideoAd videoAd,
                                                                  TVASTRewardedVideoInfo vastInfo) {
      Log.d(LOGTAG, "rewardedVideoActionWillLeaveApplication");

      String zone = videoAd.getZone();
      getInstanceFor(zone).
          getEmitter().
          fireEvent("onAdLeaveApp");
    }

    @Override
    public void rewardedVideoDidClose(PwRewardedVideoAd videoAd, TVASTRewardedVideoInfo vastInfo) {
      Log.d(LOGTAG, "rewardedVideoDidClose");

      String zone = videoAd.getZone();

      getInstanceFor(zone).
          getEmitter().
          fireEvent("onAdDismiss");

      // The zone is set idle after onAdDismiss fires, so it stops being marked as showing once
      // JavaScript hears of the close.
      setIsIdle(zone);
    }

    /**
     * Cache progress and cache completion are only logged and change no state.
     */
    @Override public void onCacheProgress(PwRewardedVideoAd videoAd, int progress) {
      Log.d(LOGTAG, "onCacheProgress: " + progress);
    }

    @Override public void onCacheCompleted(PwRewardedVideoAd videoAd, TVASTRewardedVideoInfo vastInfo) {
      Log.d(LOGTAG, "onCacheCompleted");
    }
  }

}
