/*
 * Registers FBNativeAdView with React Native under the name FBNativeAdAndroid; each
 * createViewInstance call builds a fresh view and passes it this manager.
 */
package com.solravel.facebookads;

import com.solravel.ads.AdViewManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

public class FBNativeAdViewManager extends AdViewManager<FBNativeAdView> {

  private static final String TAG = "FBNativeAdViewManager";

  private static final String REACT_CLASS = "FBNativeAdAndroid";

  public FBNativeAdViewManager (ReactApplicationContext ctx) {
    super(ctx);
  }

  @Override
  public FBNativeAdView createViewInstance (ThemedReactContext ctx) {
    return new FBNativeAdView(ctx, this);
  }

  @Override
  public String getName () {
    return REACT_CLASS;
  }
}
