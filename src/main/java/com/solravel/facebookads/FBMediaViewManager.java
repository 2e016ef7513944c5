package com.solravel.facebookads;

import com.facebook.ads.MediaView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * Exposes the SDK MediaView to React as a plain native view.
 */
public class FBMediaViewManager extends SimpleViewManager<MediaView> {

  private static final String TAG = "FBMediaViewManager";

  private static final String REACT_CLASS = "FBMediaView";

  public FBMediaViewManager () {
    super();
  }

  @Override
  protected MediaView createViewInstance (ThemedReactContext ctx) {
    MediaView view = new MediaView(ctx);
    // Creating a media view clears the native ad recorded by FBNativeAdView; any later reader sees
    // null until the next ad is created.
    if (FBNativeAdView.sLatestNativeAd != null) {
      FBNativeAdView.sLatestNativeAd = null;
    }
    return view;
  }

  @Override
  public String getName () {
    return REACT_CLASS;
  }
}
