/*
 * Shows one native ad at a time inside a React Native AdView. getNext destroys the current ad,
 * lets the AdView base advance, and then creates and loads a NativeAd for the placement that
 * resolvePlacement returns. Each created ad is also appended to the shared sPendingNativeAds queue
 * so a media view can take it, and teardown removes it again. On load, the listener registers this
 * view for interaction, and it turns the other SDK callbacks into direct events.
 */
package com.solravel.facebookads;

import android.annotation.SuppressLint;
import android.util.Log;

import com.solravel.ads.AdView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("ViewConstructor")
public class FBNativeAdView extends AdView {

  private static final String TAG = "FBNativeAdView";

  private static final String TEST_NATIVE_ADID = "YOUR_TEST_NATIVE_PLACEMENT_ID";

  /**
   * Shared across all native views: the ads created and not yet taken by a media view, oldest
   * first. A torn-down ad leaves the queue.
   */
  public static final Queue<NativeAd> sPendingNativeAds = new LinkedList<>();

  /**
   * This holds the current ad. The load callback compares against it by identity, so a late load
   * from an earlier ad does not report onAdLoaded.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private NativeAd mNativeAd;
  @SuppressWarnings("FieldCanBeLocal")
  private AdChoicesView mAdChoices;

  public FBNativeAdView (ThemedReactContext ctx, FBNativeAdViewManager manager) {
    super(ctx, manager);
  }

  // region overrides
  @Override
  public void fireDefaultAction () {
    // The default action is a simulated click on this view.
    performClick();
  }

  @Override
  public void getNext () {
    // The old ad is torn down first, then the base advances, then the new ad is built. On the
    // first call mNativeAd is null and teardown does nothing.
    __tearDownNativeAd(mNativeAd);
    super.getNext();
    mNativeAd = __createNativeAd(resolvePlacement());
    __loadNativeAd(mNativeAd);
  }

  @Override
  public void tearDown () {
    super.tearDown();
    __tearDownNativeAd(mNativeAd);
  }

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
    return "native";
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
    return TEST_NATIVE_ADID;
  }
  // endregion

  protected NativeAd __createNativeAd (String placement) {
    NativeAd nativeAd = new NativeAd(getContext(), placement);
    // The listener is attached before the ad is queued or loaded, so no load callback can arrive
    // without it.
    nativeAd.setAdListener(new FacebookNativeAdListener());
    // Queued statically so the next media view can reach the ad just created.
    sPendingNativeAds.add(nativeAd);
    return nativeAd;
  }

  protected void __loadNativeAd (NativeAd nativeAd) {
    nativeAd.loadAd();
  }

  protected void __tearDownNativeAd (NativeAd nativeAd) {
    if (nativeAd != null) {
      // Removing the ad from the queue keeps a media view from later taking a destroyed ad.
      // Removing an ad that was already polled changes nothing.
      sPendingNativeAds.remove(nativeAd);
      nativeAd.destroy();
    }
  }

  private void reportNativeAdLoadEvent (Ad ad) {
    if (ad != null && ad == mNativeAd) {
      NativeAd nativeAd = (NativeAd)ad;
      fireDirectEvent("onAdLoaded", new WritableNativeMap());
    }
  }

  private void registerContainer (Ad ad) {
    // This registers every loaded ad, unlike the load event, which is limited to the current ad.
    if (ad != null) {
      ((NativeAd)ad).registerViewForInteraction(this);
    }
  }

  class FacebookNativeAdListener implements NativeAdListener {

    @Override
    public void onAdLoaded (Ad ad) {
      Log.i(TAG, "Native Ad loaded.");
      registerContainer(ad);
      reportNativeAdLoadEvent(ad);
    }

    @Override
    public void onMediaDownloaded (Ad ad) {
      Log.i(TAG, "Native Ad media downloaded.");
    }

    @Override
    public void onError (Ad ad, AdError e) {
      Log.i(TAG, "Native Ad load failed: " + e.getErrorMessage());
      fireDirectErrorEvent("onAdFailed", e.getErrorCode(), e.getErrorMessage());
    }

    @Override
    public void onLoggingImpression (Ad ad) {
      Log.i(TAG, "Native Ad impression logged.");
      // A single impression is reported to JavaScript as both an impression and a presentation; a
      // click likewise fires both onAdClick and onAdLeaveApp.
      fireDirectEvent("onAdImpression");
      fireDirectEvent("onAdPresent");
    }

    @Override
    public void onAdClicked (Ad ad) {
      Log.i(TAG, "Native Ad clicked.");
      fireDirectEvent("onAdClick");
      fireDirectEvent("onAdLeaveApp");
    }
  }
}
