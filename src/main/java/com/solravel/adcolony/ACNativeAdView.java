/*
 * Requests a medium-rectangle AdColony native ad for the resolved placement each time getNext
 * runs. The listener keeps the filled ad view in mNativeAd and adds it as a child of this view.
 * tearDown reverses this by removing, destroying and clearing that view.
 */
package com.solravel.adcolony;

import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdSize;
import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;
import com.solravel.ads.AdView;
import com.solravel.ads.AdViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * React view for AdColony native ads. Its listener attaches the filled ad view and forwards
 * lifecycle events as direct events.
 */
public class ACNativeAdView extends AdView {
  private static final String TAG = "ACNativeAdView";
  private static final String TEST_NATIVE_ADID = "vze4675ec2638048a789";

  /**
   * A new listener is created on each getNext call, and every listener writes to the outer view's
   * mNativeAd.
   */
  class ACNativeAdListener extends AdColonyNativeAdViewListener {
    @Override
    public void onRequestFilled(AdColonyNativeAdView ad) {
      Log.d(TAG, "Native Ad filled.");
      // mNativeAd must be set first because registerContainer adds the view only when mNativeAd is
      // non-null.
      mNativeAd = ad;
      registerContainer(ad);
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
      // A no-fill leaves any earlier ad in place and sends no event to React.
      Log.d(TAG, "Native Ad not filled.");
    }

    @Override
    public void onOpened(AdColonyNativeAdView ad) {
      Log.d(TAG, "Native Ad started.");
      fireDirectEvent("onAdPresent");
    }

    @Override
    public void onNativeVideoFinished(AdColonyNativeAdView ad) {
      Log.d(TAG, "Native Ad finished.");
      fireDirectEvent("onAdComplete");
    }

    @Override
    public void onClosed(AdColonyNativeAdView ad) {
      Log.d(TAG, "Native Ad finished.");
      fireDirectEvent("onAdDismiss");
    }
  }
  
  private AdColonyNativeAdView mNativeAd;


  public ACNativeAdView(ThemedReactContext context, AdViewManager manager) {
    super(context, manager);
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
  public void getNext() {
    super.getNext();
    // The base getNext runs first, and then the AdColony request is made for the placement chosen
    // by resolvePlacement.
    AdColony.requestNativeAdView(resolvePlacement(), new ACNativeAdListener(), AdColonyAdSize.MEDIUM_RECTANGLE);
  }

	@Override
	public void fireDefaultAction() {
    // Simulates a tap on this container view.
    performClick();
  }

	@Override	
	public void tearDown() {
    super.tearDown();
    // The view is detached before it is destroyed, and mNativeAd is nulled so a repeated tearDown
    // does nothing.
    if(mNativeAd != null) {
      removeView(mNativeAd);
      mNativeAd.destroy();
      mNativeAd = null;
    }
	}

  private void registerContainer(AdColonyNativeAdView view) {
    if(view != null && mNativeAd != null) { addView(view); }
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
  	return "native";
	}

	@Override
  public String getTestPlacement() {
    return TEST_NATIVE_ADID;
  }	
}
