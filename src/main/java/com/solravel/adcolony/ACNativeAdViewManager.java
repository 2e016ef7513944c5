/*
 * Registers ACNativeAdView with React Native under the name "ACNativeAdView". It creates each view
 * instance with this manager passed to the view's constructor.
 */
package com.solravel.adcolony;

import com.solravel.ads.AdViewManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

public class ACNativeAdViewManager extends AdViewManager<ACNativeAdView> {
  private static final String REACT_CLASS = "ACNativeAdView";
  private static final String TAG = "ACNativeAdViewManager";

  @Override
  public ACNativeAdView createViewInstance(ThemedReactContext context) {
    return new ACNativeAdView(context, this);
  }

  public ACNativeAdViewManager(ReactApplicationContext reactContext) {
    super(reactContext);
  }
  
  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
